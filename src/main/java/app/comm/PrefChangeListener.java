/*
 * Reacts to preference edits by pushing the affected configuration to the device through the
 * CommService sender. Speed-related keys are sent at once as one settings message. Output function
 * keys, input function keys and all remaining non-special keys are each handed as a ConfigSender
 * to their own runner through reschedule. The branches are tested in order, so each key leads to
 * at most one send.
 */
package app.comm;

import android.content.SharedPreferences;

import pl.dordero.wacs.CommService;
import pl.dordero.wacs.R;

import util.ClipboardUtils;

public final class PrefChangeListener implements SharedPreferences.OnSharedPreferenceChangeListener {
    public final CommService service;

    public PrefChangeListener(CommService aService) {
        service = aService;
    }

    @Override
    public final void onSharedPreferenceChanged(final SharedPreferences sharedPreferences, final String key) {
        // Any of these four keys resends all four speed values together, read fresh from
        // preferences with resource defaults.
        if (key.compareTo(service.getString(R.string.pref_key_speed_pulses_100m)) == 0 || key.compareTo(service.getString(R.string.pref_key_speed_source)) == 0 || key.compareTo(service.getString(R.string.pref_key_auto_change_speed_src2navi)) == 0 || key.compareTo(service.getString(R.string.pref_key_speed_simulation_value)) == 0) {
            String speedSource = CommService.preferences.getString(CommService.resources.getString(R.string.pref_key_speed_source), CommService.resources.getString(R.string.pref_default_speed_source));
            String simulationSpeed = CommService.preferences.getString(CommService.resources.getString(R.string.pref_key_speed_simulation_value), service.getString(R.string.pref_default_speed_simulation_value));
            String pulses100m = CommService.preferences.getString(CommService.resources.getString(R.string.pref_key_speed_pulses_100m), service.getString(R.string.pref_default_speed_pulses_100m));
            boolean autoChangeSrc2Navi = CommService.preferences.getBoolean(CommService.resources.getString(R.string.pref_key_auto_change_speed_src2navi), Boolean.parseBoolean(CommService.resources.getString(R.string.pref_default_auto_change_speed_src2navi)));
            service.sender.sendACSSett_SET(Integer.parseInt(speedSource), Integer.parseInt(pulses100m), ClipboardUtils.parseNumber(simulationSpeed, 2), autoChangeSrc2Navi);
        }
        else if (key.matches(service.getString(R.string.pref_key_output_function_prefix) + "\\d{1,3}")) {
            // Reached only when the key is the output prefix followed by one to three digits, so
            // prefix+17 lands here while prefix+1234 falls through to the machine-settings branch.
            service.outputConfigRunner.reschedule(new ConfigSender(this, 0));
        }
        else if (key.matches(service.getString(R.string.pref_key_input_function_prefix) + "\\d{1,3}")) {
            service.inputConfigRunner.reschedule(new ConfigSender(this, 1));
        }
        else if(!key.contains(CommService.resources.getString(R.string.pref_key_special_settings_prefix)))
        {
            // Reached for every remaining key that does not contain the special-settings prefix;
            // keys that do are ignored.
            service.machineSettingsRunner.reschedule(new ConfigSender(this, 2));
        }
    }
}
