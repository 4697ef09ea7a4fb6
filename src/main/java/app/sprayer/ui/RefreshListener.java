/*
 * A refresh callback that, when refresh is called, triggers the activity's clickFeedback; the code
 * passed at construction is kept and switched on in refresh.
 */
package app.sprayer.ui;

import pl.dordero.wacs.Activities.SprayerActivity;
import sprayer.model.RefreshCallback;

/**
 * The refresh callback.
 *
 */
public final class RefreshListener implements RefreshCallback {
    public final int code;
    public final SprayerActivity activity;

    public RefreshListener(SprayerActivity activity, int code) {
        this.code = code;
        this.activity = activity;
    }

    public final void refresh() {
        // Code 0 and every other code reach the same trigger call.
        switch (code) {
            case 0:
                activity.clickFeedback.trigger();
                return;
            default:
                activity.clickFeedback.trigger();
                return;
        }
    }
}
