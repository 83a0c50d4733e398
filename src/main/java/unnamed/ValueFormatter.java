package unnamed;

/**
 * Turns a single chart value into its display text.
 */
public interface ValueFormatter {
    String format(float f);
}
