/*
 * Adapts a plain format(float) method to ChartValueFormatter by delegating getFormattedValue to
 * it.
 */
package unnamed;

public interface ValueFormatter extends ChartValueFormatter {
    String format(float f);

    @Override
    default String getFormattedValue(float f) {
        return format(f);
    }
}
