/*
 * A hook called with no arguments; implementers must read any changed values themselves.
 */
package sprayer.model;

/** Called by CalibrationDialog after each step so the screen can refresh. */
public interface RefreshCallback {
    void refresh();
}
