package app.compat;

import java.util.ArrayList;

/**
 * mode is always 1.
 */
public final class ListMatchPredicate implements ListMatcher {
    public final FragmentStack fragment;
    public final int index;
    public final int mode;

    public ListMatchPredicate(FragmentStack fragment, int index) {
        this.fragment = fragment;
        this.index = index;
        this.mode = 1;
    }

    @Override
    public final boolean matches(ArrayList records, ArrayList flags) {
        FragmentStack fragment = this.fragment;
        StackOwner parent = fragment.parent;
        // Taken only when parent is set and index is negative. If the child stack pops anything,
        // this stack is left untouched and false is returned.
        if (!(parent == null || this.index >= 0)) {
            FragmentStack childStack = parent.childStack;
            if (childStack != null && childStack.popImmediate()) {
                return false;
            }
        }
        return fragment.popState(records, flags, this.index, this.mode);
    }
}
