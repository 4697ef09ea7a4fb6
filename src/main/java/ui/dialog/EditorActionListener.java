/*
 * Applies a typed value when a keyboard action fires on the picker's text field. Empty text counts
 * as 0, values above maxValue are clamped, and a changed value updates currentValue and the seek
 * bar, which moves in steps of ten.
 */
package ui.dialog;

import android.view.KeyEvent;
import android.widget.TextView;

public final class EditorActionListener implements TextView.OnEditorActionListener
{
    public final ValuePickerDialogFragment fragment;

    public EditorActionListener(final ValuePickerDialogFragment fragment)
    {
        this.fragment = fragment;
    }

    @Override
    public final boolean onEditorAction(final TextView textView, final int actionId, KeyEvent keyEvent)
    {
        int setValue = 0;
        final int currentlyEntered = fragment.valueText.getText().length() <= 0 ? 0 : Integer.parseInt(fragment.valueText.getText().toString());
        if (currentlyEntered > fragment.maxValue)
            setValue = fragment.maxValue;
        else
            setValue = currentlyEntered;

        if (setValue != fragment.currentValue)
        {
            fragment.currentValue = setValue;
            // Integer division drops the ones digit: 57 sets progress 5, which stands for 50 on
            // the bar.
            fragment.seekBar.setProgress(setValue / 10);
        }

        // Returning false lets the editor's default handling of the action still run.
        return false;
    }
}
