/*
 * Machine settings filled from shared preferences. load reads each key with a resource-string
 * default, parses it and fills the beam, PID gain, valve, switch, tank, dose and speed fields.
 * toString builds a text summary of them. The constructor creates the beam and a PidGains that
 * receives this object. load does nothing until CommService.resources is set.
 */
package sprayer.model;

import android.content.SharedPreferences;
import android.content.res.Resources;

import control.PidGains;

import util.ClipboardUtils;

import pl.dordero.wacs.CommService;
import pl.dordero.wacs.R;

public final class SprayerSettings {

    public SprayerSettings() {
        beam = new NozzleBeam();
        pid = new PidGains(this);
    }

    /**
     * Numbers are parsed with Integer.parseInt and Float.parseFloat, so a non-numeric stored
     * string throws NumberFormatException. Fields assigned before that point keep their new
     * values.
     */
    public void load(SharedPreferences sp) {

        // Without resources the keys and defaults cannot be resolved, so every field keeps its
        // current value.
        if (CommService.resources == null)
            return;

        Resources r = CommService.resources;

        // Keys are a prefix plus a 1-based index, so prefix + "1" fills array slot 0. An empty
        // stored string falls back to the default count.
        for (int i = 1; i <= NozzleBeam.MAX_BEAM_SEGMENTS; i++) {
            String value = sp.getString(r.getString(R.string.pref_key_beam_nozzle_count_) + i,
                    r.getString(R.string.pref_default_beam_nozzle_count));
            if (value.length() == 0) {
                // Each setNozzleCount call recomputes totalWidth from whatever sectionCount and
                // nozzleSpacing hold at that moment.
                beam.setNozzleCount(i - 1, Integer.parseInt(r.getString(R.string.pref_default_beam_nozzle_count)));
            } else {
                beam.setNozzleCount(i - 1, Integer.parseInt(value));
            }
        }

        /*
         * Nozzle space.
         */
        beam.nozzleSpacing = Integer.parseInt(sp.getString(r.getString(R.string.pref_key_beam_nozzle_space),
                r.getString(R.string.pref_default_beam_nozzle_space))) * 10;
        // The spacing preference is multiplied by 10, so "50" becomes 500, which toString prints
        // in [mm]. The width is recomputed because spacing feeds its formula.
        beam.updateTotalWidth();


        /*Section count.*/
        beam.sectionCount = Integer.parseInt(sp.getString(r.getString(R.string.pref_key_beam_sections_count),
                r.getString(R.string.pref_default_beam_sections_count)));
        // The width is recomputed again with the new sectionCount. Both computed widths are then
        // replaced by the stored total-width preference read below.
        beam.updateTotalWidth();


        /*Section groups count.*/
        beam.sectionGroups = Integer.parseInt(sp.getString(r.getString(R.string.pref_key_beam_section_groups_count),
                r.getString(R.string.pref_default_section_groups_count)));


		/*Total beam width.*/
        beam.totalWidth = Float.parseFloat(sp.getString(r.getString(R.string.pref_key_beam_total_width_m),
                r.getString(R.string.pref_default_beam_total_width)));

		/*regulator coefficient*/

        pid.proportional = Integer.parseInt(sp.getString(r.getString(R.string.pref_key_control_coefficient),
                r.getString(R.string.pref_default_control_coefficient)));

		/*Springs valves*/
        int valve = Integer.parseInt(sp.getString(r.getString(R.string.pref_key_control_valves_type),
                r.getString(R.string.pref_default_control_valves_type)));
        // A valve type of 1 means springValves is true; any other value makes it false.
        springValves = valve == 1;

		/*External switches*/
        extSwitchMode = Integer.parseInt(sp.getString(r.getString(R.string.pref_key_control_is_ext_switches),
                r.getString(R.string.pref_default_control_is_ext_switches)));

		/*Set SRC=2*/
        autoChangeSrc2Navi = sp.getBoolean(r.getString(R.string.pref_key_auto_change_section_src2navi),
                Boolean.parseBoolean(r.getString(R.string.pref_default_auto_change_section_src2navi)));

		/*Flow meter pulses per liter*/
        flowPulsesPerLiter = Integer.parseInt(sp.getString(r.getString(R.string.pref_key_flow_pulses_1_liter),
                r.getString(R.string.pref_default_flow_pulses_1_liter)));

		/*Tank alarm*/
        tankAlarm = Integer.parseInt(sp.getString(r.getString(R.string.pref_key_tank_alarm),
                r.getString(R.string.pref_default_tank_alarm)));

		/*Tank capacity*/
        tankCapacity = Integer.parseInt(sp.getString(r.getString(R.string.pref_key_tank_capacity),
                r.getString(R.string.pref_default_tank_capacity)));

		/*Dose change value*/
        doseChangeValue = Integer.parseInt(sp.getString(r.getString(R.string.pref_key_dose_change_value),
                r.getString(R.string.pref_default_dose_change_value)));

		/*Main auto close*/
        mainAutoClose = sp.getBoolean(r.getString(R.string.pref_key_main_auto_close_value),
                Boolean.parseBoolean(r.getString(R.string.pref_default_main_auto_close_value)));

		/*Main control all sections*/
        ctrlAllSections = sp.getBoolean(r.getString(R.string.pref_key_main_ctrl_all_sections_value),
                Boolean.parseBoolean(r.getString(R.string.pref_default_main_ctrl_all_sections_value)));

		/*Main control mode */
        mainSwitchMode = Integer.parseInt(sp.getString(r.getString(R.string.pref_key_control_is_main_switch),
                r.getString(R.string.pref_default_control_is_ext_switches)));

		/*Minimal treatment speed*/
        minTreatmentSpeed = ClipboardUtils.parseNumber(sp.getString(r.getString(R.string.pref_key_control_min_treatment_speed),
                r.getString(R.string.pref_default_control_min_treatment_speed)), 1);
    }

