/*
 * Dialog button handler whose kind picks both the action and the type of target. Kind 0 handles a
 * MainActivity firmware prompt, kind 1 a SprayerActivity tank-level confirmation, kinds 2 to 4
 * only dismiss, and any other kind hides a WarningDialog's dialog.
 */
package app.sprayer.ui;

import android.content.DialogInterface;
import android.graphics.Color;

import pl.dordero.wacs.Activities.MainActivity;
import pl.dordero.wacs.Activities.SprayerActivity;
import sprayer.model.ClampedValue;
import ui.dialog.WarningDialog;

public final class ConfirmClickListener implements DialogInterface.OnClickListener
{
	public final Object target;
	public final int kind;
	public ConfirmClickListener( int kind, Object target )
	{
		this.kind = kind;
		this.target = target;
	}

	@Override
	public final void onClick( DialogInterface dialog, int which )
	{
		switch(kind)
		{
			case 0:
				// The positive button runs firmwareUpdateTask; the negative one finishes the
				// activity and ends the process.
				if (which == DialogInterface.BUTTON_POSITIVE) ((MainActivity)target).firmwareUpdateTask.execute();

				if (which == DialogInterface.BUTTON_NEGATIVE) {
					((MainActivity)target).finish();
					System.exit(0);
				}
				break;
			case 1:
				SprayerActivity activity = (SprayerActivity)target;

				// Ignores which button was pressed. It writes the dialog's current value into the
				// service's treatment object in place, sends it, refreshes the treatment UI and
				// turns the tank level text red.
				ClampedValue treatment = activity.commService.machineState.treatment;
				treatment.tankLevel = activity.tankStateDialog.currentValue;
				activity.commService.sender.sendTreatment_SET(treatment);

				activity.updateTreatmentUI(false);
				activity.sprayerFragment.tankLevelView.setTextColor(Color.RED);
				break;
			case 2:
				dialog.dismiss();
				break;
			case 3:
				dialog.dismiss();
				break;
			case 4:
				dialog.dismiss();
				break;
			default:
				((WarningDialog)target).dialog.hide();
				break;

		}
	}
}
