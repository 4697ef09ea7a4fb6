/*
 * The standard enabled single-section button, labelled with its section number.
 */
package sections;

import android.content.Context;

public class PlainSectionView extends SectionView {
    public PlainSectionView(Context context, int sectionNbr, boolean isOn) {
        super(context, new SectionTag(sectionNbr), Integer.toString(sectionNbr), isOn);
    }
}
