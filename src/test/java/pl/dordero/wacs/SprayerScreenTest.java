/*
 * Robolectric tests for the sprayer screen, driven through `controller` as device type 1. The
 * `open` helper connects when needed, builds `SprayerActivity` and waits until the dose setting
 * arrives. Small helpers tap or touch views, advance the main looper, and read drawable resource
 * ids, text and section colours. Each test changes a controller field or a view, then waits with
 * `runUntil` until the other side matches: live readouts, section and function buttons, working
 * state, dose buttons, tank and area dialogs, calibration, diagnostics, alarms and navigation.
 * `sectionSets` reads the frames the controller received to check what the app actually sent.
 */
package pl.dordero.wacs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import app.sprayer.ui.MainParamsFragment;
import pl.dordero.wacs.ACS_Protocol.ACS_Frame;
import pl.dordero.wacs.ACS_Protocol.ACS_Proto.ACSWorkingState;
import pl.dordero.wacs.ACS_Protocol.ACS_Proto.ACS_Frame_SpraySectionOnOff;
import pl.dordero.wacs.ACS_Protocol.ACS_Proto.FRAME_TYPE;
import pl.dordero.wacs.Activities.FunctionUpDownButtonsView;
import pl.dordero.wacs.Activities.SpraySettingsActivity;
import pl.dordero.wacs.Activities.SprayerActivity;
import pl.dordero.wacs.Sprayer.HydraulicImageButton;
import sections.CompactSectionView;
import sections.ManualSectionView;
import sections.SectionView;
import sprayer.model.CalibrationDialog;

@RunWith(RobolectricTestRunner.class)
public class SprayerScreenTest extends AppTestBase {
    /**
     * The background colour that `isOn` treats as a switched-on section button.
     */
    private static final int GREEN = Color.rgb(46, 125, 50);

    /** Connects to the stand-in (5 sections, dose 200 l/ha, tank 800 l) and opens the screen as the app does. */
    private SprayerActivity open() throws Exception {
        // Connects only when there is no controller yet. A test that connected first and preset
        // fields keeps that controller and its values.
        if (controller == null) connect(1, "1.15.000");
        SprayerActivity a = Robolectric.buildActivity(SprayerActivity.class).setup().get();
        // The dose field showing "200" means the treatment settings from the controller have
        // reached the fragment; the wait allows up to 5 s.
        runUntil(() -> a.sprayerFragment.doseSetView.getText().toString().equals("200"), 5000);
        return a;
    }

    private static void tap(View v) {
        // Fails at once on a disabled or non-clickable view, rather than letting `performClick` go
        // through on a control the user could not press.
        assertTrue(v.isEnabled() && v.isClickable());
        v.performClick();
    }

