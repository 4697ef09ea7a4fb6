/*
 * Watches the predefined network configuration setting and applies the chosen option. Choices 1
 * and 2 show a warning dialog whose listener applies a network configuration on confirm, and
 * choice 3 only rebuilds the screen. Choice 0 writes back the settings the fragment kept in
 * originalSettings, then reloads the screen from XML and rebinds its listeners. Other numbers are
 * ignored, and a non-numeric choice throws NumberFormatException.
 */
package pl.dordero.wacs.Activities;

import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.preference.Preference;
import android.preference.SwitchPreference;

import java.util.HashMap;
import java.util.Map;

import logging.AppLog;

import pl.dordero.wacs.R;

public final class PredefinedConfigListener implements SharedPreferences.OnSharedPreferenceChangeListener {
	
	/**
	 * Odnosnik do fragmentu ustawien
	 */
	public final SpraySettingsActivity.SpecialSettingsPreferenceFragment fragment;
	public PredefinedConfigListener(SpraySettingsActivity.SpecialSettingsPreferenceFragment fragment) {
		this.fragment = fragment;
	}
	
	/***
	 * Reakcja na zmiane konfiguracji fabrycznej
	 */
	@Override
	public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
		SpraySettingsActivity.SpecialSettingsPreferenceFragment f = this.fragment;
		if(key.compareTo(f.getString(R.string.pref_key_special_settings_network_predefined_configuration)) == 0) {
			// One editor is created for each change and passed to the dialog listeners, so their
			// later saves and resets go through it.
			SharedPreferences.Editor editor = sharedPreferences.edit();
			String choice = sharedPreferences.getString(f.getString(R.string.pref_key_special_settings_network_predefined_configuration), f.getString(R.string.pref_default_value_special_settings_network_predefined_configuration));
	        DialogInterface.OnClickListener dialogClickListener;
	        // Built from the fragment before any dialog appears; the dialog listeners change this
	        // object and save it.
	        NetworkSettings networkSettings = new NetworkSettings(f);
	        String message = "";
			switch(Integer.parseInt(choice)) {
				case 1:
					dialogClickListener = new DefaultConfigDialogListener(this, networkSettings, editor, sharedPreferences);
					message = f.getString(R.string.dialog_special_settings_warning_predefined_config_default);
					f.showWarningDialog(dialogClickListener, message);
					break;
				case 2:
					dialogClickListener = new PresetConfigDialogListener(this, networkSettings, editor, sharedPreferences);
					message = f.getString(R.string.dialog_special_settings_warning_predefined_config_hydrasystem);
					f.showWarningDialog(dialogClickListener, message);
					break;
				case 3:
					SpraySettingsActivity.SpecialSettingsPreferenceFragment.initializeScreen(f);
					break;
				case 0:
					// przywrocenie ustawien zapamietanych przy otwarciu ekranu
					HashMap<String, Object> originalSettings = f.originalSettings;
					for(Map.Entry<String, Object> entry : originalSettings.entrySet()) {
						key = entry.getKey().toString();
						String value = entry.getValue().toString();
						Preference p = f.findPreference(key);
						// Skips entries with no preference on the current screen. The selector
						// itself and the save button are never written back either.
						if(p == null)continue;
						if(key.compareTo(f.getString(R.string.pref_key_special_settings_network_predefined_configuration)) == 0) {
							continue;
						}
						if(key.compareTo(f.getString(R.string.pref_key_special_settings_save_button)) == 0) {
							continue;
						}
						// Switch values are restored as booleans and everything else as strings.
						if (p instanceof SwitchPreference) {
							boolean checked = Boolean.parseBoolean(value);
							editor.putBoolean(key, checked);
						} else {
							editor.putString(key, value);
						}
						AppLog.log(SpraySettingsActivity.TAG, "mapSettingsToSharedPref" + entry.getKey() + " = " + entry.getValue());
					}
					// commit writes synchronously before the screen is rebuilt, so the reloaded
					// preferences read the restored values.
					editor.commit();
					// Reloading the screen replaces every preference object. That is why the
					// summaries, enabled state, selector binding and save-button listener are all
					// set again in the steps that follow.
					f.setPreferenceScreen(null);
					f.addPreferencesFromResource(R.xml.pref_special_settings);
					f.mapSettingsToSummary(originalSettings);
					f.setPreferencesEnabled(originalSettings, false);
					Preference p = f.findPreference(f.getString(R.string.pref_key_special_settings_network_predefined_configuration));
					f.bindPreference(p);					
					f.findPreference(f.getString(R.string.pref_key_special_settings_save_button)).setOnPreferenceClickListener(f.saveButtonClickListener);
					break;
			}
		}
	}
}
