/*
 * Overrides the inherited JellyBean path with the same sequence on a KitKatBuilder: copy the
 * fields, add actions, let a non-null style configure the builder, build, then call
 * NotificationHelper.applyStyle on the result.
 */
package app.compat;

import android.app.Notification;
import extension.BuilderExtender;

public class KitKatNotifier extends JellyBeanNotifier {

    @Override
    public Notification createNotification(NotificationBuilder compat, BuilderExtender impl) {
        KitKatBuilder b = new KitKatBuilder(compat.context, compat.notification, compat.contentTitle,
                compat.contentText, compat.contentInfo, true, compat.priority,
                compat.extras, compat.groupKey);

        NotificationHelper.addActions(b, compat.actions);

        if (compat.style != null) {
            compat.style.applyTo(b);
        }

        // Unlike the JellyBean and Lollipop notifiers, this builder produces its notification
        // through buildNotification rather than build.
        Notification notification = b.buildNotification();

        if (compat.style != null) {
            NotificationHelper.applyStyle(notification);
        }

        return notification;
    }
}
