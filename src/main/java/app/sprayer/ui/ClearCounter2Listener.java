/*
 * A click handler that, on each click of its view, has the activity's comm service sender send a
 * clear-stats request with STATS_TYPE_COUNTER2.
 */
package app.sprayer.ui;

import android.view.View;

import pl.dordero.wacs.Activities.SprayerActivity;
import sprayer.model.StatsType;

/**
 * Clear counter 2 listener.
 *
 */
public final class ClearCounter2Listener implements View.OnClickListener {
    public final SprayerActivity activity;

    public ClearCounter2Listener(SprayerActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.commService.sender.sendAreaClearStats(StatsType.STATS_TYPE_COUNTER2);
    }
}
