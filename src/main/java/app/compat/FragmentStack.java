/*
 * Keeps integer entry ids in a list and pops them from its end, either one at a time or down to a
 * given id, and reports what it removed through lists the caller supplies.
 */
package app.compat;

import java.util.ArrayList;

/** A back stack of entry ids, newest last. parent owns this stack when it is nested. */
public class FragmentStack {
    public StackOwner parent;
    public final ArrayList<Integer> backStack = new ArrayList<>();

    /** Pops the newest entry; false when the stack is empty. */
    public boolean popImmediate() {
        return popState(new ArrayList(), new ArrayList(), -1, 0);
    }

    /**
     * Pops the entries above id (id < 0: the newest one); mode bit 1 pops id too (id < 0: all).
     * Popped ids go to records, with true in flags. False when nothing was popped.
     */
    public boolean popState(ArrayList records, ArrayList flags, int id, int mode) {
        int keep;
        if (id < 0) {
            keep = (mode & 1) != 0 ? 0 : backStack.size() - 1;
        } else {
            keep = backStack.lastIndexOf(id);
            if (keep < 0) {
                return false;
            }
            if ((mode & 1) == 0) {
                keep++;
            }
        }
        // Example: for [4,7,9], popState with id 7 and mode 0 gives keep 2 and pops 9 alone, while
        // mode 1 gives keep 1 and pops 9 and then 7. An empty stack, or the newest id with mode 0,
        // is refused here.
        if (keep < 0 || keep >= backStack.size()) {
            return false;
        }
        while (backStack.size() > keep) {
            records.add(backStack.remove(backStack.size() - 1));
            flags.add(true);
        }
        return true;
    }
}
