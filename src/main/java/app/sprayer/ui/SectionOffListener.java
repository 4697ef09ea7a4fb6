/*
 * Handles a click on the section-off control along one of three paths: a pressed view changes the
 * dose, otherwise the treatment or a section on/off frame is sent.
 */
package app.sprayer.ui;

import android.view.View;

import pl.dordero.wacs.ACS_Protocol.ACS_Sender;
import pl.dordero.wacs.Activities.SprayerActivity;
import pl.dordero.wacs.CommService;
import sprayer.model.ClampedValue;

/**
 * Changes the dose while the view is pressed; otherwise sends the treatment
 * or the section state with code 103.
 */
public final class SectionOffListener implements View.OnClickListener {
    public final SprayerActivity activity;

    public SectionOffListener(SprayerActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        // isPressed is read at click time; when true, onClickDosePlusMinus gets false and nothing
        // is sent.
        if (view.isPressed()) {
            SprayerActivity.onClickDosePlusMinus(activity, false);
            return;
        }
        int sectionsNum = SprayerActivity.DEFAULT_SECTION;
        CommService commService = activity.commService;
        ClampedValue treatment = commService.machineState.treatment;
        boolean updatedByUser = treatment.automatic;
        ACS_Sender sender = commService.sender;
        // With treatment.automatic true the whole treatment value is sent; otherwise
        // sendSectionOnOff_SET gets 103, false and 0.
        if (updatedByUser) {
            sender.sendTreatment_SET(treatment);
        }
        else {
            sender.sendSectionOnOff_SET(103, false, 0);
        }
    }
}
