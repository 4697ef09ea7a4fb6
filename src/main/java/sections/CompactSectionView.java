/*
 * Builds a single-section button labelled with its number, then shrinks its width, padding and
 * text so that many buttons fit in one row.
 */
package sections;

import android.content.Context;

/** A narrow section button, for beams of more than 16 sections. */
public class CompactSectionView extends SectionView {
    public CompactSectionView(Context context, int sectionNbr, boolean isOn) {
        super(context, new SectionTag(sectionNbr), Integer.toString(sectionNbr), isOn);
        // TextView's minimum width and View's minimum width are separate limits; both are cleared,
        // or the larger default would still apply.
        button.setMinWidth(0);
        button.setMinimumWidth(0);
        button.setPadding(0, 0, 0, 0);
        button.setTextSize(10);
    }
}
