/*
 * Finds, once at class load, the public Throwable method addSuppressed that takes a single
 * Throwable, and stores it in a static field. ThrowableSuppressor reads that field before each
 * reflective call.
 */
package app.reflect;

import java.lang.reflect.Method;

import util.ClipboardUtils;

public abstract class ThrowableMethods {
    /**
     * Stays null when the lookup finds no match, so every reader must check it before invoking.
     */
    public static final Method addSuppressedMethod;

    static {
        Method[] throwableMethods = Throwable.class.getMethods();

        Method method = null;

        for (Method it : throwableMethods) {
            // The name, parameter-count and parameter-type checks together pick only the
            // one-argument overload, and the length test runs first so the [0] index cannot fail.
            boolean isAddSuppressedMethod = ClipboardUtils.areEqual(it.getName(), "addSuppressed") && it.getParameterTypes().length == 1 && ClipboardUtils.areEqual(it.getParameterTypes()[0], Throwable.class);
            if (isAddSuppressedMethod) {
                method = it;
                break;
            }
        }

        addSuppressedMethod = method;

        // Wynik tego wyszukiwania nie jest używany
        for (Method it : throwableMethods) {
            if (ClipboardUtils.areEqual(it.getName(), "getSuppressed")) {
                break;
            }
        }
    }
}
