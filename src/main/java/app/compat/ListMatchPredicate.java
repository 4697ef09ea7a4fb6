/*
 * A ListMatcher that pops back-stack state from the wrapped FragmentStack into the given record
 * and flag lists, with the index fixed at construction and the mode always 1.
 */
package app.compat;

import java.util.ArrayList;

public final class ListMatchPredicate implements ListMatcher {
    public final FragmentStack stack;
    public final int index;
    public final int mode;

    public ListMatchPredicate(FragmentStack stack, int index) {
        this.stack = stack;
        this.index = index;
        this.mode = 1;
    }

    @Override
    public final boolean matches(ArrayList records, ArrayList flags) {
        StackOwner parent = stack.parent;
        // Only with a parent and a negative index: the parent's child stack is tried first, and if
        // its popImmediate returns true, false is returned and nothing is popped here.
        if (!(parent == null || this.index >= 0)) {
            FragmentStack childStack = parent.childStack;
            if (childStack != null && childStack.popImmediate()) {
                return false;
            }
        }
        return stack.popState(records, flags, this.index, this.mode);
    }
}
