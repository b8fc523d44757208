/*
 * A plain holder; when this style is set, build copies bigText into a platform BigTextStyle.
 */
package unnamed;

/**
 * Big-text style for NotificationBuilder: the text shown when the notification is expanded.
 */
public final class BigTextNotificationStyle {
    public CharSequence bigText;
}
