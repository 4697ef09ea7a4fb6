/*
 * Models a spray boom of up to 48 sections, each with its own nozzle count. totalWidth is
 * recomputed whenever a count changes.
 */
package sprayer.model;

public final class NozzleBeam {

    public static final int MAX_BEAM_SEGMENTS = 48;

    public int nozzleSpacing;
    public int sectionCount;
    public final int[] nozzleCounts = new int[MAX_BEAM_SEGMENTS];
    public int sectionGroups;
    public float totalWidth;

    public final void setNozzleCount(int index, int count) {
        if(index >= MAX_BEAM_SEGMENTS)
            return;

        nozzleCounts[index] = count;
        updateTotalWidth();
    }

    public final void updateTotalWidth() {

        int sum = 0;
        for (int i = 0; i < sectionCount; i++) {
            sum += i < MAX_BEAM_SEGMENTS ? nozzleCounts[i] : -1;
        }
        // Multiplies as integers, then divides by a float. Two sections of 10 nozzles at spacing
        // 500 give 20 * 500 / 1000 = 10.0.
        totalWidth = sum * nozzleSpacing / 1000f;

    }

}
