/*
 * A cell of the section bar: a LinearLayout that takes an equal share of the row and holds one
 * Button carrying a SectionTag. Subclasses adjust that button after this constructor, and callers
 * change its colours through setState or setSectionOn.
 */
package sections;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

/** One button of the section bar; green while its section is on, grey while off. */
public class SectionView extends LinearLayout {
    public final Button button;

    public SectionView(Context context, SectionTag tag, String label, boolean isOn) {
        super(context);
        // Width 0 with weight 1 makes every cell in the row equally wide, whatever its label.
        setLayoutParams(new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT, 1f));
        button = new Button(context);
        button.setTag(tag);
        button.setText(label);
        addView(button, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        // Called last, once the button exists, so the first colours already match isOn.
        setState(isOn);
    }

    public View getSectionButton() {
        return button;
    }

    public void setState(boolean on) {
        button.setBackgroundColor(on ? Color.rgb(46, 125, 50) : Color.LTGRAY);
        button.setTextColor(on ? Color.WHITE : Color.BLACK);
    }

    public void setSectionOn(int sectionNbr, boolean on) {
        setState(on);
    }

    public void setText(String text) {
        button.setText(text);
    }
}
