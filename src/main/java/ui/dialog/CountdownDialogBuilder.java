/*
 * Builds an alert dialog whose positive button can stay disabled for a number of seconds after
 * each showing. show creates a dialog only when none is on screen, then starts the countdown. The
 * countdown disables the button and posts a task one second later on the button's handler.
 * Dismissal clears the dialog reference so the next show builds a new one. Subclasses supply
 * title, message and buttons through the builder setters.
 */
package ui.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;

import app.compat.BackgroundTask;

import pl.dordero.wacs.R;

public abstract class CountdownDialogBuilder extends AlertDialog.Builder implements DialogInterface.OnDismissListener
{
    public AlertDialog dialog;
    public boolean countingDown;
    public final int initialSeconds;
    /**
     * Seconds left; reset to initialSeconds at each countdown start and shown in the button label.
     */
    public int remainingSeconds;

    public CountdownDialogBuilder(final Context context, final int countdownSeconds)
    {
        super(context);
        dialog = null;
        initialSeconds = countdownSeconds;
        remainingSeconds = initialSeconds;
        // Registers itself so onDismiss can drop the dialog reference.
        super.setOnDismissListener(this);
    }

    public final void startCountdown()
    {
        // A countdown of zero or less leaves the button enabled and posts nothing.
        if (initialSeconds < 1)
            return;

        countingDown = true;
        remainingSeconds = initialSeconds;
        // Needs a dialog that has already been shown, since getButton only returns a button after
        // creation; show calls this right after super.show.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).setEnabled(false);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).postDelayed(new BackgroundTask(11, this), 1000L);
    }

    public final String buildButtonLabel()
    {
        return getContext().getString(R.string.dialog_disconnected_ok) + " (" + remainingSeconds + ")";
    }

    @Override
    public final AlertDialog show()
    {
        if (dialog == null)
        {
            dialog = super.show();
            startCountdown();
        }
        // After the first branch the dialog is showing, so this branch only runs when the kept
        // reference points at a dialog no longer on screen.
        if (!dialog.isShowing())
        {
            dialog = super.show();
            startCountdown();
        }
        return dialog;
    }

    public final void dismissDialog()
    {
        final Dialog current = dialog;
        if (current != null && current.isShowing())
            dialog.dismiss();
    }

    @Override
    public final void onDismiss(final DialogInterface dialogInterface)
    {
        dialog = null;
        if (initialSeconds > 0)
            countingDown = false;
    }
}
