/*
 * Steps the picker's value down by 10 on each press, with a floor of 0, then updates the seek bar
 * and the text.
 */
package ui.dialog;

import android.view.View;

public final class MinusClickListener implements View.OnClickListener
{
    public final ValuePickerDialogFragment fragment;

    public MinusClickListener(final ValuePickerDialogFragment fragment)
    {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View view)
    {
        // Acts only while the view reports it is pressed.
        if (view.isPressed())
        {
            fragment.currentValue -= 10;
            if (fragment.currentValue < 0)
                fragment.currentValue = 0;

            // Rounds up to a multiple of 10, so 57 goes to 47 and then 50.
            if (fragment.currentValue % 10 != 0)
                fragment.currentValue = fragment.currentValue + (10 - fragment.currentValue % 10);

            fragment.seekBar.setProgress(fragment.currentValue / 10);

            final String current = Integer.toString(fragment.currentValue);
            fragment.valueText.setText(current);
            fragment.valueText.setSelection(current.length());
        }
    }
}
