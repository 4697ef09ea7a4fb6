/*
 * Compares Comparable values in natural order, first passing both through
 * ClipboardUtils.checkParameterNotNull. reversed returns the shared descending instance rather
 * than building a new one.
 */
package util.comparator;

import java.util.Comparator;

import util.ClipboardUtils;

public final class AscendingComparator implements Comparator
{
    public static final AscendingComparator ASCENDING = new AscendingComparator();

    @Override
    public final Comparator reversed()
    {
        return DescendingComparator.DESCENDING;
    }

    @Override
    public final int compare(Object o, Object o2)
    {
        Comparable a = (Comparable) o;
        Comparable b = (Comparable) o2;
        ClipboardUtils.checkParameterNotNull(a, "a");
        ClipboardUtils.checkParameterNotNull(b, "b");
        return a.compareTo(b);
    }
}
