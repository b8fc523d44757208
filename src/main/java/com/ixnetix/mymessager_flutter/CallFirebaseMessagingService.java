/*
 * Receives Firebase Cloud Messaging data messages and turns them into call handling or
 * notifications, keyed on the "type" entry. Incoming calls go to PermissionUtils, and three
 * end-of-call types remove the call notification. Missed calls and chat messages are built here as
 * notifications that open MainActivity through a PendingIntent. Both builders create the channels
 * first and post on the same channel id. The message path also wakes the screen briefly and puts
 * chat extras into the intent. onNewToken writes each refreshed registration token to the Flutter
 * preferences file, and errors in both notification methods are logged rather than rethrown.
 */
package com.ixnetix.mymessager_flutter;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.PowerManager;
import android.util.Log;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.ixnetix.app.R;

import java.util.Map;

import unnamed.BigTextNotificationStyle;
import unnamed.CallEventChannel;
import unnamed.NotificationBuilder;
import unnamed.PermissionUtils;
import unnamed.PushMessage;

/**
 * Обрабатывает входящие FCM-сообщения о звонках и сообщениях.
 */
public final class CallFirebaseMessagingService extends FirebaseMessagingService {

    private static final String TAG = "CallFCMService";

    public static CallEventChannel callEventChannel = null;

    public static PowerManager.WakeLock wakeLock = null;

    // Handler для выполнения на главном потоке
    public static final Handler mainHandler = new Handler(Looper.getMainLooper());

    @Override
    public final void onMessageReceived(PushMessage remoteMessage) {
        Log.i(TAG, "📥 FCM Message received from: " + remoteMessage.bundle.getString("from")
                + ", data: " + remoteMessage.getData());

        Map<String, String> data = remoteMessage.getData();
        String type = data.get("type");
        // A missing type becomes the empty string, because a switch on a null String throws; the
        // empty type then reaches the default branch.
        if (type == null) type = "";

        switch (type) {
            // Every field gets a default so the call UI is never handed null. isVideo is true only
            // for exactly "video", so "VIDEO" or an unknown value counts as audio while the raw
            // string is still passed on.
            case "incoming-call" -> {
                // Входящий звонок — показываем уведомление о вызове
                String callerName = data.get("caller_name");
                if (callerName == null) callerName = "Входящий вызов";
                String callTypeStr = data.get("call_type");
                if (callTypeStr == null) callTypeStr = "audio";
                boolean isVideo = callTypeStr.equals("video");
                String callUuid = data.get("call_uuid");
                if (callUuid == null) callUuid = "";
                String fromUser = data.get("from_user");
                if (fromUser == null) fromUser = "";
                String callerPhoto = data.get("caller_photo");
                if (callerPhoto == null) callerPhoto = "";

                PermissionUtils.showIncomingCall(this, callerName, isVideo, callUuid, fromUser, callerPhoto, callTypeStr);
            }
            // Arrow cases do not fall through, so these three types share this single action and
            // nothing else runs.
            case "call-cancelled", "call-ended", "call-declined" ->
                // Звонок завершён на другой стороне — убираем уведомление
                    PermissionUtils.dismissCallNotification(this);
            // This type uses an underscore, unlike the hyphenated call types, so a "call-missed"
            // message would reach the default branch instead.
            case "call_missed" ->
                // Пропущенный звонок — показываем обычное уведомление
                    showMissedCall(data);
            // For any other type, including the empty one, a notification is shown only if a title
            // or body key is non-empty or the type is "message". For example, {"type":"typing"}
            // with no text is ignored, while {"body":"hi"} is shown.
            default -> {
                String notificationTitle = data.get("notification_title");
                String plainTitle = data.get("title");
                boolean hasTitle = (notificationTitle != null && !notificationTitle.isEmpty())
                        || (plainTitle != null && !plainTitle.isEmpty());
                String notificationBody = data.get("notification_body");
                String plainBody = data.get("body");
                boolean hasBody = (notificationBody != null && !notificationBody.isEmpty())
                        || (plainBody != null && !plainBody.isEmpty());
                if (hasTitle || hasBody || type.equals("message")) {
                    showMessageNotification(data);
                }
            }
        }
    }

