/*
 * Checks a preference change and, if it is accepted, shows the new value as the summary; returning
 * false makes the framework drop the change. List preferences show the entry label and skip the
 * other checks, blank text is rejected, and the three wifi address keys must hold valid IPv4 text.
 */
package app.sprayer.ui;

import android.preference.ListPreference;
import android.preference.Preference;
import android.widget.Toast;

import app.util.Ipv4InputFilter;
import pl.dordero.wacs.R;

public final class SummaryChangeListener implements Preference.OnPreferenceChangeListener
{
	public final CommonPreferenceFragment fragment;
	public SummaryChangeListener( CommonPreferenceFragment fragment )
	{
		this.fragment = fragment;
	}

	@Override
	public final boolean onPreferenceChange( Preference preference, Object newValue )
	{
		String strValue = newValue.toString();
		CharSequence summary = strValue;
		if( preference instanceof ListPreference )
		{
			ListPreference listPreference = (ListPreference)preference;
			// A value not in the list gives -1 and clears the summary. Example: entry values
			// ["a","b"] with entries ["One","Two"] and new value "b" give index 1, so the summary
			// is "Two".
			int index = listPreference.findIndexOfValue(strValue);
			if( index >= 0 )
			{
				summary = listPreference.getEntries()[index];
			}
			else
			{
				summary = null;
			}
		}
		else if( strValue.trim().equals("") )
		{
			// Returning false rejects blank text and keeps the previous value.
			Toast.makeText(preference.getContext(), preference.getContext().getString( R.string.pref_no_save_empty_string ), Toast.LENGTH_LONG).show();
			return false;
		}
		else if( fragment.getString( R.string.pref_key_special_settings_wifi_cfg_ip_address ).equals( preference.getKey() )
				|| fragment.getString( R.string.pref_key_special_settings_wifi_cfg_netmask ).equals( preference.getKey() )
				|| fragment.getString( R.string.pref_key_special_settings_wifi_cfg_gateway ).equals( preference.getKey() ) )
		{
			if( !Ipv4InputFilter.isValidIpv4(strValue) )
			{
				Toast.makeText(preference.getContext(), preference.getContext().getString(R.string.pref_no_valid_ip_address), Toast.LENGTH_LONG).show();
				return false;
			}
		}
		preference.setSummary(summary);
		return true;
	}
}
