/*
 * Enables and makes clickable the calibration dialog's positive button only while the watched text
 * parses as an integer above zero. Otherwise it disables the button; the other two callbacks do
 * nothing.
 */
package sprayer.model;

import android.text.Editable;
import android.text.TextWatcher;

public final class PositiveIntTextWatcher implements TextWatcher {

    public final CalibrationDialog dialog;

    public PositiveIntTextWatcher(CalibrationDialog dialog) {
        this.dialog = dialog;
    }

    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    /**
     * "12" enables the button, while "0", "-3", "" and "abc" disable it. The text is parsed twice:
     * once to test it and once to compare it with zero.
     */
    public void afterTextChanged(Editable s) {
        boolean parsable = true;
        try {
            Integer.parseInt(s.toString());
        } catch (NumberFormatException | NullPointerException e) {
            parsable = false;
        }

        if (parsable && Integer.parseInt(s.toString()) > 0) {
            dialog.positiveButton.setEnabled(true);
            dialog.positiveButton.setClickable(true);
        } else {
            dialog.positiveButton.setEnabled(false);
            dialog.positiveButton.setClickable(false);
        }
    }
}
