/*
 * Android input filter that rebuilds the text an edit would produce and parses it as an Integer or
 * a Double, depending on the runtime type of min. It accepts the edit only when the value lies
 * within min and max inclusive. Returning null keeps the edit, and returning an empty string drops
 * it.
 */
package app.util;

import android.text.InputFilter;
import android.text.Spanned;

// Ogólny NumberRangeFilter dla Int oraz Double
public class NumberRangeFilter implements InputFilter {
    public final Number min, max;

    public NumberRangeFilter(Number min, Number max) {
        this.min = min;
        this.max = max;
    }

    @Override
    public CharSequence filter(
            CharSequence source, int start, int end,
            Spanned dest, int dstart, int dend) {
        try {
            String full = dest.toString().substring(0, dstart) + source.subSequence(start, end) + dest.toString().substring(dend);
            // Empty text and a lone minus sign pass, so the user can clear the field or start
            // typing a negative number.
            if (full.isEmpty() || full.equals("-")) return null;
            Number num;

            if (min instanceof Integer) {
                num = Integer.parseInt(full);
            } else if (min instanceof Double) {
                num = Double.parseDouble(full);
            } else {
                return null; // nieobsługiwany typ
            }

            boolean rangeAllow = false;
            // With Integer min and Double max, or the reverse, neither branch matches and
            // rangeAllow stays false. Every edit that is not empty or a minus sign is then
            // refused.
            if (min instanceof Integer && max instanceof Integer) {
                // Example with min 1 and max 10: typing 1 and then 5 gives 15, which is above 10,
                // so the 5 is dropped.
                rangeAllow = (num.intValue() >= min.intValue() && num.intValue() <= max.intValue());
            } else if (min instanceof Double && max instanceof Double) {
                rangeAllow = (num.doubleValue() >= min.doubleValue() && num.doubleValue() <= max.doubleValue());
            }

            return rangeAllow ? null : ""; // jeśli wpisana wartość poza zakresem, odrzuć wpisanie

        } catch (NumberFormatException e) {
            return ""; // niepoprawny format liczby
        }
    }
}
