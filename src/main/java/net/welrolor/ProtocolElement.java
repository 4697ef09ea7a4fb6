package net.welrolor;

/**
 * Empty marker interface with no methods to implement.
 */
public interface ProtocolElement {
}
