/*
 * An ImageButton that also carries the function codes it drives, a FunctionType mode that is
 * momentary by default, and one image resource id for each state. Callers fill the public fields
 * directly, then call setStateOnOff to swap the picture.
 */
package pl.dordero.wacs.Sprayer;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageButton;

import java.util.ArrayList;
import java.util.List;

import sprayer.model.FunctionType;

/** One up or down button of a FunctionUpDownButtonsView: its functions and its on/off images. */
public class HydraulicImageButton extends ImageButton {
    public int imageOn;
    public int imageOff;
    public List<Integer> functions = new ArrayList<Integer>();
    public FunctionType mode = FunctionType.FUNCTION_BUTTON_MOMENTARY;

    public HydraulicImageButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setStateOnOff(boolean on) {
        int image = on ? imageOn : imageOff;
        // A 0 id is the field's default, so a state that was never given an image keeps whatever
        // picture is already showing.
        if (image != 0) {
            setImageResource(image);
        }
    }

    public FunctionType getMode() {
        return mode;
    }

    public List<Integer> getFunctions() {
        return functions;
    }
}
