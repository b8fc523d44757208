/*
 * A manual runner rather than an assertion test. It builds a push intent or a launch intent from
 * system properties and drives CallFirebaseMessagingService or MainActivity through Robolectric.
 * It then prints every method call the activity's engine recorded for each channel, and every
 * notification held by the shadow NotificationManager.
 */
package com.ixnetix.mymessager_flutter;

import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.google.firebase.messaging.FirebaseMessagingService;

import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import unnamed.MethodCall;

/**
 * Starts the app under Robolectric, the Android host here, and prints what reached the Dart side
 * and which notifications were posted. It runs only when named (see README):
 * -Dapp.push="type=incoming-call;call_uuid=1" delivers a push to CallFirebaseMessagingService;
 * -Dapp.intent="action=...;type=...;extra=value" starts MainActivity with that intent.
 */
@RunWith(RobolectricTestRunner.class)
public class AppLauncher {

    /** A push's pairs are all data; a launch intent's "action" and "type" are its action and MIME type. */
    static Intent intent(String spec, boolean push) {
        // A push starts with the messaging receive action. A launch intent starts with no action
        // and gets one only from an action pair.
        Intent intent = new Intent(push ? FirebaseMessagingService.ACTION_RECEIVE : null);
        // For example, the spec type=incoming-call;call_uuid=1 as a push gives two string extras,
        // and is_video=true would become a boolean extra.
        for (String pair : spec.split(";")) {
            // The split is at the first '=', so values may themselves contain '='. A pair without
            // '=' makes substring throw.
            String key = pair.substring(0, pair.indexOf('='));
            String value = pair.substring(pair.indexOf('=') + 1);
            // The keys action and type are special only for launch intents; in a push they stay
            // plain data extras, as the incoming-call example needs.
            if (!push && key.equals("action")) intent.setAction(value);
            else if (!push && key.equals("type")) intent.setType(value);
            else if (value.equals("true") || value.equals("false")) intent.putExtra(key, Boolean.parseBoolean(value));
            else intent.putExtra(key, value);
        }
        return intent;
    }

    @Test
    public void start() {
        String push = System.getProperty("app.push");
        if (push != null) {
            // startCommand runs the service's onStartCommand with the built intent and start id 1.
            Robolectric.buildService(CallFirebaseMessagingService.class, intent(push, true)).create().startCommand(0, 1);
        }
        // With no push, the app launches as if from the home screen. With a push, no activity
        // starts unless app.intent is also given.
        String launch = System.getProperty("app.intent", push == null ? "action=android.intent.action.MAIN" : null);
        if (launch != null) {
            MainActivity activity = Robolectric.buildActivity(MainActivity.class, intent(launch, false)).setup().get();
            // engine.invoked maps each channel name to the method calls that were sent to Dart on
            // it.
            for (Map.Entry<String, List<MethodCall>> channel : activity.engine.invoked.entrySet()) {
                for (MethodCall call : channel.getValue()) {
                    System.out.println("to Dart on " + channel.getKey() + ": " + call);
                }
            }
        }
        NotificationManager nm = (NotificationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.NOTIFICATION_SERVICE);
        // Notifications from either path appear here, since both post through the same
        // application's NotificationManager.
        for (Notification n : shadowOf(nm).getAllNotifications()) {
            System.out.println("notification on " + n.getChannelId() + ": "
                    + n.extras.getCharSequence(Notification.EXTRA_TITLE) + " / "
                    + n.extras.getCharSequence(Notification.EXTRA_TEXT));
        }
    }
}
