/*
 * Holds the chart's overall size, the content rectangle inside it and the touch matrix that
 * carries zoom and pan. setDimensions stores the size and setContentInset then carves the content
 * area out of it, so the inset must come after the dimensions. Gesture code builds a candidate
 * matrix, for example with getZoomMatrix, and passes it to refresh. refresh clamps the candidate
 * in constrainMatrix, stores it as the live matrix and redraws the view. ValueTransformer applies
 * that same live matrix instance.
 */
package unnamed;

import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.RectF;
import android.view.View;

public class ViewPortHandler {
    private final Matrix touchMatrix = new Matrix();
    private final RectF contentRect = new RectF();
    private float chartWidth = 0;
    private float chartHeight = 0;
    private float minScaleY = 1;
    private float minScaleX = 1;
    private float scaleX = 1;
    private float scaleY = 1;
    private float minOffsetX = 0;
    private float minOffsetY = 0;

    /**
     * Keeps scale at or above minScaleX and minScaleY, and limits translation so the zoomed
     * content cannot slide past its edges by more than the min offsets; it also updates the scaleX
     * and scaleY fields. For example, width 100, scaleX 2 and minOffsetX 0 give maxTransX -100, so
     * tx stays within -100..0.
     */
    private void constrainMatrix(Matrix m, RectF contentRect) {
        float[] vals = new float[9];
        m.getValues(vals);
        float tx = vals[Matrix.MTRANS_X];
        float ty = vals[Matrix.MTRANS_Y];
        float scaleX = vals[Matrix.MSCALE_X];
        float scaleY = vals[Matrix.MSCALE_Y];
        this.scaleX = Math.max(minScaleX, scaleX);
        this.scaleY = Math.max(minScaleY, scaleY);
        float width = 0;
        float height = 0;

        if (contentRect != null) {
            width = contentRect.width();
            height = contentRect.height();
        }

        float maxTransX = -width * (this.scaleX - 1f) - minOffsetX;
        tx = Math.min(Math.max(tx, maxTransX), minOffsetX);
        // For y the allowed range is -minOffsetY up to height*(scaleY-1)+minOffsetY; height 100
        // and scaleY 2 with no offset allow 0..100.
        float maxTransY = height * (this.scaleY - 1f) + minOffsetY;
        ty = Math.max(Math.min(ty, maxTransY), -minOffsetY);
        vals[Matrix.MTRANS_X] = tx;
        vals[Matrix.MSCALE_X] = this.scaleX;
        vals[Matrix.MTRANS_Y] = ty;
        vals[Matrix.MSCALE_Y] = this.scaleY;
        m.setValues(vals);
    }

    private boolean isInBoundsTop(float y) {
        return contentRect.top <= y;
    }

    private boolean isInBoundsBottom(float y) {
        // y is truncated to two decimals first, e.g. 200.004 -> 200.00, so float noise just past
        // the bottom still counts as inside.
        return (contentRect.bottom >= ((int) (y * 100)) / 100.0f);
    }

    private boolean isScaleXAtMin() {
        // True only when scaleX is at most minScaleX and minScaleX is not above 1; since
        // setMinScaleX never stores less than 1, this means an unzoomed minimum of exactly 1.
        return !(scaleX > minScaleX) && !(minScaleX > 1.0f);
    }

    public float getContentLeft() {
        return contentRect.left;
    }

    public Matrix refresh(Matrix newMatrix, View chart) {
        // The candidate is copied into the live matrix so the clamp acts on it, and the clamped
        // values are then written back into the caller's matrix, which is returned.
        touchMatrix.set(newMatrix);
        constrainMatrix(touchMatrix, contentRect);
        chart.invalidate();
        newMatrix.set(touchMatrix);
        return newMatrix;
    }

    public void setMinScaleX(float scaleX) {
        if (scaleX < 1.0f)
            scaleX = 1.0f;

        minScaleX = scaleX;

        constrainMatrix(touchMatrix, contentRect);
    }

