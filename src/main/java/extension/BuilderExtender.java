package extension;

/** Hook handed to a notifier along with the builder. */
public interface BuilderExtender {
}
