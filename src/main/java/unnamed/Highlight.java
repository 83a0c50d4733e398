/*
 * Identifies a selected chart point by x index and data set index; two highlights match only when
 * both indices and stackIndex agree.
 */
package unnamed;

public class Highlight {
    private final int xIndex;
    private final int dataSetIndex;
    /**
     * This class never changes it, so it stays -1 and matching depends on the two indices.
     */
    private int stackIndex = -1;

    public Highlight(int xIndex, int dataSetIndex) {
        this.xIndex = xIndex;
        this.dataSetIndex = dataSetIndex;
    }

    public int getDataSetIndex() {
        return dataSetIndex;
    }

    public boolean isSameHighlight(Highlight h) {
        return h != null && dataSetIndex == h.dataSetIndex && xIndex == h.xIndex && stackIndex == h.stackIndex;
    }

    public int getXIndex() {
        return xIndex;
    }

    @Override
    public String toString() {
        return "Highlight, xIndex: " + xIndex + ", dataSetIndex: " + dataSetIndex + ", stackIndex (only stacked barentry): " + stackIndex;
    }
}
