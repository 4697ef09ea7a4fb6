/*
 * Dismissal handler whose kind says what listener is: 0 a SpeedometerActivity, 1 a SprayerActivity
 * and others a CalibrationDialog. Each case acts only when the dismissed dialog is the one it
 * watches. For the activities it clears the log view and sends the STOP console command. For
 * calibration it sends a counter command and returns the calibration to step 1 with a pulse count
 * of 0.
 */
package app.sprayer.ui;

import android.content.DialogInterface;
import android.view.View;

import pl.dordero.wacs.ACS_Protocol.ACS_Proto;
import pl.dordero.wacs.Activities.SpeedometerActivity;
import pl.dordero.wacs.Activities.SprayerActivity;
import sprayer.model.CalibrationDialog;

public final class DismissListener implements DialogInterface.OnDismissListener
{
	public final int					kind;
	public final View.OnClickListener	listener;

	public DismissListener( View.OnClickListener listener, int kind )
	{
		this.kind = kind;
		this.listener = listener;
	}

	@Override
	public final void onDismiss( DialogInterface dialog )
	{
		switch (kind)
		{
			case 0:
				SpeedometerActivity speedometerActivity = (SpeedometerActivity) listener;
				if( dialog == speedometerActivity.diagnosticDialog )
				{
					speedometerActivity.logsView.setText("");
					speedometerActivity.sendConsoleCommand("STOP");
				}

				break;
			case 1:
				SprayerActivity sprayerActivity = (SprayerActivity)listener;
				if(dialog == sprayerActivity.diagnosticDialog)
				{
					sprayerActivity.logTextView.setText("");
					sprayerActivity.sendConsoleCommand("STOP");
				}
				break;

			default:
				CalibrationDialog calibrationDialog = (CalibrationDialog)listener;
				if (dialog == calibrationDialog.dialog) {
					// calibrationDialog.target must be a RefreshListener; its code picks the
					// counter and its activity receives the command.
					RefreshListener callback = (RefreshListener)calibrationDialog.target;
					// Index 0 resets the flow counter; every other index resets the speed counter.
					switch(callback.code)
					{
						case 0:
							SprayerActivity.sendCalibrationCounter(callback.activity, ACS_Proto.COUNTER_TYPE_FLOW);
							break;
						default:
							SprayerActivity.sendCalibrationCounter(callback.activity, ACS_Proto.COUNTER_TYPE_SPEED);
							break;
					}
					// Both fields go back to their start values, so the next calibration begins
					// over.
					calibrationDialog.calibrationStep = 1;
					calibrationDialog.pulseCount = 0;
				}
			}
	}
}
