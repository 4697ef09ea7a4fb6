/*
 * Overrides the KitKat path with the same sequence on a LollipopBuilder: copy the builder's
 * fields, add actions, let a non-null style configure the builder, build, then call
 * NotificationHelper.applyStyle on the result.
 */
package app.compat;

import android.app.Notification;
import extension.BuilderExtender;

public class LollipopNotifier extends KitKatNotifier {
    @Override
    public Notification createNotification(NotificationBuilder builder, BuilderExtender impl) {
        // The sixth argument is the constant true here as well, matching the other notifiers.
        LollipopBuilder b = new LollipopBuilder(builder.context, builder.notification, builder.contentTitle,
                builder.contentText, builder.contentInfo, true, builder.priority,
                builder.extras, builder.groupKey);

        NotificationHelper.addActions(b, builder.actions);

        if (builder.style != null) {
            builder.style.applyTo(b);
        }

        Notification notification = b.build();

        if (builder.style != null) {
            NotificationHelper.applyStyle(notification);
        }

        return notification;
    }
}
