package app.comm;

/**
 * Abstract so it is never instantiated. Only the static array is used.
 */
public abstract class AttrIds {

    // Attribute resource ids
    public static final int[] ATTRIBUTE_IDS = {
            2130968640,
            2130968698,
            2130968699,
            2130968963,
            2130968964
    };
}
