/*
 * Abstract step from a filled NotificationBuilder to a platform Notification, with the extender
 * hook passed along.
 */
package app.compat;

import android.app.Notification;
import extension.BuilderExtender;

/** Turns a NotificationBuilder into a Notification; subclasses pick the platform builder. */
public abstract class BaseNotifier {
    public abstract Notification createNotification(NotificationBuilder builder, BuilderExtender impl);
}
