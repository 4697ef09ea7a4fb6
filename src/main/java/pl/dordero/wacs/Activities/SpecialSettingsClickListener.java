/*
 * Handles the save button of the special settings screen. It filters the current settings and
 * sends them through the communication service only when they differ from the settings remembered
 * when the screen opened. It then leaves the screen with a back press in every case, even when
 * nothing was sent.
 */
package pl.dordero.wacs.Activities;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.preference.Preference;
import android.preference.PreferenceManager;
import android.util.Log;

import logging.AppLog;
import app.sprayer.ui.CommonPreferenceFragment;

import pl.dordero.wacs.CommService;

/***
 * Klikniecie na przycisk konfiguracji powoduje zapisanie ustawien i wpuszczenie ich do oprogramowania
 */
public final class SpecialSettingsClickListener implements Preference.OnPreferenceClickListener {
	
	public final SpraySettingsActivity.SpecialSettingsPreferenceFragment fragment;
	
	public SpecialSettingsClickListener(SpraySettingsActivity.SpecialSettingsPreferenceFragment fragment) {
		this.fragment = fragment;
	}
	
	@Override
	public boolean onPreferenceClick(Preference preference) {
		SpraySettingsActivity.SpecialSettingsPreferenceFragment f = this.fragment;
		f.filterSpecialSettings(f.currentSettings);
		// Map equality compares all keys and values, so an unchanged screen sends nothing.
		if (!f.currentSettings.equals(f.originalSettings)) {
			CommService commService = ((SprayerActivity) CommonPreferenceFragment.activityRef.get()).commService;
			if (commService != null) {
				Context context = SpraySettingsActivity.appContext;
				SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
				Resources resources = f.getResources();
				// The values sent are read from the default shared preferences, not from the
				// currentSettings map.
				commService.sender.sendSpecialSettings_SET(prefs, resources);
			} else {
				if (AppLog.enabled) {
					AppLog.log(SpraySettingsActivity.TAG, Log.WARN, "Nie wyslalem kofniguracji funkcji specjalnych!");
				}
			}
		}
		f.getActivity().onBackPressed();
		return true;
	}
}
