/*
 * Extends the builder chain by also setting the group key on the platform builder.
 */
package app.compat;

import android.app.Notification;
import android.content.Context;
import android.os.Bundle;

/** From API 20 the platform builder takes the group key itself. */
public class LollipopBuilder extends KitKatBuilder {
    public LollipopBuilder(Context context, Notification n, CharSequence contentTitle, CharSequence contentText,
            CharSequence contentInfo, boolean showWhen, int priority, Bundle extras, String groupKey) {
        super(context, n, contentTitle, contentText, contentInfo, showWhen, priority, extras, groupKey);
        // This runs after super, so the builder already exists; groupKey is passed on as given,
        // null included.
        builder.setGroup(groupKey);
    }
}
