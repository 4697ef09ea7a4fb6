/*
 * Runs a step-by-step pulse calibration dialog for either the flow meter or the speed sensor; the
 * RefreshListener's code picks which one. The constructor builds and shows the AlertDialog and
 * then attaches this object to both buttons. onClick sends those clicks to advance, which moves
 * calibrationStep on: step 1 starts a counter, step 2 asks for the calibration counter, and steps
 * 4 and 5 end in finishCalibration. finishCalibration writes pulseCount to shared preferences and
 * returns to step 1. Each handled click ends with target.refresh().
 */
package sprayer.model;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.text.method.ScrollingMovementMethod;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import app.sprayer.ui.DismissListener;
import app.sprayer.ui.RefreshListener;

import pl.dordero.wacs.ACS_Protocol.ACS_Proto;
import pl.dordero.wacs.Activities.SprayerActivity;
import pl.dordero.wacs.CommService;
import pl.dordero.wacs.R;

public final class CalibrationDialog implements View.OnClickListener {

    public final Activity activity;
    public final String positiveLabel;
    public final String negativeLabel;
    public final RefreshCallback target;
    /**
     * Set as the dialog's dismiss listener in the constructor, before show().
     */
    public final DismissListener dismissHandler = new DismissListener(this, 2);
    public Button positiveButton;
    public Button negativeButton;
    public TextView counterView;
    public AlertDialog dialog;
    public final AlertDialog.Builder dialogBuilder;
    /**
     * Set to 0 at step 1 and after saving. Step 5 replaces it with the scaled result, which
     * finishCalibration then stores.
     */
    public int pulseCount;
    /**
     * advance handles steps 1, 2, 4 and 5. For any other step, such as 3, a positive click returns
     * without refreshing.
     */
    public int calibrationStep;
    public final int minPulseCount;

    public final void advance(View dialogView, boolean isPositive) {
        if (isPositive) {

            // The counter command is sent only when a service exists; the step advances either
            // way. listener.code 0 starts the flow counter, any other index the speed counter.
            if (calibrationStep == 1) {

                // The button first shows startLabel and takes positiveLabel only from here on.
                positiveButton.setText(positiveLabel);

                View root = dialogView.getRootView();
                // dialogView is the clicked button, because onClick passes v. getRootView
                // therefore reaches the dialog's window, and the counter text view can be found
                // there.
                counterView = (TextView) root.findViewById(R.id.textView_Counter);
                calibrationStep = 2;

                pulseCount = 0;

                // The field is typed RefreshCallback, so it is cast back to the RefreshListener
                // that the constructor received. That gives access to its activity and code.
                RefreshListener listener = (RefreshListener) target;
                SprayerActivity sprayer = listener.activity;

                switch (listener.code) {
                    case 0: {
                        CommService service = sprayer.commService;
                        if (service == null) {
                            break;
                        }
                        service.sender.sendCounter_SET(ACS_Proto.COUNTER_TYPE_FLOW, ACS_Proto.COUNTER_STATE_START, 0, 1000, 0);
                        break;
                    }

                    default: {
                        CommService service = sprayer.commService;
                        if (service == null) {
                            break;
                        }
                        service.sender.sendCounter_SET(ACS_Proto.COUNTER_TYPE_SPEED, ACS_Proto.COUNTER_STATE_START, 0, 1000, 0);
                        break;
                    }
                }

            } else {

                // Step 2 moves to 3 and asks for the calibration counter of the same counter type
                // that step 1 started.
                if (calibrationStep == 2) {
                    if (calibrationStep == 2) {
                        calibrationStep = 3;

                        RefreshListener listener = (RefreshListener) target;
                        SprayerActivity sprayer = listener.activity;

                        switch (listener.code) {
                            case 0:
                                SprayerActivity.sendCalibrationCounter(sprayer, ACS_Proto.COUNTER_TYPE_FLOW);
                                break;
                            default:
                                SprayerActivity.sendCalibrationCounter(sprayer, ACS_Proto.COUNTER_TYPE_SPEED);
                                break;
                        }
                    }
                    // The button stays unclickable until PositiveIntTextWatcher or the step 5
                    // branch makes it clickable again.
                    positiveButton.setClickable(false);
                    positiveButton.setText(activity.getString(R.string.dialog_calibration_process));

                } else if (calibrationStep == 4 || calibrationStep == 5) {

                    int value = 0, calibrated;
                    if (calibrationStep == 5) {
                        TextView userResultView;
                        View root = dialogView.getRootView();
                        userResultView = (TextView) root.findViewById(R.id.textView_UserResult);
                        // Integer.parseInt needs the field to hold an integer.
                        // PositiveIntTextWatcher enables the button only for values above zero,
                        // which also keeps the divisor below from being zero.
                        value = Integer.parseInt(userResultView.getText().toString());

                        // Scales the counted pulses to 1000 units of the user's result, using
                        // integer division. For example, 5000 pulses with a result of 250 gives
                        // 20000.
                        calibrated = pulseCount * 1000 / value;

                        // Setting the step back to 4 lets the finishCalibration call below save
                        // the calibrated value in this same click.
                        calibrationStep = 4;
                        pulseCount = calibrated;
                        positiveButton.setClickable(true);
                        positiveButton.setText(activity.getString(R.string.dialog_calibration_save));
                    }

                    // Reached directly at step 4, this saves the current pulseCount unchanged.
                    finishCalibration();
                } else {
                    return;
                }
            }

        } else {

            // A negative click closes the dialog, and the refresh below still runs.
            dialog.dismiss();
        }

        target.refresh();
    }

