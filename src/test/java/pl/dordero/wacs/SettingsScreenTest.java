/*
 * Robolectric tests of the settings screens. Each test connects CommService to the
 * ControllerStandIn and opens the Sprayer screen, so the controller's settings are requested and
 * stored. It then opens one SpraySettingsActivity screen, either through the header list or with
 * an EXTRA_SHOW_FRAGMENT intent. Private helpers tap rows, type into text dialogs, pick list
 * entries and read summaries, idling the main looper after each step so listeners run before the
 * next assertion. Every opened screen is closed after the test; JUnit runs that @After before the
 * base class destroys the service.
 */
package pl.dordero.wacs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Fragment;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.wifi.WifiInfo;
import android.os.Bundle;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.preference.EditTextPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceFragment;
import android.preference.PreferenceManager;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWifiInfo;

import app.comm.ConnState;
import app.sprayer.ui.CommonPreferenceFragment;
import pl.dordero.wacs.ACS_Protocol.ACS_Proto;
import pl.dordero.wacs.ACS_Protocol.ACS_Proto.ACSProto_Msg;
import pl.dordero.wacs.Activities.SpraySettingsActivity;
import pl.dordero.wacs.Activities.SpraySettingsActivity.ControllerSettingsPreferenceFragment;
import pl.dordero.wacs.Activities.SpraySettingsActivity.DiagnosticPreferenceFragment;
import pl.dordero.wacs.Activities.SpraySettingsActivity.GeneralPreferenceFragment;
import pl.dordero.wacs.Activities.SpraySettingsActivity.InformationPreferenceFragment;
import pl.dordero.wacs.Activities.SpraySettingsActivity.SpecialSettingsPreferenceFragment;
import pl.dordero.wacs.Activities.SprayerActivity;

@RunWith(RobolectricTestRunner.class)
public class SettingsScreenTest extends AppTestBase {
    /**
     * Every settings activity a test builds, in the order they were opened, so closeScreens can
     * tear each one down.
     */
    private final List<ActivityController<SpraySettingsActivity>> screens = new ArrayList<>();

    @After
    public void closeScreens() {
        // Closed in lifecycle order, so each screen's pause and stop run before destroy.
        for (ActivityController<SpraySettingsActivity> c : screens) c.pause().stop().destroy();
    }

    private String key(int id) {
        return app.getString(id);
    }

    private SharedPreferences prefs() {
        return PreferenceManager.getDefaultSharedPreferences(app);
    }

    /** The Sprayer screen asks the controller for its settings and sets the reference the settings
     *  screens reach the service through; returns once the last answer (special settings) is stored. */
    private void openSprayer() {
        Robolectric.buildActivity(SprayerActivity.class).setup();
        runUntil(() -> prefs().contains(key(R.string.pref_key_special_settings_wifi_cfg_ssid)), 10000);
    }

    /** Opens one settings screen by its fragment name, as the header list does. */
    @SuppressWarnings("unchecked")
    private <F extends CommonPreferenceFragment> F open(Class<F> fragment) {
        Intent intent = new Intent(app, SpraySettingsActivity.class)
                .putExtra(PreferenceActivity.EXTRA_SHOW_FRAGMENT, fragment.getName());
        ActivityController<SpraySettingsActivity> c = Robolectric.buildActivity(SpraySettingsActivity.class, intent).setup();
        screens.add(c);
        // Idling lets the fragment transaction commit, so the fragment can be found below.
        shadowOf(Looper.getMainLooper()).idle();
        for (Fragment f : c.get().getFragmentManager().getFragments())
            if (fragment.isInstance(f)) return (F) f;
        // Fails the test instead of returning null when the activity did not show the requested
        // fragment.
        throw new AssertionError("no " + fragment.getSimpleName());
    }

