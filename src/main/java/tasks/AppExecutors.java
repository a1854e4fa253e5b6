package tasks;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The app's executors: a shared pool for background work and the main thread's looper.
 */
public class AppExecutors {
    private static final ExecutorService pool = Executors.newCachedThreadPool();
    private static final Handler mainHandler = new Handler(Looper.getMainLooper());

    public static Background background() {
        return new Background(null);
    }

    /**
     * Posts each runnable to the main looper.
     */
    public static Executor mainThread() {
        return mainHandler::post;
    }

    public static Executor getExecutor() {
        return pool;
    }

    /**
     * Runs tasks on the shared pool; a named one runs them on a thread carrying that name.
     */
    public static class Background implements Executor {
        private final String name;

        private Background(String name) {
            this.name = name;
        }

        public Background named(String name) {
            return new Background(name);
        }

        @Override
        public void execute(Runnable task) {
            pool.execute(() -> {
                if (name != null) {
                    Thread.currentThread().setName(name);
                }
                task.run();
            });
        }
    }
}
