/*
 * Attaches one throwable to another as suppressed through the reflected addSuppressed method, and
 * silently does nothing when that method was not found.
 */
package app.reflect;

import java.lang.reflect.Method;

public class ThrowableSuppressor {
    public void addSuppressed(Throwable cause, Throwable exception) {
        Method method = ThrowableMethods.addSuppressedMethod;
        if (method != null) {
            try {
                // Whatever invoke throws, including the checked InvocationTargetException, is
                // rethrown as is rather than wrapped.
                method.invoke(cause, exception);
            } catch (Throwable e) {
                throw sneakyThrow(e);
            }
        }
    }

    // Przekazuje wyjątek dalej bez deklarowania go w sygnaturze
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
