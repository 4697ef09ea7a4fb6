/*
 * Single-method callback over two lists, records and flags, that answers with a boolean.
 */
package app.compat;

import java.util.ArrayList;

public interface ListMatcher {

    boolean matches(ArrayList records, ArrayList flags);

}