    /**
     * sampleTimeMs is printed even though load never reads it.
     */
    @Override
    public String toString() {

        StringBuilder sb = new StringBuilder();
        sb.append("Belka:\n");

        NozzleBeam nb = beam;

        sb.append("Ilosc sekcji: " + nb.sectionCount
                + " cala belka:" + nb.totalWidth + " m"
                + " Odstep dysz: " + nb.nozzleSpacing + " [mm]" + "\n");

        sb.append("Ilosc dysz na sekcjach: ");
        // All 48 slots are printed regardless of sectionCount, with a comma after every entry
        // except the last.
        for (int i = 0; i < NozzleBeam.MAX_BEAM_SEGMENTS; i++) {
            sb.append("s[" + i + "]=" + nb.nozzleCounts[i]);

            if (i + 1 < NozzleBeam.MAX_BEAM_SEGMENTS)
                sb.append(", ");
        }
        sb.append("\n");

        sb.append("Zbiornik max: " + tankCapacity + " [l]" + " rezerwa: " + tankAlarm + "\n");

        sb.append("Stala przeplywu: " + flowPulsesPerLiter + " [pls]"
                + " czas: " + sampleTimeMs + " [ms]" + "\n");

        sb.append("Zawor stalocisnieniowy: " + springValves + " Ster sekcjami: " + extSwitchMode + " Ster zaw gl.: " + mainSwitchMode + "\n");

        sb.append("PID P: " + pid.proportional + " I: " + pid.integral + " D: " + pid.derivative + "\n");

        sb.append("Dose change value: " + doseChangeValue + "\n");
        sb.append("Main auto close: " + mainAutoClose + "\n");
        sb.append("Main ctrl all sections: " + ctrlAllSections + "\n");
        sb.append("Min treatment speed: " + minTreatmentSpeed + "\n");

        return sb.toString();
    }

    /**
     * Created once in the constructor. load changes pid and beam in place, so references held
     * elsewhere see the reloaded values.
     */
    public final PidGains pid;
    public final NozzleBeam beam;

    public boolean springValves;
    public int extSwitchMode;
    public int mainSwitchMode;

    public boolean autoChangeSrc2Navi;
    /**
     * Read from the same preference key that CalibrationDialog writes after a flow calibration.
     */
    public int flowPulsesPerLiter;
    public int sampleTimeMs;

    public int tankCapacity;
    public int tankAlarm;

    public int doseChangeValue;

    public int minTreatmentSpeed;

    public boolean mainAutoClose;
    public boolean ctrlAllSections;
}
