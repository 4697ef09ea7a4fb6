/*
 * Dialog click handler that forwards a back press to the activity hosting the special settings
 * fragment, but only for the negative button; other buttons do nothing.
 */
package pl.dordero.wacs.Activities;

import android.content.DialogInterface;

public final class BackPressDialogListener implements DialogInterface.OnClickListener  {
	
	public final SpraySettingsActivity.SpecialSettingsPreferenceFragment fragment;

	public BackPressDialogListener(SpraySettingsActivity.SpecialSettingsPreferenceFragment fragment) {
		this.fragment = fragment;
	}
	
	@Override
	public void onClick(DialogInterface dialog, int id) {
		if(id == DialogInterface.BUTTON_NEGATIVE) {
			this.fragment.getActivity().onBackPressed();
		}
	}
}
