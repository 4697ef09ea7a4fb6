/*
 * Input filter that refuses any edit leaving more than four characters, then passes the rest to
 * NumberRangeFilter for the range check.
 */
package app.util;

import android.text.Spanned;

public final class MaxLengthNumberRangeFilter extends NumberRangeFilter {
    public MaxLengthNumberRangeFilter(Double min, Double max) {
        super(min, max);
    }

    @Override
    public CharSequence filter(
            CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
        // Rebuilds the text as it would look after the edit, so 12.5 plus one more digit makes
        // five characters and is refused.
        String fullText = dest.toString().substring(0, dstart) + source.subSequence(start, end) + dest.toString().substring(dend);
        if (fullText.length() > 4) {
            return "";
        }
        // Dalsza walidacja zakresu w klasie bazowej
        return super.filter(source, start, end, dest, dstart, dend);
    }
}
