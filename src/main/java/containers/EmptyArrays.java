/*
 * Shared zero-length arrays and a bounded binary search whose keys must be sorted ascending within
 * [0, size); for example, a search for 5 in {1,4,9} returns -3.
 */
package containers;

import java.util.Arrays;

public final class EmptyArrays {
    public static final int[] EMPTY_INTS = new int[0];
    public static final Object[] EMPTY_OBJECTS = new Object[0];

    /** Searches the first size keys; a miss returns the complement of the insertion point. */
    public static int binarySearch(int[] keys, int size, int value) {
        return Arrays.binarySearch(keys, 0, size, value);
    }
}
