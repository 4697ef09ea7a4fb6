/*
 * Loads every Wi-Fi field from the default shared preferences in the constructor, with the
 * fragment's string resources as both keys and defaults, and writes them back in save(). Two
 * stored flags are inverted: the preferences hold "disable AP" and "DHCP", while the fields hold
 * AP enabled and static IP. Callers change the public fields between the two steps; the station
 * flag lives only in memory and comes from whether the SSID is empty.
 */
package pl.dordero.wacs.Activities;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import pl.dordero.wacs.R;

/**
 * The controller's Wi-Fi configuration as the predefined configurations change it, read from and
 * saved to the special-settings preferences. The frame has no station flag: a station that is off
 * is saved as an empty SSID and password.
 */
public final class NetworkSettings {
    public final SpraySettingsActivity.SpecialSettingsPreferenceFragment fragment;
    /**
     * The flags are boxed Booleans that save() unboxes, so a null set by a caller throws
     * NullPointerException there.
     */
    public Boolean staEnabled;
    public Boolean apEnabled;
    public Boolean staticIpEnabled;
    public String staSsid;
    public String staPassword;
    public String ipAddress;
    public String netmask;
    public String gateway;
    /**
     * Held as an int here but stored as a string preference.
     */
    public int staTimeout;

    public NetworkSettings(SpraySettingsActivity.SpecialSettingsPreferenceFragment f) {
        fragment = f;
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(f.getActivity());
        // The stored flag is the inverse, so the parsed default is negated as well: a default of
        // "true" gives apEnabled false.
        apEnabled = !sp.getBoolean(f.getString(R.string.pref_key_special_settings_wifi_cfg_disable_AP),
                Boolean.parseBoolean(f.getString(R.string.pref_default_value_special_settings_wifi_cfg_disable_AP)));
        staSsid = sp.getString(f.getString(R.string.pref_key_special_settings_wifi_cfg_ssid),
                f.getString(R.string.pref_default_value_special_settings_wifi_cfg_ssid));
        staPassword = sp.getString(f.getString(R.string.pref_key_special_settings_wifi_cfg_password),
                f.getString(R.string.pref_default_value_special_settings_wifi_cfg_password));
        // An empty stored SSID means the station is off, for example after save() ran with
        // staEnabled false.
        staEnabled = staSsid.length() > 0;
        // A stored or default value that is not a number makes parseInt throw
        // NumberFormatException.
        staTimeout = Integer.parseInt(sp.getString(f.getString(R.string.pref_key_special_settings_wifi_cfg_STA_timeout),
                f.getString(R.string.pref_default_value_special_settings_wifi_cfg_STA_timeout)));
        ipAddress = sp.getString(f.getString(R.string.pref_key_special_settings_wifi_cfg_ip_address),
                f.getString(R.string.pref_default_value_special_settings_wifi_cfg_ip_address));
        netmask = sp.getString(f.getString(R.string.pref_key_special_settings_wifi_cfg_netmask),
                f.getString(R.string.pref_default_value_special_settings_wifi_cfg_netmask));
        gateway = sp.getString(f.getString(R.string.pref_key_special_settings_wifi_cfg_gateway),
                f.getString(R.string.pref_default_value_special_settings_wifi_cfg_gateway));
        staticIpEnabled = !sp.getBoolean(f.getString(R.string.pref_key_special_settings_wifi_cfg_dhcp_state),
                Boolean.parseBoolean(f.getString(R.string.pref_default_value_special_settings_wifi_cfg_dhcp_state)));
    }

    /** Writes every field and commits at once, so the screen rebuilt next reads them. */
    public void save(SharedPreferences.Editor editor) {
        SpraySettingsActivity.SpecialSettingsPreferenceFragment f = fragment;
        editor.putBoolean(f.getString(R.string.pref_key_special_settings_wifi_cfg_disable_AP), !apEnabled);
        // With the station off, the SSID and password are saved blank, which the constructor reads
        // back as staEnabled false; the in-memory values are gone on the next load.
        editor.putString(f.getString(R.string.pref_key_special_settings_wifi_cfg_ssid), staEnabled ? staSsid : "");
        editor.putString(f.getString(R.string.pref_key_special_settings_wifi_cfg_password), staEnabled ? staPassword : "");
        editor.putString(f.getString(R.string.pref_key_special_settings_wifi_cfg_STA_timeout), Integer.toString(staTimeout));
        editor.putString(f.getString(R.string.pref_key_special_settings_wifi_cfg_ip_address), ipAddress);
        editor.putString(f.getString(R.string.pref_key_special_settings_wifi_cfg_netmask), netmask);
        editor.putString(f.getString(R.string.pref_key_special_settings_wifi_cfg_gateway), gateway);
        // Negated back, so staticIpEnabled true stores DHCP as false.
        editor.putBoolean(f.getString(R.string.pref_key_special_settings_wifi_cfg_dhcp_state), !staticIpEnabled);
        // commit blocks until the write finishes, and its success flag is not checked.
        editor.commit();
    }
}
