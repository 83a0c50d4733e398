/*
 * Immutable holder of an x value, a data set index and the matching data set.
 */
package unnamed;

public class EntryHit {
    public final float xValue;
    public final int dataSetIndex;
    public final DataSet dataSet;

    public EntryHit(float xValue, int dataSetIndex, DataSet dataSet) {
        this.xValue = xValue;
        this.dataSetIndex = dataSetIndex;
        this.dataSet = dataSet;
    }
}
