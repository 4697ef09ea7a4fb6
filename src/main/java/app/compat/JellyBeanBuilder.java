/*
 * Fills a platform Notification.Builder from a template Notification's time, icon, ticker and
 * intents, plus separate texts, priority and the show-when flag; build() then adds any extras to
 * the result.
 */
package app.compat;

import android.app.Notification;
import android.content.Context;
import android.os.Bundle;

/** Copies the base notification and the given texts onto a platform Notification.Builder. */
public class JellyBeanBuilder {
    public final Notification.Builder builder;
    public final Bundle extras;

    public JellyBeanBuilder(Context context, Notification n, CharSequence contentTitle, CharSequence contentText,
            CharSequence contentInfo, boolean showWhen, int priority, Bundle extras, String groupKey) {
        builder = new Notification.Builder(context).setWhen(n.when).setSmallIcon(n.icon)
                .setTicker(n.tickerText).setContentIntent(n.contentIntent).setDeleteIntent(n.deleteIntent)
                .setContentTitle(contentTitle).setContentText(contentText).setContentInfo(contentInfo)
                .setShowWhen(showWhen).setPriority(priority);
        this.extras = extras;
    }

    public Notification build() {
        Notification notification = builder.build();
        // Extras are merged after building into the notification's own bundle rather than
        // replacing it; null extras leave that bundle unchanged.
        if (extras != null) {
            notification.extras.putAll(extras);
        }
        return notification;
    }
}
