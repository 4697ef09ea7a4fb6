/*
 * One call, applyTo, through which a style changes the wrapped builder.
 */
package app.compat;

/** A notification style (big text, inbox, ...) that sets itself on the platform builder. */
public interface NotificationStyle {
    void applyTo(JellyBeanBuilder builder);
}
