/*
 * Runs the sprayer control screen. It binds to the comm service, requests the whole machine state
 * once the service is ready, and turns incoming protocol frames into updates of a two-page pager,
 * the section switch views and several dialogs. Clicks on sections, the main section, the working
 * state, auto/manual and the dose buttons become SET frames through commService.sender, often
 * after a local change that is drawn in red until an indication redraws it in black.
 * buildSectionButtons builds the section switches from sectionSource, sectionCount and
 * sectionGroups: first from placeholder data in onCreate, then again from the machine settings.
 * The treatmentRequested and workingStateRequested flags record whether the last update was
 * confirmed by the device, and onServiceReady uses them to choose between requesting a value and
 * resending the local one.
 */
package pl.dordero.wacs.Activities;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.view.ViewPager;
import android.text.InputFilter;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import app.comm.AlarmDeviceChecker;
import app.comm.ViewPagerAdapter;

import ui.dialog.ValuePickerDialogFragment;
import ui.dialog.WarningDialog;

import feedback.ClickFeedback;

import util.ClipboardUtils;

import util.history.ValueLog;

import logging.AppLog;

import sections.CompactSectionView;
import sections.GroupSectionView;
import sections.ManualSectionView;
import sections.PlainSectionView;
import sections.SectionTag;
import sections.SectionView;

import sprayer.model.CalibrationDialog;
import sprayer.model.ClampedValue;
import sprayer.model.NozzleBeam;
import sprayer.model.PositiveIntTextWatcher;
import sprayer.model.SprayerData;
import sprayer.model.SprayerSettings;
import sprayer.model.StatsType;

import app.sprayer.ui.ClearCounter1Listener;
import app.sprayer.ui.ClearCounter2Listener;
import app.sprayer.ui.CommActivity;
import app.sprayer.ui.CommonPreferenceFragment;
import app.sprayer.ui.ConfirmClickListener;
import app.sprayer.ui.DismissListener;
import app.sprayer.ui.FunctionButtonsFragment;
import app.sprayer.ui.MainParamsFragment;
import app.sprayer.ui.RefreshListener;
import app.sprayer.ui.SectionOffListener;
import app.sprayer.ui.SectionOnListener;

import app.util.IntPair;
import app.util.NumberRangeFilter;
import app.util.RepeatClickListener;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.concurrent.TimeUnit;

import pl.dordero.wacs.ACS_Protocol.ACS_Proto;
import pl.dordero.wacs.CommService;
import pl.dordero.wacs.R;

/**
 * One instance serves as click and long-click listener for the section views, the toolbar buttons
 * and every diagnostic dialog button. onClick first checks for a SectionTag and only then falls
 * back to matching view ids.
 */
