/*
 * View click handler that dismisses the AlertDialog given at construction, whichever view was
 * clicked.
 */
package app.sprayer.ui;

import android.app.AlertDialog;
import android.view.View;

public final class DismissDialogListener implements View.OnClickListener
{
	public final AlertDialog dialog;
	public DismissDialogListener( AlertDialog dialog )
	{
		this.dialog = dialog;
	}

	@Override
	public final void onClick( View v )
	{
		dialog.dismiss();
	}
}
