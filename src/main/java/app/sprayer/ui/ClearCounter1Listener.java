/*
 * A click handler that, on each click of its view, has the activity's comm service sender send a
 * clear-stats request with STATS_TYPE_COUNTER1.
 */
package app.sprayer.ui;

import android.view.View;

import pl.dordero.wacs.Activities.SprayerActivity;
import sprayer.model.StatsType;

/**
 * Clear counter 1 listener.
 *
 */
public final class ClearCounter1Listener implements View.OnClickListener {
    public final SprayerActivity activity;

    public ClearCounter1Listener(SprayerActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.commService.sender.sendAreaClearStats(StatsType.STATS_TYPE_COUNTER1);
    }
}
