/*
 * Holds a single reference to a nested FragmentStack and has no behaviour.
 */
package app.compat;

/** Owner of a nested back stack. */
public class StackOwner {
    public FragmentStack childStack;
}
