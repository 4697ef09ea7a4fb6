/*
 * Steps the picker's value up by 10 on each press, rounded down to a multiple of 10 and capped at
 * maxValue, then copies it to the seek bar and the text.
 */
package ui.dialog;

import android.view.View;

public final class PlusClickListener implements View.OnClickListener
{
    public final ValuePickerDialogFragment fragment;

    public PlusClickListener(final ValuePickerDialogFragment fragment)
    {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View view)
    {
        if (view.isPressed())
        {
            fragment.currentValue += 10;
            // Rounds down after adding, so 57 becomes 67 and then 60.
            if (fragment.currentValue % 10 != 0)
                fragment.currentValue = fragment.currentValue - (fragment.currentValue % 10);

            // The cap applies after rounding, so a maxValue that is not a multiple of 10 can be
            // reached exactly: with max 95, 90 gives 100 and then 95.
            if (fragment.currentValue > fragment.maxValue)
                fragment.currentValue = fragment.maxValue;

            fragment.seekBar.setProgress(fragment.currentValue / 10);

            final String current = Integer.toString(fragment.currentValue);
            fragment.valueText.setText(current);
            fragment.valueText.setSelection(current.length());
        }
    }
}
