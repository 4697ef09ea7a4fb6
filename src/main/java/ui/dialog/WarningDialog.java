/*
 * Builds fixed-text warning dialogs, none of them cancelable, chosen by a purpose code. The
 * Activity constructor covers battery optimisation, location disabled, missing location
 * permission, Wi-Fi disabled and a version notice. The first four of these get a
 * DialogClickListener that holds the activity. The Context constructor covers lost-connection and
 * tank-alarm cases, each wired to a ConfirmClickListener that holds this builder. The argument's
 * static type picks the constructor, so one code can mean different dialogs. Only the tank alarm
 * counts down before its button is enabled.
 */
package ui.dialog;

import android.app.Activity;
import android.content.Context;

import app.sprayer.ui.ConfirmClickListener;
import app.sprayer.ui.DialogClickListener;

import pl.dordero.wacs.R;

public final class WarningDialog extends CountdownDialogBuilder
{
    public WarningDialog(Activity activity, final int dialogPurpose)
    {
        // Zero seconds, so startCountdown returns at once and none of these dialogs disables its
        // button.
        super(activity, 0);
        switch (dialogPurpose)
        {
            // Any code other than 4, 5, 6 and 8 gets the battery-optimisation dialog, including
            // codes that the Context constructor handles differently.
            default:
                setTitle(activity.getString(R.string.dialog_battery_optimization_enable_title));
                setMessage(activity.getString(R.string.dialog_battery_optimization_enable_message));
                setIcon(R.drawable.baseline_battery_alert_24);
                setCancelable(false);
                // The last DialogClickListener argument picks its action: 1 here, and 2 to 4 in
                // the cases below.
                setPositiveButton(activity.getString(R.string.dialog_disconnected_ok), new DialogClickListener(this, activity, 1));
                break;
            case 4:
                setTitle(activity.getString(R.string.dialog_location_disabled_title));
                setMessage(activity.getString(R.string.dialog_location_disabled_message));
                setIcon(R.drawable.location_off_24px);
                setCancelable(false);
                setPositiveButton(activity.getString(R.string.dialog_disconnected_ok), new DialogClickListener(this, activity, 2));
                break;
            case 5:
                setTitle(activity.getString(R.string.dialog_no_location_permission_title));
                setMessage(activity.getString(R.string.dialog_no_location_permission_message));
                setIcon(R.drawable.location_off_24px);
                setCancelable(false);
                setPositiveButton(activity.getString(R.string.dialog_disconnected_ok), new DialogClickListener(this, activity, 3));
                break;
            case 6:
                setTitle(activity.getString(R.string.dialog_wifi_disabled_title));
                setMessage(activity.getString(R.string.dialog_wifi_disabled_message));
                setIcon(R.drawable.outline_android_wifi_3_bar_off_24);
                setCancelable(false);
                setPositiveButton(activity.getString(R.string.dialog_disconnected_ok), new DialogClickListener(this, activity, 4));
                break;
            case 8:
                setTitle(activity.getString(R.string.pref_information_app_version) + ": 1.17.20");
                setMessage(activity.getString(R.string.early_access_warning));
                setIcon(R.drawable.outline_warning_24);
                setCancelable(false);
                // With a null listener the button only dismisses the dialog.
                setPositiveButton("OK", null);
                break;
        }
    }

    public WarningDialog(Context context, final int dialogPurpose)
    {
        // Only the tank alarm counts down (5 seconds) before it can be confirmed
        super(context, dialogPurpose == 7 ? 5 : 0);
        switch (dialogPurpose)
        {
            case 2:
                setTitle(context.getString(R.string.dialog_warning));
                setMessage(context.getString(R.string.dialog_disconnected_no_connect_with_wacs_settings_info));
                setIcon(R.drawable.disconnected_52);
                setCancelable(false);
                // ConfirmClickListener takes its action code first: 3 here, 4 for navigation, 5
                // for the tank alarm and 2 for the default.
                setPositiveButton(context.getString(R.string.dialog_disconnected_ok), new ConfirmClickListener(3, this));
                break;
            case 3:
                setTitle(context.getString(R.string.dialog_warning));
                setMessage(context.getString(R.string.dialog_disconnected_no_connect_with_navi));
                setIcon(R.drawable.ic_navi_red);
                setCancelable(false);
                setPositiveButton(context.getString(R.string.dialog_disconnected_ok), new ConfirmClickListener(4, this));
                break;
            case 7:
                setTitle(context.getString(R.string.dialog_warning));
                setMessage(context.getString(R.string.dialog_tank_alarm_message));
                setIcon(R.drawable.sprayer_tank2);
                setCancelable(false);
                // The label is built while remainingSeconds still holds the initial 5, so it reads
                // as the OK text followed by (5).
                setPositiveButton(buildButtonLabel(), new ConfirmClickListener(5, this));
                break;
            // Codes 2, 3 and 7 are handled above; every other code shows the plain lost-connection
            // warning.
            default:
                setTitle(context.getString(R.string.dialog_warning));
                setMessage(context.getString(R.string.dialog_disconnected_no_connect_with_wacs));
                setIcon(R.drawable.disconnected_52);
                setCancelable(false);
                setPositiveButton(context.getString(R.string.dialog_disconnected_ok), new ConfirmClickListener(2, this));
                break;
        }
    }
}
