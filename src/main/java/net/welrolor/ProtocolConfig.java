/*
 * Immutable bundle of a tag, a count, a mode and an enabled flag; the constructor takes them in
 * the order count, mode, tag, enabled.
 */
package net.welrolor;

public final class ProtocolConfig {
    public final String tag;
    public final int count;
    public final boolean enabled;
    public final int mode;

    public ProtocolConfig(int count, int mode, String tag, boolean enabled) {
        this.tag = tag;
        this.count = count;
        this.enabled = enabled;
        this.mode = mode;
    }
}
