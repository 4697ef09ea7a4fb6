package sparse;

import containers.EmptyArrays;

/**
 * Sorted int-keyed map in parallel keys/values arrays. Only the first size slots are in use, with
 * keys ascending. Removed entries may hold DELETED_VALUE until compact() drops them.
 */
public final class IntSparseArray implements Cloneable {

    /**
     * Marker stored in values for a removed entry; it is compared by identity.
     */
    public static final Object DELETED_VALUE = new Object();
    public int[] keys;
    public boolean needsCompaction = false;
    public int size;

    /**
     * Increases the capacity to fit the specified size
     */
    private void doGrow(int size) {
        // Round the byte size up to a power of two minus 12
        int n = size * 4;
        // Rounds size*4 up to the next 2^i-12 bytes. Size 11 gives 44, which rounds to 52, so the
        // array gets 13 slots.
        for (int i = 4; i < 32; i++) {
            int ideal = (1 << i) - 12;
            if (n <= ideal) {
                n = ideal;
                break;
            }
        }
        n /= 4;
        int[] newKeys;
        Object[] newValues;

        newKeys = new int[n];
        newValues = new Object[n];
        // Copies every old slot, including any past size.
        System.arraycopy(keys, 0, newKeys, 0, keys.length);
        System.arraycopy(values, 0, newValues, 0, values.length);
        keys = newKeys;
        values = newValues;
    }

    /**
     * Unoptimized form of put()
     */
    public void insert(int key, Object value) {
        // A negative result is the bitwise complement of the insertion point.
        int i = EmptyArrays.binarySearch(keys, size, key);

        if (i >= 0) {
            values[i] = value;
        } else {
            i = ~i;

            // A deleted slot at the insertion point lies between the neighbouring keys, so reusing
            // it keeps the order without shifting.
            if (i < size && this.values[i] == DELETED_VALUE) {
                this.keys[i] = key;
                values[i] = value;
                return;
            }

            // When the arrays are full, dropping deleted slots may free room before growing.
            // Entries move during compaction, so the insertion point is searched again.
            if (needsCompaction && size >= keys.length) {
                compact();
                i = ~EmptyArrays.binarySearch(keys, size, key);
            }

            if (size >= keys.length) {
                doGrow(size + 1);
            }

            // Shifts the tail one slot right to open position i.
            int n = size - i;
            if (n != 0) {
                System.arraycopy(keys, i, keys, i + 1, n);
                System.arraycopy(values, i, values, i + 1, size - i);
            }

            keys[i] = key;
            values[i] = value;
            size++;
        }
    }

    /**
     * Gets the Object from the mapping specified by the
     * specified key, or null if no such mapping has been made.
     */
    public Object get(int key) {
        int i = EmptyArrays.binarySearch(keys, size, key);

        // Deleted entries read as absent.
        if (i >= 0 && values[i] != DELETED_VALUE)
            return values[i];
        return null;
    }

    /**
     * Returns the number of key-value mappings that this {@link IntSparseArray}
     * currently stores.
     */
    public int size() {
        // Compacting first makes size count only live entries.
        if (needsCompaction) {
            compact();
        }
        return size;
    }

    /**
     * Given an index in the range <code>0...size()-1</code>, returns
     * the value from the <code>index</code>th key-value mapping that this
     * {@link IntSparseArray} stores.
     */
    public Object valueAt(int index) {
        // The index counts only live entries, so deleted ones are squeezed out first.
        if (needsCompaction) {
            compact();
        }
        return values[index];
    }

    /**
     * Puts a key/value pair into the array, optimizing for the case where
     * the key is greater than all existing keys in the array.
     */
    public void put(int key, Object value) {
        // Fast path: appending a key above all others needs no search or shift. Equal or smaller
        // keys go through insert.
        if (size == 0 || key > keys[size - 1]) {
            if (needsCompaction && size >= keys.length) {
                compact();
            }

            int pos = size;
            if (pos >= keys.length) {
                doGrow(pos + 1);
            }

            keys[pos] = key;
            values[pos] = value;
            size = pos + 1;
            return;
        }

        insert(key, value);
    }

    /**
     * Moves live entries left in order and nulls the vacated value slots so they hold no
     * references. Keys past the new size are left stale.
     */
    public void compact() {
        int n = size;
        int[] keys = this.keys;
        Object[] values = this.values;
        int o = 0;

        for (int i = 0; i < n; i++) {
            Object val = values[i];

            if (val != DELETED_VALUE) {
                if (i != o) {
                    keys[o] = keys[i];
                    values[o] = val;
                    values[i] = null;
                }

                o++;
            }
        }
        needsCompaction = false;
        size = o;
    }

    public IntSparseArray() {
        this(10);
    }

    /**
     * Creates a new IntSparseArray containing no mappings that will not
     * require any additional memory allocation to store the specified
     * number of mappings.  If you supply an initial capacity of 0, the
     * sparse array will be initialized with a light-weight representation
     * not requiring any additional array allocations.
     */
    public IntSparseArray(int initialCapacity) {
        // The default of 10 becomes 40 bytes, rounded to 52, so the array gets 13 slots.
        if (initialCapacity != 0) {
            // Round the byte size up to a power of two minus 12
            int n = initialCapacity * 4;
            for (int i = 4; i < 32; i++) {
                int ideal = (1 << i) - 12;
                if (n <= ideal) {
                    n = ideal;
                    break;
                }
            }
            initialCapacity = n / 4;
            keys = new int[initialCapacity];
            values = new Object[initialCapacity];
        } else {
            // Capacity 0 shares the empty arrays. The first insertion grows to 1 slot, because 4
            // bytes already equals 2^4-12.
            keys = EmptyArrays.EMPTY_INTS;
            values = EmptyArrays.EMPTY_OBJECTS;
        }
        size = 0;
    }

    @Override
    public Object clone() {
        IntSparseArray clone = null;
        try {
            clone = (IntSparseArray) super.clone();
            // The arrays are copied so the clone can change independently, but the stored values
            // themselves are shared.
            clone.keys = keys.clone();
            clone.values = values.clone();
        } catch (CloneNotSupportedException cnse) {
        }
        return clone;
    }

    public Object[] values;

    /**
     * {@inheritDoc}
     * <p/>
     * <p>This implementation composes a string by iterating over its mappings. If
     * this map contains itself as a value, the string "(this Map)"
     * will appear in its place.
     */
    @Override
    public String toString() {
        // size() compacts first, so the loop sees only live entries.
        if (size() <= 0) {
            return "{}";
        }

        StringBuilder buffer = new StringBuilder(size * 28);
        buffer.append('{');
        for (int i = 0; i < size; i++) {
            if (i > 0) {
                buffer.append(", ");
            }
            if (needsCompaction) compact();
            int key = keys[i];
            buffer.append(key);
            buffer.append('=');
            Object value = valueAt(i);
            if (value != this) {
                buffer.append(value);
            } else {
                buffer.append("(this Map)");
            }
        }
        buffer.append('}');
        return buffer.toString();
    }
}
