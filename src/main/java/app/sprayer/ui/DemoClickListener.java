/*
 * Click handler for a demo chooser. It closes the chooser dialog, then starts the speedometer demo
 * for kind 0 or the sprayer demo for any other kind, passing the view given at construction rather
 * than the clicked one.
 */
package app.sprayer.ui;

import android.app.AlertDialog;
import android.view.View;

import pl.dordero.wacs.Activities.MainActivity;

public final class DemoClickListener implements View.OnClickListener
{
	public final int kind;
	public final MainActivity activity;
	public final AlertDialog dialog;
	public final View view;

	public DemoClickListener( MainActivity layoutActivity, AlertDialog selectorDialog, View v, int kind )
	{
		this.kind = kind;
		activity = layoutActivity;
		dialog = selectorDialog;
		view = v;
	}

	@Override
	public final void onClick( View v )
	{
		switch( kind )
		{
			case 0:
				dialog.dismiss();
				activity.onClickSpeedometerDemo(view);

				break;
			default:
				dialog.dismiss();
				activity.onClickSprayerDemo(view);
				break;
		}
	}
}
