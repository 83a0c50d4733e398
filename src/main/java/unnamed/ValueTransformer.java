/*
 * Converts between chart values and screen pixels through three matrices applied in order. The
 * value matrix maps the value range onto the content area, the viewport's live touch matrix adds
 * zoom and pan, and the offset matrix moves the result into the content rectangle.
 * prepareValuePxMatrix and prepareOffsetMatrix must run before any conversion, and again after the
 * range or content size changes. pixelsToValues applies the three inverses in reverse order.
 */
package unnamed;

import android.graphics.Matrix;
import android.graphics.Path;

import java.util.List;

public class ValueTransformer {
    private final Matrix valueToPixelMatrix = new Matrix();
    private final Matrix offsetMatrix = new Matrix();
    private final ViewPortHandler viewPortHandler;

    public ValueTransformer(ViewPortHandler viewPortHandler) {
        this.viewPortHandler = viewPortHandler;
    }

    public PointD pixelToValue(float pixelX, float pixelY) {
        float[] pts = new float[2];

        pts[0] = pixelX;
        pts[1] = pixelY;

        pixelsToValues(pts);

        double xTouchVal = pts[0];
        double yTouchVal = pts[1];

        return new PointD(xTouchVal, yTouchVal);
    }

    public void prepareValuePxMatrix(float xMin, float xRange, float yRange, float yMin) {
        float scaleX = (viewPortHandler.getContentWidth() / xRange);
        float scaleY = (viewPortHandler.getContentHeight() / yRange);


        // setup all matrices
        valueToPixelMatrix.reset();
        valueToPixelMatrix.postTranslate(-xMin, -yMin);
        // y is scaled negatively because screen y grows downward. For example, xMin 0, xRange 10
        // and content width 200 map x=5 to 100 before the other matrices apply.
        valueToPixelMatrix.postScale(scaleX, -scaleY);
    }


    public void transformPath(Path path) {
        path.transform(valueToPixelMatrix);
        path.transform(viewPortHandler.getTouchMatrix());
        path.transform(offsetMatrix);
    }

    public void prepareOffsetMatrix(boolean inverted) {
        offsetMatrix.reset();

        // When not inverted, y is shifted to the content bottom so yMin sits on the bottom edge.
        // When inverted, y becomes the content top minus the value-matrix result, which puts yMin
        // on the top edge.
        if (!inverted) {
            offsetMatrix.postTranslate(viewPortHandler.getContentLeft(), viewPortHandler.getChartHeight() - viewPortHandler.getOffsetBottom());
        } else {
            offsetMatrix.setTranslate(viewPortHandler.getContentLeft(), -viewPortHandler.getContentTop());
            offsetMatrix.postScale(1.0f, -1.0f);
        }
    }

    public void valuesToPixels(float[] valuePoints) {
        valueToPixelMatrix.mapPoints(valuePoints);
        viewPortHandler.getTouchMatrix().mapPoints(valuePoints);
        offsetMatrix.mapPoints(valuePoints);
    }

    public float[] generateTransformedValuesLine(List<? extends ChartValue> data, float phaseX, float phaseY, int min, int max) {
        // max is exclusive: min 0, max 10 and phaseX 0.5 give 5 points stored as 10 floats in x,y
        // pairs. A null entry leaves its pair at 0,0 before the transform.
        int pointCount = (int) Math.ceil((max - min) * phaseX);
        int valSize = pointCount * 2;

        float[] valuePoints = new float[valSize];

        for (int j = 0; j < valuePoints.length; j += 2) {

            ChartValue e = data.get(j / 2 + min);

            if (e != null) {
                valuePoints[j] = e.getX();
                valuePoints[j + 1] = e.getY() * phaseY;
            }
        }

        valuesToPixels(valuePoints);

        return valuePoints;
    }

    public void pixelsToValues(float[] pixels) {
        Matrix inverse = new Matrix();

        // invert all matrixes to determine the original x-y values
        offsetMatrix.invert(inverse);
        inverse.mapPoints(pixels);

        viewPortHandler.getTouchMatrix().invert(inverse);
        inverse.mapPoints(pixels);

        valueToPixelMatrix.invert(inverse);
        inverse.mapPoints(pixels);
    }

}