    /**
     * Does nothing unless the step is 4.
     */
    public final void finishCalibration() {
        if (calibrationStep == 4) {

            int value = pulseCount;
            Toast toast;
            // This message stays in place when the value, or the value per nozzle, comes out as 0.
            // In that case nothing is written.
            String message = "Nie zapisano, b\u0142\u0119dna warto\u015b\u0107 - 0";

            RefreshListener listener = (RefreshListener) target;
            SprayerActivity activity = listener.activity;
            switch (listener.code) {
                case 0:
                    if (value != 0) {
                        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(activity).edit();

                        NozzleBeam beam = activity.commService.machineState.settings.beam;

                        // Adds up nozzles over sectionCount sections with the same rule as
                        // NozzleBeam.updateTotalWidth: a section past 48 counts as -1.
                        int nozzleCount = 0;
                        for(int i = 0; i < beam.sectionCount; i++)
                            nozzleCount += i < NozzleBeam.MAX_BEAM_SEGMENTS
                                    ? beam.nozzleCounts[i] : -1;
                        // Integer division per nozzle. For example, 20000 over 40 nozzles stores
                        // 500 under the flow-pulse key, which SprayerSettings.load reads as
                        // flowPulsesPerLiter.
                        value /= nozzleCount;

                        if (value != 0) {
                            editor.putString(activity.getString(R.string.pref_key_flow_pulses_1_liter),
                                    Integer.toString(value));
                            // commit writes at once and returns whether it succeeded. The toast
                            // reports that result, with the saved value on success.
                            boolean result = editor.commit();
                            message = result ? activity.getString(R.string.info_saved) + ": " + value
                                    : activity.getString(R.string.info_not_saved);
                        }
                    }
                    toast = Toast.makeText(activity.getApplicationContext(), message, Toast.LENGTH_SHORT);
                    toast.show();
                    break;

                default:
                    if (value != 0) {
                        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(activity).edit();
                        // The speed branch stores the whole value without dividing it per nozzle.
                        editor.putString(activity.getString(R.string.pref_key_speed_pulses_100m), Integer.toString(value));
                        boolean result = editor.commit();

                        message = result ? activity.getString(R.string.info_saved) + ": " + value
                                : activity.getString(R.string.info_not_saved);
                    }
                    toast = Toast.makeText(activity.getApplicationContext(), message, Toast.LENGTH_SHORT);
                    toast.show();
                    break;
            }

            // Returns to step 1 with no pulses before closing, so the object ends in its starting
            // state.
            calibrationStep = 1;
            pulseCount = 0;

            dialog.dismiss();
        }
    }

    @Override
    public void onClick(View v) {
        // Only the dialog's two buttons are handled; a click from any other view is ignored.
        boolean isPositive;

        int clickedButtonId = v.getId();

        if (clickedButtonId == negativeButton.getId())
            isPositive = false;
        else if (clickedButtonId == positiveButton.getId())
            isPositive = true;
        else
            return;

        advance(v, isPositive);
    }

    /**
     * target and the labels are assigned only after show(). At step 1, advance relies on
     * positiveLabel and target being set.
     */
    public CalibrationDialog(Activity activity, int layoutId, String startLabel, String positiveLabel,
                             String negativeLabel, RefreshListener target, int minPulseCount) {

        this.calibrationStep = 1;
        this.pulseCount = 0;
        this.activity = activity;

        dialogBuilder = new AlertDialog.Builder(activity);

        View dialogView = activity.getLayoutInflater().inflate(layoutId, null);

        dialogBuilder.setView(dialogView);

        dialogBuilder.setCancelable(true);
        // The buttons get null listeners here and their own listeners after show(), so clicks
        // reach onClick without auto-dismissing. getButton returns the buttons only once the
        // dialog is shown. The positive button starts with startLabel, and positiveLabel replaces it at
        // step 1.
        dialogBuilder.setPositiveButton(startLabel, null);
        dialogBuilder.setNegativeButton(negativeLabel, null);

        // The dismiss listener is attached before show(), so every way of closing the dialog goes
        // through dismissHandler.
        dialog = dialogBuilder.create();
        dialog.setOnDismissListener(dismissHandler);
        dialog.show();

        this.positiveButton = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
        positiveButton.setOnClickListener(this);

        this.negativeButton = dialog.getButton(AlertDialog.BUTTON_NEGATIVE);
        negativeButton.setOnClickListener(this);

        this.positiveLabel = positiveLabel;
        this.negativeLabel = negativeLabel;
        this.target = target;
        this.minPulseCount = minPulseCount;

        // Lets long instruction text scroll inside its own view; the layout must contain
        // textView_Instruction.
        TextView view = (TextView) dialogView.findViewById(R.id.textView_Instruction);
        view.setMovementMethod(new ScrollingMovementMethod());

    }

}
