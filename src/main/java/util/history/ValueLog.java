/*
 * Keeps two growing integer lists under a fixed key, each starting with one value given at
 * construction.
 */
package util.history;

import java.util.ArrayList;

public final class ValueLog
{
    public final ArrayList firstValues;
    public final ArrayList secondValues;
    public final int key;

    public ValueLog(final int key, final int firstValue, final int secondValue)
    {
        this.key = key;
        firstValues = new ArrayList();
        secondValues = new ArrayList();
        firstValues.add(firstValue);
        secondValues.add(secondValue);
    }

    /**
     * The two lists are appended to separately, so their lengths can differ.
     */
    public final void addSecondValue(final int value)
    {
        secondValues.add(value);
    }

    public final void addFirstValue(final int value)
    {
        firstValues.add(value);
    }
}