    @Override
    public final void onNewToken(String token) {
        Log.i(TAG, "🔑 New FCM Token received");
        // Сохраняем токен в SharedPreferences для использования Flutter-кодом
        try {
            // apply() writes asynchronously; the file name and the "flutter." key prefix must stay
            // as they are for the Flutter side to find the token.
            getSharedPreferences("FlutterSharedPreferences", Context.MODE_PRIVATE)
                    .edit()
                    .putString("flutter.fcm_token", token)
                    .apply();
        } catch (Exception e) {
            // A failed write is only logged; nothing here retries it.
            Log.e(TAG, "Error saving token: " + e.getMessage(), e);
        }
    }

    /**
     * Показывает обычное уведомление о пропущенном звонке
     */
    private void showMissedCall(Map<String, String> data) {
        // The incoming-call notification is removed before the missed-call one is posted, so both
        // never show together.
        PermissionUtils.dismissCallNotification(this);
        try {
            // Channels are created again here because the service can run while MainActivity has
            // never been started.
            PermissionUtils.createChannels(this);

            String title = data.get("title");
            if (title == null) title = "Пропущенный звонок";
            String body = data.get("body");
            if (body == null) body = "Вам звонили";

            Intent intent = new Intent(this, MainActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            // The clock cast to int keeps only the low 32 bits and may be negative. Calls a
            // millisecond apart still get distinct request codes and notification ids, so missed
            // calls stack instead of replacing each other.
            PendingIntent pi = PendingIntent.getActivity(
                    this,
                    (int) System.currentTimeMillis(),
                    intent,
                    PendingIntent.FLAG_IMMUTABLE);

            NotificationBuilder builder = new NotificationBuilder(this, "seenfil_messages");
            builder.notification.icon = R.mipmap.ic_launcher;
            builder.contentTitle = NotificationBuilder.safeText(title);
            builder.contentText = NotificationBuilder.safeText(body);
            builder.priority = Notification.PRIORITY_HIGH;
            // FLAG_AUTO_CANCEL removes the notification once the user taps it.
            builder.setFlag(Notification.FLAG_AUTO_CANCEL, true);
            builder.contentIntent = pi;
            Notification notification = builder.build();

            Object service = getSystemService(NOTIFICATION_SERVICE);
            // A missing or unexpected service object skips posting instead of throwing.
            NotificationManager nm = service instanceof NotificationManager ? (NotificationManager) service : null;
            if (nm != null) nm.notify((int) System.currentTimeMillis(), notification);

        } catch (Exception e) {
            Log.e(TAG, "showMissedCall error: " + e.getMessage(), e);
        }
    }

    /**
     * Показывает Heads-up (всплывающее) уведомление о новом сообщении
     */
    private void showMessageNotification(Map<String, String> data) {
        try {
            PermissionUtils.createChannels(this);

            // Заголовок и текст берём из notification_*-ключей, иначе из title/body
            String title = data.get("notification_title");
            // Only null falls through, so a present but empty notification_title still wins over
            // title; the body keys below behave the same way.
            if (title == null) title = data.get("title");
            if (title == null) title = "Weby";

            String body = data.get("notification_body");
            if (body == null) body = data.get("body");
            if (body == null) body = "Новое сообщение";

            // Данные для открытия чата
            String chatIdString = data.get("chat_id");
            // An empty chat_id makes the notification id fall back to the clock further down.
            if (chatIdString == null) chatIdString = "";
            String dialogType = data.get("dialog_type");
            if (dialogType == null) dialogType = "user";
            String room = data.get("room");
            if (room == null) room = "";

            // WakeLock на 3 секунды, чтобы показать уведомление если экран выключен
            try {
                // The wake lock is best effort: any failure is swallowed so the notification is
                // still posted.
                Object powerService = getSystemService(Context.POWER_SERVICE);
                PowerManager pm = powerService instanceof PowerManager ? (PowerManager) powerService : null;
                if (pm != null) {
                    // ACQUIRE_CAUSES_WAKEUP turns the screen on, and ON_AFTER_RELEASE keeps it lit
                    // briefly after release.
                    PowerManager.WakeLock lock = pm.newWakeLock(
                            PowerManager.SCREEN_BRIGHT_WAKE_LOCK |
                            PowerManager.ACQUIRE_CAUSES_WAKEUP |
                            PowerManager.ON_AFTER_RELEASE,
                            "examplemsg:fcm_msg_wake_lock");
                    // The timed acquire releases itself after 3000 ms, so no release call is
                    // needed.
                    lock.acquire(3000L);
                }
            } catch (Exception ignored) {}

            // Создаем Intent для открытия приложения в нужном чате
            Intent intent = new Intent(this, MainActivity.class);
            // All three extras are always set, possibly empty, so MainActivity can read them
            // without null checks on presence.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.putExtra("chat_id", chatIdString);
            intent.putExtra("dialog_type", dialogType);
            intent.putExtra("room", room);

            // requestCode и id уведомления: chat_id как число, иначе по времени
            Integer chatIdNumber;
            // "42" gives id 42, so a later message in the same chat replaces that notification,
            // and FLAG_UPDATE_CURRENT refreshes the reused PendingIntent's extras. "abc", "", or a
            // value beyond int range falls back to the clock modulo 100000, which gives 0 to
            // 99999.
            try {
                chatIdNumber = Integer.parseInt(chatIdString);
            } catch (NumberFormatException e) {
                chatIdNumber = null;
            }
            int notificationId = chatIdNumber != null ? chatIdNumber : (int) (System.currentTimeMillis() % 100000);

            PendingIntent pi = PendingIntent.getActivity(
                    this,
                    notificationId,
                    intent,
                    PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

            // Устанавливаем приоритет и визуальное оформление уведомления
            Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
            NotificationBuilder builder = new NotificationBuilder(this, "seenfil_messages");
            Notification notification = builder.notification;
            notification.icon = R.mipmap.ic_launcher;
            builder.contentTitle = NotificationBuilder.safeText(title);
            builder.contentText = NotificationBuilder.safeText(body);
            // The big-text style shows the full body when the notification is expanded, while
            // contentText stays the one-line preview.
            BigTextNotificationStyle style = new BigTextNotificationStyle();
            style.bigText = NotificationBuilder.safeText(body);
            builder.setStyle(style);
            builder.priority = Notification.PRIORITY_HIGH;
            // The message category and public visibility let the text appear on the lock screen.
            builder.category = Notification.CATEGORY_MESSAGE;
            builder.visibility = Notification.VISIBILITY_PUBLIC;
            builder.setFlag(Notification.FLAG_AUTO_CANCEL, true);
            builder.setSound(defaultSoundUri);
            // The pattern waits 0 ms, vibrates 250 ms, pauses 250 ms, then vibrates 250 ms.
            notification.vibrate = new long[]{0, 250, 250, 250};
            builder.contentIntent = pi;

            // Выводим уведомление в шторку
            Notification n = builder.build();
            Object service = getSystemService(NOTIFICATION_SERVICE);
            NotificationManager nm = service instanceof NotificationManager ? (NotificationManager) service : null;
            // Posting with the chat-based id is what makes messages from one chat replace each
            // other.
            if (nm != null) nm.notify(notificationId, n);

            Log.i(TAG, "💬 Message notification shown: id=" + notificationId + " title='" + title + "' body='" + body + "'");

        } catch (Exception e) {
            Log.e(TAG, "showMessageNotification error: " + e.getMessage(), e);
        }
    }
}