    public void setDimensions(float width, float height) {
        chartHeight = height;
        chartWidth = width;

        // Only an empty content rect is reset to the full chart; a rect already set by
        // setContentInset keeps its earlier coordinates when the size changes.
        if (contentRect.width() <= 0 || contentRect.height() <= 0) {
            contentRect.set(0, 0, width, height);
        }
    }

    public void setContentInset(float left, float top, float right, float bottom) {
        // Right and bottom insets are measured from the size last stored by setDimensions.
        contentRect.set(left, top, chartWidth - right, chartHeight - bottom);
    }

    public float getOffsetRight() {
        return chartWidth - contentRect.right;
    }

    public Matrix getZoomMatrix(float scaleX, float scaleY, float x, float y) {
        Matrix newMatrix = new Matrix();
        newMatrix.set(touchMatrix);
        // Scales a copy about the pivot x,y; the live matrix stays unchanged until the result goes
        // through refresh.
        newMatrix.postScale(scaleX, scaleY, x, y);
        return newMatrix;
    }

    public boolean isInBoundsX(float x) {
        return isInBoundsLeft(x) && isInBoundsRight(x);
    }

    public boolean isInBounds(float x, float y) {
        return isInBoundsX(x) && isInBoundsY(y);
    }

    public float getContentTop() {
        return contentRect.top;
    }

    public boolean isInBoundsY(float y) {
        return isInBoundsTop(y) && isInBoundsBottom(y);
    }

    public float getOffsetBottom() {
        return chartHeight - contentRect.bottom;
    }

    public boolean isInBoundsLeft(float x) {
        return contentRect.left <= x;
    }

    public float getTopBound() {
        return contentRect.top;
    }

    public boolean isInBoundsRight(float x) {
        return (contentRect.right >= ((int) (x * 100)) / 100.0f);
    }

    public float getLeftBound() {
        return contentRect.left;
    }

    public void setMinOffsetX(float offset) {
        minOffsetX = ChartUtils.convertDpToPixel(offset);
    }

    public float getContentRight() {
        return contentRect.right;
    }

    public void setMinOffsetY(float minOffsetY) {
        this.minOffsetY = ChartUtils.convertDpToPixel(minOffsetY);
    }

    public float getContentBottom() {
        return contentRect.bottom;
    }

    public float getContentWidth() {
        return contentRect.width();
    }

    public float getContentHeight() {
        return contentRect.height();
    }

    public RectF getContentRect() {
        return contentRect;
    }

    public PointF getCenter() {
        return new PointF(contentRect.centerX(), contentRect.centerY());
    }

    public float getChartHeight() {
        return chartHeight;
    }

    public float getChartWidth() {
        return chartWidth;
    }

    public Matrix getScaleMatrix() {
        Matrix result = new Matrix();
        result.set(touchMatrix);
        float[] vals = new float[9];
        result.getValues(vals);
        // Only the skew and perspective entries of the touch matrix survive: translation is zeroed
        // and both scales are reset to 1.
        vals[Matrix.MTRANS_X] = 0;
        vals[Matrix.MTRANS_Y] = 0;
        vals[Matrix.MSCALE_X] = 1.0f;
        vals[Matrix.MSCALE_Y] = 1.0f;
        result.setValues(vals);
        return result;
    }

    public Matrix getTouchMatrix() {
        // The live instance; edits made through it skip the clamping done in refresh.
        return touchMatrix;
    }

    public float getScaleX() {
        return scaleX;
    }

    public float getScaleY() {
        return scaleY;
    }

    public boolean isFullyZoomedOut() {
        return isScaleXAtMin() && isScaleYAtMin();
    }

    public boolean isScaleYAtMin() {
        // minScaleY is never changed in this class, so it stays 1 and this reduces to scaleY <= 1.
        return !(scaleY > minScaleY) && !(minScaleY > 1.0f);
    }

    public boolean hasNoOffset() {
        return minOffsetX <= 0.0f && minOffsetY <= 0.0f;
    }
}
