/*
 * Builds and sends one configuration block chosen by mode: 0 sends output functions, 1 sends input
 * functions, and any other value reloads and sends machine settings. Every value is read from
 * CommService.preferences when sendConfig runs, not when the object is created, so a delayed run
 * sends the latest stored values.
 */
package app.comm;

import android.content.Context;

import logging.AppLog;

import pl.dordero.wacs.CommService;
import pl.dordero.wacs.R;

import app.util.Task;

public final class ConfigSender implements Task {
    public final PrefChangeListener listener;
    public final int mode;

    public ConfigSender(PrefChangeListener listener, int mode) {
        this.mode = mode;
        this.listener = listener;
    }

    public final void sendConfig() {
        switch(mode) {
            case 0:
                Context ctx = listener.service;
                // Throws NullPointerException right away if the listener holds no service.
                ctx.getClass();
                // Slot 0 stays 0, and slots 1 to 128 hold the function number stored under the
                // prefix plus the slot number, so key prefix+5 fills functions[5]. A non-numeric
                // stored value makes parseInt throw.
                int[] functions = new int[129];
                functions[0] = 0;
                for (int i = 1; i < 129; ++i) {
                    functions[i] = Integer.parseInt(CommService.preferences.getString(CommService.resources.getString(R.string.pref_key_output_function_prefix) + Integer.toString(i), ctx.getString(R.string.pref_default_output_function)));
                }
                listener.service.sender.sendSprayOutConfig_SET(functions);
                AppLog.debug("ACS_CommService", "Wysylam konfig wyjsc");
                break;
            case 1:
                ctx = listener.service;
                ctx.getClass();
                functions = new int[129];
                functions[0] = 0;
                for (int i = 1; i < 129; ++i) {
                    functions[i] = Integer.parseInt(CommService.preferences.getString(CommService.resources.getString(R.string.pref_key_input_function_prefix) + Integer.toString(i), ctx.getString(R.string.pref_default_input_function)));
                }
                listener.service.sender.sendSprayInputConfig_SET(functions);
                AppLog.debug("ACS_CommService", "Wysylam konfig wejsc");
                break;
            default:
                listener.service.machineState.settings.load(CommService.preferences);
                listener.service.sender.sendMachineSett_SET(listener.service.machineState.settings);
                AppLog.debug("ACS_CommService", "Wysylam konfiguracje");
        }
    }
}