    private static void touch(View v, int action) {
        // Sends one event at (0, 0) with zero times and meta state. Paired ACTION_DOWN and
        // ACTION_UP calls drive the press-and-hold logic.
        v.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, 0, 0, 0));
    }

    private static void idle(long ms) {
        // Moves the main looper's clock forward by `ms` and runs the delayed work that falls due.
        // `idle(0)` runs only what is already due.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    private static int image(ImageView v) {
        // Returns 0 when the view has no drawable, otherwise the resource id that Robolectric
        // recorded for the drawable.
        return v.getDrawable() == null ? 0 : shadowOf(v.getDrawable()).getCreatedFromResId();
    }

    private static String text(TextView v) {
        return v.getText().toString();
    }

    private static boolean isOn(SectionView v) {
        // Assumes the button background is a `ColorDrawable`; any other background makes the cast
        // throw `ClassCastException`.
        return ((ColorDrawable) v.button.getBackground()).getColor() == GREEN;
    }

    private String string(int id) {
        return app.getString(id);
    }

    /** The section switch frames the app sent for this number, as on/off. */
    private List<Boolean> sectionSets(int nbr) {
        // Keeps only SET frames for section `nbr`, in the order the controller received them, with
        // repeats kept. A press-and-release therefore shows up as, for example, [true, false].
        List<Boolean> sets = new ArrayList<Boolean>();
        for (ACS_Frame f : controller.received)
            if (f instanceof ACS_Frame_SpraySectionOnOff && f.getfType() == FRAME_TYPE.SET
                    && ((ACS_Frame_SpraySectionOnOff) f).getSectionNbr() == nbr)
                sets.add(((ACS_Frame_SpraySectionOnOff) f).getOnOff());
        return sets;
    }

    @Test
    public void liveValuesFollowTheController() throws Exception {
        // Connects before `open` so that the speed source and valve state are in place when the
        // screen first loads.
        connect(1, "1.15.000");
        controller.speedSource = 3; // GPS; the stand-in's fix is valid with DOP 1.20
        controller.valveState = -30;
        SprayerActivity a = open();
        MainParamsFragment f = a.sprayerFragment;
        // The tank progress bar shows `valveState` as it is, including the negative -30.
        runUntil(() -> text(f.speedView).equals("8.50") && text(f.tankLevelView).equals("800")
                && f.tankProgress.getProgress() == -30, 3000);
        assertEquals(string(R.string.work_state_STOP), text(f.workingStateView));
        assertEquals(R.drawable.stop_new, image(f.workingStateImage));
        // A GPS source with a valid position colours the speed orange (0xFFFF9933).
        runUntil(() -> f.speedView.getCurrentTextColor() == 0xFFFF9933, 7000);

        controller.workingSeconds = 3720;
        controller.workingState = ACSWorkingState.State_WORK;
        controller.actualDose = 199; // within 1 of the set 200: shown as the set dose
        controller.areaHa = 1.25;
        controller.treatment.tankLevel = 799;
        runUntil(() -> text(f.workingStateView).equals(string(R.string.work_state_WORK)) && text(f.doseActualView).equals("200")
                && text(f.sensorValueView).equals("3.00") && text(f.areaView).equals("1.25") && text(f.tankLevelView).equals("799"), 3000);
        assertEquals(string(R.string.doseset_unit_l_ha), text(f.doseUnitView));
        assertEquals(R.drawable.play_new, image(f.workingStateImage));
        // 3720 s is 62 minutes, which the working time shows as hours:minutes, "01:02".
        assertEquals("01:02", text(f.workingTimeView));
        assertEquals(View.VISIBLE, f.sensorLayout.getVisibility());

        // At speed 0 the actual dose switches to litres per minute. 28345 ml/min is 28.345 l/min
        // and is shown as "28.34", so the third decimal is dropped.
        controller.speed = 0;
        controller.flowMlPerMin = 28345;
        // Pressure state 2 shows the ERROR text in red. State 0 makes the sensor row INVISIBLE, so
        // the row keeps its layout space.
        controller.pressureState = 2;
        runUntil(() -> text(f.doseUnitView).equals(string(R.string.doseset_unit_l_min)), 3000);
        assertEquals("28.34", text(f.doseActualView));
        assertEquals(string(R.string.work_state_ERROR), text(f.sensorValueView));
        assertEquals(Color.RED, f.sensorValueView.getCurrentTextColor());
        controller.pressureState = 0;
        runUntil(() -> f.sensorLayout.getVisibility() == View.INVISIBLE, 3000);

        // With speed source "0" the speed is drawn in black.
        PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putString(string(R.string.pref_key_speed_source), "0").commit();
        runUntil(() -> f.speedView.getCurrentTextColor() == Color.BLACK, 3000);
    }

    @Test
    public void sectionButtonsSwitchSectionsAndFollowTheController() throws Exception {
        SprayerActivity a = open();
        // Waits until the machine state holds mode 5 for section 5 and the second button is off.
        // The check that follows shows that states are requested up to section 48.
        runUntil(() -> a.commService.machineState.getSectionMode(5) == 5 && !isOn(a.sectionViews[1]), 3000);
        // every section's state is asked for, up to the last one, 48
        assertTrue(controller.received.stream().anyMatch(f -> f instanceof ACS_Frame_SpraySectionOnOff
                && f.getfType() == FRAME_TYPE.REQ && ((ACS_Frame_SpraySectionOnOff) f).getSectionNbr() == 48));
        // All 48 section views exist; only the first `sectionCount` (5) are visible and the rest
        // are GONE.
        for (int i = 0; i < 48; i++) {
            assertEquals(i < 5 ? View.VISIBLE : View.GONE, a.sectionViews[i].getVisibility());
        }
        // Button labels are 1-based, so view index 1 reads "2".
        assertEquals("2", text(a.sectionViews[1].button));

        // A tap does not turn the button green by itself; the colour changes only after the
        // controller confirms. `controller.sections` is indexed by section number, so view 1 is
        // `sections[2]`.
        tap(a.sectionViews[1].button);
        assertFalse(isOn(a.sectionViews[1])); // until the controller says so
        runUntil(() -> isOn(a.sectionViews[1]), 3000);
        assertTrue(controller.sections[2]);
        tap(a.sectionViews[1].button);
        runUntil(() -> !isOn(a.sectionViews[1]) && !controller.sections[2], 3000);

        assertEquals(R.drawable.spray2, image(a.sectionMainOnButton));
        assertEquals(R.drawable.spray_off2, image(a.sectionMainOffButton));
        // Main on sets controller section 101 and the sprayer background to `sprayer1`; main off
        // switches it to `sprayer1_off`.
        tap(a.sectionMainOnButton);
        runUntil(() -> shadowOf(a.sprayerLayout.getBackground()).getCreatedFromResId() == R.drawable.sprayer1, 3000);
        assertTrue(controller.sections[101]);
        tap(a.sectionMainOffButton);
        runUntil(() -> shadowOf(a.sprayerLayout.getBackground()).getCreatedFromResId() == R.drawable.sprayer1_off, 3000);

        // 5 sections in 2 groups: 1-3 and 4-5; the main switch is not the screen's (mode 1)
        controller.machine.beam.sectionGroups = 2;
        // With main switch mode 1 the main-on button shows no drawable (0), and `performClick`
        // returns false because no listener is set.
        controller.machine.mainSwitchMode = 1;
        // The machine settings are requested again so that the changed grouping reaches the
        // screen.
        a.commService.sender.sendMachineSett_REQ();
        runUntil(() -> text(a.sectionViews[3].button).equals("4-5"), 3000);
        assertEquals("1-3", text(a.sectionViews[0].button));
        assertEquals(0, image(a.sectionMainOnButton));
        assertFalse(a.sectionMainOnButton.performClick());
        // Tapping view index 4 switches the "4-5" group, which is shown on view 3. The controller
        // then has sections 4 and 5 on and section 3 off.
        tap(a.sectionViews[4].button);
        runUntil(() -> isOn(a.sectionViews[3]), 3000);
        assertTrue(controller.sections[4] && controller.sections[5] && !controller.sections[3]);

        // With 20 sections and no groups the screen uses `CompactSectionView`; view 20 (the 21st)
        // stays GONE.
        controller.machine.beam.sectionGroups = 0;
        controller.machine.beam.sectionCount = 20;
        a.commService.sender.sendMachineSett_REQ();
        runUntil(() -> a.sectionViews[19] instanceof CompactSectionView && a.sectionViews[19].getVisibility() == View.VISIBLE, 3000);
        assertEquals(View.GONE, a.sectionViews[20].getVisibility());

        // Section source 1 switches to `ManualSectionView` with disabled buttons, so the screen
        // only displays the section states.
        controller.sectionSource = 1; // sections switched from outside the app
        controller.machine.beam.sectionCount = 5;
        a.commService.sender.sendMachineSett_REQ();
        runUntil(() -> a.sectionViews[0] instanceof ManualSectionView && a.sectionViews[4].getVisibility() == View.VISIBLE
                && a.sectionViews[5].getVisibility() == View.GONE, 3000);
        assertFalse(a.sectionViews[0].button.isEnabled());
    }

    @Test
    public void workingStateTapAndLongPress() throws Exception {
        SprayerActivity a = open();
        TextView state = a.sprayerFragment.workingStateView;
        View button = a.findViewById(R.id.button_WorkingState);

        // A tap shows the requested WORK state in red straight away. The text turns black once the
        // controller reports the same state.
        tap(button);
        assertEquals(string(R.string.work_state_WORK), text(state));
        assertEquals(Color.RED, state.getCurrentTextColor());
        runUntil(() -> controller.workingState == ACSWorkingState.State_WORK && state.getCurrentTextColor() == Color.BLACK
                && text(state).equals(string(R.string.work_state_WORK)), 3000);

        // A tap while in WORK requests PAUSE.
        tap(button);
        runUntil(() -> controller.workingState == ACSWorkingState.State_PAUSE && state.getCurrentTextColor() == Color.BLACK
                && text(state).equals(string(R.string.work_state_PAUSE)), 3000);

        // A long press requests STOP from any state, shown in red until confirmed, and the image
        // changes to `stop_new`.
        assertTrue(button.performLongClick());
        assertEquals(Color.RED, state.getCurrentTextColor());
        runUntil(() -> controller.workingState == ACSWorkingState.State_STOP && state.getCurrentTextColor() == Color.BLACK
                && text(state).equals(string(R.string.work_state_STOP)), 3000);
        assertEquals(R.drawable.stop_new, image(a.sprayerFragment.workingStateImage));
    }

    @Test
    public void autoManualAndDosePlusMinusRepeatWhileHeld() throws Exception {
        SprayerActivity a = open();
        TextView dose = a.sprayerFragment.doseSetView;
        View plus = a.findViewById(R.id.button_DosePlus);
        View minus = a.findViewById(R.id.button_DoseMinus);
        assertEquals(R.drawable.automatic_transmission_2, image(a.sprayerFragment.autoManualImage));

        // Pressing raises the set dose by 10 at once (200 to 210), in red. Held for 650 ms it
        // repeats once (220); the release sends 220, and the text turns black when the controller
        // confirms.
        touch(plus, MotionEvent.ACTION_DOWN);
        assertEquals("210", text(dose));
        assertEquals(Color.RED, dose.getCurrentTextColor());
        idle(650);
        assertEquals("220", text(dose));
        touch(plus, MotionEvent.ACTION_UP);
        runUntil(() -> controller.treatment.value == 220 && dose.getCurrentTextColor() == Color.BLACK, 3000);
        // A single short press of minus lowers the dose by one step, from 220 to 210.
        touch(minus, MotionEvent.ACTION_DOWN);
        touch(minus, MotionEvent.ACTION_UP);
        runUntil(() -> controller.treatment.value == 210 && text(dose).equals("210"), 3000);

        // Manual mode clears `automatic` on the controller and sets the plus repeater interval to
        // 100 ms.
        tap(a.findViewById(R.id.button_AutoManual));
        runUntil(() -> !controller.treatment.automatic && a.dosePlusRepeater.intervalMs == 100, 3000);
        assertEquals(R.drawable.manual_transmission_2, image(a.sprayerFragment.autoManualImage));

        // In manual mode plus and minus no longer change the dose; they switch sections 102 and
        // 103. Holding plus for 250 ms at a 100 ms interval gives the press plus two repeats, so
        // three "on" frames, then "off" on release. Minus gives one "on" and one "off". The dose
        // stays at 210.
        touch(plus, MotionEvent.ACTION_DOWN);
        idle(250);
        touch(plus, MotionEvent.ACTION_UP);
        touch(minus, MotionEvent.ACTION_DOWN);
        touch(minus, MotionEvent.ACTION_UP);
        runUntil(() -> sectionSets(103).size() == 2, 3000);
        assertEquals(Arrays.asList(true, true, true, false), sectionSets(102));
        assertEquals(Arrays.asList(true, false), sectionSets(103));
        assertEquals(210, controller.treatment.value);
        assertEquals("210", text(dose));
    }

    @Test
    public void tankLevelPickerSendsTheChosenLitres() throws Exception {
        SprayerActivity a = open();
        // A long press on the tank image opens the level picker; `idle(0)` lets the dialog show.
        assertTrue(a.sprayerFragment.tankImage.performLongClick());
        idle(0);
        AlertDialog picker = (AlertDialog) a.tankStateDialog.getDialog();
        assertTrue(picker.isShowing());
        EditText value = a.tankStateDialog.valueText;
        // The picker starts at the current level, 800, with a maximum of 1000.
        assertEquals("800", text(value));
        assertEquals(1000, a.tankStateDialog.maxValue);

        // After 500 is confirmed, the seek bar follows as a percentage of the maximum: 500 / 1000
        // gives 50.
        value.getText().replace(0, value.length(), "500"); // typed over the selected value
        value.onEditorAction(EditorInfo.IME_ACTION_DONE);
        assertEquals(50, a.tankStateDialog.seekBar.getProgress());
        // One press of plus adds 10: 510, and the seek bar moves to 51.
        touch(a.tankStateDialog.plusButton, MotionEvent.ACTION_DOWN);
        touch(a.tankStateDialog.plusButton, MotionEvent.ACTION_UP);
        assertEquals("510", text(value));
        assertEquals(51, a.tankStateDialog.seekBar.getProgress());
        // The positive button sends 510 to the controller, and the tank readout shows the level
        // the controller reports back.
        tap(picker.getButton(AlertDialog.BUTTON_POSITIVE));
        runUntil(() -> controller.treatment.tankLevel == 510, 3000);
        runUntil(() -> text(a.sprayerFragment.tankLevelView).equals("510"), 3000);
    }

    @Test
    public void areaStatisticsAndClearingTheCounters() throws Exception {
        connect(1, "1.15.000");
        controller.stats1Ha = 1.5;
        controller.stats2Ha = 2.25;
        controller.totalHa = 10;
        SprayerActivity a = open();
        // Opening the statistics dialog is followed by exactly one area save on the controller
        // before the counters are shown.
        assertTrue(a.sprayerFragment.areaImage.performLongClick());
        TextView message = a.areaDialog.findViewById(android.R.id.message);
        runUntil(() -> controller.areaSaves == 1 && text(message).contains("2.25"), 3000);
        // Each counter is shown with two decimals in hectares, one per line.
        assertEquals("Counter 1: 1.50 ha\nCounter 2: 2.25 ha\nTotal: 10.00 ha", text(message));

        // Neutral clears only counter 1 and negative only counter 2; the total stays at 10.00 and
        // the dialog stays open. Only positive closes it.
        tap(a.areaDialog.getButton(AlertDialog.BUTTON_NEUTRAL));
        runUntil(() -> text(message).startsWith("Counter 1: 0.00 ha\nCounter 2: 2.25"), 3000);
        tap(a.areaDialog.getButton(AlertDialog.BUTTON_NEGATIVE));
        runUntil(() -> text(message).equals("Counter 1: 0.00 ha\nCounter 2: 0.00 ha\nTotal: 10.00 ha"), 3000);
        assertTrue(a.areaDialog.isShowing());
        tap(a.areaDialog.getButton(AlertDialog.BUTTON_POSITIVE));
        idle(0);
        assertFalse(a.areaDialog.isShowing());
    }

    @Test
    public void flowAndSpeedCalibration() throws Exception {
        connect(1, "1.15.000");
        // As the next steps show, the calibration counter advances in steps of 100 (100, then
        // 200).
        controller.counterStep = 100;
        SprayerActivity a = open();

        assertTrue(a.sprayerFragment.flowConfigImage.performLongClick());
        CalibrationDialog flow = a.flowCalibrationDialog;
        assertEquals(string(R.string.dialog_calibration_start), text(flow.positiveButton));
        // Start turns the button into the end button and runs the controller's counter as type 1
        // (flow).
        tap(flow.positiveButton);
        assertEquals(string(R.string.dialog_calibration_end), text(flow.positiveButton));
        runUntil(() -> text(flow.counterView).equals("100"), 3000);
        assertEquals(1, controller.counterType);
        assertFalse(flow.positiveButton.isEnabled()); // 20 nozzles x 10 pulses first
        runUntil(() -> text(flow.counterView).equals("200"), 3000);
        // Ending the count stops the controller's counter and moves the dialog to step 5, where
        // the measured litres are entered.
        tap(flow.positiveButton);
        runUntil(() -> flow.calibrationStep == 5, 3000);
        assertFalse(controller.counterRunning);
        int pulses = flow.pulseCount;
        EditText litres = flow.dialog.findViewById(R.id.textView_UserResult);
        assertFalse(flow.positiveButton.isEnabled()); // nothing typed yet
        litres.getText().append("0");
        assertEquals("", text(litres)); // 1..1000000
        litres.getText().append("4");
        // Appending zeros would make 40000000, which is outside 1..1000000, so the input is
        // rejected and "4" remains.
        litres.getText().append("0000000");
        assertEquals("4", text(litres));
        tap(flow.positiveButton);
        idle(0); // the dismissed dialog stops the counter
        assertFalse(flow.dialog.isShowing());
        // Pulses per litre, across 20 nozzles: for 200 pulses and 4 litres this is 200 * 1000 / 4
        // / 20 = 2500. Integer division is done in this order.
        String saved = Integer.toString(pulses * 1000 / 4 / 20);
        assertEquals(string(R.string.info_saved) + ": " + saved, ShadowToast.getTextOfLatestToast());
        assertEquals(saved, PreferenceManager.getDefaultSharedPreferences(app)
                .getString(string(R.string.pref_key_flow_pulses_1_liter), null));

        // Speed calibration runs the counter as type 0. After the end tap it reaches step 4, where
        // the counter value is saved as pulses per 100 m.
        assertTrue(a.sprayerFragment.speedImage.performLongClick());
        CalibrationDialog speed = a.speedCalibrationDialog;
        tap(speed.positiveButton);
        runUntil(() -> controller.counterRunning && controller.counterType == 0 && text(speed.counterView).equals("100"), 3000);
        tap(speed.positiveButton);
        runUntil(() -> speed.calibrationStep == 4, 3000);
        assertEquals(string(R.string.dialog_calibration_save), text(speed.positiveButton));
        String pulses100m = text(speed.counterView);
        tap(speed.positiveButton);
        assertFalse(speed.dialog.isShowing());
        assertEquals(pulses100m, PreferenceManager.getDefaultSharedPreferences(app)
                .getString(string(R.string.pref_key_speed_pulses_100m), null));
    }

    @Test
    public void diagnosticsConsole() throws Exception {
        SprayerActivity a = open();
        // The same diagnostic console as on the speedometer screen, reached by a long press on the
        // info text.
        assertTrue(a.findViewById(R.id.textView_Info).performLongClick());
        assertTrue(a.diagnosticDialog.isShowing());
        int[] buttons = {R.id.button_LogStart, R.id.button_LogStop, R.id.button_SpeedTestOn, R.id.button_SpeedTestOff,
                R.id.button_SpeedTestStats, R.id.button_GetID, R.id.button_InputTestOn, R.id.button_InputTestOff,
                R.id.button_OutputTestOn, R.id.button_OutputTestOff};
        for (int id : buttons) {
            tap(a.diagnosticDialog.findViewById(id));
        }
        ((EditText) a.diagnosticDialog.findViewById(R.id.editText_LogsCommand)).setText("Hello");
        tap(a.diagnosticDialog.findViewById(R.id.button_LogSend));

        runUntil(() -> text(a.logTextView).contains("Unknown command: Hello"), 5000);
        assertEquals(Arrays.asList("FlowTest 1", "FlowTest 0", "SpeedStats 1", "SpeedStats 0", "GetSpeedStats",
                "GetID", "InTest 1", "InTest 0", "OutTest 1", "OutTest 0", "Hello"), controller.consoleCommands);
        String log = text(a.logTextView);
        // The GetID reply carries type 1 here, the type given to `connect`.
        assertTrue(log, log.contains("> GetID\nID 100001, type 1, version 1.15.000\n"));

        tap(a.diagnosticDialog.findViewById(R.id.button_LogCopy));
        ClipboardManager clipboard = (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals(log, clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        tap(a.diagnosticDialog.findViewById(R.id.button_LogClean));
        assertEquals("", text(a.logTextView));
        tap(a.diagnosticDialog.findViewById(R.id.button_LogClose));
        assertFalse(a.diagnosticDialog.isShowing());
        // Closing the console sends "STOP" to the controller.
        runUntil(() -> controller.consoleCommands.contains("STOP"), 3000);
    }

    @Test
    public void functionButtonsOnBothPages() throws Exception {
        connect(1, "1.15.000");
        controller.outputConfig[6] = 54; // boom up (momentary)
        controller.outputConfig[7] = 74; // boom up/down "stabile" (switch)
        controller.outputConfig[8] = 51; // lights (switch), second page
        SprayerActivity a = open();
        FunctionUpDownButtonsView boom = a.findViewById(R.id.hydraulicViewUpDown);
        FunctionUpDownButtonsView stabile = a.findViewById(R.id.hydraulicViewUpDownStabile);
        // Waits until the machine state holds mode 5 for both assigned functions, 54 and 51.
        runUntil(() -> a.commService.machineState.getSectionMode(54) == 5 && a.commService.machineState.getSectionMode(51) == 5, 3000);
        assertEquals(View.GONE, ((View) a.findViewById(R.id.hydraulicViewLeftOutside)).getVisibility());
        assertEquals(View.VISIBLE, boom.upButton.getVisibility());
        assertEquals(View.INVISIBLE, boom.downButton.getVisibility()); // 55 is not assigned
        assertEquals(android.R.drawable.arrow_up_float, image(boom.upButton));

        // The momentary function shows `function_up_on` while held. On release it returns to the
        // arrow and switches section 54 off; its SET frames start with on and end with off.
        touch(boom.upButton, MotionEvent.ACTION_DOWN);
        runUntil(() -> image(boom.upButton) == R.drawable.function_up_on, 3000);
        touch(boom.upButton, MotionEvent.ACTION_UP);
        runUntil(() -> image(boom.upButton) == android.R.drawable.arrow_up_float && !controller.sections[54], 3000);
        List<Boolean> sets = sectionSets(54);
        assertTrue(sets.toString(), sets.size() >= 2 && sets.get(0) && !sets.get(sets.size() - 1));

        // The switch-type function lights both of its images on a tap of up; a tap of down clears
        // them and switches section 74 off.
        tap(stabile.upButton);
        runUntil(() -> image(stabile.upButton) == R.drawable.function_up_on && image(stabile.downButton) == R.drawable.function_down_on, 3000);
        tap(stabile.downButton);
        runUntil(() -> image(stabile.upButton) == android.R.drawable.arrow_up_float && !controller.sections[74], 3000);

        ViewPager pager = a.findViewById(R.id.pager);
        // The second pager page holds the light control; the 500 ms idle lets the page settle
        // before it is checked.
        pager.setCurrentItem(1);
        idle(500);
        FunctionUpDownButtonsView lights = a.hydraulicFragment.getView().findViewById(R.id.lightView);
        assertTrue(lights.isShown());
        HydraulicImageButton lightsOn = lights.upButton;
        tap(lightsOn);
        runUntil(() -> image(lightsOn) == R.drawable.function_up_on && controller.sections[51], 3000);
        assertEquals(View.GONE, ((View) a.hydraulicFragment.getView().findViewById(R.id.foamGeneratorLeftView)).getVisibility());
    }

    @Test
    public void tankAndNavigationAlarms() throws Exception {
        connect(1, "1.15.000");
        // With these navigation flags set and navigation connected, the connection icon becomes
        // visible.
        controller.special.isAOGenabled = true;
        controller.special.isAPdisabled = true;
        controller.naviConnected = true;
        SprayerActivity a = open();
        runUntil(() -> a.connectionIcon.getVisibility() == View.VISIBLE, 3000);

        // Raising alarm (1, 1) opens the alarm dialog and starts the blink animation on the tank
        // image.
        controller.pushAlarm(1, 1, 1);
        runUntil(() -> a.alarmDialog.dialog != null && a.alarmDialog.dialog.isShowing(), 3000);
        assertEquals(a.sprayerFragment.blinkAnimation, a.sprayerFragment.tankImage.getAnimation());
        Button ok = a.alarmDialog.dialog.getButton(AlertDialog.BUTTON_POSITIVE);
        // The OK button stays disabled while it counts down from 5, one step per second: "OK (3)",
        // then "OK (2)" after 1000 ms, then plain "OK" once enabled.
        runUntil(() -> text(ok).equals("OK (3)"), 5000); // counts down from 5, one a second
        assertFalse(ok.isEnabled());
        idle(1000);
        assertEquals("OK (2)", text(ok));
        runUntil(ok::isEnabled, 5000);
        assertEquals("OK", text(ok));
        // Clearing the alarm (last argument 0) sets the dialog to null and removes the tank
        // animation.
        controller.pushAlarm(1, 1, 0);
        runUntil(() -> a.alarmDialog.dialog == null, 3000);
        assertNull(a.sprayerFragment.tankImage.getAnimation());

        assertEquals(R.drawable.ic_navi_black, image(a.connectionIcon));
        // Alarm (1, 2) opens the navigation alarm dialog and turns the icon red; clearing it turns
        // the icon black again.
        controller.pushAlarm(1, 2, 1);
        runUntil(() -> a.naviAlarmDialog.dialog != null && a.naviAlarmDialog.dialog.isShowing(), 3000);
        assertEquals(R.drawable.ic_navi_red, image(a.connectionIcon));
        controller.pushAlarm(1, 2, 0);
        runUntil(() -> a.naviAlarmDialog.dialog == null && image(a.connectionIcon) == R.drawable.ic_navi_black, 3000);
    }

    @Test
    public void settingsButtonOpensTheSettings() throws Exception {
        SprayerActivity a = open();
        // The settings button starts `SpraySettingsActivity`.
        tap(a.findViewById(R.id.button_Settings));
        assertEquals(SpraySettingsActivity.class.getName(),
                shadowOf(a).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void powerOffEndsTheAppAndBackOnlyShowsTheToast() throws Exception {
        SprayerActivity a = open();
        // Back only shows the "use power to switch off" toast and leaves the screen running;
        // power-off goes through `assertExits`, after which the screen is finishing.
        a.onBackPressed();
        assertEquals(string(R.string.info_use_power_to_off), ShadowToast.getTextOfLatestToast());
        assertFalse(a.isFinishing());

        assertExits(() -> a.findViewById(R.id.button_PowerOff).performClick());
        assertTrue(a.isFinishing());
    }
}
