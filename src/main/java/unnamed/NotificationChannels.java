/*
 * Static helpers, most of which build or adjust notification channels. There are two app channels,
 * for messages and for incoming calls, and a look-up and create pair for each of two further
 * channel ids; every channel is created at high importance except the fallback. The rest wrap
 * single platform calls for autofill, audio focus, StrictMode, color spaces and time offsets. No
 * method keeps state. The lock screen, Do Not Disturb and vibration setters change only the
 * channel object passed in, so they take effect only if applied before that channel is registered
 * with NotificationManager.
 */
package unnamed;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.graphics.ColorSpace;
import android.media.AudioFocusRequest;
import android.media.AudioManager;
import android.os.StrictMode;
import android.view.View;

import java.time.Instant;
import java.time.OffsetDateTime;
import java.time.ZoneOffset;

public abstract class NotificationChannels {

    public static void configureLockscreenVisibility(NotificationChannel channel) {
        // Public visibility lets the whole notification show on a secure lock screen.
        channel.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);
    }

    public static void enableBypassDnd(NotificationChannel channel) {
        // Asks for this channel's notifications to be let through Do Not Disturb.
        channel.setBypassDnd(true);
    }

    public static void enableVibration(NotificationChannel channel) {
        channel.enableVibration(true);
    }

    public static void setMessagesDescription(NotificationChannel channel) {
        // Sets a fixed user-visible description. Unlike the settings above, a description can
        // still be updated on a channel that already exists.
        channel.setDescription("Уведомления о входящих сообщениях");
    }

    public static void enableAutofillImportance(View view) {
        // Marks the view as important, so autofill services take it into account.
        view.setImportantForAutofill(View.IMPORTANT_FOR_AUTOFILL_YES);
    }

    public static void setCallsDescription(NotificationChannel channel) {
        channel.setDescription("Уведомления о входящих аудио и видеозвонках");
    }

    public static void abandonFocusRequest(AudioManager audioManager, AudioFocusRequest request) {
        // Must be given the same AudioFocusRequest that was used to gain focus.
        audioManager.abandonAudioFocusRequest(request);
    }

    public static void detectUnbufferedIo(StrictMode.ThreadPolicy.Builder builder) {
        // Adds detection of unbuffered I/O to a thread policy under construction; nothing is
        // enforced until the policy is built and set.
        builder.detectUnbufferedIo();
    }

    public static void noop() {
    }

    public static NotificationChannel createMessagesChannel() {
        // Once a channel with this id exists, the system keeps its importance, so changing the
        // value here does not affect installs that already created it.
        return new NotificationChannel("seenfil_messages", "Сообщения", NotificationManager.IMPORTANCE_HIGH);
    }

    public static NotificationChannel createIncomingCallsChannel() {
        // Uses the same high importance as the messages channel under a separate id, so calls are
        // configured apart from messages.
        return new NotificationChannel("seenfil_incoming_calls", "Входящие звонки", NotificationManager.IMPORTANCE_HIGH);
    }

    public static NotificationChannel getGmsAvailabilityChannel(NotificationManager notificationManager) {
        // Returns null when no channel with this id has been created.
        return notificationManager.getNotificationChannel("com.google.android.gms.availability");
    }

    public static NotificationChannel createGmsAvailabilityChannel(String name) {
        // name is the channel label the user sees.
        return new NotificationChannel("com.google.android.gms.availability", name, NotificationManager.IMPORTANCE_HIGH);
    }

    public static NotificationChannel getFallbackChannel(NotificationManager notificationManager) {
        // Returns null when no channel with this id has been created.
        return notificationManager.getNotificationChannel("fcm_fallback_notification_channel");
    }

    public static NotificationChannel createFallbackChannel(String name) {
        // One step below the other channels.
        return new NotificationChannel("fcm_fallback_notification_channel", name, NotificationManager.IMPORTANCE_DEFAULT);
    }

    public static ColorSpace getSrgbColorSpace() {
        // Returns the platform's named sRGB color space instead of building one.
        return ColorSpace.get(ColorSpace.Named.SRGB);
    }

    public static OffsetDateTime toUtcOffsetDateTime(Instant instant) {
        // Keeps the same instant and attaches offset zero, so the date and time fields read as
        // UTC.
        return instant.atOffset(ZoneOffset.UTC);
    }
}
