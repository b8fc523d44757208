// Stand-in for Firebase Messaging's indexed runnable: index 24 fetches the token into the task
// source, or fails it.
package unnamed;

import com.google.firebase.messaging.FirebaseMessaging;

public final class IndexedRunnable implements Runnable {
    public final int index;
    public final FirebaseMessaging messaging;
    public final TaskSource source;

    public IndexedRunnable(int index, FirebaseMessaging messaging, TaskSource source) {
        this.index = index;
        this.messaging = messaging;
        this.source = source;
    }

    @Override
    public void run() {
        if (index != 24) {
            throw new IllegalArgumentException("No runnable with index " + index);
        }
        try {
            source.setResult(messaging.blockingGetToken());
        } catch (Exception e) {
            source.setException(e);
        }
    }
}
