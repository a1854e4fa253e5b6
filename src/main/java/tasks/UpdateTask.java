package tasks;

/**
 * Work that can be cancelled while it runs: cancel interrupts the thread running it.
 */
public abstract class UpdateTask implements Runnable {
    private volatile Thread thread;

    protected abstract void doWork();

    @Override
    public void run() {
        thread = Thread.currentThread();
        try {
            doWork();
        } finally {
            thread = null;
        }
    }

    public void cancel() {
        Thread running = thread;
        if (running != null) {
            running.interrupt();
        }
    }
}
