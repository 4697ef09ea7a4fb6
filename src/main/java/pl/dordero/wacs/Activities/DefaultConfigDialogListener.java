/*
 * Confirmation handler for the default predefined network configuration. On the positive button it
 * turns station mode and static IP off and access-point mode on, saves, and rebuilds the special
 * settings screen. On the negative button it passes the shared editor to the fragment's
 * resetPredefinedConfiguration. Other button ids do nothing.
 */
package pl.dordero.wacs.Activities;

import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

/***
 * Klasa potrzebna do utworzenia obiektow ktore przypisuja sie jako listener OnClick dla dialogu
 */
public final class DefaultConfigDialogListener implements DialogInterface.OnClickListener  {
	
	public final NetworkSettings settings;
	public final SharedPreferences.Editor editor;
	public final PredefinedConfigListener owner;

	public DefaultConfigDialogListener(PredefinedConfigListener owner, NetworkSettings settings, SharedPreferences.Editor editor, SharedPreferences sharedPref) {
		this.owner = owner;
		this.settings = settings;
		this.editor = editor;
	}
	
	@Override
	public void onClick(DialogInterface dialog, int id) {
        Context context = SpraySettingsActivity.appContext;
        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(context);
		if(id == DialogInterface.BUTTON_POSITIVE) {
			settings.staEnabled = Boolean.FALSE;
			settings.apEnabled = Boolean.TRUE;
			settings.staticIpEnabled = Boolean.FALSE;
			// Saves through the editor created by PredefinedConfigListener, so both button paths
			// use the same editor.
			settings.save(editor);
			SpraySettingsActivity.SpecialSettingsPreferenceFragment.initializeScreen(owner.fragment);
		}
		if (id == DialogInterface.BUTTON_NEGATIVE) {
			owner.fragment.resetPredefinedConfiguration(editor);
		}
	}
}
