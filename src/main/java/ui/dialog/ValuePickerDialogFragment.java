/*
 * Shows an alert dialog for picking a number with a seek bar, a text field, and plus and minus
 * buttons that all edit the shared currentValue. The arguments supply title, maxValue, minValue
 * and the starting value. Each listener holds this fragment and writes currentValue and the other
 * controls directly. okListener must be set before the dialog is created, because the positive
 * button takes it at that point.
 */
package ui.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.InputFilter;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.SeekBar;

import app.util.NumberRangeFilter;
import app.util.RepeatClickListener;

import pl.dordero.wacs.R;

public final class ValuePickerDialogFragment extends DialogFragment
{
    public int maxValue;
    public int minValue;
    public SeekBar seekBar;
    /**
     * The value the OK listener can read; each control listener writes it.
     */
    public int currentValue;
    public EditText valueText;
    public Button plusButton;
    public Button minusButton;
    public DialogInterface.OnClickListener okListener;
    public RepeatClickListener plusRepeater;
    public RepeatClickListener minusRepeater;

    @Override
    public final Dialog onCreateDialog(Bundle savedInstanceState)
    {
        final String title = getArguments().getString("title");

        final AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(title);
        builder.setPositiveButton(getString(R.string.dialog_ok), okListener);
        builder.setNegativeButton(getString(R.string.dialog_cancel), null);
        final LayoutInflater inflater = getActivity().getLayoutInflater();
        // The layout must contain the seek bar, text field and both buttons looked up below.
        View view = inflater.inflate(R.layout.dialog_seekbar_value, null);
        builder.setView(view);

        maxValue = getArguments().getInt("maxValue");
        minValue = getArguments().getInt("minValue");
        currentValue = getArguments().getInt("setValue");

        seekBar = view.findViewById(R.id.dialog_SeekBar);
        valueText = view.findViewById(R.id.dialog_textValue);
        plusButton = view.findViewById(R.id.button_DialogPlus);
        minusButton = view.findViewById(R.id.button_DialogMinus);
        // The bar moves in steps of 10: a max of 95 gives 9 steps, so the bar stops at 90 while
        // the text and plus button can still reach 95.
        seekBar.setMax(maxValue / 10);

        // Repeaters for plus/minus buttons
        minusRepeater = new RepeatClickListener(600, new MinusClickListener(this), false);
        plusRepeater = new RepeatClickListener(600, new PlusClickListener(this), false);
        // Progress is set before the change listener is attached, so this initial value fires no
        // listener.
        seekBar.setProgress(currentValue / 10);

        final String current = Integer.toString(currentValue);
        valueText.setText(current);
        valueText.setSelection(current.length());
        // The filter limits typed input to minValue through maxValue; this is the only use of
        // minValue here.
        valueText.setFilters(new InputFilter[]{new NumberRangeFilter(minValue, maxValue)});
        valueText.setOnEditorActionListener(new EditorActionListener(this));
        seekBar.setOnSeekBarChangeListener(new SeekBarListener(this));
        // The buttons get the repeaters as touch listeners, and each repeater is built around the
        // matching step listener.
        plusButton.setOnTouchListener(plusRepeater);
        minusButton.setOnTouchListener(minusRepeater);

        return builder.create();
    }
}
