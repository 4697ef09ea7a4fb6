/*
 * Builds parallel title and value arrays for a function list setting, keeping everything except
 * the section codes that lie past the beam's section count.
 */
package prefs;

import java.util.ArrayList;

import sprayer.model.NozzleBeam;

/**
 * The entries of an output or input function list, without the "section n" functions (codes
 * 1..48) above the beam's section count.
 */
public final class PreferenceOptions {
    public final String[] titles;
    public final String[] values;

    public PreferenceOptions(String[] allTitles, String[] allValues, int numSections) {
        ArrayList<String> t = new ArrayList<String>();
        ArrayList<String> v = new ArrayList<String>();
        for (int i = 0; i < allValues.length; i++) {
            // Every value must parse as an integer, or NumberFormatException escapes the
            // constructor; titles are matched by index, so allTitles must be at least as long as
            // allValues.
            int code = Integer.parseInt(allValues[i]);
            // Example with numSections 5: codes 6..MAX_BEAM_SEGMENTS are skipped, while 1..5,
            // non-positive codes and codes above MAX_BEAM_SEGMENTS are kept in their original
            // order.
            if (code >= 1 && code <= NozzleBeam.MAX_BEAM_SEGMENTS && code > numSections) {
                continue;
            }
            t.add(allTitles[i]);
            v.add(allValues[i]);
        }
        titles = t.toArray(new String[0]);
        values = v.toArray(new String[0]);
    }
}