    /** Taps a row of the screen's list. */
    private void click(PreferenceFragment f, String key) {
        // Idled first, so rows added or removed by earlier changes are already reflected in the
        // adapter.
        shadowOf(Looper.getMainLooper()).idle();
        Preference p = f.findPreference(key);
        ListView list = (ListView) f.getView().findViewById(android.R.id.list);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // Rows are matched by identity with the preference; a preference that was removed or
            // is not listed ends in the AssertionError below.
            if (list.getAdapter().getItem(i) == p) {
                // Goes through the list's item-click handling as a real tap would, which opens the
                // row's dialog.
                shadowOf(list).performItemClick(i);
                shadowOf(Looper.getMainLooper()).idle();
                return;
            }
        }
        throw new AssertionError(key + " is not shown");
    }

    /** Taps a text row, types the text and presses OK. */
    private void type(PreferenceFragment f, int keyId, String text) {
        type(f, key(keyId), text);
    }

    private void type(PreferenceFragment f, String key, String text) {
        click(f, key);
        EditTextPreference p = (EditTextPreference) f.findPreference(key);
        // Only the OK press below passes the text through the preference's change handling, so a
        // refused value never gets stored.
        p.getEditText().setText(text);
        ((AlertDialog) p.getDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Taps a list row and picks the entry with this value. */
    private void choose(PreferenceFragment f, String key, String value) {
        click(f, key);
        ListPreference p = (ListPreference) f.findPreference(key);
        // findIndexOfValue turns the value into an entry index; a value the list does not offer
        // gives -1.
        shadowOf((AlertDialog) p.getDialog()).clickOnItem(p.findIndexOfValue(value));
        shadowOf(Looper.getMainLooper()).idle();
    }

    private String summary(PreferenceFragment f, int keyId) {
        return summary(f, key(keyId));
    }

    private String summary(PreferenceFragment f, String key) {
        CharSequence s = f.findPreference(key).getSummary();
        // A preference without a summary gives null, not the text "null".
        return s == null ? null : s.toString();
    }

    private void pressDialogButton(int which) {
        // Acts on the most recently shown dialog, so it must be called while that dialog is the
        // one expected.
        ShadowAlertDialog.getLatestAlertDialog().getButton(which).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void headersOpenTheScreensWithTheNoConnectionDialog() throws Exception {
        connect(1, "1.15.000");
        openSprayer();
        // Stopped after the settings were fetched, so every screen below opens while the service
        // reports TCP_NOCONNECT.
        controller.stop();
        runUntil(() -> service.serviceState == ConnState.TCP_NOCONNECT, 5000);

        List<Class<?>> expected = Arrays.asList(GeneralPreferenceFragment.class, ControllerSettingsPreferenceFragment.class,
                SpecialSettingsPreferenceFragment.class, DiagnosticPreferenceFragment.class, InformationPreferenceFragment.class);
        List<CommonPreferenceFragment> shown = new ArrayList<>();
        for (int i = 0; i < 5; i++) {
            // A fresh activity for each header: the list always has five headers, and row i must
            // open the i-th expected screen.
            ActivityController<SpraySettingsActivity> c = Robolectric.buildActivity(SpraySettingsActivity.class).setup();
            screens.add(c);
            assertEquals(5, c.get().getListAdapter().getCount());
            shadowOf(c.get().getListView()).performItemClick(i);
            shadowOf(Looper.getMainLooper()).idle();
            // Each activity holds one CommonPreferenceFragment, so shown.get(i) is the screen this
            // iteration opened.
            for (Fragment f : c.get().getFragmentManager().getFragments())
                if (f instanceof CommonPreferenceFragment) shown.add((CommonPreferenceFragment) f);
            CommonPreferenceFragment screen = shown.get(i);
            assertEquals(expected.get(i), screen.getClass());
            // Each screen must show its own no-connection dialog, whose message starts with the
            // disconnected text.
            assertTrue(screen.dialog.dialog.isShowing());
            String message = shadowOf(screen.dialog.dialog).getMessage().toString();
            assertTrue(message, message.startsWith(key(R.string.dialog_disconnected_no_connect_with_wacs)));
        }

        controller.start();
        runUntil(() -> service.serviceState == ConnState.ACS_CONNECT, 15000);
        // Once reconnected, every screen must have cleared its dialog field.
        for (CommonPreferenceFragment screen : shown) assertNull(screen.dialog);
    }

    @Test
    public void generalSettingsShowStoreAndSend() throws Exception {
        connect(1, "1.15.000");
        controller.pulses100m = 1234;
        controller.machine.beam.nozzleSpacing = 600;
        controller.machine.beam.updateTotalWidth(); // 5 x 4 nozzles, 0.6 m apart: 12 m
        controller.machine.tankCapacity = 3000;
        openSprayer();
        GeneralPreferenceFragment g = open(GeneralPreferenceFragment.class);
        // Waits until the tank summary shows the controller's 3000, which shows the screen has
        // read the stored answer.
        runUntil(() -> "3000".equals(summary(g, R.string.pref_key_tank_capacity)), 3000);

        // the controller's values and the stored ones fill the summaries
        assertEquals("1234", summary(g, R.string.pref_key_speed_pulses_100m));
        assertEquals("12.0", summary(g, R.string.pref_key_beam_total_width_m));
        // The total width is derived from the beam, so its row is shown but disabled.
        assertFalse(g.findPreference(key(R.string.pref_key_beam_total_width_m)).isEnabled());
        assertEquals("Wheel sensor", summary(g, R.string.pref_key_speed_source));
        // Three speed sources are offered while a navigation module is reported; the end of the
        // test checks that only two remain without one.
        assertEquals(3, ((ListPreference) g.findPreference(key(R.string.pref_key_speed_source))).getEntries().length);
        // Nozzle-count keys are the prefix followed by the 1-based section number.
        assertEquals("4", summary(g, key(R.string.pref_key_beam_nozzle_count_) + 1));
        for (int id : new int[] {R.string.pref_key_beam_nozzle_space, R.string.pref_key_flow_pulses_1_liter,
                R.string.pref_key_tank_capacity, R.string.pref_key_tank_alarm, R.string.pref_key_control_coefficient,
                R.string.pref_key_dose_change_value, R.string.pref_key_control_min_treatment_speed})
            assertEquals(key(id), prefs().getString(key(id), null), summary(g, id));
        assertEquals("0", summary(g, R.string.pref_key_beam_section_groups_count));
        assertEquals("Standard", summary(g, R.string.pref_key_control_valves_type));
        assertEquals("Screen", summary(g, R.string.pref_key_control_is_ext_switches));
        assertEquals("Screen", summary(g, R.string.pref_key_control_is_main_switch));

        // speed keys go at once as ACSSettings SET; the source picks the rows shown
        choose(g, key(R.string.pref_key_speed_source), "1");
        // Choosing speed source 1 removes the wheel pulse row from the screen.
        assertNull(g.findPreference(key(R.string.pref_key_speed_pulses_100m)));
        type(g, R.string.pref_key_speed_simulation_value, "12.5");
        assertEquals("12.5", summary(g, R.string.pref_key_speed_simulation_value));
        // Both speed values must reach the controller: the typed 12.5 arrives as 1250.
        runUntil(() -> controller.speedSource == 1 && controller.simSpeed == 1250, 3000);

        // out-of-range input is refused
        type(g, R.string.pref_key_tank_capacity, "20001");
        // 20001 is refused with a toast, and both the stored value and the controller keep 3000.
        assertEquals(key(R.string.pref_no_save_empty_string), ShadowToast.getTextOfLatestToast());
        assertEquals("3000", prefs().getString(key(R.string.pref_key_tank_capacity), null));
        assertEquals(3000, controller.machine.tankCapacity);

        // machine settings: fewer sections hide nozzle rows and reset groups beyond them
        type(g, R.string.pref_key_beam_section_groups_count, "4");
        choose(g, key(R.string.pref_key_beam_sections_count), "3");
        // With 3 sections, nozzle rows 1..3 remain and row 4 is removed.
        assertNotNull(g.findPreference(key(R.string.pref_key_beam_nozzle_count_) + 3));
        assertNull(g.findPreference(key(R.string.pref_key_beam_nozzle_count_) + 4));
        assertEquals("0", summary(g, R.string.pref_key_beam_section_groups_count));
        // The typed 60 arrives at the controller as nozzleSpacing 600, and section 1's count of 6
        // as nozzleCounts[0].
        type(g, R.string.pref_key_beam_nozzle_space, "60");
        type(g, key(R.string.pref_key_beam_nozzle_count_) + 1, "6");
        // Tapping the auto-close row toggles it; the wait below expects mainAutoClose to be true.
        click(g, key(R.string.pref_key_main_auto_close_value));
        // Every machine change must have reached the controller within 5 s.
        runUntil(() -> controller.machine.beam.sectionCount == 3 && controller.machine.beam.sectionGroups == 0
                && controller.machine.beam.nozzleSpacing == 600 && controller.machine.beam.nozzleCounts[0] == 6
                && controller.machine.mainAutoClose, 5000);
        // the controller's answer refreshes the total width: (6 + 4 + 4) nozzles x 0.6 m
        runUntil(() -> "8.4".equals(summary(g, R.string.pref_key_beam_total_width_m)), 3000);

        // the navigation speed source is offered only with a navigation module
        controller.gpsModule = 0;
        // gpsModule 0 must reach deviceInfo.moduleType within 7 s; only a newly opened screen is
        // then checked for two speed sources.
        runUntil(() -> service.deviceInfo.moduleType == 0, 7000);
        GeneralPreferenceFragment again = open(GeneralPreferenceFragment.class);
        assertEquals(2, ((ListPreference) again.findPreference(key(R.string.pref_key_speed_source))).getEntries().length);
    }

    @Test
    public void outputAndInputFunctionsAreSent() throws Exception {
        connect(1, "1.15.000");
        openSprayer();
        ControllerSettingsPreferenceFragment c = open(ControllerSettingsPreferenceFragment.class);
        String out = key(R.string.pref_key_output_function_prefix), in = key(R.string.pref_key_input_function_prefix);
        // With outputs present the unavailable notice is absent; output rows stop at 8, and input
        // rows go at least up to 10.
        assertNull(c.findPreference(key(R.string.pref_key_outputs_config_unavailable)));
        assertNotNull(c.findPreference(out + 8));
        assertNull(c.findPreference(out + 9));
        assertNotNull(c.findPreference(in + 10));
        // section functions only up to the section count (5)
        List<CharSequence> entries = Arrays.asList(((ListPreference) c.findPreference(out + 1)).getEntries());
        assertTrue(entries.contains("Section 5"));
        assertFalse(entries.contains("Section 6"));

        // Output 6 takes code 3 and input 2 takes code 101; the summary then shows the chosen
        // entry's title.
        choose(c, out + 6, "3");
        choose(c, in + 2, "101");
        assertEquals("Section 3", c.findPreference(out + 6).getSummary());
        // Both configurations must reach the controller, indexed by output and input number.
        runUntil(() -> controller.outputConfig[6] == 3 && controller.inputConfig[2] == 101, 5000);

        // Android brings the screen back after the app's process was gone, statics unset.
        Bundle saved = new Bundle();
        // The first screen's state is saved and the static appContext cleared before rebuilding
        // from the same intent.
        screens.get(0).saveInstanceState(saved);
        SpraySettingsActivity.appContext = null;
        ActivityController<SpraySettingsActivity> back = Robolectric.buildActivity(SpraySettingsActivity.class, screens.get(0).getIntent()).setup(saved);
        screens.add(back);
        PreferenceFragment restored = null;
        for (Fragment f : back.get().getFragmentManager().getFragments())
            if (f instanceof ControllerSettingsPreferenceFragment) restored = (PreferenceFragment) f;
        // The restored fragment has to rebuild its entries without the static context and still
        // show the chosen title.
        assertEquals("Section 3", restored.findPreference(out + 6).getSummary());
    }

    @Test
    public void noOutputsShowsConfigurationUnavailable() throws Exception {
        startController(1, "1.15.000");
        // Set before the service connects, so the controller reports no outputs from the start.
        controller.outputs = 0;
        startService();
        joinControllerWifi();
        runUntil(() -> service.serviceState == ConnState.ACS_CONNECT, 10000);
        openSprayer();
        ControllerSettingsPreferenceFragment c = open(ControllerSettingsPreferenceFragment.class);
        // With no outputs the screen shows only the unavailable notice, with no output function
        // rows.
        assertNotNull(c.findPreference(key(R.string.pref_key_outputs_config_unavailable)));
        assertNull(c.findPreference(key(R.string.pref_key_output_function_prefix) + 1));
    }

    @Test
    public void specialSettingsPredefinedWifiFieldsAndSave() throws Exception {
        connect(1, "1.15.000");
        // Set before openSprayer, so the SSID stored from the special settings answer is FieldNet.
        controller.special.ssid = "FieldNet";
        openSprayer();
        String predefined = key(R.string.pref_key_special_settings_network_predefined_configuration);

        SpecialSettingsPreferenceFragment s = open(SpecialSettingsPreferenceFragment.class);
        // Opening this screen first shows a warning; after OK the fields show the stored values
        // and are locked.
        assertEquals(key(R.string.dialog_special_settings_warning), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
        pressDialogButton(DialogInterface.BUTTON_POSITIVE);
        assertEquals("FieldNet", summary(s, R.string.pref_key_special_settings_wifi_cfg_ssid));
        assertFalse(s.findPreference(key(R.string.pref_key_special_settings_wifi_cfg_ssid)).isEnabled());

        // 1: confirm, apply (access point only), unlock
        choose(s, predefined, "1");
        assertEquals(key(R.string.dialog_special_settings_warning_predefined_config_default),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
        pressDialogButton(DialogInterface.BUTTON_POSITIVE);
        // After confirming choice 1, the stored SSID is empty and the field is unlocked.
        assertEquals("", prefs().getString(key(R.string.pref_key_special_settings_wifi_cfg_ssid), null));
        assertTrue(s.findPreference(key(R.string.pref_key_special_settings_wifi_cfg_ssid)).isEnabled());

        // 0: restore what the screen opened with, and lock; Save then sends nothing and goes back
        choose(s, predefined, "0");
        // Choice 0 restores the SSID the screen opened with and locks the field again.
        assertEquals("FieldNet", prefs().getString(key(R.string.pref_key_special_settings_wifi_cfg_ssid), null));
        assertFalse(s.findPreference(key(R.string.pref_key_special_settings_wifi_cfg_ssid)).isEnabled());
        click(s, key(R.string.pref_key_special_settings_save_button));
        // Saving with nothing changed closes the screen, and no ACSSpecialSettings_SET may arrive
        // within 0.5 s.
        assertTrue(s.getActivity().isFinishing());
        assertNull(controller.await(ACSProto_Msg.ACSSpecialSettings_SET, 500));

        // A new screen instance shows its own opening warning, which has to be dismissed again.
        s = open(SpecialSettingsPreferenceFragment.class);
        pressDialogButton(DialogInterface.BUTTON_POSITIVE);

        // 3: unlock for editing; addresses must be IPv4
        choose(s, predefined, "3");
        assertTrue(s.findPreference(key(R.string.pref_key_special_settings_wifi_cfg_ip_address)).isEnabled());
        // An address with only three parts is refused with the IP toast.
        type(s, R.string.pref_key_special_settings_wifi_cfg_ip_address, "10.0.0");
        assertEquals(key(R.string.pref_no_valid_ip_address), ShadowToast.getTextOfLatestToast());
        type(s, R.string.pref_key_special_settings_wifi_cfg_ip_address, "10.0.0.5");
        assertEquals("10.0.0.5", summary(s, R.string.pref_key_special_settings_wifi_cfg_ip_address));

        click(s, key(R.string.pref_key_special_settings_save_button));
        // Saving now sends ACSSpecialSettings_SET within 3 s, the controller stores the new
        // address, and the screen closes.
        assertNotNull(controller.await(ACSProto_Msg.ACSSpecialSettings_SET, 3000));
        assertEquals("10.0.0.5", controller.special.ipAddress.str);
        assertTrue(s.getActivity().isFinishing());
    }

    @Test
    public void diagnosticsPolledEverySecondWhileShown() throws Exception {
        connect(1, "1.15.000");
        controller.resetReason = 3;
        controller.wifiMode = ACS_Proto.WIFI_MODE_STA;
        controller.apRssi = -85;
        controller.naviConnected = true;
        controller.special.isAOGenabled = true;
        // The rows expect Android's RSSI of -70 to show as 60 % and the controller's -85 to show
        // as 30 %.
        WifiInfo wifi = Shadow.newInstanceOf(WifiInfo.class);
        ((ShadowWifiInfo) Shadow.extract(wifi)).setSSID("WACS123456");
        ((ShadowWifiInfo) Shadow.extract(wifi)).setRssi(-70);
        shadowOf((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(wifi);
        openSprayer();

        // Cleared before opening, so only requests sent while the diagnostics screen is shown are
        // counted.
        controller.received.clear();
        DiagnosticPreferenceFragment d = open(DiagnosticPreferenceFragment.class);
        runFor(2500);
        long requests = controller.received.stream().filter(f -> f.getMsgType() == ACSProto_Msg.ACSDiagnostic_REQ).count();
        // 2.5 s of real time should hold two to four once-a-second requests, which leaves slack
        // for timing.
        assertTrue("requests " + requests, requests >= 2 && requests <= 4);
        assertEquals("3", summary(d, R.string.pref_key_diagnostic_reset_reason));
        assertEquals("127.0.0.1", summary(d, R.string.pref_key_diagnostic_controller_ip_addr));
        // Times are formatted hh:mm:ss; only the seconds can differ, because the connection is
        // fresh.
        assertTrue(summary(d, R.string.pref_key_diagnostic_connection_time).matches("00:00:\\d\\d"));
        assertTrue(summary(d, R.string.pref_key_diagnostic_uptime).matches("00:00:\\d\\d"));
        assertEquals("60 %", summary(d, R.string.pref_key_diagnostic_android_rssi));
        assertEquals("30 %", summary(d, R.string.pref_key_diagnostic_ap_rssi));
        assertEquals(key(R.string.progress_acs_connect), summary(d, R.string.pref_key_diagnostic_navi_connection_status));
        assertTrue(summary(d, R.string.pref_key_diagnostic_navi_connection_uptime).matches("00:00:\\d\\d"));

        // in access-point mode the access-point and navigation rows go
        controller.wifiMode = ACS_Proto.WIFI_MODE_AP;
        // Switching the controller to access-point mode removes these rows on the next poll,
        // within 3 s.
        runUntil(() -> d.findPreference(key(R.string.pref_key_diagnostic_ap_rssi)) == null, 3000);
        assertNull(d.findPreference(key(R.string.pref_key_diagnostic_navi_connection_status)));

        // not shown: no more requests
        screens.get(0).pause();
        // 300 ms lets a request already on its way arrive before the list is cleared.
        runFor(300);
        controller.received.clear();
        runFor(2000);
        assertFalse(controller.received.stream().anyMatch(f -> f.getMsgType() == ACSProto_Msg.ACSDiagnostic_REQ));
        screens.get(0).resume();
    }

    @Test
    public void informationFromTheDeviceInfo() throws Exception {
        connect(1, "1.15.000");
        openSprayer();
        InformationPreferenceFragment i = open(InformationPreferenceFragment.class);
        // Model name, firmware version and serial number are summaries built from the deviceInfo
        // the controller sent when the connection was made.
        assertEquals("Sprayer WACS 810", summary(i, R.string.pref_key_information_controller_dev_model));
        assertEquals("1.15.000", summary(i, R.string.pref_key_information_controller_fmw_ver));
        assertEquals("100001", summary(i, R.string.pref_key_information_controller_serial_no));
    }
}
