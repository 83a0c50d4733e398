/*
 * Single-method interface whose implementations compute a float from a data set, a value, a
 * distance and an input value.
 */
package unnamed;

public interface ValueAdjuster {
    float calculate(DataSet dataSet, ChartValue toAdjust, float distance, float val);
}
