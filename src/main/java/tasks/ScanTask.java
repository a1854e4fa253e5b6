package tasks;

/**
 * A device scan that can be cancelled while it runs.
 */
public abstract class ScanTask extends UpdateTask {

    protected abstract void scan();

    @Override
    protected void doWork() {
        scan();
    }
}
