/*
 * Builds a platform Notification from a NotificationBuilder. It copies the builder's fields into a
 * JellyBeanBuilder and adds the actions. A non-null style then configures that builder, and after
 * build the finished notification is passed to NotificationHelper.applyStyle.
 */
package app.compat;

import android.app.Notification;
import extension.BuilderExtender;

public class JellyBeanNotifier extends BaseNotifier {
    @Override
    public Notification createNotification(NotificationBuilder builder, BuilderExtender impl) {
        // The literal true goes in the sixth constructor slot for every notification built here.
        JellyBeanBuilder b = new JellyBeanBuilder(builder.context, builder.notification, builder.contentTitle,
                builder.contentText, builder.contentInfo, true, builder.priority,
                builder.extras, builder.groupKey);

        NotificationHelper.addActions(b, builder.actions);

        if (builder.style != null) {
            builder.style.applyTo(b);
        }

        Notification notification = b.build();

        // Style handling is split around build: applyTo works on the builder, applyStyle on the
        // result, and both are skipped when style is null.
        if (builder.style != null) {
            NotificationHelper.applyStyle(notification);
        }

        return notification;
    }
}
