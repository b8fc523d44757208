/*
 * Handles the notification side of the app. requestPermissions asks for the notification
 * permission when the runtime needs it, and createChannels registers the messages and
 * incoming-calls channels. showIncomingCall takes or reuses a screen wake lock kept in
 * CallFirebaseMessagingService.wakeLock, ensures the channels exist, and posts one ongoing call
 * notification whose tap and full-screen launch open MainActivity. dismissCallNotification cancels
 * that notification by its fixed id and releases the same shared lock.
 */
package unnamed;

import android.Manifest;
import android.app.Activity;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.PowerManager;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.ixnetix.app.R;
import com.ixnetix.mymessager_flutter.CallFirebaseMessagingService;
import com.ixnetix.mymessager_flutter.MainActivity;

/**
 * Notification permission, notification channels and the incoming-call notification.
 */
public final class PermissionUtils {
    /** The phone-number request uses MainActivity's own code, so this one differs from it. */
    public static final int NOTIFICATION_PERMISSION_REQUEST_CODE = 1001;
    /** One id for the call notification, so a new call replaces it and dismissing finds it. */
    public static final int CALL_NOTIFICATION_ID = 1002;
    /** The wake lock releases itself after this long if the call is never dismissed. */
    public static final long CALL_WAKE_LOCK_TIMEOUT_MS = 60_000L;

    public static void requestPermissions(Activity activity) {
        // Posting notifications needs a runtime permission only from API 33.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU
                && ContextCompat.checkSelfPermission(activity, Manifest.permission.POST_NOTIFICATIONS)
                        != PackageManager.PERMISSION_GRANTED) {
            // The outcome arrives in the activity's onRequestPermissionsResult under
            // NOTIFICATION_PERMISSION_REQUEST_CODE; nothing here waits for it.
            ActivityCompat.requestPermissions(activity,
                    new String[]{Manifest.permission.POST_NOTIFICATIONS}, NOTIFICATION_PERMISSION_REQUEST_CODE);
        }
    }

    public static void createChannels(Context context) {
        // NotificationChannel exists only from API 26, so older devices return before touching it.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) return;
        NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Without the service, no channels are created and no error is raised.
        if (nm == null) return;

        // Each channel is fully configured before createNotificationChannel, because once a
        // channel exists the system keeps its vibration, visibility and Do Not Disturb settings
        // and ignores later changes to them.
        NotificationChannel messages = NotificationChannels.createMessagesChannel();
        NotificationChannels.setMessagesDescription(messages);
        NotificationChannels.enableVibration(messages);
        NotificationChannels.configureLockscreenVisibility(messages);
        nm.createNotificationChannel(messages);

        NotificationChannel calls = NotificationChannels.createIncomingCallsChannel();
        NotificationChannels.setCallsDescription(calls);
        NotificationChannels.enableVibration(calls);
        NotificationChannels.configureLockscreenVisibility(calls);
        // Only the calls channel gets the Do Not Disturb bypass.
        NotificationChannels.enableBypassDnd(calls);
        nm.createNotificationChannel(calls);
    }

    /**
     * Wakes the screen and posts the call notification. Its full-screen and content intent open
     * MainActivity with the extras that handleIncomingCallIntent reads.
     */
    public static void showIncomingCall(Context context, String callerName, boolean isVideo, String callUuid,
                                        String fromUser, String callerPhoto, String callType) {
        // The lock lives in a static field, so a lock still held from an earlier call is reused
        // instead of a second one being taken.
        PowerManager.WakeLock lock = CallFirebaseMessagingService.wakeLock;
        if (lock == null || !lock.isHeld()) {
            PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
            if (pm != null) {
                // ACQUIRE_CAUSES_WAKEUP together with SCREEN_BRIGHT turns the screen on at once.
                // ON_AFTER_RELEASE keeps it lit for a short while after release.
                lock = pm.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK
                        | PowerManager.ACQUIRE_CAUSES_WAKEUP
                        | PowerManager.ON_AFTER_RELEASE, "examplemsg:call_wake_lock");
                // A timed acquire ends on its own. After that isHeld reports false, so the next
                // call takes a fresh lock.
                lock.acquire(CALL_WAKE_LOCK_TIMEOUT_MS);
                // The field is stored only when a lock is newly taken, so dismissCallNotification
                // releases the lock this method acquired.
                CallFirebaseMessagingService.wakeLock = lock;
            }
        }
        // Creating the channels here lets the call notification post even when nothing else
        // created them first, for example on a push with no activity launched.
        createChannels(context);

        Intent intent = new Intent(context, MainActivity.class);
        intent.setAction("INCOMING_CALL");
        // NEW_TASK is required when starting an activity from a non-activity context such as a
        // service.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // These extra keys are the ones read back on launch. The tests check that call_uuid,
        // caller_name, is_video and call_type reach the Dart payload.
        intent.putExtra("call_uuid", callUuid);
        intent.putExtra("caller_name", callerName);
        intent.putExtra("is_video", isVideo);
        intent.putExtra("from_user", fromUser);
        intent.putExtra("caller_photo", callerPhoto);
        intent.putExtra("call_type", callType);
        // Using request code CALL_NOTIFICATION_ID with FLAG_UPDATE_CURRENT makes a new call
        // overwrite the extras of the previous pending intent instead of adding a second one.
        // FLAG_IMMUTABLE is required for pending intents from API 31.
        PendingIntent pi = PendingIntent.getActivity(context, CALL_NOTIFICATION_ID, intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

        NotificationBuilder builder = new NotificationBuilder(context, "seenfil_incoming_calls");
        builder.notification.icon = R.mipmap.ic_launcher;
        // The caller name is cut to MAX_TEXT_LENGTH; a null name stays null.
        builder.contentTitle = NotificationBuilder.safeText(callerName);
        // The body text depends only on isVideo; callType travels in the intent but is not shown.
        builder.contentText = isVideo ? "Входящий видеозвонок" : "Входящий аудиозвонок";
        // PRIORITY_MAX is what releases before API 26 use in place of channel importance.
        // CATEGORY_CALL marks the notification as a call.
        builder.priority = Notification.PRIORITY_MAX;
        builder.category = Notification.CATEGORY_CALL;
        // VISIBILITY_PUBLIC shows the caller name on the lock screen as well.
        builder.visibility = Notification.VISIBILITY_PUBLIC;
        // An ongoing notification cannot be swiped away; it ends through dismissCallNotification.
        builder.setFlag(Notification.FLAG_ONGOING_EVENT, true);
        builder.contentIntent = pi;
        Notification notification = builder.build();
        // This is set on the built object because NotificationBuilder has no full-screen field.
        // The same pending intent serves both the tap and the full-screen launch.
        notification.fullScreenIntent = pi;

        NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Without the service nothing is posted, but the wake lock taken above stays held until
        // its timeout.
        if (nm != null) nm.notify(CALL_NOTIFICATION_ID, notification);
    }

    /** Removes the call notification and releases the call's wake lock if it is held. */
    public static void dismissCallNotification(Context context) {
        NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (nm != null) nm.cancel(CALL_NOTIFICATION_ID);
        PowerManager.WakeLock lock = CallFirebaseMessagingService.wakeLock;
        // The lock is released, but the static field keeps the object. A later showIncomingCall
        // then sees it as not held and takes a new one.
        if (lock != null && lock.isHeld()) lock.release();
    }
}