public class SprayerActivity extends CommActivity
        implements View.OnClickListener, View.OnLongClickListener {
    private static final String TAG = "ACS_SprayerActivity";

    public static final int DEFAULT_SECTION = 0;

    /**
     * Touch repeaters for the dose buttons. They start at 600 ms; each treatment indication then
     * sets 600 ms in automatic mode and 100 ms in manual mode.
     */
    public RepeatClickListener doseMinusRepeater;
    public RepeatClickListener dosePlusRepeater;
    /**
     * Main section buttons. updateSectionButtonsUI attaches or removes their listeners and images
     * according to settings.mainSwitchMode.
     */
    public ImageButton sectionMainOnButton;
    public ImageButton sectionMainOffButton;

    Handler UI_handler = new Handler();

    public ImageButton workingStateButton;

    public ViewPagerAdapter pagerAdapter;
    /**
     * First pager page, holding the dose, tank, speed, area, sensor and working state views. Many
     * receiveFrame handlers write into its fields directly.
     */
    public MainParamsFragment sprayerFragment;
    /**
     * Second pager page. receiveFrame(SprayOutputConfig) and setSectionState read its
     * functionViews list.
     */
    public FunctionButtonsFragment hydraulicFragment;

    /**
     * These stay null until the matching long click creates them. Until then, counter frames of
     * that type find no dialog and are ignored, and each new long click replaces the previous
     * dialog.
     */
    public CalibrationDialog flowCalibrationDialog;
    public CalibrationDialog speedCalibrationDialog;
    public ClickFeedback clickFeedback;
    public LinearLayout sprayerLayout;
    public ImageView connectionIcon;
    public LinearLayout switchesLayout;
    /**
     * Indexed by sectionNbr - 1. In the group layout, every slot of a group refers to the same
     * GroupSectionView. buildSectionButtons clears all slots and refills them.
     */
    public final SectionView[] sectionViews = new SectionView[NozzleBeam.MAX_BEAM_SEGMENTS];
    /**
     * Built once in onCreate and reused. Console frames are appended to its log only while it is
     * showing.
     */
    public Dialog diagnosticDialog;
    public TextView logTextView;
    public ScrollView logScrollView;

    /**
     * Function views found in the activity layout, one per ValueLog entry in onCreate.
     * setSectionState updates them together with the fragment's views for function numbers 51 to
     * 89.
     */
    public final ArrayList<FunctionUpDownButtonsView> functionButtons = new ArrayList<>();

    /**
     * Set to true by updateTreatmentUI(true) after an indication and to false after a local
     * change. onServiceReady requests the treatment when this is true and sends the local value
     * when it is false, so a change the device never confirmed is pushed again on the next
     * connection. It starts true, so the first connection only requests.
     */
    public boolean treatmentRequested = true;
    /**
     * Same rule as treatmentRequested, for the working state: updateWorkingStateUI sets it, and
     * onServiceReady reads it.
     */
    public boolean workingStateRequested = true;


    @Override
    public final int getActiveMode() {
        return 1;
    }

    /**
     * Sends every state request this screen needs, so the handlers below can redraw from the
     * replies. receiveFrame(Info) also calls it when an info indication arrives while not
     * connected.
     */
    @Override
    public final void onServiceReady() {
        // Without a bound service there is no sender, so nothing is requested.
        if (commService == null) return;

        // Section states 1 to 48 are requested first, then main section 101.
        for (int sectionNbr = 1; sectionNbr <= NozzleBeam.MAX_BEAM_SEGMENTS; sectionNbr++) {
            commService.sender.sendSectionOnOff_REQ(sectionNbr);
        }
        commService.sender.sendSectionOnOff_REQ(101);

        // Each request only asks for data; the matching receiveFrame handler draws the answer when
        // its indication arrives.
        commService.sender.sendArea_REQ();

        commService.sender.sendMachineSett_REQ();
        commService.sender.sendACSSett_REQ();
        commService.sender.sendSpeed_REQ();
        commService.sender.sendACSAlarm_REQ();
        commService.sender.sendSprayOutConfig_REQ();
        commService.sender.sendSprayInputConfig_REQ();
        commService.sender.sendSpecialSettings_REQ();
        commService.sender.sendACSDiagnostic_REQ();
        // A false flag means the user changed the treatment after the last indication. The local
        // value is then written instead of being overwritten by a fresh reading.
        if (treatmentRequested) commService.sender.sendTreatment_REQ();
        else commService.sender.sendTreatment_SET(commService.machineState.treatment);
        if (workingStateRequested) commService.sender.sendWorkingState_REQ();
        else commService.sender.sendWorkingState_SET(commService.machineState.workingState);
    }

    /**
     * Kept so that receiveFrame(Area) can refresh the statistics text while the dialog is open.
     */
    public AlertDialog areaDialog = null;
    /**
     * Created once in onCreate. Alarm frames of type 2 and diagnostic frames show or dismiss the
     * first; alarm frames of type 1 show or dismiss the second.
     */
    public WarningDialog naviAlarmDialog = null;
    public WarningDialog alarmDialog = null;
    /**
     * The tank picker most recently opened by a long click on the tank views. Each such long click
     * replaces it.
     */
    public ValuePickerDialogFragment tankStateDialog = null;

    /**
     * Starting at 0xFF makes the first updateSectionButtonsUI call rebuild, unless sectionSource is
     * 0xFF.
     */
    public int lastSectionMode = 0xFF;

    /**
     * Steps run in a fixed order: layout, function value lists, pager, views, placeholder section
     * buttons, function views, listeners, dialogs, click feedback and, last, service binding.
     * Binding comes last so that frame handlers, which use these fields without null checks, find
     * them set.
     */
    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        AppLog.info(TAG, "onCreate");
        setContentView(R.layout.activity_sprayer);

        // Each ValueLog pairs a layout id of a FunctionUpDownButtonsView with two lists of
        // function numbers. The loop after the section buttons passes those lists to
        // configureButtons.
        ArrayList<ValueLog> hydraulicValuesLogs = new ArrayList<>();
        // The numbers given to the constructor and to addFirstValue/addSecondValue end up, through
        // the ValueLog, in that view's up and down button configuration.
        ValueLog valueLog = new ValueLog(R.id.hydraulicViewLeftOutside, 58, 59);
        valueLog.addFirstValue(82);
        valueLog.addSecondValue(83);
        hydraulicValuesLogs.add(valueLog);
        valueLog = new ValueLog(R.id.hydraulicViewLeftInside, 56, 57);
        valueLog.addFirstValue(80);
        valueLog.addSecondValue(81);
        hydraulicValuesLogs.add(valueLog);
        valueLog = new ValueLog(R.id.hydraulicViewUpDown, 54, 55);
        hydraulicValuesLogs.add(valueLog);
        valueLog = new ValueLog(R.id.hydraulicViewRightInside, 60, 61);
        valueLog.addFirstValue(80);
        valueLog.addSecondValue(81);
        hydraulicValuesLogs.add(valueLog);
        valueLog = new ValueLog(R.id.hydraulicViewRightOutside, 62, 63);
        valueLog.addFirstValue(82);
        valueLog.addSecondValue(83);
        hydraulicValuesLogs.add(valueLog);
        valueLog = new ValueLog(R.id.hydraulicViewTiltRight, 0, 65);
        hydraulicValuesLogs.add(valueLog);
        valueLog = new ValueLog(R.id.hydraulicViewTiltLeft, 0, 64);
        hydraulicValuesLogs.add(valueLog);
        valueLog = new ValueLog(R.id.hydraulicViewLeftOutsideStabile, 76, 76);
        valueLog.addFirstValue(85);
        valueLog.addSecondValue(85);
        hydraulicValuesLogs.add(valueLog);
        valueLog = new ValueLog(R.id.hydraulicViewLeftInsideStabile, 75, 75);
        valueLog.addFirstValue(84);
        valueLog.addSecondValue(84);
        hydraulicValuesLogs.add(valueLog);
        valueLog = new ValueLog(R.id.hydraulicViewUpDownStabile, 74, 74);
        hydraulicValuesLogs.add(valueLog);
        valueLog = new ValueLog(R.id.hydraulicViewRightInsideStabile, 77, 77);
        valueLog.addFirstValue(84);
        valueLog.addSecondValue(84);
        hydraulicValuesLogs.add(valueLog);
        valueLog = new ValueLog(R.id.hydraulicViewRightOutsideStabile, 78, 78);
        valueLog.addFirstValue(85);
        valueLog.addSecondValue(85);
        hydraulicValuesLogs.add(valueLog);
        valueLog = new ValueLog(R.id.hydraulicViewTiltRightStabile, 0, 79);
        hydraulicValuesLogs.add(valueLog);
        valueLog = new ValueLog(R.id.hydraulicViewTiltLeftStabile, 0, 79);
        hydraulicValuesLogs.add(valueLog);


        // The pager gets two pages, main parameters first and function buttons second. Both
        // fragments receive this activity as commActivity before the adapter is set.
        ViewPager pager = (ViewPager) findViewById(R.id.pager);
        pagerAdapter = new ViewPagerAdapter(getSupportFragmentManager());
        sprayerFragment = new MainParamsFragment();
        hydraulicFragment = new FunctionButtonsFragment();
        // receiveFrame(SprayOutputConfig) later reads this reference back from hydraulicFragment
        // and casts it to SprayerActivity.
        sprayerFragment.commActivity = this;
        hydraulicFragment.commActivity = this;
        pagerAdapter.fragments.add(sprayerFragment);
        pagerAdapter.fragments.add(hydraulicFragment);
        pager.setAdapter(pagerAdapter);

        connectionIcon = (ImageView) findViewById(R.id.image_ConnStateNavi);
        sprayerLayout = (LinearLayout) findViewById(R.id.imageView_Sprayer);

        // A long press on the info text opens the full-screen diagnostic dialog.
        TextView textview = (TextView) findViewById(R.id.textView_Info);
        textview.setOnLongClickListener(this);

        // A short click flips treatment.automatic in onClick.
        ImageButton button = (ImageButton) findViewById(R.id.button_AutoManual);
        button.setOnClickListener(this);

        // Must be found before buildSectionButtons, which clears this layout and fills it with
        // section views.
        switchesLayout = (LinearLayout) findViewById(R.id.spraySwitches);

        // Until the machine settings arrive, the buttons are built from local data: five sections
        // in mode 4 with sectionSource 0.
        SprayerData testData = new SprayerData();
        for (int i = 1; i <= 5; i++) {
            testData.setSectionMode(i, 4);
        }
        testData.sectionSource = 0;
        // Five placeholder sections, so the screen shows switches before any settings frame
        // arrives.
        testData.settings.beam.sectionCount = 5;
        testData.settings.beam.updateTotalWidth();

        // These views are replaced by the forced rebuild in receiveFrame(SprayMachineSett) once
        // the real settings arrive.
        buildSectionButtons(testData);

        for (ValueLog log : hydraulicValuesLogs) {
            // Each ValueLog key must be the id of a FunctionUpDownButtonsView in activity_sprayer,
            // or the cast fails.
            FunctionUpDownButtonsView funView = (FunctionUpDownButtonsView) findViewById(log.key);
            funView.configureButtons(log.firstValues, log.secondValues);
            functionButtons.add(funView);
        }

        button = (ImageButton) findViewById(R.id.button_PowerOff);
        button.setOnClickListener(this);

        sectionMainOnButton = (ImageButton) findViewById(R.id.button_SectionMainOn);
        sectionMainOnButton.setOnClickListener(this);
        sectionMainOffButton = (ImageButton) findViewById(R.id.button_SectionMainOff);
        sectionMainOffButton.setOnClickListener(this);
        // This button takes a short click, which cycles between work and pause, and a long click,
        // which stops.
        workingStateButton = (ImageButton) findViewById(R.id.button_WorkingState);
        workingStateButton.setOnClickListener(this);
        workingStateButton.setOnLongClickListener(this);

        // Both repeaters start at 600 ms. The repeaters fire the section listeners for as long as
        // the buttons are held.
        doseMinusRepeater = new RepeatClickListener(600, new SectionOffListener(this), false);
        button = (ImageButton) findViewById(R.id.button_DoseMinus);
        button.setOnTouchListener(doseMinusRepeater);
        dosePlusRepeater = new RepeatClickListener(600, new SectionOnListener(this), false);
        button = (ImageButton) findViewById(R.id.button_DosePlus);
        button.setOnTouchListener(dosePlusRepeater);

        button = (ImageButton) findViewById(R.id.button_Settings);
        button.setOnClickListener(this);

        // dismissListener is an instance field initialised when the object is constructed, so it
        // is already set here even though it is declared further down.
        diagnosticDialog = new Dialog(this);
        diagnosticDialog.setTitle("Diagnostyka");
        diagnosticDialog.setContentView(R.layout.diagnostic_dialog);
        diagnosticDialog.setOnDismissListener(dismissListener);

        // Created once and reused. show and dismissDialog are called on them repeatedly by the
        // frame handlers.
        naviAlarmDialog = new WarningDialog((Context) this, 3);
        alarmDialog = new WarningDialog((Context) this, 7);

        // These views belong to the dialog's content, so they are looked up through
        // diagnosticDialog rather than through the activity.
        logTextView = (TextView) diagnosticDialog.findViewById(R.id.textview_Logs);
        logScrollView = (ScrollView) diagnosticDialog.findViewById(R.id.ScrollView01);
        // Every dialog button is routed to onClick, which maps its id to a console command or a
        // local log action.
        Button diagnosticButton = (Button) diagnosticDialog.findViewById(R.id.button_LogStart);
        diagnosticButton.setOnClickListener(this);
        diagnosticButton = (Button) diagnosticDialog.findViewById(R.id.button_LogStop);
        diagnosticButton.setOnClickListener(this);
        diagnosticButton = (Button) diagnosticDialog.findViewById(R.id.button_LogClean);
        diagnosticButton.setOnClickListener(this);
        diagnosticButton = (Button) diagnosticDialog.findViewById(R.id.button_LogCopy);
        diagnosticButton.setOnClickListener(this);
        diagnosticButton = (Button) diagnosticDialog.findViewById(R.id.button_LogClose);
        diagnosticButton.setOnClickListener(this);
        diagnosticButton = (Button) diagnosticDialog.findViewById(R.id.button_LogSend);
        diagnosticButton.setOnClickListener(this);
        diagnosticButton = (Button) diagnosticDialog.findViewById(R.id.button_SpeedTestOn);
        diagnosticButton.setOnClickListener(this);
        diagnosticButton = (Button) diagnosticDialog.findViewById(R.id.button_SpeedTestOff);
        diagnosticButton.setOnClickListener(this);
        diagnosticButton = (Button) diagnosticDialog.findViewById(R.id.button_SpeedTestStats);
        diagnosticButton.setOnClickListener(this);
        diagnosticButton = (Button) diagnosticDialog.findViewById(R.id.button_GetID);
        diagnosticButton.setOnClickListener(this);
        diagnosticButton = (Button) diagnosticDialog.findViewById(R.id.button_InputTestOn);
        diagnosticButton.setOnClickListener(this);
        diagnosticButton = (Button) diagnosticDialog.findViewById(R.id.button_InputTestOff);
        diagnosticButton.setOnClickListener(this);
        diagnosticButton = (Button) diagnosticDialog.findViewById(R.id.button_OutputTestOn);
        diagnosticButton.setOnClickListener(this);
        diagnosticButton = (Button) diagnosticDialog.findViewById(R.id.button_OutputTestOff);
        diagnosticButton.setOnClickListener(this);


        // onLongClick calls trigger without a null check, so this must be set before the first
        // long click can happen.
        clickFeedback = new ClickFeedback(this, AudioManager.FX_KEY_CLICK);


        // Binding starts the service link; frames can arrive from this point on.
        bindCommService();



        // A static weak reference lets CommonPreferenceFragment reach this activity without
        // keeping it alive after it is destroyed.
        CommonPreferenceFragment.activityRef = new WeakReference<>(this);
    }


    /**
     * A SectionTag on the view means a section button. A range tag switches the whole range, and a
     * single tag toggles one section. Any other view is matched by id. An unknown id returns early
     * and plays no click feedback.
     */
    @Override
    public void onClick(View v) {
        Object tag = v.getTag();
        if (tag != null && tag instanceof SectionTag) {
            SectionTag sTag = (SectionTag) tag;

            int startSection, lastSection;

            // The whole range follows the opposite of its first section's state. For example, with
            // a tag covering 3 to 6 and section 3 in mode 4, off is sent for sections 3 to 6.
            // Sections in mode 3 or 1 are skipped.
            if (sTag.range) {
                lastSection = sTag.section;
                startSection = sTag.getFirstSection();
                if (sTag.range) lastSection = sTag.lastSection;

                // dla rozpoznania zamiaru sprawdzamy pierwszą funkcję
                int sectionState = commService.machineState.getSectionMode(startSection);
                int firstSectionState = sectionState;

                for (int sectionNbr = startSection; sectionNbr <= lastSection; sectionNbr++) {
                    sectionState = commService.machineState.getSectionMode(sectionNbr);
                    // Sections in mode 3 or 1 are never switched from the screen; toggleSection
                    // and setMainSection apply the same rule.
                    if (sectionState == 3 || sectionState == 1) continue;
                    // Only a request is sent. The section views change when the device answers
                    // with a SectionOnOff indication.
                    commService.sender.sendSectionOnOff_SET(sectionNbr, firstSectionState != 4, 0);
                }
            } else {
                toggleSection(sTag.section);
            }
        } else {
            int buttonId = v.getId();

            // Finishes the activity and then ends the whole process.
            if (buttonId == R.id.button_PowerOff) {
                this.finish();
                System.exit(0);
            } else if (buttonId == R.id.button_SectionMainOn) {
                setMainSection(true);
            } else if (buttonId == R.id.button_SectionMainOff) {
                setMainSection(false);
            } else if (buttonId == R.id.button_WorkingState) {
                if (commService == null) return;
                ACS_Proto.ACSWorkingState newState = commService.machineState.workingState;
                // STOP and PAUSE move to WORK, WORK moves to PAUSE, and any other state stays as
                // it is. Stopping is done only by the long press.
                switch (newState) {
                    case State_STOP:
                    case State_PAUSE:
                        newState = ACS_Proto.ACSWorkingState.State_WORK;
                        break;
                    case State_WORK:
                        newState = ACS_Proto.ACSWorkingState.State_PAUSE;
                        break;
                    default:
                        break;
                }
                // The new state is stored locally and sent. It is drawn as unconfirmed, which also
                // clears workingStateRequested, and the red text turns black when a WorkingInfo
                // indication arrives.
                commService.machineState.workingState = newState;
                commService.sender.sendWorkingState_SET(newState);
                updateWorkingStateUI(false);
                sprayerFragment.workingStateView.setTextColor(Color.RED);
            } else if (buttonId == R.id.button_AutoManual) {
                ClampedValue treatment = commService.machineState.treatment;
                // The automatic flag acts as the auto/manual switch. When true, the automatic icon
                // is shown and the dose buttons change the dose value instead of sending section
                // commands.
                treatment.automatic = !treatment.automatic;
                commService.sender.sendTreatment_SET(treatment);
                updateTreatmentUI(false);
            } else if (buttonId == R.id.button_Settings) {
                startActivity(new Intent(this, SpraySettingsActivity.class));
            } else if (buttonId == R.id.button_LogStart) {
                // Console commands go out as text through sendConsoleCommand, which does nothing
                // while no service is bound. Replies come back as console frames into the log
                // view.
                sendConsoleCommand("FlowTest 1");
            } else if (buttonId == R.id.button_LogStop) {
                sendConsoleCommand("FlowTest 0");
            } else if (buttonId == R.id.button_LogClean) {
                // Clears only the local log text; nothing is sent to the device.
                logTextView.setText("");
            } else if (buttonId == R.id.button_LogCopy) {
                ClipboardUtils.copyToClipboard(this, logTextView.getText().toString());
            } else if (buttonId == R.id.button_LogClose) {
                diagnosticDialog.dismiss();
            } else if (buttonId == R.id.button_LogSend) {
                // The field is read at click time, and its text, even when empty, is sent as it
                // is.
                EditText commandEdit = (EditText) diagnosticDialog.findViewById(R.id.editText_LogsCommand);
                sendConsoleCommand(commandEdit.getText().toString());
            } else if (buttonId == R.id.button_SpeedTestOn) {
                sendConsoleCommand("SpeedStats 1");
            } else if (buttonId == R.id.button_SpeedTestOff) {
                sendConsoleCommand("SpeedStats 0");
            } else if (buttonId == R.id.button_SpeedTestStats) {
                sendConsoleCommand("GetSpeedStats");
            } else if (buttonId == R.id.button_GetID) {
                sendConsoleCommand("GetID");
            } else if (buttonId == R.id.button_InputTestOn) {
                sendConsoleCommand("InTest 1");
            } else if (buttonId == R.id.button_InputTestOff) {
                sendConsoleCommand("InTest 0");
            } else if (buttonId == R.id.button_OutputTestOn) {
                sendConsoleCommand("OutTest 1");
            } else if (buttonId == R.id.button_OutputTestOff) {
                sendConsoleCommand("OutTest 0");
            } else {
                // Returning here skips the click feedback at the end of the method.
                if (AppLog.enabled) AppLog.log(TAG, Log.WARN, "Unsupported button!");
                return;
            }
        }
        if (clickFeedback != null) clickFeedback.trigger();
    }

    /**
     * Returns true for every view, so the long press is consumed and Android does not deliver a
     * short click after it. Click feedback plays for every long click, including ids that match no
     * branch.
     */
    @Override
    public final boolean onLongClick(View v) {
        int id = v.getId();
        // A long press stops from WORK or PAUSE. Any other state is sent back unchanged.
        if (id == R.id.button_WorkingState) {
            if (commService == null) return true;
            ACS_Proto.ACSWorkingState newState = commService.machineState.workingState;
            switch (newState) {
                case State_WORK:
                case State_PAUSE:
                    newState = ACS_Proto.ACSWorkingState.State_STOP;
                    break;
                default:
                    break;
            }
            commService.machineState.workingState = newState;
            commService.sender.sendWorkingState_SET(newState);
            updateWorkingStateUI(false);
            sprayerFragment.workingStateView.setTextColor(Color.RED);
        } else if (id == R.id.textView_DoseSet) {
        } else if (id == R.id.image_FlowConfig) {
            // Flow calibration needs at least ten pulses per nozzle across the configured
            // sections.
            String startText = getString(R.string.dialog_calibration_start);
            String endText = getString(R.string.dialog_calibration_end);
            String negativeText = getString(R.string.dialog_calibration_cancel);

            NozzleBeam beam = commService.machineState.settings.beam;
            // Example: three sections with 4, 6 and 5 nozzles give 15 nozzles, so the positive
            // button of the calibration dialog unlocks at 150 pulses.
            int minPulseCount = 0;
            for (int i = 0; i < beam.sectionCount; i++) {
                int cNbr = i < NozzleBeam.MAX_BEAM_SEGMENTS ? beam.nozzleCounts[i] : -1;
                minPulseCount += cNbr;
            }
            minPulseCount *= 10;
            // A new dialog replaces any earlier one, and receiveFrame(Counter) drives whichever
            // dialog is stored here.
            flowCalibrationDialog = new CalibrationDialog(this, R.layout.dialog_calibration_flow,
                    startText, endText, negativeText, flowCalibrationCallback, minPulseCount);
        } else if (id == R.id.image_Speed) {
            // Speed calibration is offered only when speedSource is 0. Its threshold is fixed at
            // 10 pulses.
            if (commService.machineState.speedSource == 0) {
                String startText = getString(R.string.dialog_calibration_start);
                String endText = getString(R.string.dialog_calibration_end);
                String negativeText = getString(R.string.dialog_calibration_cancel);

                speedCalibrationDialog = new CalibrationDialog(this, R.layout.dialog_calibration_speed,
                        startText, endText, negativeText, speedCalibrationCallback, 10);
            }
        } else if (id == R.id.image_Tank || id == R.id.textView_Tank) {
            String title = getString(R.string.tank_state);
            SprayerData machineData = commService.machineState;
            int tankCapacity = machineData.settings.tankCapacity;
            // The picker starts at treatment.tankLevel within 0 to tankCapacity, and
            // ConfirmClickListener(1) handles the result.
            int tankLevel = machineData.treatment.tankLevel;

            ValuePickerDialogFragment pickerDialog = new ValuePickerDialogFragment();
            Bundle args = new Bundle();
            args.putString("title", title);
            args.putInt("minValue", 0);
            args.putInt("maxValue", tankCapacity);
            args.putInt("setValue", tankLevel);
            pickerDialog.setArguments(args);
            // Kept in tankStateDialog, which is replaced on each long press.
            tankStateDialog = pickerDialog;
            pickerDialog.okListener = new ConfirmClickListener(1, this);
            // Shown through the platform fragment manager, not the support manager that the pager
            // uses.
            pickerDialog.show(getFragmentManager(), "my_fragment");
        } else if (id == R.id.textView_Info) {
            // The dialog's current window attributes are copied and stretched to full width and
            // height, then applied after show() so the open window takes them.
            WindowManager.LayoutParams lp =
                    new WindowManager.LayoutParams();
            lp.copyFrom(diagnosticDialog.getWindow().getAttributes());
            lp.width = WindowManager.LayoutParams.FILL_PARENT;
            lp.height = WindowManager.LayoutParams.FILL_PARENT;

            diagnosticDialog.show();

            diagnosticDialog.getWindow().setAttributes(lp);
        } else if (id == R.id.image_Area) {
            // The three buttons get null listeners in the builder and real listeners on the Button
            // objects after show(). A listener set directly on the button replaces the dialog's
            // own handler, so pressing a clear button does not close the dialog.
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            // With cancelable false, the dialog closes only through its positive button.
            builder.setCancelable(false);
            builder.setTitle(getString(R.string.dialog_area_stats_title));
            String areaStats = buildAreaStatsText();
            builder.setMessage(areaStats);

            builder.setNeutralButton(getString(R.string.dialog_area_erase_counter1), null);
            builder.setNegativeButton(getString(R.string.dialog_area_erase_counter2), null);
            builder.setPositiveButton(getString(R.string.dialog_cancel), null);

            areaDialog = builder.create();
            areaDialog.show();
            Button button = areaDialog.getButton(AlertDialog.BUTTON_NEUTRAL);
            button.setOnClickListener(new ClearCounter1Listener(this));
            button = areaDialog.getButton(AlertDialog.BUTTON_NEGATIVE);
            button.setOnClickListener(new ClearCounter2Listener(this));
            // The dialog stays open, and receiveFrame(Area) rewrites its message while it shows.
            commService.sender.sendAreaSaveStats();
        }

        clickFeedback.trigger();
        return true;
    }

    /**
     * Builds three lines, counter 1, counter 2 and total. Each value comes from formatCounterValue
     * and is followed by " ha".
     */
    public final String buildAreaStatsText() {
        return getString(R.string.dialog_area_stats_counter1) + ": " + commService.machineState.formatCounterValue(StatsType.STATS_TYPE_COUNTER1) + " ha" + "\n"
                + getString(R.string.dialog_area_stats_counter2) + ": " + commService.machineState.formatCounterValue(StatsType.STATS_TYPE_COUNTER2) + " ha" + "\n"
                + getString(R.string.dialog_area_stats_total) + ": " + commService.machineState.formatCounterValue(StatsType.STATS_TYPE_TOTAL) + " ha";
    }

    /**
     * Left empty; this screen redraws from the receiveFrame handlers below.
     */
    @Override
    public final void updateUi() {
    }


    /**
     * Only indications change the section views; other frame types are ignored.
     */
    @Override
    public final void receiveFrame(ACS_Proto.ACS_Frame_SpraySectionOnOff frame) {
        switch (frame.getfType()) {
            case IND:
                int sectionNbr = frame.getSectionNbr();
                boolean isOn = frame.getOnOff();
                setSectionState(sectionNbr, isOn);
                break;
            default:
                break;
        }
    }

    /**
     * A settings frame forces a rebuild, because the section count or groups may change while
     * sectionSource stays the same, which the non-forced update would not notice.
     */
    @Override
    public final void receiveFrame(ACS_Proto.ACS_Frame_SpraySettMachine frame) {
        switch (frame.getfType()) {
            case IND:
            case SET:
                updateSectionButtonsUI(true);
                int sectionsCount = commService.machineState.settings.beam.sectionCount;
                AppLog.debug(TAG, "refreshSectionsCountUI sekcji: " + sectionsCount);
                for (int sectionNbr = 1; sectionNbr <= NozzleBeam.MAX_BEAM_SEGMENTS; sectionNbr++) {
                    int sectionState = commService.machineState.getSectionMode(sectionNbr);
                    SectionView sView = sectionViews[sectionNbr - 1];
                    // Sections up to sectionCount are shown, and every view gets setState(false)
                    // only when its mode is 5. Sections above the count are hidden.
                    if (sectionNbr <= sectionsCount) {
                        if (sView != null) {
                            sView.setVisibility(View.VISIBLE);
                            sView.setState(sectionState != 5);
                        }
                    } else {
                        sView.setVisibility(View.GONE);
                    }
                }

                break;
            default:
                break;
        }
    }

    /**
     * updateTreatmentUI(true) marks the treatment as confirmed and turns its text black. The dose
     * repeat interval then follows the automatic flag.
     */
    @Override
    public final void receiveFrame(ACS_Proto.ACS_Frame_SprayTreatmentSett frame) {
        switch (frame.getfType()) {
            case IND:

                updateTreatmentUI(true);
                if (commService != null && dosePlusRepeater != null && doseMinusRepeater != null) {
                    int interval;
                    // In automatic mode each repeat changes the dose value, so it repeats slowly
                    // at 600 ms; in manual mode each repeat sends a section command, at 100 ms.
                    if (commService.machineState.treatment.automatic) {
                        interval = 600;
                    } else interval = 100;

                    dosePlusRepeater.intervalMs = interval;
                    doseMinusRepeater.intervalMs = interval;
                }

                break;
            default:
                break;
        }
    }

    /**
     * Redraws the actual dose or flow, the tank level, the valve progress and the sensor. It then
     * refreshes the section buttons and, when mainAutoClose is set, the main section background.
     */
    @Override
    public final void receiveFrame(ACS_Proto.ACS_Frame_SprayTreatmentState frame) {
        switch (frame.getfType()) {
            case IND: {
                MainParamsFragment fragment = sprayerFragment;
                if (fragment.getCommService() != null) {
                    SprayerData fragmentData = fragment.commService.machineState;
                    int valveState = fragmentData.valveState;
                    // While moving, the dose is shown in l/ha. When speed is 0, flow is shown in
                    // thousandths as l/min: flow 12345 gives 12345/1000 = 12 and 345/10 = 34,
                    // shown as "12.34"; flow 5070 gives "5.07".
                    if (fragmentData.speed > 0) {
                        fragment.doseActualView.setText(Integer.toString(fragmentData.actualDose));
                        fragment.doseUnitView.setText(R.string.doseset_unit_l_ha);
                    } else {
                        fragment.doseActualView.setText(String.format("%d.%02d",
                                fragmentData.flow / 1000, fragmentData.flow % 1000 / 10));
                        fragment.doseUnitView.setText(R.string.doseset_unit_l_min);
                    }
                    fragment.tankLevelView.setText(Integer.toString(fragment.commService.machineState.treatment.tankLevel));
                    // The progress bar shows valveState, not the tank level.
                    fragment.tankProgress.setProgress(valveState);
                    // A sensorState of 0 hides the sensor row. A value of 1 shows sensorValue in
                    // hundredths, so 1234 becomes "12.34". Any other value shows the error text in
                    // red and hides the unit.
                    if (fragment.commService.machineState.sensorState != 0) {
                        fragment.sensorLayout.setVisibility(View.VISIBLE);
                        if (fragment.commService.machineState.sensorState == 1) {
                            fragment.sensorUnitView.setVisibility(View.VISIBLE);
                            fragment.sensorValueView.setTextColor(Color.BLACK);
                            fragment.sensorValueView.setText(fragmentData.sensorState == 1
                                    ? String.format("%d.%02d", fragmentData.sensorValue / 100, fragmentData.sensorValue % 100)
                                    : "");
                        } else {
                            fragment.sensorUnitView.setVisibility(View.INVISIBLE);
                            fragment.sensorValueView.setTextColor(Color.RED);
                            fragment.sensorValueView.setText(fragment.getActivity().getString(R.string.work_state_ERROR));
                        }
                    } else {
                        fragment.sensorLayout.setVisibility(View.INVISIBLE);
                    }
                }
                // Not forced, so the buttons are rebuilt only when sectionSource differs from
                // lastSectionMode.
                updateSectionButtonsUI(false);

                SprayerData sprayerData = commService.machineState;
                // With mainAutoClose set, the main section background follows mode 4 (on) or mode
                // 5 (off) of section 101. Other modes leave it unchanged.
                if (sprayerData.settings.mainAutoClose) {
                    int mainSwitchMode = sprayerData.getSectionMode(101);
                    if (mainSwitchMode == 4 || mainSwitchMode == 5) {
                        setSectionState(101, mainSwitchMode == 4);
                    }
                }
                break;
            }
            default:
                break;
        }
    }

    /**
     * An indication confirms the working state, so its text turns black and workingStateRequested
     * becomes true.
     */
    @Override
    public final void receiveFrame(ACS_Proto.ACS_Frame_WorkingInfo frame) {
        switch (frame.getfType()) {
            case IND:
                updateWorkingStateUI(true);

                break;
            default:
                break;
        }
    }

    @Override
    public final void receiveFrame(ACS_Proto.ACS_Frame_Area frame) {
        switch (frame.getfType()) {
            case IND:
                // The area is shown with two decimals. An open statistics dialog gets fresh
                // counter text.
                sprayerFragment.areaView.setText(String.format("%.2f", commService.machineState.area));

                if (areaDialog != null && areaDialog.isShowing()) {
                    String areaStats = buildAreaStatsText();
                    areaDialog.setMessage(areaStats);
                }

                break;
            default:
                break;
        }
    }

    /**
     * For any speed source other than 3, the speed text is reset to black. For source 3,
     * receiveFrame(GPS_Info) sets the colour.
     */
    @Override
    public final void receiveFrame(ACS_Proto.ACS_Frame_ACSSettings frame) {
        switch (frame.getfType()) {
            case IND:
                if (frame.getSpeedSource() != 3)
                    sprayerFragment.speedView.setTextColor(Color.BLACK);
                break;
            default:
                break;
        }
    }



    /**
     * Frames from device types that AlarmDeviceChecker does not accept are dropped after being
     * logged. Alarm type 2 drives the navigation dialog and icon; type 1 drives alarmDialog and
     * the blinking tank image. An alarm state of 1 shows the alarm, and any other state clears it.
     */
    @Override
    public final void receiveFrame(ACS_Proto.ACS_Frame_Alarm frame) {
        AppLog.info(TAG, "ACS_Frame_Alarm " + frame.getDeviceType() + " " + frame.getAlarmType() + " " + frame.getAlarmState());
        if (!AlarmDeviceChecker.isSupported(frame.getDeviceType())) return;

        switch (frame.getAlarmType()) {
            case 2:
                // The navigation alarm is handled only when AOG is enabled and the special
                // settings built from the stored preferences have isAPdisabled set. The same
                // settings frame is built again for each alarm.
                if (CommService.isAogEnabled()
                        && new ACS_Proto.ACS_Frame_SpecialSettings(ACS_Proto.FRAME_TYPE.SET,
                        CommService.preferences, CommService.resources).isAPdisabled) {
                    if (frame.getAlarmState() == 1) {
                        naviAlarmDialog.show();
                        connectionIcon.setImageResource(R.drawable.ic_navi_red);
                    } else {
                        naviAlarmDialog.dismissDialog();
                        connectionIcon.setImageResource(R.drawable.ic_navi_black);
                    }
                }
                break;
            case 1:
                if (frame.getAlarmState() == 1) {
                    alarmDialog.show();
                    sprayerFragment.tankImage.startAnimation(sprayerFragment.blinkAnimation);
                } else {
                    alarmDialog.dismissDialog();
                    sprayerFragment.tankImage.clearAnimation();
                }
                break;
            default:
                break;
        }
    }

    /**
     * Colours the speed only when speedSource is 3. An invalid fix gives red, and a dop_h_x100
     * above 80 gives the 0xFFFF9933 colour; for example, a value of 120 triggers it. Otherwise the
     * colour is black.
     */
    @Override
    public final void receiveFrame(ACS_Proto.ACS_Frame_GPS_Info frame) {
        switch (frame.getfType()) {
            case IND:
                int color = Color.BLACK;
                if (commService.machineState.speedSource == 3) {
                    if (frame.getValid() == 0) color = Color.RED;
                    else {
                        if (frame.getDop_h_x100() > 80) color = 0xFFFF9933;
                    }
                }
                sprayerFragment.speedView.setTextColor(color);
                break;
            default:
                break;
        }
    }

    @Override
    public final void receiveFrame(ACS_Proto.ACS_Frame_Speed frame) {
        switch (frame.getfType()) {
            case IND:
                // The speed is taken from machineState, not from the frame, and is formatted with
                // two decimals.
                sprayerFragment.speedView.setText(ClipboardUtils.formatDecimal(commService.machineState.speed, 2));
                break;
            default:
                break;
        }
    }

    /**
     * Lines that arrive while the dialog is closed are not stored anywhere. Each appended line
     * scrolls the log to the bottom.
     */
    @Override
    public final void receiveFrame(ACS_Proto.ACS_Frame_Console frame) {
        switch (frame.getfType()) {
            case IND:
                if (diagnosticDialog.isShowing()) {
                    logTextView.append(frame.getMessage() + "\n");
                    logScrollView.fullScroll(ScrollView.FOCUS_DOWN);
                }
                break;
            default:
                break;
        }
    }

    /**
     * The counter type picks the speed or flow calibration dialog. In steps 2 and 3 each value
     * updates the pulse display. A STOP in step 3 ends counting: speed moves to step 4 with a save
     * button, and flow swaps to a result dialog in step 5.
     */
    @Override
    public final void receiveFrame(ACS_Proto.ACS_Frame_Counter frame) {
        switch (frame.getfType()) {
            case IND:

                boolean flowTest = false;
                boolean speedTest = false;
                CalibrationDialog calibrationDialog = null;
                if (frame.getCounterType() == ACS_Proto.COUNTER_TYPE_SPEED) {
                    speedTest = true;
                    calibrationDialog = speedCalibrationDialog;
                } else if (frame.getCounterType() == ACS_Proto.COUNTER_TYPE_FLOW) {
                    flowTest = true;
                    calibrationDialog = flowCalibrationDialog;
                }
                if (calibrationDialog != null) {
                    int calibrationStep = calibrationDialog.calibrationStep;
                    int minPulseCount = calibrationDialog.minPulseCount;
                    // In steps 2 and 3 each count refreshes the display, while a value of -1
                    // carries no count. The positive button is enabled only once pulseCount
                    // reaches the threshold stored in minPulseCount.
                    if ((calibrationStep == 2 || calibrationStep == 3) && frame.getValue() != -1) {
                        boolean clickable = false;
                        calibrationDialog.pulseCount = frame.getValue();
                        if (calibrationDialog.pulseCount >= minPulseCount) clickable = true;
                        calibrationDialog.positiveButton.setClickable(clickable);
                        calibrationDialog.positiveButton.setEnabled(clickable);
                        TextView counterView = calibrationDialog.counterView;
                        if (counterView != null)
                            counterView.setText(Integer.toString(calibrationDialog.pulseCount));
                    }
                    // The STOP frame's own value is applied first, so the final count decides
                    // whether saving is allowed.
                    if (calibrationDialog.calibrationStep == 3 && frame.getState() == ACS_Proto.COUNTER_STATE_STOP) {
                        if (frame.getValue() != -1) {
                            boolean clickable = false;
                            calibrationDialog.pulseCount = frame.getValue();
                            if (calibrationDialog.pulseCount >= minPulseCount)
                                clickable = true;
                            calibrationDialog.positiveButton.setClickable(clickable);
                            calibrationDialog.positiveButton.setEnabled(clickable);
                            TextView counterView = calibrationDialog.counterView;
                            if (counterView != null)
                                counterView.setText(Integer.toString(calibrationDialog.pulseCount));
                        }

                        Activity activity = calibrationDialog.activity;
                        // For speed the same dialog stays open. The positive button becomes
                        // clickable and is relabelled as save.
                        if (speedTest) {
                            calibrationDialog.calibrationStep = 4;
                            calibrationDialog.positiveButton.setClickable(true);
                            calibrationDialog.positiveButton.setText(activity.getString(R.string.dialog_calibration_save));
                        }
                        if (flowTest) {
                            AlertDialog dialog = calibrationDialog.dialog;
                            // The dismiss listener is removed first, so closing the old window for
                            // this swap does not run dismissHandler, which is attached again to
                            // the new dialog.
                            dialog.setOnDismissListener(null);
                            dialog.dismiss();

                            LayoutInflater inflater = activity.getLayoutInflater();
                            AlertDialog.Builder dialogBuilder = calibrationDialog.dialogBuilder;
                            // The same builder is reused with a new view holding the user result
                            // field, so the new dialog keeps the builder's earlier settings.
                            dialogBuilder.setView(inflater.inflate(R.layout.dialog_calibration_flow_set_result, null));
                            dialogBuilder.setCancelable(true);
                            dialogBuilder.setPositiveButton(activity.getString(R.string.dialog_calibration_save), null);
                            dialogBuilder.setNegativeButton(calibrationDialog.negativeLabel, null);
                            dialog = dialogBuilder.create();
                            calibrationDialog.dialog = dialog;
                            dialog.setOnDismissListener(calibrationDialog.dismissHandler);

                            dialog.show();
                            // Buttons are fetched only after show() and are given
                            // calibrationDialog as their listener, so pressing them does not close
                            // the dialog automatically.
                            calibrationDialog.positiveButton = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
                            calibrationDialog.positiveButton.setOnClickListener(calibrationDialog);
                            calibrationDialog.negativeButton = dialog.getButton(AlertDialog.BUTTON_NEGATIVE);
                            calibrationDialog.negativeButton.setOnClickListener(calibrationDialog);

                            View userResult = dialog.findViewById(R.id.textView_UserResult);
                            if (userResult != null) {
                                ((TextView) userResult).setFilters(new InputFilter[]{new NumberRangeFilter(1, 1000000)});
                                ((TextView) userResult).addTextChangedListener(
                                        new PositiveIntTextWatcher(calibrationDialog));
                                // Empty until the user types: Save waits for a positive number.
                                calibrationDialog.positiveButton.setEnabled(false);
                            }
                            calibrationDialog.calibrationStep = 5; // wynik na ekranie
                        }
                    }
                }
                break;
            default:
                break;
        }
    }

    /**
     * Info indications while not connected start the full request sequence. Once connected, they
     * are ignored.
     */
    @Override
    public final void receiveFrame(ACS_Proto.ACS_Frame_Info frame) {
        if (connected) return;
        switch (frame.getfType()) {
            case IND:
                onServiceReady();
                break;
            default:
                break;
        }
    }

    /**
     * Uses the same AOG and isAPdisabled condition as alarm type 2. A lost navigation connection
     * shows the dialog and the red icon, and a restored one dismisses them.
     */
    @Override
    public final void receiveFrame(ACS_Proto.ACS_Frame_Diagnostic frame) {
        if (CommService.isAogEnabled()
                && new ACS_Proto.ACS_Frame_SpecialSettings(ACS_Proto.FRAME_TYPE.SET,
                CommService.preferences, CommService.resources).isAPdisabled) {
            if (frame.isNaviConnectionStatus()) {
                naviAlarmDialog.dismissDialog();
                connectionIcon.setImageResource(R.drawable.ic_navi_black);
            } else {
                naviAlarmDialog.show();
                connectionIcon.setImageResource(R.drawable.ic_navi_red);
            }
        }
    }

    @Override
    public final void receiveFrame(ACS_Proto.ACS_Frame_SprayInputConfig frame) {
    
    }
    
    /**
     * First gives the service to the activity-level function views. The fragment's views are
     * updated only once the fragment has a service and its views exist; earlier frames stop at the
     * break.
     */
    @Override
    public final void receiveFrame(ACS_Proto.ACS_Frame_SprayOutputConfig frame) {
        switch (frame.getfType()) {
            case IND:
            case SET: {
                for (FunctionUpDownButtonsView buttonsView : functionButtons)
                    buttonsView.setCommService(commService);
                FunctionButtonsFragment buttonsFragment = hydraulicFragment;
                if (buttonsFragment.getCommService() == null) break;
                if (!buttonsFragment.initialized) {
                    AppLog.info("HydraulicFragment", "isViewCreated == false");
                    break;
                }
                SprayerActivity commActivity = (SprayerActivity) buttonsFragment.commActivity;
                // These are static fields, shared by every FunctionUpDownButtonsView instance.
                FunctionUpDownButtonsView.commService = commActivity.commService;
                FunctionUpDownButtonsView.sprayerActivity = commActivity;
                for (FunctionUpDownButtonsView buttonsView : buttonsFragment.functionViews) {
                    if (buttonsFragment.commService != null && buttonsView != null)
                        buttonsView.setCommService(buttonsFragment.commService);
                }
                break;
            }
            default:
                break;
        }
    }
    
    /**
     * The navigation icon is visible only when AOG is enabled and AP is disabled, the same
     * condition that gates the navigation alarms.
     */
    @Override
    public final void receiveFrame(ACS_Proto.ACS_Frame_SpecialSettings frame) {
        int iconVisibility = (frame.isAOGenabled && frame.isAPdisabled) ? View.VISIBLE : View.INVISIBLE;
        connectionIcon.setVisibility(iconVisibility);
    }
    
    @Override
    public final void receiveFrame(ACS_Proto.ACS_Frame_Test frame) {
    
    }

    @Override
    public final void receiveFrame(ACS_Proto.ACS_Frame_InfoSlave frame) {

    }

    @Override
    public final void receiveFrame(ACS_Proto.ACS_Frame_ERROR frame) { }


    @Override
    public final void onStart() {
        super.onStart();
        AppLog.info(TAG, "onStart");
    }

    @Override
    public final void onStop() {
        AppLog.info(TAG, "onStop");
        super.onStop();
    }

    @Override
    public final void onDestroy() {
        super.onDestroy();
    }

    /**
     * Back does not close the screen, because super is not called. A toast directs the user to the
     * power button instead.
     */
    @Override
    public final void onBackPressed() {
        String msg = getString(R.string.info_use_power_to_off);
        Toast.makeText(getApplicationContext(), msg, Toast.LENGTH_SHORT).show();
        AppLog.info(TAG, msg);
    }

    @Override
    public final void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    /**
     * Set the service's connected flag directly from a view callback.
     */
    public void startTest(View v) {
        commService.setConnected(true);
    }

    public void stopTest(View v) {
        commService.setConnected(false);
    }

    /**
     * Three independent checks: numbers 1 to MAX_BEAM_SEGMENTS update the section view, 101 sets
     * the sprayer background, and 51 to 89 update every function view whose up or down list
     * contains the number.
     */
    public final void setSectionState(int sectionNbr, boolean isOn) {
        AppLog.info(TAG, "setSectionState " + sectionNbr + " " + isOn);
        if (sectionNbr > 0 && sectionNbr <= NozzleBeam.MAX_BEAM_SEGMENTS) {
            SectionView sectionView = sectionViews[sectionNbr - 1];
            if (sectionView != null) sectionView.setSectionOn(sectionNbr, isOn);
        }
        if (sectionNbr == 101) { // MainSectionNbr
            int backgroundId = 0;
            // When the main section is off, the auto variant is shown while machineState.mainAutoCloseActive
            // is set.
            if (!isOn) {
                if (commService.machineState.mainAutoCloseActive)
                    backgroundId = R.drawable.sprayer1_off_auto;
                else backgroundId = R.drawable.sprayer1_off;
            } else backgroundId = R.drawable.sprayer1;
            if (backgroundId != 0) sprayerLayout.setBackgroundResource(backgroundId);
        }
        // Both the fragment's function views and the activity's functionButtons are searched. For
        // example, 58 updates every view that lists 58 in either direction.
        if (sectionNbr > 50 && sectionNbr < 90) {
            for (FunctionUpDownButtonsView functionView : hydraulicFragment.functionViews) {
                for (Integer functionNbr : functionView.getDownFunction())
                    if (functionNbr == sectionNbr)
                        functionView.setStateForFunction(sectionNbr, isOn);
                for (Integer functionNbr : functionView.getUpFunction())
                    if (functionNbr == sectionNbr)
                        functionView.setStateForFunction(sectionNbr, isOn);
            }
            for (FunctionUpDownButtonsView functionView : functionButtons) {
                for (Integer functionNbr : functionView.getDownFunction())
                    if (functionNbr == sectionNbr)
                        functionView.setStateForFunction(sectionNbr, isOn);
                for (Integer functionNbr : functionView.getUpFunction())
                    if (functionNbr == sectionNbr)
                        functionView.setStateForFunction(sectionNbr, isOn);
            }
        }
    }

    /**
     * Mode 4 sends off and any other allowed mode sends on. Local state is not changed; the
     * SectionOnOff indication redraws the view.
     */
    public final void toggleSection(int sectionToToggle) {
        boolean isOn;
        int sectionState = commService.machineState.getSectionMode(sectionToToggle);
        if (sectionState == 3 || sectionState == 1) return;
        isOn = (sectionState == 4) ? false : true;
        commService.sender.sendSectionOnOff_SET(sectionToToggle, isOn, 0);
    }

    /**
     * In automatic mode the dose changes locally by doseChangeValue; for example, a value of 200
     * with a step of 10 becomes 210 after plus. The text turns red and treatmentRequested becomes
     * false. In manual mode plus sends on for section 102 and minus for section 103, with 3 as the
     * last argument.
     */
    public static void onClickDosePlusMinus(SprayerActivity activity, boolean isPlus) {
        CommService commService = activity.commService;
        SprayerData machineData = commService.machineState;
        ClampedValue treatment = machineData.treatment;
        if (treatment.automatic) {
            int doseChangeVal = machineData.settings.doseChangeValue;
            int treatmentVal;
            if (isPlus) treatmentVal = treatment.value + doseChangeVal;
            else treatmentVal = treatment.value - doseChangeVal;
            treatment.setValue(treatmentVal);
            activity.updateTreatmentUI(false);
            activity.sprayerFragment.doseSetView.setTextColor(Color.RED);
        } else {
            int sectionNbrMainSec = 100;
            if (isPlus) sectionNbrMainSec = sectionNbrMainSec + 2;
            else sectionNbrMainSec = sectionNbrMainSec + 3;
            commService.sender.sendSectionOnOff_SET(sectionNbrMainSec, true, 3);
        }
        AppLog.info(TAG, "onClickDosePlusMinus");
    }

    /**
     * Sends a STOP counter frame of the given type with -1 in its three value fields. Without a
     * bound service nothing is sent.
     */
    public static void sendCalibrationCounter(SprayerActivity activity, int counterType) {
        CommService commService = activity.commService;
        if (commService != null) {
            commService.sender.sendCounter_SET(counterType, ACS_Proto.COUNTER_STATE_STOP, -1, -1, -1);
        }
    }

    /**
     * Does nothing when section 101 is in mode 3 or 1. Otherwise it sends the switch and requests
     * the treatment state, so the reply refreshes the sections and the main background.
     */
    public final void setMainSection(boolean isTurningOn) {
        int mainSectionState = commService.machineState.getSectionMode(101);
        if (mainSectionState == 3 || mainSectionState == 1) return;
        int mainSecNbr = 101;
        commService.sender.sendSectionOnOff_SET(mainSecNbr, isTurningOn, 0);
        commService.sender.sendTreatmentState_REQ();
    }

    public final void updateSectionButtonsUI(boolean forceRefresh) {
        SprayerData machineData = commService.machineState;
        // sectionSource serves as the spray switch mode here. The buttons are rebuilt only when
        // forced or when the mode changes, because a rebuild replaces every section view and may
        // send section frames.
        int spraySwitchMode = machineData.sectionSource;
        int sectionsCount = machineData.settings.beam.sectionCount;

        if (forceRefresh || lastSectionMode != spraySwitchMode) {
            AppLog.debug(TAG, "setSectionButtonsStateUI sekcji: " + sectionsCount);
            int mainSwitchMode = commService.machineState.settings.mainSwitchMode;
            buildSectionButtons(commService.machineState);
            int turnOnId = 0, turnoffId = 0;

            // Main switch modes 0 and 2 enable both buttons and give them images. Any other mode
            // removes their listeners and sets image resource 0, which clears the image.
            if (mainSwitchMode == 0 || mainSwitchMode == 2) {
                sectionMainOnButton.setOnClickListener(this);
                sectionMainOffButton.setOnClickListener(this);
                turnoffId = R.drawable.spray_off2;
                turnOnId = R.drawable.spray2;
            } else {
                sectionMainOnButton.setOnClickListener(null);
                sectionMainOffButton.setOnClickListener(null);
            }
            sectionMainOffButton.setImageResource(turnoffId);
            sectionMainOnButton.setImageResource(turnOnId);
            // Remembering the mode keeps later non-forced calls from rebuilding until
            // sectionSource changes.
            lastSectionMode = spraySwitchMode;
        }
    }

    /**
     * Draws the set dose, the tank level and the auto/manual icon. Only a forced (confirmed)
     * refresh turns the texts black. The flag is recorded even when the fragment has no service
     * yet.
     */
    public final void updateTreatmentUI(boolean forceRefresh) {
        MainParamsFragment fragment = sprayerFragment;
        if (fragment.getCommService() != null) {
            ClampedValue treatment = fragment.commService.machineState.treatment;
            fragment.doseSetView.setText(Integer.toString(treatment.value));
            fragment.tankLevelView.setText(Integer.toString(fragment.commService.machineState.treatment.tankLevel));
            fragment.autoManualImage.setImageResource(fragment.commService.machineState.treatment.automatic
                    ? R.drawable.automatic_transmission_2
                    : R.drawable.manual_transmission_2);
            if (forceRefresh) {
                fragment.doseSetView.setTextColor(Color.BLACK);
                fragment.tankLevelView.setTextColor(Color.BLACK);
            }
        }
        treatmentRequested = forceRefresh;
    }

    /**
     * Draws the state text, the hours and minutes of workingTime and the state icon. States other
     * than STOP, WORK and PAUSE get icon 0. The text turns black only for indications.
     */
    public final void updateWorkingStateUI(boolean fromIndication) {
        MainParamsFragment fragment = sprayerFragment;
        if (fragment.getCommService() != null) {
            int stringId = fragment.commService.machineState.workingState.getStringId();
            fragment.workingStateView.setText(fragment.getActivity().getString(stringId));
            int workingTime = fragment.commService.machineState.workingTime;
            TimeUnit unit = TimeUnit.SECONDS;
            // Seconds are dropped. For example, 3725 s gives 1 hour; 3725 - 3600 = 125 s gives 2
            // minutes, shown as "01:02".
            long hours = unit.toHours(workingTime);
            long minutes = unit.toMinutes(workingTime - TimeUnit.HOURS.toSeconds(hours));
            fragment.workingTimeView.setText(String.format("%02d:%02d", hours, minutes));
            int iconId = 0;
            switch (fragment.commService.machineState.workingState) {
                case State_STOP:
                    iconId = R.drawable.stop_new;
                    break;
                case State_WORK:
                    iconId = R.drawable.play_new;
                    break;
                case State_PAUSE:
                    iconId = R.drawable.pause_new;
                    break;
                default:
                    break;
            }
            if (fromIndication) fragment.workingStateView.setTextColor(Color.BLACK);
            fragment.workingStateImage.setImageResource(iconId);
        }
        workingStateRequested = fromIndication;
    }

    public final void sendConsoleCommand(String command) {
        if (commService == null) return;
        commService.sender.sendACSConsole_IND(command);
    }

    /**
     * Created once with the activity and handed to each new flow or speed CalibrationDialog.
     */
    public final RefreshListener flowCalibrationCallback = new RefreshListener(this, 0);
    public final RefreshListener speedCalibrationCallback = new RefreshListener(this, 1);

    public final DismissListener dismissListener = new DismissListener(this, 1);

    /**
     * Rebuilds all section views from scratch. When sectionGroups is nonzero, sections are split
     * into ranges first. Each section slot then gets a compact, plain, group or manual view, and
     * in the group layout, sections whose mode differs from their group's first section are sent a
     * switch request to match it.
     */
    public final void buildSectionButtons(SprayerData machineData) {
        int sectionSource = machineData.sectionSource;
        SprayerSettings settings = machineData.settings;
        int sectionCount = settings.beam.sectionCount;

        // The layout and the array are cleared first, so no view from an earlier build stays
        // attached or referenced.
        switchesLayout.removeAllViews();
        Arrays.fill(sectionViews, null);

        // Stays null when sectionGroups is 0, which makes groupsCount 0 below.
        ArrayList<IntPair> sectionsGroups = null;
        ArrayList<IntPair> tempGroups = new ArrayList<>();
        int sectionsGroupsCount = settings.beam.sectionGroups;
        tempGroups.clear();
        if (sectionsGroupsCount != 0) {
            // If there are more groups than sections, partSize becomes 1 and each section becomes
            // its own group. For example, 2 sections in 5 groups give two one-section groups.
            int partSize = sectionCount / sectionsGroupsCount;
            if (partSize == 0) {
                partSize = 1;
                sectionsGroupsCount = sectionCount;
            }
            // toShare is the number of sections left over after equal parts, which the loop below
            // adds to groups one at a time.
            int toShare = sectionCount % sectionsGroupsCount;
            int firstInd = 1;
            for (int groupInd = 0; groupInd < sectionsGroupsCount; groupInd++) {
                int lastInd = firstInd + partSize - 1;
                tempGroups.add(new IntPair(firstInd, lastInd));
                firstInd = (lastInd) + 1;
            }
            // pozostałe sekcje rozdzielamy od środka belki
            int centerGroup = (tempGroups.size() - toShare) / 2;
            int share = toShare;
            while (share > 0) {
                // When the group count and the leftover count have different parity, a start at
                // the exact middle is moved one group right. Example: 8 sections in 3 groups end
                // as (1,3)(4,5)(6,8).
                if ((tempGroups.size() % 2 != 0 && toShare % 2 == 0)
                        || (tempGroups.size() % 2 == 0 && toShare % 2 != 0)) {
                    if (centerGroup == tempGroups.size() / 2) centerGroup++;
                }
                for (int i = centerGroup; i < tempGroups.size(); i++) {
                    IntPair cPair = tempGroups.get(i);
                    // Groups after centerGroup shift both ends by one, while centerGroup itself
                    // only grows at its end, so the ranges stay contiguous.
                    if (centerGroup != i) cPair.first++;
                    cPair.second++;
                }
                share--;
                centerGroup++;
            }
            sectionsGroups = new ArrayList<>(Arrays.asList(tempGroups.toArray(new IntPair[0])));
        }

        // Holds the state of the current group's first section, which the rest of the group is
        // made to follow.
        boolean isPreviousOn = false;

        int groupsCount = sectionsGroups == null ? 0 : sectionsGroups.size();
        int groupNbr = 0;

        for (int sectionNbr = 1; sectionNbr <= NozzleBeam.MAX_BEAM_SEGMENTS; sectionNbr++) {
            boolean createNewView = false;
            // Only mode 4 counts as on when a view is created.
            boolean isOn = machineData.getSectionMode(sectionNbr) == 4;

            // View type rule: more than 16 sections get compact views, unless sectionSource is 0 and
            // groups exist. Otherwise sectionSource 0 gives plain or group views, and any other
            // sectionSource gives manual views.
            if (sectionCount > 16 && (sectionSource != 0 || groupsCount <= 0)) {
                sectionViews[sectionNbr - 1] = new CompactSectionView(getApplicationContext(),
                        sectionNbr, isOn);
                createNewView = true;
            } else if (sectionSource == 0) {
                if (sectionsGroups == null || groupNbr >= sectionsGroups.size()) {
                    sectionViews[sectionNbr - 1] = new PlainSectionView(getApplicationContext(),
                            sectionNbr, isOn);
                    createNewView = true;
                } else {
                    // A group's first section creates the view that covers the whole group's
                    // range.
                    if (sectionsGroups.get(groupNbr).first == sectionNbr) { // jak rozpoczynamy nową grupę to jest on
                        sectionViews[sectionNbr - 1] = new GroupSectionView(getApplicationContext(),
                                sectionNbr, sectionsGroups.get(groupNbr).first,
                                sectionsGroups.get(groupNbr).second, isOn);
                        createNewView = true;
                        isPreviousOn = isOn;
                    } else { // dla pozostałych
                        createNewView = false;
                        // Later sections in a group reuse the previous slot's view. All slots of a
                        // group therefore hold one object, and only the first is added to the
                        // layout.
                        sectionViews[sectionNbr - 1] = sectionViews[sectionNbr - 1 - 1];
                    }

                    // sekcje w grupie przyjmują stan pierwszej sekcji grupy
                    if (isPreviousOn != isOn) {
                        // A section whose state differs from its group's first section is sent a
                        // switch request, so the group ends up in one state.
                        commService.sender.sendSectionOnOff_SET(sectionNbr, isPreviousOn, 0);
                    }
                    // The group counter moves on once its last section is reached; sections after
                    // the last group get plain views.
                    if (sectionsGroups.get(groupNbr).second == sectionNbr) { // jak zakończyliśmy grupę to następna
                        groupNbr++;
                    }
                }

            } else {
                sectionViews[sectionNbr - 1] = new ManualSectionView(getApplicationContext(),
                        sectionNbr, isOn);
                createNewView = true;
            }
            if (createNewView) {
                // Views are made for every slot up to MAX_BEAM_SEGMENTS. Those above sectionCount
                // are added as GONE.
                sectionViews[sectionNbr - 1].setVisibility(sectionNbr < sectionCount + 1 ? View.VISIBLE : View.GONE);
                sectionViews[sectionNbr - 1].getSectionButton().setOnClickListener(this);
                // Above 24 sections every view except a group view has its text cleared.
                if (sectionCount > 24) {
                    if (!(sectionViews[sectionNbr - 1] instanceof GroupSectionView)) {
                        sectionViews[sectionNbr - 1].setText("");
                    }
                }
                switchesLayout.addView(sectionViews[sectionNbr - 1]);
            }
        }
    }
}
