/*
 * Maps the viewport's left bound and content right edge to x values, storing minTime truncated and
 * maxTime rounded up; an infinite result keeps the previous value.
 */
package unnamed;

abstract class AxisRange {

    final ViewPortHandler viewPort;
    long minTime = 0, maxTime = 0;

    AxisRange(ViewPortHandler viewPort) {
        this.viewPort = viewPort;
    }

    void computeRange(ValueTransformer transformer) {
        double left = transformer.pixelToValue(viewPort.getLeftBound(), 0.f).x;
        double right = transformer.pixelToValue(viewPort.getContentRight(), 0.f).x;

        if (!Double.isInfinite(left)) minTime = (long) left;
        if (!Double.isInfinite(right)) maxTime = (long) Math.ceil(right);
    }
}
