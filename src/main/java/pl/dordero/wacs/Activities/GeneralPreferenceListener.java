/*
 * Reacts to changes of four general settings keys by refreshing a preference summary or letting
 * the fragment rebuild the preferences that depend on the value. Values are read as strings with
 * the fragment's resource defaults. The section count and speed source are parsed as integers
 * first, so a non-numeric stored value throws NumberFormatException.
 */
package pl.dordero.wacs.Activities;

import android.content.SharedPreferences;

import pl.dordero.wacs.CommService;
import pl.dordero.wacs.R;

public final class GeneralPreferenceListener implements SharedPreferences.OnSharedPreferenceChangeListener {
	
	public final SpraySettingsActivity.GeneralPreferenceFragment fragment;
	
	public GeneralPreferenceListener(SpraySettingsActivity.GeneralPreferenceFragment fragment) {
		this.fragment = fragment;
	}
	
	@Override
	public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
		SpraySettingsActivity.GeneralPreferenceFragment f = this.fragment;
		// Each key is matched by a compareTo result of zero, which means exact string equality.
		// The checks are independent ifs rather than else-ifs, and a key that matches none of them
		// is ignored.
		if(key.compareTo(f.getString(R.string.pref_key_beam_total_width_m)) == 0) {
			String sValue = sharedPreferences.getString(SpraySettingsActivity.appContext.getString(R.string.pref_key_beam_total_width_m), f.getString(R.string.pref_default_beam_total_width));
			f.beamTotalWidthPreference.setSummary(sValue);
		}		
		if(key.compareTo(f.getString(R.string.pref_key_beam_sections_count)) == 0) {
			// A stored value such as "8" becomes 8 and is handed to updateBeamNozzleCount.
			Integer value = Integer.parseInt(sharedPreferences.getString(SpraySettingsActivity.appContext.getString(R.string.pref_key_beam_sections_count), f.getString(R.string.pref_default_beam_sections_count)));
			f.updateBeamNozzleCount(value);
		}		
		if(key.compareTo(f.getString(R.string.pref_key_beam_section_groups_count)) == 0) {
			String sValue = sharedPreferences.getString(SpraySettingsActivity.appContext.getString(R.string.pref_key_beam_section_groups_count), f.getString(R.string.pref_default_section_groups_count));
			f.beamSectionGroupsCountPreference.setSummary(sValue);
		}
		if(key.compareTo(f.getString(R.string.pref_key_speed_source)) == 0) {
			int value = Integer.parseInt(sharedPreferences.getString(SpraySettingsActivity.appContext.getString(R.string.pref_key_speed_source), f.getString(R.string.pref_default_speed_source)));
			f.updateSpeedSourcePreferences(value);
		}
	}
}
