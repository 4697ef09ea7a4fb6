/*
 * Confirmation handler for the second predefined network configuration. On the positive button it
 * fills the network settings with a fixed station network name, password, static address, netmask
 * and gateway, and enables station, access-point and static IP. It takes the station timeout from
 * a string resource, saves through the shared editor and rebuilds the screen. On the negative
 * button it passes the same editor to the fragment's resetPredefinedConfiguration. Other button
 * ids do nothing.
 */
package pl.dordero.wacs.Activities;

import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import pl.dordero.wacs.R;

/***
 * Klasa potrzebna do utworzenia obiektow ktore przypisuja sie jako listener OnClick dla dialogu
 */
public final class PresetConfigDialogListener implements DialogInterface.OnClickListener  {
	
	public final NetworkSettings settings;
	public final SharedPreferences.Editor editor;
	public final PredefinedConfigListener owner;

	public PresetConfigDialogListener(PredefinedConfigListener owner, NetworkSettings networkSettings, SharedPreferences.Editor editor, SharedPreferences sharedPref) {
		this.owner = owner;
		this.settings = networkSettings;
		this.editor = editor;
	}
	
	@Override
	public void onClick(DialogInterface dialog, int id) {
        Context context = SpraySettingsActivity.appContext;
        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(context);
		if(id == DialogInterface.BUTTON_POSITIVE) {
			settings.staEnabled = Boolean.TRUE;
			settings.staSsid = "demobox";
			settings.staPassword = "YOUR_WIFI_PASSWORD";
			settings.apEnabled = Boolean.TRUE;
			settings.ipAddress = "192.168.46.123";
			settings.netmask = "255.255.255.0";
			settings.gateway = "192.168.46.30";
			settings.staticIpEnabled = Boolean.TRUE;
			// Integer.parseInt throws NumberFormatException if this resource string is not
			// numeric.
			settings.staTimeout = Integer.parseInt(owner.fragment.getString(R.string.pref_default_value_special_settings_wifi_cfg_STA_timeout_hydra));
			settings.save(editor);
			SpraySettingsActivity.SpecialSettingsPreferenceFragment.initializeScreen(owner.fragment);
		}

		if (id == DialogInterface.BUTTON_NEGATIVE) {
			owner.fragment.resetPredefinedConfiguration(editor);
		}
	}
}
