// Stand-in for Firebase Messaging's token owner, whose token needs Google's servers: it issues a
// random token itself, keeps it and hands it out again on its background messagingExecutor.
package com.google.firebase.messaging;

import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import unnamed.FirebaseApp;

public final class FirebaseMessaging {
    private static FirebaseMessaging instance;

    public final ExecutorService messagingExecutor = Executors.newSingleThreadExecutor();
    private String token;

    /**
     * The app argument is ignored; Firebase instead looks the instance up on that app.
     */
    public static synchronized FirebaseMessaging getInstance(FirebaseApp app) {
        if (instance == null) {
            instance = new FirebaseMessaging();
        }
        return instance;
    }

    public synchronized String blockingGetToken() {
        if (token == null) {
            token = UUID.randomUUID().toString().replace("-", "");
        }
        return token;
    }
}
