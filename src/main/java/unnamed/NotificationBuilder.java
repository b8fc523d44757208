/*
 * Collects notification settings and turns them into a platform Notification in build. Callers
 * fill the public fields, or use setFlag, setSound and setStyle, in any order. build then copies
 * everything onto a Notification.Builder, adds sound and the big-text style only when they were
 * set, and merges the flags staged on notification into the result. The inner notification is only
 * a staging area, and build returns a different object.
 */
package unnamed;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.media.AudioAttributes;
import android.net.Uri;
import android.os.Build;

/**
 * Builds a platform notification on a channel. The icon, sound, vibration and flags are set on
 * notification, the texts, priority, category, visibility, intent and style on the builder.
 */
public final class NotificationBuilder {
    /** safeText cuts longer text, so a huge push cannot bloat the notification. */
    public static final int MAX_TEXT_LENGTH = 5 * 1024;

    public final Context context;
    public final String channelId;
    public final Notification notification = new Notification();
    public CharSequence contentTitle;
    public CharSequence contentText;
    public int priority;
    public String category;
    public int visibility;
    public PendingIntent contentIntent;
    public BigTextNotificationStyle style;

    public NotificationBuilder(Context context, String channelId) {
        this.context = context;
        this.channelId = channelId;
        // The timestamp is fixed here, so the notification shows when the builder was made, not
        // when build ran.
        notification.when = System.currentTimeMillis();
    }

    public static CharSequence safeText(CharSequence text) {
        // Null, and any text of up to 5120 chars, pass through unchanged. A 6000-char text comes
        // back as its first 5120 chars.
        if (text == null || text.length() <= MAX_TEXT_LENGTH) {
            return text;
        }
        return text.subSequence(0, MAX_TEXT_LENGTH);
    }

    public void setFlag(int flag, boolean value) {
        // Sets or clears one bit and leaves the others alone. With flags 0b10, setFlag(0b01, true)
        // gives 0b11, and then setFlag(0b10, false) gives 0b01.
        notification.flags = value ? notification.flags | flag : notification.flags & ~flag;
    }

    public void setStyle(BigTextNotificationStyle style) {
        this.style = style;
    }

    public void setSound(Uri sound) {
        notification.sound = sound;
        // The attributes mark the sound as a notification sonification, and build hands them over
        // together with the URI.
        notification.audioAttributes = new AudioAttributes.Builder()
                .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
                .setUsage(AudioAttributes.USAGE_NOTIFICATION)
                .build();
    }

    public Notification build() {
        // Channels exist only from API 26; below it the channel id is not used.
        Notification.Builder builder = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
                ? new Notification.Builder(context, channelId)
                : new Notification.Builder(context);
        // Every value is read as the caller left it. Unset texts, category and intent go through
        // as null, and unset priority and visibility go through as 0.
        builder.setWhen(notification.when)
                .setSmallIcon(notification.icon)
                .setContentTitle(contentTitle)
                .setContentText(contentText)
                .setPriority(priority)
                .setCategory(category)
                .setVisibility(visibility)
                .setContentIntent(contentIntent)
                .setVibrate(notification.vibrate);
        // A sound is passed only if setSound was called; otherwise the builder keeps its own sound
        // setting.
        if (notification.sound != null) {
            builder.setSound(notification.sound, notification.audioAttributes);
        }
        // Only bigText is carried over from the style object.
        if (style != null) {
            builder.setStyle(new Notification.BigTextStyle().bigText(style.bigText));
        }
        Notification built = builder.build();
        // OR-ing after build keeps every flag the builder produced and adds the staged ones, such
        // as FLAG_ONGOING_EVENT from setFlag. Because of this, setFlag(..., false) cannot clear a
        // flag that the builder itself set.
        built.flags |= notification.flags;
        return built;
    }
}
