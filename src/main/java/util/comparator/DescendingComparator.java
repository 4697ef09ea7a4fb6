/*
 * Compares Comparable values in reverse natural order by swapping the arguments, so 3 sorts before
 * 1. reversed returns the shared ascending instance.
 */
package util.comparator;

import java.util.Comparator;

import util.ClipboardUtils;

public final class DescendingComparator implements Comparator
{
    public static final DescendingComparator DESCENDING = new DescendingComparator();

    @Override
    public final Comparator reversed()
    {
        return AscendingComparator.ASCENDING;
    }

    @Override
    public final int compare(Object o, Object o2)
    {
        Comparable a = (Comparable) o;
        Comparable b = (Comparable) o2;
        ClipboardUtils.checkParameterNotNull(a, "a");
        ClipboardUtils.checkParameterNotNull(b, "b");
        return b.compareTo(a);
    }
}
