/*
 * Keeps the picker's value and text field in step with seek bar drags, where each progress step is
 * worth 10.
 */
package ui.dialog;

import android.widget.SeekBar;

public final class SeekBarListener implements SeekBar.OnSeekBarChangeListener
{
    public final ValuePickerDialogFragment fragment;

    public SeekBarListener(final ValuePickerDialogFragment fragment)
    {
        this.fragment = fragment;
    }

    @Override
    public final void onProgressChanged(final SeekBar seekBar, int progress, boolean fromUser)
    {
        // setProgress calls made by the other listeners report fromUser as false and are skipped,
        // so they do not overwrite a typed or stepped value.
        if (fromUser)
        {
            fragment.currentValue = seekBar.getProgress() * 10;
            final String current = Integer.toString(fragment.currentValue);
            fragment.valueText.setText(current);
            fragment.valueText.setSelection(current.length());
        }
    }

    @Override
    public final void onStartTrackingTouch(SeekBar seekBar)
    {

    }

    @Override
    public final void onStopTrackingTouch(SeekBar seekBar)
    {

    }
}
