// Stand-in for the Play services task chain's task: an outcome set once, and a queue of listeners
// that flushListeners hands it to once it is set.
package unnamed;

import java.util.ArrayDeque;

public final class TaskImpl {
    public final ListenerQueue listenerQueue = new ListenerQueue();
    private boolean complete;
    private Object result;
    private Exception exception;

    void complete(Object result, Exception exception) {
        synchronized (this) {
            if (complete) {
                throw new IllegalStateException("Task is already complete");
            }
            this.result = result;
            this.exception = exception;
            complete = true;
        }
        flushListeners();
    }

    public synchronized boolean isSuccessful() {
        return complete && exception == null;
    }

    public synchronized Object getResult() {
        // This returns null before completion or after a failure, whereas the Play services
        // getResult throws in both cases.
        return result;
    }

    public synchronized Exception getException() {
        return exception;
    }

    public void flushListeners() {
        synchronized (this) {
            if (!complete) {
                return;
            }
        }
        QueuedListener listener;
        while ((listener = listenerQueue.poll()) != null) {
            listener.onComplete(this);
        }
    }

    public static final class ListenerQueue {
        private final ArrayDeque<QueuedListener> queue = new ArrayDeque<>();

        public synchronized void enqueue(QueuedListener listener) {
            queue.add(listener);
        }

        synchronized QueuedListener poll() {
            return queue.poll();
        }
    }
}
