/*
 * Builds the settings screens of a sprayer controller app on top of PreferenceActivity: the
 * activity loads its headers from XML and hosts five nested fragments, each filling a preference
 * screen from XML and reshaping it at runtime. The general, information, diagnostic and controller
 * fragments read device data (output, input and analog counts, model, module type) from the
 * CommService of the SprayerActivity held in activityRef, and three fragments read stored values
 * from the default SharedPreferences through the static appContext. Each fragment overrides
 * handleMessage; only the diagnostic fragment acts there, sending frames back into its
 * receiveFrame overloads and blanking rows when the connection drops, while a one-second timer
 * runs between onResume and onPause. The special-settings fragment snapshots every stored setting
 * whose key holds a prefix and keeps those rows disabled behind a warning dialog until
 * initializeScreen rebuilds and enables them.
 */
package pl.dordero.wacs.Activities;

import android.annotation.TargetApi;
import android.app.ActionBar;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.preference.EditTextPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceCategory;
import android.preference.PreferenceFragment;
import android.preference.PreferenceManager;
import android.preference.PreferenceScreen;
import android.preference.SwitchPreference;
import android.text.InputFilter;
import android.text.InputType;
import android.widget.EditText;

import app.comm.AlarmDeviceChecker;
import app.comm.ConnState;
import compat.PreferenceCompat;
import ui.dialog.WarningDialog;
import app.util.Ipv4InputFilter;
import app.util.MaxLengthNumberRangeFilter;
import app.util.NumberRangeFilter;
import logging.AppLog;
import prefs.PreferenceOptions;
import sprayer.model.AbstractCounterStats;
import sprayer.model.NozzleBeam;
import app.sprayer.ui.CommonPreferenceFragment;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Timer;

import pl.dordero.wacs.ACS_Protocol.ACS_Frame;
import pl.dordero.wacs.ACS_Protocol.ACS_Proto;
import pl.dordero.wacs.ACS_Protocol.Interfaces.ACS_DecoderObserver;
import pl.dordero.wacs.CommService;
import pl.dordero.wacs.R;

/**
 * Hosts the header list and the whitelisted fragments; its only state is the static appContext
 * shared with the fragments.
 */
public class SpraySettingsActivity extends PreferenceActivity {

    /**
     * Log tag used by every nested fragment in its AppLog calls, since the fragments are static
     * and have no tag of their own.
     */
    public static final String TAG = "SpraySettingsActivity";

    /**
     * Static so the static nested fragments can reach it without an activity reference; it holds
     * the application context, not this activity.
     */
    public static Context appContext;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        // Fragments read this static to reach the default SharedPreferences. It is set before
        // super.onCreate, which creates the fragments restored after the process was gone.
        appContext = this.getApplicationContext();
        super.onCreate(savedInstanceState);

