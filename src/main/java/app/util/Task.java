/*
 * One callback, sendConfig, that an implementer supplies as the delayed work.
 */
package app.util;

/** Work that DelayedRunner runs once its delay has passed. */
public interface Task {
    void sendConfig();
}
