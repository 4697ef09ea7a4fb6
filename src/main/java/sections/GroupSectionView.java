/*
 * A section button that covers a range, labelled like "3-6", and follows only the on/off state of
 * the first section in that range.
 */
package sections;

import android.content.Context;

/** One button for the sections first..last; it shows the state of the group's first section. */
public class GroupSectionView extends SectionView {
    public final int firstSection;

    public GroupSectionView(Context context, int sectionNbr, int firstSection, int lastSection, boolean isOn) {
        super(context, new SectionTag(firstSection, lastSection), firstSection + "-" + lastSection, isOn);
        this.firstSection = firstSection;
    }

    @Override
    public void setSectionOn(int sectionNbr, boolean on) {
        if (sectionNbr == firstSection) {
            setState(on);
        }
    }
}
