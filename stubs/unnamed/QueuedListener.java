// Stand-in for the Play services task chain's queued listener: hands the finished task to its
// listener on its executor.
package unnamed;

public final class QueuedListener {
    public final MainThreadExecutor executor;
    public final TokenResultListener listener;

    public QueuedListener(MainThreadExecutor executor, TokenResultListener listener) {
        this.executor = executor;
        this.listener = listener;
    }

    public void onComplete(TaskImpl task) {
        executor.execute(() -> listener.onComplete(task));
    }
}