        // getActionBar can return null, for instance under a theme without an action bar, so the
        // up arrow is only enabled when a bar exists.
        ActionBar actionBar = this.getActionBar();
        if (actionBar != null)
            actionBar.setDisplayHomeAsUpEnabled(true);
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    @Override
    public final boolean onIsMultiPane() {
        // Masking screenLayout keeps only the size class, which is then compared against XLARGE; a
        // LARGE or smaller screen returns false and gets single-pane headers.
        return (getResources().getConfiguration().screenLayout
                & Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_XLARGE;
    }

    @Override
    public final boolean isValidFragment(String fragmentName) {
        // Whitelist of fragment class names the activity accepts; a name outside this list, such
        // as a fragment class added later but not listed here, is refused when the activity is
        // asked to show it.
        return PreferenceFragment.class.getName().equals(fragmentName)
                || GeneralPreferenceFragment.class.getName().equals(fragmentName)
                || InformationPreferenceFragment.class.getName().equals(fragmentName)
                || DiagnosticPreferenceFragment.class.getName().equals(fragmentName)
                || ControllerSettingsPreferenceFragment.class.getName().equals(fragmentName)
                || SpecialSettingsPreferenceFragment.class.getName().equals(fragmentName)
                ;
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    @Override
    public final void onBuildHeaders(List<PreferenceActivity.Header> target) {
        // Header entries come from the pref_headers XML and are appended into the list the
        // framework passes in.
        loadHeadersFromResource(R.xml.pref_headers, target);
    }

    @Override
    public final void onDestroy()
    {
        // Nothing to release here; the fragments unregister their own listeners in their onDestroy
        // methods.
        super.onDestroy();
    }

    /**
     * Machine settings screen: beam segments and nozzle counts, section groups, speed source,
     * flow, tank and control values, with rows added and removed to fit the device and the stored
     * section count and speed source.
     */
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public static class GeneralPreferenceFragment extends CommonPreferenceFragment
    {
        public Preference     speedCalibrationPref = null;

        /**
         * Shown only while the stored speed source is 0; updateSpeedSourcePreferences adds and
         * removes it together with the pulses-per-100 m row.
         */
        public Preference speedCalibrationPreference = null;
        public Preference flowCalibrationPreference = null;

        public AlertDialog.Builder dialogBuilder;

        /**
         * Created in onCreate rather than taken from XML and kept disabled, so it shows a stored
         * value the user cannot edit.
         */
        public EditTextPreference beamTotalWidthPreference = null;
        public EditTextPreference speedPulses100mPreference = null;
        public EditTextPreference speedSimulationPreference = null;
        /**
         * Created in onCreate; updateBeamNozzleCount dereferences it, so it must be assigned
         * before that method first runs.
         */
        public EditTextPreference beamSectionGroupsCountPreference = null;
        /**
         * One row per beam segment, filled in onCreate; index i holds the row for segment i + 1,
         * and rows are added to or removed from beamCategory without being recreated.
         */
        public final Preference[] beamNozzleCountPreferences = new Preference[NozzleBeam.MAX_BEAM_SEGMENTS];

        /**
         * All three stay null until onCreate finds them in the inflated XML; the update methods
         * return early while their category is still null.
         */
        public PreferenceCategory beamCategory = null;
        public PreferenceCategory speedCategory = null;
        public PreferenceCategory controlCategory = null;

        /**
         * Built with this fragment, registered on the default SharedPreferences in onCreate and
         * unregistered in onDestroy, so it only hears changes while the fragment lives.
         */
        public final GeneralPreferenceListener sharedPreferenceListener= new GeneralPreferenceListener(GeneralPreferenceFragment.this);
        /**
         * One listener shared by the speed and the flow calibration rows.
         */
        public final CalibrationInfoClickListener calibrationClickListener= new CalibrationInfoClickListener(GeneralPreferenceFragment.this);

        public GeneralPreferenceFragment()
        {

        }

        @Override
        public final void handleMessage(Message msg)
        {
            super.handleMessage(msg);
            // Both message kinds are only cast here and the frame case only logs; any other what
            // value is handled solely by the superclass call above.
            switch(msg.what)
            {
                case 1: // ACS frame received
                    ACS_Frame frame= (ACS_Frame) msg.obj;
                    AppLog.log(TAG, "Klasa GeneralPreferenceFragment");

                    break;
                case 2: // connection state changed
                    ConnState connState = (ConnState) msg.obj;

                    break;
            }
        }

        /**
         * Fits the beam category to a section count: onCreate calls it with the stored count,
         * trimming the nozzle rows and limiting and, if needed, resetting the stored number of
         * section groups.
         */
        public final void updateBeamNozzleCount(int numSections) {
            // Returns before onCreate has found the beam category, leaving rows and the group
            // filter untouched.
            if (beamCategory == null) {
                return;
            }
            // Only the first numSections of the 48 rows stay in the beam category. For example, 7
            // keeps rows 1–7 and removes rows 8–48. A value of 0 or less removes all of them, and
            // a value above 48 keeps all 48.
            for (int i = 0; i < NozzleBeam.MAX_BEAM_SEGMENTS; i++) {
                if ((i + 1) <= numSections) {
                    beamCategory.addPreference(beamNozzleCountPreferences[i]);
                } else {
                    beamCategory.removePreference(beamNozzleCountPreferences[i]);
                }
            }

            // Ograniczenie ilości grup sekcji
            beamSectionGroupsCountPreference.getEditText().setFilters(new InputFilter[] { new NumberRangeFilter(0, numSections) });
            // The stored group count is read as a string with the default string as fallback, then
            // parsed as an int.
            SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(beamSectionGroupsCountPreference.getContext());
            int groupCount = Integer.parseInt(preferences.getString(beamSectionGroupsCountPreference.getKey(), getString(R.string.pref_default_section_groups_count)));
            // Example: with 5 sections and 8 stored groups, 5 < 8, so the stored group count
            // becomes "0"; with 8 or more sections it is left as it is. commit writes
            // synchronously, so the value is stored before the row is rebound.
            if (numSections < groupCount) {
                SharedPreferences.Editor editor = preferences.edit();
                editor.putString(beamSectionGroupsCountPreference.getKey(), Integer.toString(0));
                editor.commit();
            }
            // Rebinding comes after the commit, so the groups row is bound against the value just
            // written.
            bindPreference(beamSectionGroupsCountPreference);
        }

        /**
         * Configures the section-count list: the number of choices comes from the device's output
         * count, capped at MAX_BEAM_SEGMENTS, or from a fixed count per deviceModel, and the
         * entries are the first that many items of the resource arrays.
         */
        public final ListPreference createBeamSectionsPreference(ListPreference preference, Activity activity) {

            // Device data comes through the SprayerActivity held in activityRef; this assumes that
            // activity and its commService are still present.
            AlarmDeviceChecker deviceInfo = ((SprayerActivity) activityRef.get()).commService.deviceInfo;
            int nSects = deviceInfo.outputsCount;
            // A reported count is used unless it is negative or the model is 2. Example:
            // outputsCount 30 on model 3 is capped to MAX_BEAM_SEGMENTS if larger; outputsCount -1
            // on model 4 falls through to the switch and gives 16.
            if (nSects >= 0 && deviceInfo.deviceModel != 2) {
                if (nSects > NozzleBeam.MAX_BEAM_SEGMENTS) {
                    nSects = NozzleBeam.MAX_BEAM_SEGMENTS;
                }
            } else {
                // fallback section count by device type
                switch (deviceInfo.deviceModel) {
                    case 1:
                    // Model 2 always lands in this switch, even with a valid outputsCount, and
                    // gets 7 choices like model 1.
                    case 2:
                        nSects = 7;
                        break;
                    case 3:
                        nSects = 11;
                        break;
                    case 4:
                        nSects = 16;
                        break;
                    case 5:
                        nSects = 24;
                        break;
                    // An unknown model gives 0, which yields a list with no entries.
                    default:
                        nSects = 0;
                        break;
                }
            }

            String[] beamSectionTitles = this.getResources().getStringArray(R.array.pref_beam_sections_count_titles);
            String[] beamSectionValues = this.getResources().getStringArray(R.array.pref_beam_sections_count_values);

            // Both arrays take only the first nSects items of the resource arrays; for example
            // nSects 7 copies items 0 to 6 of titles and values, so the choices stay in resource
            // order.
            CharSequence[] entries = new CharSequence[nSects];
            CharSequence[] entryValues = new CharSequence[nSects];

            System.arraycopy(beamSectionTitles, 0, entries, 0, nSects);
            System.arraycopy(beamSectionValues, 0, entryValues, 0, nSects);

            // The list inflated from XML is reused when passed in, so its place in the screen
            // stays the same; a new list is made only when none exists.
            if (preference == null)
                preference = new ListPreference(activity);

            preference.setEntries(entries);
            preference.setDefaultValue(getString(R.string.pref_default_beam_sections_count));
            preference.setEntryValues(entryValues);
            preference.setTitle(getString(R.string.pref_title_beam_sections_count));
            preference.setDialogTitle(getString(R.string.pref_title_beam_sections_count));
            // The key is set last; the stored section count is read under this key elsewhere in
            // this file.
            preference.setKey(getString(R.string.pref_key_beam_sections_count));

            return preference;
        }

        /**
         * Shows the speed rows that fit a speed-source value: 0 shows pulses per 100 m and
         * calibration, 1 shows the simulation value, and any other value shows none of the three.
         */
        public final void updateSpeedSourcePreferences(int pref) {
            if (speedCategory == null) {
                return;
            }

            // All three rows are removed first so each call starts from none of them and a row
            // shown before is never added twice.
            if (speedPulses100mPreference != null) {
                speedCategory.removePreference(speedPulses100mPreference);
            }
            if (speedCalibrationPreference != null) {
                speedCategory.removePreference(speedCalibrationPreference);
            }
            if (speedSimulationPreference != null) {
                speedCategory.removePreference(speedSimulationPreference);
            }

            // Example: a stored source of "1" parsed to 1 leaves only the simulation row;
            // switching back to 0 removes it and restores the other two.
            switch (pref) {
                case 0:
                    speedCategory.addPreference(speedPulses100mPreference);
                    speedCategory.addPreference(speedCalibrationPreference);
                    break;
                case 1:
                    speedCategory.addPreference(speedSimulationPreference);
                    break;
                default:
                    break;
            }
        }
        @Override
        public final void onCreate(Bundle savedInstanceState) {

            // The XML must be inflated right after super.onCreate; every findPreference below
            // depends on it.
            super.onCreate(savedInstanceState);
            addPreferencesFromResource(R.xml.pref_general);

            // The listener is registered before any rows are changed and stays registered until
            // onDestroy.
            SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(appContext);
            if (preferences != null) {
                preferences.registerOnSharedPreferenceChangeListener(sharedPreferenceListener);
            }

            // Rows that come straight from XML are only bound, and numeric ones also get an input
            // range filter.
            bindPreference(findPreference(getString(R.string.pref_key_speed_source)));
            bindPreference(findPreference(getString(R.string.pref_key_beam_nozzle_space)));
            ((EditTextPreference) findPreference(getString(R.string.pref_key_beam_nozzle_space))).getEditText()
                    .setFilters(new InputFilter[] { new NumberRangeFilter(1, 100) } );
            bindPreference(findPreference(getString(R.string.pref_key_beam_sections_count)));

            // The beam category is fetched before the nozzle loop, which adds every row into it.
            beamCategory = (PreferenceCategory) findPreference(getString(R.string.pref_category_key_beam));
            // These speed rows are kept in fields because updateSpeedSourcePreferences later
            // removes and re-adds them by reference.
            speedPulses100mPreference = (EditTextPreference) findPreference(getString(R.string.pref_key_speed_pulses_100m));
            speedCalibrationPreference = findPreference(getString(R.string.pref_key_speed_calibration));
            speedSimulationPreference = (EditTextPreference) findPreference(getString(R.string.pref_key_speed_simulation_value));

            // Each row is keyed by a prefix plus its segment number; for i = 2 the key is the
            // prefix followed by "3" and the title ends in " 3".
            for (int i = 0; i < NozzleBeam.MAX_BEAM_SEGMENTS; i++) {
                int numNozzle = i + 1;
                EditTextPreference numNozzlePreference = new EditTextPreference(getActivity());
                EditText editText = numNozzlePreference.getEditText();

                String sNumNozzle = Integer.toString(numNozzle);

                numNozzlePreference.setKey(getString(R.string.pref_key_beam_nozzle_count_) + sNumNozzle);
                numNozzlePreference.setTitle(getString(R.string.pref_title_beam_nozzle_count_x) + ' ' + sNumNozzle);
                numNozzlePreference.setDefaultValue(getString(R.string.pref_default_beam_nozzle_count));
                editText.setInputType(InputType.TYPE_CLASS_NUMBER);
                // Nozzle counts are limited to 0..255 while typing, and the numeric input type
                // brings up a number keyboard.
                editText.setFilters(new InputFilter[] { new NumberRangeFilter(0, 255) } );
                // Autofill is turned off only on API 26 and later, where autofill exists.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
                {
                    PreferenceCompat.disableAutofill(numNozzlePreference);
                }
                beamNozzleCountPreferences[i] = numNozzlePreference;
                beamCategory.addPreference(beamNozzleCountPreferences[i]);
                bindPreference(beamNozzleCountPreferences[i]);
            }

            // The local variable shadows the field of the same name; it is copied into the field
            // once it is fully set up.
            EditTextPreference beamTotalWidthPreference = new EditTextPreference(getActivity());
            EditText editText = beamTotalWidthPreference.getEditText();

            beamTotalWidthPreference.setKey(getString(R.string.pref_key_beam_total_width_m));
            beamTotalWidthPreference.setTitle(getString(R.string.pref_title_beam_total_width));
            beamTotalWidthPreference.setDefaultValue(getString(R.string.pref_default_beam_total_width));
            editText.setInputType(InputType.TYPE_CLASS_NUMBER);
            beamTotalWidthPreference.setEnabled(false);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
            {
                PreferenceCompat.disableAutofill(beamTotalWidthPreference);
            }
            this.beamTotalWidthPreference = beamTotalWidthPreference;
            beamCategory.addPreference(this.beamTotalWidthPreference);
            bindPreference(this.beamTotalWidthPreference);

            // Numeric text rows get range filters: pulses per 100 m 1..20000, simulated speed
            // 0.0..25.0, flow pulses per liter 1..2500, tank capacity 1..20000, tank alarm 1..200,
            // control coefficient 1..500, dose change 1..50.
            bindPreference(findPreference(getString(R.string.pref_key_speed_pulses_100m)));
            ((EditTextPreference) findPreference(getString(R.string.pref_key_speed_pulses_100m))).getEditText()
                    .setFilters(new InputFilter[] { new NumberRangeFilter(1, 20000) } );
            bindPreference(findPreference(getString(R.string.pref_key_speed_simulation_value)));
            ((EditTextPreference) findPreference(getString(R.string.pref_key_speed_simulation_value))).getEditText()
                    .setFilters(new InputFilter[] { new MaxLengthNumberRangeFilter(0.0, 25.0) } );

            bindPreference(findPreference(getString(R.string.pref_key_flow_pulses_1_liter)));
            ((EditTextPreference) findPreference(getString(R.string.pref_key_flow_pulses_1_liter))).getEditText()
                    .setFilters(new InputFilter[] { new NumberRangeFilter(1, 2500) } );

            bindPreference(findPreference(getString(R.string.pref_key_tank_capacity)));
            ((EditTextPreference) findPreference(getString(R.string.pref_key_tank_capacity))).getEditText()
                    .setFilters(new InputFilter[] { new NumberRangeFilter(1, 20000) } );
            bindPreference(findPreference(getString(R.string.pref_key_tank_alarm)));
            ((EditTextPreference) findPreference(getString(R.string.pref_key_tank_alarm))).getEditText()
                    .setFilters(new InputFilter[] { new NumberRangeFilter(1, 200) } );

            bindPreference(findPreference(getString(R.string.pref_key_control_coefficient)));
            ((EditTextPreference) findPreference(getString(R.string.pref_key_control_coefficient))).getEditText()
                    .setFilters(new InputFilter[] { new NumberRangeFilter(1, 500) } );
            bindPreference(findPreference(getString(R.string.pref_key_dose_change_value)));
            ((EditTextPreference) findPreference(getString(R.string.pref_key_dose_change_value))).getEditText()
                    .setFilters(new InputFilter[] { new NumberRangeFilter(1, 50) } );
            bindPreference(findPreference(getString(R.string.pref_key_control_valves_type)));

            // The external-switch and main-switch lists share one titles array and one values
            // array, read through CommService.resources.
            ListPreference isExtSwitches = (ListPreference)findPreference(getString(R.string.pref_key_control_is_ext_switches));
            String[] extSwitchTitles = CommService.resources.getStringArray(R.array.pref_control_is_ext_switches_titles);
            String[] extSwitchValues = CommService.resources.getStringArray(R.array.pref_control_is_ext_switches_values);
            isExtSwitches.setEntries(extSwitchTitles);
            isExtSwitches.setEntryValues(extSwitchValues);
            bindPreference(isExtSwitches);

            ListPreference isMainSwitch = (ListPreference)findPreference(getString(R.string.pref_key_control_is_main_switch));
            isMainSwitch.setEntries(extSwitchTitles);
            isMainSwitch.setEntryValues(extSwitchValues);
            bindPreference(isMainSwitch);

            bindPreference(findPreference(getString(R.string.pref_key_control_min_treatment_speed)));
            ((EditTextPreference) findPreference(getString(R.string.pref_key_control_min_treatment_speed))).getEditText()
                    .setFilters(new InputFilter[] { new MaxLengthNumberRangeFilter(0.0, 10.0) } );

            // Each calibration row gets the shared click listener only if the inflated XML
            // contains it.
            speedCalibrationPref = getPreferenceManager()
                    .findPreference(getString(R.string.pref_key_speed_calibration));
            if (speedCalibrationPref != null) {
                speedCalibrationPref.setOnPreferenceClickListener(calibrationClickListener);
            }
            flowCalibrationPreference = getPreferenceManager()
                    .findPreference(getString(R.string.pref_key_flow_calibration));
            if (flowCalibrationPreference != null) {
                flowCalibrationPreference.setOnPreferenceClickListener(calibrationClickListener);
            }

            // The section-count list from XML is reconfigured with device-limited entries and
            // given a click listener that receives this fragment and the list.
            ListPreference listPreference = createBeamSectionsPreference((ListPreference)findPreference(getString(R.string.pref_key_beam_sections_count)),
                    this.getActivity());
            listPreference.setOnPreferenceClickListener(new ListPreferenceClickListener(this, listPreference));
            beamCategory.addPreference(listPreference);

            // The stored section count caps the groups filter; for example "7" gives a filter of
            // 1..7 on the groups row.
            Preference beamSectionsCountPreference = findPreference(getString(R.string.pref_key_beam_sections_count));
            SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(beamSectionsCountPreference.getContext());
            String beamSectionsCount = sharedPreferences.getString(beamSectionsCountPreference.getKey(), getString(R.string.pref_default_beam_sections_count));
            int numMaxGroups = Integer.parseInt(beamSectionsCount);
            EditTextPreference numGroupsPreference = new EditTextPreference(getActivity());
            EditText groupsEditText = numGroupsPreference.getEditText();

            numGroupsPreference.setKey(getString(R.string.pref_key_beam_section_groups_count));
            numGroupsPreference.setTitle(getString(R.string.pref_title_beam_section_groups_count));
            numGroupsPreference.setDefaultValue(getString(R.string.pref_default_section_groups_count));
            numGroupsPreference.getEditText().setInputType(InputType.TYPE_CLASS_NUMBER);
            numGroupsPreference.setEnabled(true);
            groupsEditText.setInputType(InputType.TYPE_CLASS_NUMBER);
            groupsEditText.setFilters(new InputFilter[] { new NumberRangeFilter(1, numMaxGroups) });
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
            {
                PreferenceCompat.disableAutofill(numGroupsPreference);
            }
            // The groups row is stored in its field before updateBeamNozzleCount, which sets a new
            // filter on it and reads its key.
            this.beamSectionGroupsCountPreference = numGroupsPreference;
            beamCategory.addPreference(this.beamSectionGroupsCountPreference);
            bindPreference(this.beamSectionGroupsCountPreference);

            // The nozzle rows and the groups filter are trimmed once to the stored section count;
            // the 1..numMaxGroups filter set above is replaced by 0..numSections there.
            updateBeamNozzleCount(Integer.parseInt(beamSectionsCount));

            // speedCategory must be set before updateSpeedSourcePreferences, which otherwise
            // returns without changing any row.
            speedCategory = (PreferenceCategory) findPreference(getString(R.string.pref_category_key_speed));
            ListPreference lp = (ListPreference) findPreference(getString(R.string.pref_key_speed_source));
            Activity activity = this.getActivity();
            // A moduleType of 0 drops the third speed source from the list.
            int naviSupport = ((SprayerActivity) activityRef.get()).commService.deviceInfo.moduleType;

            String[] speedSourceTitles = this.getResources().getStringArray(R.array.pref_speed_source_titles);
            String[] speedSourceValues = this.getResources().getStringArray(R.array.pref_speed_source_values);

            // the third speed source is offered only when the device supports it
            boolean[] availableValues = {true, true, true};
            if (naviSupport == 0) {
                availableValues[2] = false;
            }

            // Counts the enabled sources to size the entry arrays: 3 when all are allowed, 2 when
            // the third is dropped.
            int numAvailableValues = 0;
            for (int i = 0; i < availableValues.length; i++) {
                if (availableValues[i] != false) {
                    numAvailableValues++;
                }
            }

            CharSequence[] entries = new CharSequence[numAvailableValues];
            CharSequence[] entryValues = new CharSequence[numAvailableValues];

            // k walks the source arrays and e the output arrays. Example: with the third source
            // dropped, items 0 and 1 are copied to positions 0 and 1, item 2 is skipped, and the
            // list holds 2 entries.
            int k = 0;
            int e = 0;
            for (int i = 0; i < availableValues.length; i++) {
                if (availableValues[i] != false) {
                    System.arraycopy(speedSourceTitles, k, entries, e, 1);
                    System.arraycopy(speedSourceValues, k, entryValues, e, 1);
                    e++;
                }
                k++;
            }

            ListPreference speedSourcePreference = lp;
            if (speedSourcePreference == null)
                speedSourcePreference = new ListPreference(activity);

            speedSourcePreference.setEntries(entries);
            speedSourcePreference.setDefaultValue(getString(R.string.pref_default_speed_source));
            speedSourcePreference.setEntryValues(entryValues);
            speedSourcePreference.setTitle(getString(R.string.pref_title_speed_source));
            speedSourcePreference.setDialogTitle(getString(R.string.pref_title_speed_source));
            speedSourcePreference.setKey(getString(R.string.pref_key_speed_source));

            // The stored source is parsed with the default string as fallback and decides which
            // speed rows are shown.
            int speed_pref = Integer.parseInt(PreferenceManager.getDefaultSharedPreferences(lp.getContext()).getString(lp.getKey(), getString(R.string.pref_default_speed_source)));
            updateSpeedSourcePreferences(speed_pref);

            controlCategory = (PreferenceCategory) findPreference(getString(R.string.pref_category_key_control));
            // When isAogEnabled returns false, the two automatic switch-to-navigation toggles are
            // removed, one from the speed category and one from the control category.
            if( !CommService.isAogEnabled()) {
                SwitchPreference p = (SwitchPreference) findPreference(getString(R.string.pref_key_auto_change_speed_src2navi));
                speedCategory.removePreference(p);

                p = (SwitchPreference) findPreference(getString(R.string.pref_key_auto_change_section_src2navi));
                controlCategory.removePreference(p);

            }
        }

        @Override
        public final void onDestroy() {
            super.onDestroy();
            // The listener registered in onCreate is removed here, so it stops receiving
            // preference changes once the fragment is gone.
            SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(appContext);
            if (preferences != null) {
                preferences.unregisterOnSharedPreferenceChangeListener(sharedPreferenceListener);
            }
        }
    }

    /**
     * Read-only screen showing the connected controller's model name, firmware version and serial
     * number from deviceInfo.
     */
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public static class InformationPreferenceFragment extends CommonPreferenceFragment
    {
        @Override
        public final WarningDialog createDialog() {
            // Overrides createDialog to return a WarningDialog tied to this fragment's activity.
            return new WarningDialog((Context) this.getActivity(), 1);
        }

        @Override
        public final void handleMessage(Message msg)
        {
            super.handleMessage(msg);
            // Both message kinds are only cast, and frames only logged; this screen does not
            // refresh from them.
            switch(msg.what)
            {
                case 1: // ACS frame received
                    ACS_Frame f= (ACS_Frame) msg.obj;
                    AppLog.log(TAG, "Klasa InformationPreferenceFragment");

                    break;
                case 2: // connection state changed
                    ConnState state= (ConnState) msg.obj;

                    break;
            }
        }
        @Override
        public final void onCreate(Bundle savedInstanceState) {

            super.onCreate(savedInstanceState);
            addPreferencesFromResource(R.xml.pref_information);

            // Device data is read once, when the screen is created, from the SprayerActivity held
            // in activityRef.
            CommService commService = ((SprayerActivity) activityRef.get()).commService;
            Preference  preference = findPreference(getString(R.string.pref_key_information_controller_dev_model));
            int deviceModel =commService.deviceInfo.deviceModel;
            String modelName="";

            // Values 1 to 7 map to fixed names; any other value leaves modelName empty, so the
            // summary shows nothing.
            switch (deviceModel)
            {
                case 1:
                    modelName="Sprayer WACS 810";
                    break;
                case 2:
                    modelName="Sprayer WACS Mini 10";
                    break;
                case 3:
                    modelName="Sprayer WACS 1214";
                    break;
                case 4:
                    modelName="Sprayer WACS 1610";
                    break;
                case 5:
                    modelName="Sprayer WACS 2428M";
                    break;
                case 6:
                    modelName="Sprayer WACS 2428S";
                    break;
                case 7:
                    modelName="Speedometer";
                    break;
            }

            // The firmware version and serial number summaries are set straight from the
            // deviceInfo fields.
            preference.setSummary(modelName);
            preference= findPreference(getString(R.string.pref_key_information_controller_fmw_ver));
            preference.setSummary(commService.deviceInfo.version);
            preference= findPreference(getString(R.string.pref_key_information_controller_serial_no));
            preference.setSummary(commService.deviceInfo.serialNbr);
        }
    }

    /**
     * Live diagnostics screen: it shows reset reason, address, connection and device uptime,
     * signal strength and navigation status, updated from diagnostic frames and blanked when the
     * connection is lost.
     */
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public static class DiagnosticPreferenceFragment extends CommonPreferenceFragment implements ACS_DecoderObserver
    {
        /**
         * Created in onResume and cancelled and cleared in onPause, so polling runs only while the
         * screen is visible.
         */
        public Timer refreshTimer;
        /**
         * Kept in a field because the row is removed from and re-added to its category; once
         * removed, findPreference no longer reaches it.
         */
        public Preference naviConnectionUptimePreference;
        public DiagnosticPreferenceFragment()
        {

        }

        @Override
        public final WarningDialog createDialog() {
            return new WarningDialog((Context) this.getActivity(), 1);
        }

        @Override
        public final void handleMessage(Message msg)
        {
            super.handleMessage(msg);
            switch(msg.what)
            {
                case 1: // ACS frame received
                    ACS_Frame f= (ACS_Frame) msg.obj;
                    // notifyListener sends the frame back to the receiveFrame overload for its
                    // type; only the diagnostic overload updates rows.
                    f.notifyListener(this);
                    AppLog.log(TAG, "Klasa DiagnosticPreferenceFragment");
                    break;
                case 2: // connection state changed
                    ConnState state= (ConnState) msg.obj;
                    // Any state other than ACS_CONNECT resets all eight diagnostic summaries to
                    // "-", so stale values do not remain shown.
                    if(state!=ConnState.ACS_CONNECT)
                    {
                        Preference pref= findPreference(getString(R.string.pref_key_diagnostic_reset_reason));
                        if(pref!=null)
                            pref.setSummary("-");
                        pref= findPreference(getString(R.string.pref_key_diagnostic_controller_ip_addr));
                        if(pref!=null)
                            pref.setSummary("-");
                        pref= findPreference(getString(R.string.pref_key_diagnostic_connection_time));
                        if(pref!=null)
                            pref.setSummary("-");
                        pref= findPreference(getString(R.string.pref_key_diagnostic_navi_connection_status));
                        if(pref!=null)
                            pref.setSummary("-");
                        pref= findPreference(getString(R.string.pref_key_diagnostic_navi_connection_uptime));
                        if(pref!=null)
                            pref.setSummary("-");
                        pref= findPreference(getString(R.string.pref_key_diagnostic_uptime));
                        if(pref!=null)
                            pref.setSummary("-");
                        pref= findPreference(getString(R.string.pref_key_diagnostic_android_rssi));
                        if(pref!=null)
                            pref.setSummary("-");
                        pref= findPreference(getString(R.string.pref_key_diagnostic_ap_rssi));
                        if(pref!=null)
                            pref.setSummary("-");
                    }
                    break;
            }
        }

        @Override
        public final void onCreate(Bundle savedInstanceState) {

            super.onCreate(savedInstanceState);
            addPreferencesFromResource(R.xml.pref_diagnostic);

            // Fetched right after inflating, while the row is still in the screen.
            naviConnectionUptimePreference = findPreference(getString(R.string.pref_key_diagnostic_navi_connection_uptime));
        }

        @Override
        public final void onPause() {
            super.onPause();
            // Cancelling stops the poll task; the field is cleared, and onResume creates a fresh
            // Timer.
            refreshTimer.cancel();
            refreshTimer = null;
        }

        @Override
        public final void onResume() {
            super.onResume();
            // A new Timer is needed on each resume because a cancelled Timer cannot schedule
            // again; the task runs at once and then every 1000 ms.
            refreshTimer = new Timer();
            DiagnosticPollTask pollTask = new DiagnosticPollTask(this);
            refreshTimer.schedule(pollTask, 0L, 1000L);
        }

        /**
         * Required by ACS_DecoderObserver; this screen ignores console frames, as it does every
         * frame type with an empty overload here.
         */
        @Override
        public final void receiveFrame(ACS_Proto.ACS_Frame_Console frame) {

        }

        @Override
        public final void receiveFrame(ACS_Proto.ACS_Frame_Info frame) {

        }

        @Override
        public final void receiveFrame(ACS_Proto.ACS_Frame_InfoSlave frame) {

        }

        @Override
        public final void receiveFrame(ACS_Proto.ACS_Frame_Area frame) {

        }

        @Override
        public final void receiveFrame(ACS_Proto.ACS_Frame_Counter frame) {

        }

        @Override
        public final void receiveFrame(ACS_Proto.ACS_Frame_Test frame) {

        }

        /**
         * Fills the diagnostic rows from one frame: reset reason, controller address, connection
         * time, uptime and phone signal are always set, and the AP signal and navigation rows
         * depend on the Wi-Fi mode reported in the frame.
         */
        @Override
        public final void receiveFrame(ACS_Proto.ACS_Frame_Diagnostic diagnosticFrame) {
            int resetReason = diagnosticFrame.getResetReason();

            // connectionTime stays 0 when the activity or service is missing or connectTime is 0.
            int connectionTime = 0;
            CommService commService = null;
            SprayerActivity activity = ((SprayerActivity) activityRef.get());
            if (activity != null) {
                commService = activity.commService;
            }
            if ((commService != null) && (commService.connectTime != 0)) {
                // Milliseconds since connectTime become whole seconds; for example 125 400 ms
                // gives 125.
                connectionTime = ((int) (System.currentTimeMillis() - commService.connectTime)) / 1000;
            }
            int uptime = diagnosticFrame.getUptime();
            int wifiOperationMode = diagnosticFrame.getWifiMode();
            int controllerRSSI = diagnosticFrame.getApRssi();
            boolean naviConnectionStatus = diagnosticFrame.isNaviConnectionStatus();
            int naviConnectionUptime = diagnosticFrame.getNaviConnectionUptime();

            Preference pref= findPreference(getString(R.string.pref_key_diagnostic_reset_reason));
            if(pref!=null)
                pref.setSummary(Integer.toString(resetReason));
            pref= findPreference(getString(R.string.pref_key_diagnostic_controller_ip_addr));
            // The address shown is CommService.defaultAddress, not a value from the frame.
            if(pref!=null)
                pref.setSummary(CommService.defaultAddress);

            pref= findPreference(getString(R.string.pref_key_diagnostic_connection_time));
            if(pref!=null)
                pref.setSummary(AbstractCounterStats.formatDuration(connectionTime));

            pref= findPreference(getString(R.string.pref_key_diagnostic_uptime));
            if(pref!=null)
                pref.setSummary(AbstractCounterStats.formatDuration(uptime));

            SprayerActivity act =((SprayerActivity)activityRef.get());
            // Both the WifiManager and rssi fall back when the activity is gone, with rssi 0 in
            // that case.
            WifiManager wifiMan = act==null?null:(WifiManager) act.commService.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
            int rssi = act==null?0:wifiMan.getConnectionInfo().getRssi();

            pref= findPreference(getString(R.string.pref_key_diagnostic_android_rssi));
            if(pref!=null) {
                // Maps dBm to a percent clamped to 0..100: -70 gives 60 %, -40 gives 120 and is
                // clamped to 100 %, -110 gives -20 and is clamped to 0 %.
                int value = (rssi + 100) * 2;
                if (value < 0) value = 0;
                else if (value > 100) value = 100;
                pref.setSummary(Integer.toString(value) + " %");
            }

            pref= findPreference(getString(R.string.pref_key_diagnostic_ap_rssi));
            Preference naviStatusPreference= findPreference(getString(R.string.pref_key_diagnostic_navi_connection_status));
            PreferenceCategory infoCategory= (PreferenceCategory) findPreference(getString(R.string.pref_category_key_diagnostic_info));

            // In mode 2 the AP signal, navigation status and navigation uptime rows are removed;
            // in mode 1 they are filled; any other mode leaves them as they are.
            if (wifiOperationMode == 2) {

                // Without the info category nothing can be removed, so the method ends here.
                if(infoCategory== null)
                    return;

                if (pref != null) {
                    infoCategory.removePreference(pref);
                }
                if (naviStatusPreference != null) {
                    infoCategory.removePreference(naviStatusPreference);
                }
                if (naviConnectionUptimePreference == null)
                    return;
              infoCategory.removePreference(naviConnectionUptimePreference);
            }
            else if (wifiOperationMode== 1) {
                // The controller's AP signal uses the same mapping as the phone's: (value + 100) *
                // 2 clamped to 0..100.
                if (pref != null) {
                    int value = (controllerRSSI + 100) * 2;
                    if (value < 0) value = 0;
                    else if (value > 100) value = 100;
                    pref.setSummary(Integer.toString(value) + " %");
                }

                // With AOG enabled the navigation status shows a connected or disconnected text;
                // without it the row is removed.
                if (CommService.isAogEnabled() == true) {

                    if (naviStatusPreference != null) //obecnosc to tez info
                    {
                        naviStatusPreference.setSummary(getString(naviConnectionStatus ? R.string.progress_acs_connect : R.string.progress_acs_disconnect));
                    }
                } else {
                    if ((naviStatusPreference != null) && (infoCategory != null)) {
                        infoCategory.removePreference(naviStatusPreference);
                    }
                 }
                        // The uptime row is shown only when the navigation link is up and AOG is
                        // enabled, and is added back only if the category does not hold it yet, so
                        // it is never added twice.
                        if ((naviConnectionStatus != false) && (CommService.isAogEnabled()==true)) {
                            if ((infoCategory != null) && (infoCategory.findPreference(getString(R.string.pref_key_diagnostic_navi_connection_uptime)) == null)) {
                                infoCategory.addPreference(naviConnectionUptimePreference);
                            }
                            if (naviConnectionUptimePreference != null) {
                                naviConnectionUptimePreference.setSummary(AbstractCounterStats.formatDuration(naviConnectionUptime));
                            }
                            return;
                        }
                        // In every other case the uptime row is removed, unless the category or
                        // the cached row is missing.
                        if (infoCategory == null || naviConnectionUptimePreference == null) {
                            return;
                        }
                        infoCategory.removePreference(naviConnectionUptimePreference);
            }
        }

        @Override
        public final void receiveFrame(ACS_Proto.ACS_Frame_SprayTreatmentState frame) {

        }

        @Override
        public final void receiveFrame(ACS_Proto.ACS_Frame_SprayTreatmentSett frame) {

        }

        @Override
        public final void receiveFrame(ACS_Proto.ACS_Frame_SpraySettMachine frame) {

        }

        @Override
        public final void receiveFrame(ACS_Proto.ACS_Frame_ACSSettings frame) {

        }

        @Override
        public final void receiveFrame(ACS_Proto.ACS_Frame_Speed frame) {

        }

        @Override
        public final void receiveFrame(ACS_Proto.ACS_Frame_GPS_Info frame) {

        }

        @Override
        public final void receiveFrame(ACS_Proto.ACS_Frame_WorkingInfo frame) {

        }

        @Override
        public final void receiveFrame(ACS_Proto.ACS_Frame_SprayInputConfig frame) {

        }

        @Override
        public final void receiveFrame(ACS_Proto.ACS_Frame_SprayOutputConfig frame) {

        }

        @Override
        public final void receiveFrame(ACS_Proto.ACS_Frame_SpecialSettings frame) {

        }

        @Override
        public final void receiveFrame(ACS_Proto.ACS_Frame_Alarm frame) {

        }

        @Override
        public final void receiveFrame(ACS_Proto.ACS_Frame_ERROR frame) {

        }

        /**
         * Like the other empty overloads, this one exists only to satisfy ACS_DecoderObserver.
         */
        @Override
        public final void receiveFrame(ACS_Proto.ACS_Frame_SpraySectionOnOff frame) {

        }
    }

    /**
     * Controller I/O screen: one function list per output, input and analog input, sized to the
     * device's counts, with placeholder rows removed once real ones exist.
     */
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public static class ControllerSettingsPreferenceFragment extends CommonPreferenceFragment
    {

        @Override
        public final void handleMessage(Message msg)
        {
            super.handleMessage(msg);
            switch(msg.what)
            {
                case 1: // ACS frame received
                    ACS_Frame f= (ACS_Frame) msg.obj;
                    // Frames are only logged here and connection states ignored; the rows are
                    // built once in onCreate.
                    AppLog.log(TAG,"Klasa ControllerSettingsPreferenceFragment");

                    break;
                case 2: // connection state changed
                    ConnState state= (ConnState) msg.obj;

                    break;
            }
        }
        @Override
        public final void onCreate(Bundle savedInstanceState) {

            super.onCreate(savedInstanceState);
            addPreferencesFromResource(R.xml.pref_controller);

            Preference preference;
            PreferenceCategory outputFunctionsCategory = (PreferenceCategory) findPreference(getString(R.string.pref_category_key_outputs_functions));
            PreferenceCategory inputFunctionsCategory = (PreferenceCategory) findPreference(getString(R.string.pref_category_key_inputs_functions));
            PreferenceCategory analogInputFunctionsCategory = (PreferenceCategory) findPreference(getString(R.string.pref_category_key_analog_inputs_functions));
            // Device counts come from the SprayerActivity held in activityRef, read once at
            // creation.
            AlarmDeviceChecker devInfo = ((SprayerActivity) activityRef.get()).commService.deviceInfo;

            int numOutputs, numInputs, numAnalogInputs;

            numOutputs = devInfo.outputsCount;
            // A negative count means none was reported; for example model 3 then gets 12 outputs.
            // Model 2 has no case here and gets 0 outputs.
            if (numOutputs < 0) {
                // fallback output count by device type
                switch (devInfo.deviceModel) {
                    case 1:
                        numOutputs = 8;
                        break;

                    case 3:
                        numOutputs = 12;
                        break;

                    case 4:
                        numOutputs = 16;
                        break;

                    case 5:
                        numOutputs = 24;
                        break;

                    default:
                        numOutputs = 0;
                        break;
                }
            }

            numInputs = devInfo.inputsCount;
            // Input fallback per model: 1 and 2 give 10, 3 gives 14, 4 gives 10, 5 gives 28, any
            // other model 0.
            if (numInputs < 0) {
                // fallback input count by device type
                switch ( devInfo.deviceModel ) {
                    case 1:
                    case 2:
                        numInputs = 10;
                        break;

                    case 3:
                        numInputs = 14;
                        break;

                    case 4:
                        numInputs = 10;
                        break;

                    case 5:
                        numInputs = 28;
                        break;

                    default:
                        numInputs = 0;
                        break;
                }
            }

            // Analog inputs have no fallback; a negative count keeps the placeholder and adds no
            // analog rows.
            numAnalogInputs = devInfo.analogInputsCount;
            // The stored section count, with the default string as fallback, is passed to
            // PreferenceOptions for the output and input lists.
            int numSections = Integer.parseInt(PreferenceManager.getDefaultSharedPreferences(appContext)
                    .getString(CommService.resources.getString(R.string.pref_key_beam_sections_count),
                            getString(R.string.pref_default_beam_sections_count)));

            // The "unavailable" placeholder row is removed only when at least one output exists;
            // the input category has no such placeholder handled here.
            if (numOutputs > 0) {
                preference = findPreference(getString(R.string.pref_key_outputs_config_unavailable));
                outputFunctionsCategory.removePreference(preference);
            }

            if (numAnalogInputs > 0) {
                preference = findPreference(getString(R.string.pref_key_analog_inputs_config_unavailable));
                analogInputFunctionsCategory.removePreference(preference);
            }

            // Keys run from prefix1 to prefix128. Example: 12 outputs keep or create rows 1 to 12
            // and remove any of rows 13 to 128 found in the screen.
            for (int i = 1; i < 129; i++) {
                preference = findPreference(getString(R.string.pref_key_output_function_prefix)+i);
                if( i <= numOutputs ) {
                    // A row inflated from XML under this key is reused; otherwise a new list is
                    // built and added to the category.
                    if (preference == null) {
                        String[] titles = this.getResources().getStringArray(R.array.pref_outputs_func_titles);
                        String[] values = this.getResources().getStringArray(R.array.pref_outputs_func_values);

                        // PreferenceOptions receives the function titles, values and section
                        // count, and its titles and values become the list entries.
                        PreferenceOptions options = new PreferenceOptions(titles, values, numSections);

                        ListPreference listPreference = new ListPreference(this.getActivity());
                        preference = listPreference;

                        // The title pattern is formatted with the index passed twice, once for
                        // each placeholder it may use.
                        String preferenceTitle = String.format(
                                getString(R.string.pref_title_output_func_title_pattern), i, i);

                        preference.setKey(getString(R.string.pref_key_output_function_prefix)+i);
                        preference.setTitle(preferenceTitle);
                        preference.setDefaultValue(getString(R.string.pref_default_output_function));

                        listPreference.setEntries(options.titles);
                        listPreference.setEntryValues(options.values);
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
                        {
                            PreferenceCompat.disableListAutofill(listPreference);
                        }
                        outputFunctionsCategory.addPreference(preference);
                    }
                    // Both reused and new rows are bound, so every row kept on screen is bound
                    // once.
                    bindPreference(preference);
                } else {
                    // Rows beyond the device count are removed only if present; findPreference
                    // gives null for keys the XML lacks.
                    if (preference != null) {
                        outputFunctionsCategory.removePreference(preference);
                    }
                }
            }

            // Inputs follow the same scheme as outputs, with their own prefix, titles, values and
            // default function.
            for (int i = 1; i < 129; i++) {
                preference = findPreference(getString(R.string.pref_key_input_function_prefix) + i);
                if (i<= numInputs) {
                    if (preference == null) {
                        String[] titles = this.getResources().getStringArray(R.array.pref_inputs_func_titles);
                        String[] values = this.getResources().getStringArray(R.array.pref_inputs_func_values);

                        PreferenceOptions options = new PreferenceOptions(titles, values, numSections);

                        ListPreference listPreference = new ListPreference(this.getActivity());
                        preference = listPreference;

                        String preferenceTitle = String.format(
                                getString(R.string.pref_title_input_func_title_pattern), i, i);

                        preference.setKey(getString(R.string.pref_key_input_function_prefix)+i);
                        preference.setTitle(preferenceTitle);
                        preference.setDefaultValue(getString(R.string.pref_default_input_function));

                        listPreference.setEntries(options.titles);
                        listPreference.setEntryValues(options.values);
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
                        {
                            PreferenceCompat.disableListAutofill(listPreference);
                        }
                        inputFunctionsCategory.addPreference(preference);
                    }
                    bindPreference(preference);
                } else {
                    if (preference != null) {
                        inputFunctionsCategory.removePreference(preference);
                    }
                }
            }

            // Analog inputs go from 1 to 8, using the input default function value.
            for (int i = 1; i < 9; i++) {
                preference = findPreference(getString(R.string.pref_key_analog_input_function_prefix)+i);
                if (i <= numAnalogInputs) {
                    if (preference == null) {
                        String[] titles, values;

                        titles = this.getResources().getStringArray(R.array.pref_analog_inputs_func_titles);
                        values = this.getResources().getStringArray(R.array.pref_analog_inputs_func_values);

                        ListPreference listPreference = new ListPreference(this.getActivity());
                        preference = listPreference;

                        String preferenceTitle = String.format(
                                getString(R.string.pref_title_analog_input_func_title_pattern), i, i);

                        preference.setKey(getString(R.string.pref_key_analog_input_function_prefix)+i);
                        preference.setTitle(preferenceTitle);
                        preference.setDefaultValue(getString(R.string.pref_default_input_function));

                        // Analog lists take the resource arrays directly rather than through
                        // PreferenceOptions, so their entries do not depend on the section count.
                        listPreference.setEntries(titles);
                        listPreference.setEntryValues(values);
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
                        {
                            PreferenceCompat.disableListAutofill(listPreference);
                        }
                        analogInputFunctionsCategory.addPreference(preference);
                        bindPreference(preference);
                    } else {
                        bindPreference(preference);
                    }
                } else {
                    if (preference != null) {
                        analogInputFunctionsCategory.removePreference(preference);
                    }
                }
            }
        }
    }
    /**
     * Network and Wi-Fi settings screen: settings whose keys hold the special prefix are
     * snapshotted, shown disabled behind a warning, and enabled after initializeScreen rebuilds
     * the screen.
     */
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public static class SpecialSettingsPreferenceFragment extends CommonPreferenceFragment {
        /**
         * Kept so onDestroy can dismiss the dialog if it is still showing.
         */
        public AlertDialog warningDialog;
        /**
         * Snapshot filled in onActivityCreated of every stored setting with the special prefix;
         * its keys decide which rows are disabled and enabled.
         */
        public final HashMap originalSettings = new HashMap();
        public final HashMap currentSettings = new HashMap();
        /**
         * The save button's click listener, attached in onCreate and again after each rebuild in
         * initializeScreen.
         */
        public final SpecialSettingsClickListener saveButtonClickListener = new SpecialSettingsClickListener(this);
        /**
         * Registered in onCreate after the predefined configuration is reset, and unregistered in
         * onDestroy.
         */
        public final PredefinedConfigListener sharedPreferenceListener= new PredefinedConfigListener(SpecialSettingsPreferenceFragment.this);

        @Override
        public final void handleMessage(Message msg)
        {
            super.handleMessage( msg);
            // Both message kinds are only cast and logged; this screen does not react to frames.
            switch(msg.what)
            {
                case 1: // ACS frame received
                    ACS_Frame f= (ACS_Frame) msg.obj;
                    AppLog.log(TAG, "Klasa SpecialSettingsPreferenceFragment");

                    break;
                case 2: // connection state changed
                    ConnState state= (ConnState) msg.obj;

                    break;
            }
        }
        /**
         * Copies every entry of the default SharedPreferences into the given map, then drops each
         * entry whose key does not contain the special prefix; entries already in the map under a
         * dropped key are removed too.
         */
        public final void filterSpecialSettings(HashMap hash) {
            hash.putAll(PreferenceManager.getDefaultSharedPreferences(this.getActivity()).getAll());
            Iterator iter = hash.entrySet().iterator();
            while (iter.hasNext()) {
                Map.Entry pair = (Map.Entry)iter.next();
                // contains, not startsWith, so the prefix may appear anywhere in the key.
                if (((String) pair.getKey()).contains(this.getString(R.string.pref_key_special_settings_prefix)) == false)
                    iter.remove();
            }

        }

        /**
         * Enables or disables the rows whose keys are in the map; keys without a row in the screen
         * are skipped.
         */
        public final void setPreferencesEnabled(HashMap settingsMap, boolean value) {
            Iterator iter = settingsMap.entrySet().iterator();
            while (iter.hasNext()) {
                Map.Entry pair = (Map.Entry)iter.next();
                String key = pair.getKey().toString();
                Preference preference = findPreference(key);
                if (preference == null)
                    continue;
                // The predefined configuration list and the save button are never changed here, so
                // they keep their state while the other rows are locked.
                if (key.compareTo(this.getString(R.string.pref_key_special_settings_network_predefined_configuration)) == 0)
                    continue;
                if (key.compareTo(this.getString(R.string.pref_key_special_settings_save_button)) == 0)
                    continue;
                preference.setEnabled(value);
            }
        }

        /**
         * Binds the row of each stored special setting to show its value; keys without a row and
         * the two control rows are skipped.
         */
        public final void mapSettingsToSummary(HashMap hash) {
            Iterator iter = hash.entrySet().iterator();
            while (iter.hasNext()) {
                Map.Entry pair = (Map.Entry)iter.next();
                String key = pair.getKey().toString();
                String value = pair.getValue().toString();
                Preference preference = findPreference(key);
                if (preference == null)
                    continue;
                if (key.compareTo(this.getString(R.string.pref_key_special_settings_network_predefined_configuration)) == 0)
                    continue;
                if (key.compareTo(this.getString(R.string.pref_key_special_settings_save_button)) == 0)
                    continue;
                // Switch rows are not bound here, so only text and list rows are passed to
                // bindPreference.
                if (!(preference instanceof SwitchPreference))
                    bindPreference(preference);
                AppLog.log(TAG,"mapSettingsToSummary" + pair.getKey() + " = " + pair.getValue());
            }
        }

        /**
         * Stores the default predefined configuration value; commit writes it synchronously before
         * returning.
         */
        public final void resetPredefinedConfiguration(SharedPreferences.Editor e) {

            e.putString(this.getString(R.string.pref_key_special_settings_network_predefined_configuration),
                    this.getString(R.string.pref_default_value_special_settings_network_predefined_configuration));
            e.commit();
        }

        /**
         * Rebuilds the screen for the given fragment: stored settings are read first, the XML is
         * inflated anew, values are bound, the snapshot rows are enabled, and the save listener is
         * attached to the new button.
         */
        @TargetApi(Build.VERSION_CODES.HONEYCOMB)
        public static void initializeScreen(SpecialSettingsPreferenceFragment fragment) {
            // Settings are read before the rebuild, so the values bound below come from storage as
            // it stands now.
            HashMap<String, String> viewableSettings = new HashMap<>();
            fragment.filterSpecialSettings(viewableSettings);
            // Clearing the screen first makes the inflate build a new hierarchy instead of adding
            // to the current one.
            fragment.setPreferenceScreen(null);
            fragment.addPreferencesFromResource(R.xml.pref_special_settings);
            fragment.mapSettingsToSummary(viewableSettings);
            // Enabling uses the keys of originalSettings, the snapshot from onActivityCreated, not
            // the map just read.
            fragment.setPreferencesEnabled(fragment.originalSettings, true);
            fragment.bindPreference(fragment.findPreference(fragment.getString(R.string.pref_key_special_settings_network_predefined_configuration)));
            // The rebuilt screen holds new row objects, so the save button listener has to be
            // attached again.
            Preference preference = fragment.findPreference(fragment.getString(R.string.pref_key_special_settings_save_button));
            preference.setOnPreferenceClickListener(fragment.saveButtonClickListener);
        }

        /**
         * Shows a modal warning whose Yes and No buttons both go to the given listener, and keeps
         * it in warningDialog.
         */
        public final void showWarningDialog(DialogInterface.OnClickListener dialogClickListener, String message) {
            Context context = this.getActivity();

            AlertDialog.Builder builder = new AlertDialog.Builder(context);
            builder.setTitle(getString(R.string.dialog_warning));
            builder.setMessage(message);
            builder.setIcon(R.drawable.outline_warning_24);

            builder.setPositiveButton(context.getString(R.string.upgrade_dialog_yes), dialogClickListener);
            builder.setNegativeButton(context.getString(R.string.upgrade_dialog_no), dialogClickListener);
            warningDialog = builder.create();
            // Touching outside does not close the dialog, so one of the two buttons has to be
            // pressed.
            warningDialog.setCanceledOnTouchOutside(false);
            warningDialog.show();
        }


        @Override
        public final void onActivityCreated(Bundle savedInstanceState) {
            // Runs after onCreate, so the rows exist when the snapshot is taken and they are
            // disabled.
            super.onActivityCreated(savedInstanceState);

            filterSpecialSettings(this.originalSettings);
            showWarningDialog(new BackPressDialogListener(SpecialSettingsPreferenceFragment.this),
                    this.getString(R.string.dialog_special_settings_warning));
            // The snapshot rows stay disabled until initializeScreen enables them again; the
            // dialog shown just before does not block this call.
            setPreferencesEnabled(this.originalSettings, false);
        }

        @Override
        public final void onCreate(Bundle savedInstanceState) {

            super.onCreate(savedInstanceState);
            addPreferencesFromResource(R.xml.pref_special_settings);

            // The predefined configuration is reset before the listener is registered, so this
            // reset write is not reported to that listener.
            SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(appContext);
            if (preferences != null) {
                SharedPreferences.Editor e = preferences.edit();
                resetPredefinedConfiguration(e);
                preferences.registerOnSharedPreferenceChangeListener(sharedPreferenceListener);
            }

            PreferenceCategory categoryWiFiMode = (PreferenceCategory) findPreference(getString(R.string.pref_category_key_special_sett_wifi_mode));
            SwitchPreference disableAP = (SwitchPreference) findPreference(getString(R.string.pref_key_special_settings_wifi_cfg_disable_AP));

            PreferenceScreen specialSettingsScreen = (PreferenceScreen) findPreference(getString(R.string.pref_key_preference_screen_special_settings));

            {
                // The predefined configuration list is bound and set to its first entry each time
                // the screen is created.
                ListPreference lpNet = (ListPreference) findPreference(getString(R.string.pref_key_special_settings_network_predefined_configuration));
                bindPreference(lpNet);
                lpNet.setValueIndex(0);
            }

            // The IP address, netmask and gateway rows get an IPv4 input filter on their text
            // fields.
            bindPreference(findPreference(getString(R.string.pref_key_special_settings_wifi_cfg_ssid)));
            bindPreference(findPreference(getString(R.string.pref_key_special_settings_wifi_cfg_ip_address)));
            ((EditTextPreference) findPreference(getString(R.string.pref_key_special_settings_wifi_cfg_ip_address))).getEditText()
                    .setFilters(new InputFilter[] { new Ipv4InputFilter () });
            bindPreference(findPreference(getString(R.string.pref_key_special_settings_wifi_cfg_netmask)));
            ((EditTextPreference) findPreference(getString(R.string.pref_key_special_settings_wifi_cfg_netmask))).getEditText()
                    .setFilters(new InputFilter[] { new Ipv4InputFilter() });
            bindPreference(findPreference(getString(R.string.pref_key_special_settings_wifi_cfg_gateway)));
            ((EditTextPreference) findPreference(getString(R.string.pref_key_special_settings_wifi_cfg_gateway))).getEditText()
                    .setFilters(new InputFilter[] { new Ipv4InputFilter() });
            bindPreference(findPreference(getString(R.string.pref_key_special_settings_wifi_cfg_STA_timeout)));

            // The save button comes from the XML and must be present; its listener is the shared
            // one also used after rebuilds.
            Preference preference = findPreference(getString(R.string.pref_key_special_settings_save_button));
            preference.setOnPreferenceClickListener(saveButtonClickListener);
        }

        @Override
        public final void onDestroy() {
            // Unregistered before the dialog is dismissed and before super.onDestroy, so no
            // preference change reaches this fragment while it is torn down.
            SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(appContext);
            if (preferences != null) {
                preferences.unregisterOnSharedPreferenceChangeListener(sharedPreferenceListener);
            }
            // A warning still open goes with its screen; a new screen shows it again.
            if (warningDialog != null)
                warningDialog.dismiss();
            // The superclass is torn down last, after the listener and dialog are released.
            super.onDestroy();
        }
    }

}
