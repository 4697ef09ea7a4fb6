package app.sprayer.ui;

import android.content.DialogInterface;

import pl.dordero.wacs.Activities.MainActivity;
import pl.dordero.wacs.Activities.SprayerActivity;
import sprayer.model.ClampedValue;
import ui.dialog.WarningDialog;

/**
 * Kind fixes the target type: MainActivity for 0, SprayerActivity for 1, WarningDialog for 5 and
 * above.
 */
public final class ConfirmClickListener implements DialogInterface.OnClickListener
{
	public final Object target;
	public final int kind;
	public ConfirmClickListener( int mode, Object _target )
	{
		kind = mode;
		target = _target;
	}

	@Override
	public final void onClick( DialogInterface dialog, int which )
	{
		switch(kind)
		{
			case 0:
				if (which == DialogInterface.BUTTON1) ((MainActivity)target).sprayerStatusView.execute();

				if (which == DialogInterface.BUTTON2) {
					((MainActivity)target).finish();
					System.exit(0);
				}
				break;
			case 1:
				SprayerActivity activity = (SprayerActivity)target;

				ClampedValue p = activity.commService.machineState.treatment;
				// The value typed in the tank dialog becomes the treatment value that is sent to
				// the device.
				p.lastValue = activity.tankStateDialog.currentValue;
				activity.commService.sender.sendTreatment_SET(p);

				activity.updateTreatmentUI(false);
				// -65536 is 0xFFFF0000, opaque red.
				activity.sprayerFragment.tankLevelView.setTextColor(-65536);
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
			// hide() keeps the dialog, so it can be shown again later.
			default:
				((WarningDialog)target).dialog.hide();
				break;

		}
	}
}
