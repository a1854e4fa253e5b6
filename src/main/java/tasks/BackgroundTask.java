package tasks;

/**
 * Work that runs off the main thread; its result is delivered on the main thread.
 */
public abstract class BackgroundTask<T> implements Runnable {

    protected abstract T doInBackground();

    protected abstract void onPostExecute(T result);

    @Override
    public void run() {
        T result = doInBackground();
        AppExecutors.mainThread().execute(() -> onPostExecute(result));
    }
}
