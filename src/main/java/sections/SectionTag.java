/*
 * Immutable tag stored on each section button. The single-section form sets lastSection equal to
 * section and range to false, so readers can always treat a tag as a first..last pair.
 */
package sections;

/** The tag of a section button: one section, or the range first..last of a group. */
public final class SectionTag {
    public final boolean range;
    public final int section;
    public final int lastSection;

    public SectionTag(int section) {
        this(section, section, false);
    }

    public SectionTag(int first, int last) {
        this(first, last, true);
    }

    private SectionTag(int section, int lastSection, boolean range) {
        this.section = section;
        this.lastSection = lastSection;
        this.range = range;
    }

    public int getFirstSection() {
        return section;
    }
}
