/*
 * Mutable set of the inputs a notifier reads; the template notification and the actions list start
 * out empty rather than null, so readers can use them without null checks.
 */
package app.compat;

import android.app.Notification;
import android.content.Context;
import android.os.Bundle;
import java.util.ArrayList;

/** What a notification is built from; the notifiers read these fields. */
public class NotificationBuilder {
    public Context context;
    public Notification notification = new Notification();
    public CharSequence contentTitle;
    public CharSequence contentText;
    public CharSequence contentInfo;
    public int priority;
    public Bundle extras;
    public String groupKey;
    public ArrayList<Notification.Action> actions = new ArrayList<>();
    public NotificationStyle style;
}
