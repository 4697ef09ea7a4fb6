/*
 * Click handler that has the general preference fragment fill the stored list preference through
 * createBeamSectionsPreference, using the fragment's activity.
 */
package pl.dordero.wacs.Activities;

import android.preference.ListPreference;
import android.preference.Preference;

public final class ListPreferenceClickListener implements Preference.OnPreferenceClickListener {
	
	public final SpraySettingsActivity.GeneralPreferenceFragment fragment;
	public final ListPreference preference;
	
	public ListPreferenceClickListener(SpraySettingsActivity.GeneralPreferenceFragment fragment, ListPreference preference) {
		this.fragment = fragment;
		this.preference = preference;
	}
	
	@Override
	public boolean onPreferenceClick(Preference preference) {
		SpraySettingsActivity.GeneralPreferenceFragment f = this.fragment;
		f.createBeamSectionsPreference(this.preference, f.getActivity());
		// Returning false lets the list preference go on to open its own dialog after being
		// filled.
		return false;
	}
}
