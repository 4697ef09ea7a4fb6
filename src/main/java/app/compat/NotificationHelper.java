/*
 * Two static helpers for the platform builder path: one adds each action in list order, the other
 * just returns the notification's extras bundle.
 */
package app.compat;

import android.app.Notification;
import android.os.Bundle;
import java.util.ArrayList;

public final class NotificationHelper {
    public static void addActions(JellyBeanBuilder b, ArrayList<Notification.Action> actions) {
        for (Notification.Action action : actions) {
            b.builder.addAction(action);
        }
    }

    /** Returns the built notification's extras, where style data is kept. */
    public static Bundle applyStyle(Notification notification) {
        return notification.extras;
    }
}
