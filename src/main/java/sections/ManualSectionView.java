/*
 * A numbered single-section button whose button is disabled, so taps do nothing, while setState
 * still recolours it.
 */
package sections;

import android.content.Context;

/** A section switched from outside the app (section source not the screen): it only shows the state. */
public class ManualSectionView extends SectionView {
    public ManualSectionView(Context context, int sectionNbr, boolean isOn) {
        super(context, new SectionTag(sectionNbr), Integer.toString(sectionNbr), isOn);
        button.setEnabled(false);
    }
}
