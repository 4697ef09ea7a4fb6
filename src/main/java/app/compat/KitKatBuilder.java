/*
 * Adds nothing to JellyBeanBuilder but the name buildNotification(), which returns the same
 * build() result; every constructor argument passes through unchanged.
 */
package app.compat;

import android.app.Notification;
import android.content.Context;
import android.os.Bundle;

public class KitKatBuilder extends JellyBeanBuilder {
    public KitKatBuilder(Context context, Notification n, CharSequence contentTitle, CharSequence contentText,
            CharSequence contentInfo, boolean showWhen, int priority, Bundle extras, String groupKey) {
        super(context, n, contentTitle, contentText, contentInfo, showWhen, priority, extras, groupKey);
    }

    public Notification buildNotification() {
        return build();
    }
}
