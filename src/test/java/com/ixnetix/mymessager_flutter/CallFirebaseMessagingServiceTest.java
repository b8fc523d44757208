/*
 * Tests the push service under Robolectric. Each case delivers a receive or new-token intent to a
 * freshly created service. It then checks the notifications in the shadow NotificationManager, the
 * shared wake lock, the intents those notifications would launch, or the stored token. The
 * incoming-call case also launches MainActivity with the full-screen intent to check the payload
 * that reaches Dart.
 */
package com.ixnetix.mymessager_flutter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.google.firebase.messaging.FirebaseMessagingService;

import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNotificationManager;

import unnamed.PermissionUtils;

@RunWith(RobolectricTestRunner.class)
public class CallFirebaseMessagingServiceTest {

    static void push(String... pairs) {
        // The from extra gives the message a sender. The other extras come in as alternating
        // key/value strings, and an odd count would index past the end.
        Intent intent = new Intent(FirebaseMessagingService.ACTION_RECEIVE).putExtra("from", "sender");
        for (int i = 0; i < pairs.length; i += 2) intent.putExtra(pairs[i], pairs[i + 1]);
        // Each call creates a new service instance, so state shared between pushes lives only in
        // statics such as wakeLock and in system services.
        Robolectric.buildService(CallFirebaseMessagingService.class, intent).create().startCommand(0, 1);
    }

    static ShadowNotificationManager notifications() {
        return shadowOf((NotificationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.NOTIFICATION_SERVICE));
    }

    static String title(Notification n) {
        // This throws if there is no title, which fails the test instead of comparing null.
        return n.extras.getCharSequence(Notification.EXTRA_TITLE).toString();
    }

    @Test
    public void incomingCallPushRingsAndItsIntentBringsTheCallToDart() {
        // The push carries call_type but no is_video, so the is_video of true checked below must
        // be derived from call_type.
        push("type", "incoming-call", "caller_name", "Boris", "call_type", "video", "call_uuid", "u-9");
        // The lookup uses the fixed call id, so this fails if the call was posted under any other
        // id.
        Notification n = notifications().getNotification(PermissionUtils.CALL_NOTIFICATION_ID);
        assertEquals("Boris", title(n));
        assertEquals(Notification.CATEGORY_CALL, n.category);
        assertTrue(CallFirebaseMessagingService.wakeLock.isHeld());

        // getSavedIntent yields the Intent wrapped in the PendingIntent. It is then launched as if
        // the full-screen view had opened.
        Intent opened = shadowOf(n.fullScreenIntent).getSavedIntent();
        MainActivity activity = MainActivityTest.launch(opened);
        // The first call on the call channel carries the payload map built from the intent extras.
        Map<?, ?> payload = (Map<?, ?>) activity.engine.invokedOn(MainActivityTest.CALL).get(0).arguments;
        assertEquals("u-9", payload.get("call_uuid"));
        assertEquals("Boris", payload.get("caller_name"));
        assertEquals(true, payload.get("is_video"));
        assertEquals("video", payload.get("call_type"));
    }

    @Test
    public void callEndedPushRemovesTheCallNotification() {
        push("type", "incoming-call", "call_uuid", "u-1");
        // A second push, on a fresh service instance, must still cancel the notification and
        // release the static lock.
        push("type", "call-ended");
        assertNull(notifications().getNotification(PermissionUtils.CALL_NOTIFICATION_ID));
        // wakeLock stays set after release, so isHeld can be checked instead of testing for null.
        assertFalse(CallFirebaseMessagingService.wakeLock.isHeld());
    }

    @Test
    public void missedCallPushPostsTheMissedCallNotification() {
        // The push's notification_title is not used for a missed call, and body becomes the text.
        push("type", "call_missed", "notification_title", "ignored", "body", "Boris");
        Notification n = notifications().getAllNotifications().get(0);
        assertEquals("seenfil_messages", n.getChannelId());
        // The service fixes this title, whatever title the push carried.
        assertEquals("Пропущенный звонок", title(n));
        assertEquals("Boris", n.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
    }

    @Test
    public void messagePushOpensItsChatAndAnEmptyPushShowsNothing() {
        // A push with no data besides the sender posts nothing.
        push();
        assertEquals(0, notifications().size());

        push("type", "message", "chat_id", "42", "room", "r1", "notification_title", "Vera", "body", "hi");
        // The chat_id of 42 doubles as the notification id, so a later message in the same chat
        // replaces this one.
        Notification n = notifications().getNotification(42);
        assertEquals("Vera", title(n));
        // The body goes into the big-text style, so the full message shows when the notification
        // is expanded.
        assertEquals("hi", n.extras.getCharSequence(Notification.EXTRA_BIG_TEXT).toString());
        Intent opened = shadowOf(n.contentIntent).getSavedIntent();
        assertEquals("42", opened.getStringExtra("chat_id"));
        // The push sent no dialog_type, yet the opened intent carries user for it.
        assertEquals("user", opened.getStringExtra("dialog_type"));
        assertEquals("r1", opened.getStringExtra("room"));
    }

    @Test
    public void newTokenIsSavedForFlutter() {
        // ACTION_NEW_TOKEN with a token extra is delivered the way a token refresh would arrive.
        Intent intent = new Intent(FirebaseMessagingService.ACTION_NEW_TOKEN).putExtra("token", "t-1");
        Robolectric.buildService(CallFirebaseMessagingService.class, intent).create().startCommand(0, 1);
        // The token is stored with the flutter. prefix in FlutterSharedPreferences, the file and
        // key format that Dart's shared_preferences reads.
        assertEquals("t-1", RuntimeEnvironment.getApplication()
                .getSharedPreferences("FlutterSharedPreferences", Context.MODE_PRIVATE)
                .getString("flutter.fcm_token", null));
    }
}
