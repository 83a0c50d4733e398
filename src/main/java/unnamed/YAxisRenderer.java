/*
 * Computes the y axis label values and draws the axis labels, the axis line, the grid lines and
 * the limit lines on a Canvas. computeAxisRange must run before the render methods, because they
 * read axis.entries and axis.entryCount, which only computeAxisValues fills. Values are turned
 * into pixels by the shared ValueTransformer, and only the transformed y coordinate is used.
 * Horizontal placement comes from the viewport's content edges. The paints, viewport and
 * transformer come from the superclass, and each render method configures its paint before
 * drawing.
 */
package unnamed;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;

import java.util.List;

public class YAxisRenderer extends AbstractRenderer {

    private final YAxis axis;

    public YAxisRenderer(ViewPortHandler viewPortHandler, YAxis axis, ValueTransformer transformer) {
        super(viewPortHandler, transformer);
        this.axis = axis;
        // Defaults only: renderAxisLabels overwrites the color and size from the axis on every
        // call.
        this.labelPaint.setColor(Color.BLACK);
        this.labelPaint.setTextSize(ChartUtils.convertDpToPixel(10.0f));
    }

    private void drawLabels(Canvas canvas, float x, float[] positions, float yOffset) {
        for (int i = 0; i < axis.entryCount; i++) {
            String label = axis.getLabel(i);
            // With the top entry disabled the loop stops before the last index, so entryCount 5
            // draws labels 0 to 3.
            if (!axis.isDrawTopYLabelEntry() && i >= axis.entryCount - 1) {
                return;
            } else {
                // Each label's y sits at the odd index of its pair in positions.
                canvas.drawText(label, x, positions[i * 2 + 1] + yOffset, labelPaint);
            }
        }
    }

    private void computeAxisValues(float min, float max) {
        int labelCount = axis.getLabelCount();
        double distance = Math.abs(max - min);

        // No labels or an empty range (min == max) clears the entries and returns before decimals
        // is set, so decimals keeps its previous value.
        if (labelCount == 0 || distance <= 0) {
            axis.entries = new float[0];
            axis.entryCount = 0;
            return;
        }
        // For example min 1.0, max 1.25 and 5 labels give rawInterval 0.05, which is not below
        // 0.05, so the ladder below picks 0.06.
        double rawInterval = distance / labelCount;
        double interval;

        // intervals below 0.1 snap up to the next hundredth
        if (rawInterval < 0.01) {
            interval = 0.01;
        } else if (rawInterval < 0.02) {
            interval = 0.02;
        } else if (rawInterval < 0.03) {
            interval = 0.03;
        } else if (rawInterval < 0.04) {
            interval = 0.04;
        } else if (rawInterval < 0.05) {
            interval = 0.05;
        } else if (rawInterval < 0.06) {
            interval = 0.06;
        } else if (rawInterval < 0.07) {
            interval = 0.07;
        } else if (rawInterval < 0.08) {
            interval = 0.08;
        } else if (rawInterval < 0.09) {
            interval = 0.09;
        } else {
            interval = ChartUtils.getNiceInterval(rawInterval);
        }

        // (int) truncates toward zero: for 0.06, log10 is -1.22, so the magnitude is 0.1 and the
        // significant digit is (int)0.6 = 0. For any interval below 1 the digit is at most 1, so
        // only intervals of 1 and above are raised, for example 7 becomes 10 and 70 becomes 100.
        double intervalMagnitude = Math.pow(10.0, (int) Math.log10(interval));
        int intervalSigDigit = (int) (interval / intervalMagnitude);
        if (intervalSigDigit > 5) {
            interval = Math.floor(10 * intervalMagnitude);
        }

        // Exactly min and max regardless of interval; decimals below is still derived from
        // interval.
        if (axis.isShowOnlyMinMax()) {
            axis.entryCount = 2;
            axis.entries = new float[2];
            axis.entries[0] = min;
            axis.entries[1] = max;
        } else {
            // Entries are the interval multiples inside the range: with 0.06 over 1.0..1.25, first
            // is 17 * 0.06 = 1.02 and the values step up toward last.
            double first = Math.ceil(min / interval) * interval;
            double last = ChartUtils.roundUp(Math.floor(max / interval) * interval);
            int count = 0;
            // Counts with the same repeated floating additions the fill loop below uses, so count
            // matches the values written.
            for (double f = first; f <= last; f += interval) {
                ++count;
            }
            axis.entryCount = count;

            // A long enough array is reused, so elements past count may hold older values;
            // entryCount marks the valid part.
            if (axis.entries.length < count) {
                // ensure entries holds at least count elements
                axis.entries = new float[count];
            }

            for (int i = 0; i < count; ++i) {
                axis.entries[i] = (float) first;
                first += interval;
            }
        }

        if (interval < 1) {
            // One decimal per power of ten below 1: interval 0.06 gives ceil(1.22) = 2.
            axis.decimals = (int) Math.ceil(-Math.log10(interval));
        } else {
            axis.decimals = 0;
        }
    }

    public void computeAxisRange(float min, float max) {
        // When zoomed on y and the content is wider than 10 pixels, the visible range is read back
        // from the content's top and bottom pixel edges so labels follow the zoomed region;
        // otherwise the given min and max are used.
        if (viewPort.getContentWidth() > 10 && !viewPort.isScaleYAtMin()) {
            PointD top = transformer.pixelToValue(viewPort.getLeftBound(), viewPort.getTopBound());

            PointD bottom = transformer.pixelToValue(viewPort.getLeftBound(), viewPort.getContentBottom());
            // An inverted axis has its larger value at the bottom edge, so the two ends swap.
            if (!axis.isInverted()) {
                min = (float) bottom.y;
                max = (float) top.y;
            } else {
                min = (float) top.y;
                max = (float) bottom.y;
            }
        }
        computeAxisValues(min, max);
    }

    public void renderAxisLabels(Canvas canvas) {
        if (!axis.isEnabled()) {
            return;
        }
        if (!axis.isDrawLabels()) {
            return;
        }
        float[] positions = new float[axis.entryCount * 2];
        // create array of positions for the Y Axis
        for (int i = 0; i < positions.length; i += 2) {
            // x stays 0 because only the transformed y is read when drawing.
            positions[i + 1] = axis.entries[i / 2];
        }
        transformer.valuesToPixels(positions);
        // apply axis properties

        labelPaint.setTypeface(axis.getTypeface());
        labelPaint.setTextSize(axis.getTextSize());
        labelPaint.setColor(axis.getTextColor());

        float xOffset = axis.getLabelXOffset();
        // A fraction of a letter's height, added to each baseline to shift the text down so it
        // sits roughly centred on its value.
        float yOffset = ChartUtils.calcTextHeight(labelPaint, "A") / 2.5f;


        YAxis.AxisPosition axisPosition = axis.getPosition();
        YAxis.LabelPosition labelPosition = axis.getLabelPosition();

        float xPos = 0;

        // Outside labels are aligned toward the content edge from beyond it, and inside labels
        // away from it; each is moved by xOffset.
        if (axisPosition == YAxis.AxisPosition.LEFT) {
            if (labelPosition == YAxis.LabelPosition.OUTSIDE_CHART) {
                labelPaint.setTextAlign(Paint.Align.RIGHT);
                xPos = viewPort.getContentLeft() - xOffset;
            } else { // inside the chart
                labelPaint.setTextAlign(Paint.Align.LEFT);
                xPos = viewPort.getContentLeft() + xOffset;
            }
        } else {
            if (labelPosition == YAxis.LabelPosition.OUTSIDE_CHART) {
                labelPaint.setTextAlign(Paint.Align.LEFT);
                xPos = viewPort.getContentRight() + xOffset;
            } else { // inside the chart
                labelPaint.setTextAlign(Paint.Align.RIGHT);
                xPos = viewPort.getContentRight() - xOffset;
            }
        }


        drawLabels(canvas, xPos, positions, yOffset);


    }

    public void renderAxisLine(Canvas canvas) {
        if (axis.isDrawAxisLine() == false) {
            return;
        }
        axisLinePaint.setColor(axis.getAxisLineColor());
        axisLinePaint.setStrokeWidth(axis.getAxisLineWidth());
        float startX;
        float topBound;
        float stopX;

        if (axis.getPosition() == YAxis.AxisPosition.LEFT) {
            startX = viewPort.getLeftBound();
            topBound = viewPort.getTopBound();
            stopX = viewPort.getLeftBound();
        } else {
            startX = viewPort.getContentRight();
            topBound = viewPort.getTopBound();
            stopX = viewPort.getContentRight();
        }
        // A vertical line at the left bound or the content right edge, spanning the content's full
        // height.
        canvas.drawLine(startX, topBound, stopX, viewPort.getContentBottom(), axisLinePaint);
    }

    public void renderGridLines(Canvas canvas) {
        if (!axis.isDrawGridLines()) {
            return;
        }
        if (!axis.isEnabled()) {
            return;
        }

        // Reused for every line: index 0 is never read, only the transformed y.
        float[] positions = new float[2];

        gridPaint.setColor(axis.getGridColor());
        gridPaint.setStrokeWidth(axis.getGridLineWidth());
        gridPaint.setPathEffect(axis.getGridDashPathEffect());

        Path gridLinePath = new Path();
        for (int i = 0; i < axis.entryCount; i++) {

            // y value of the grid line
            positions[1] = axis.entries[i];

            // transform to pixels
            transformer.valuesToPixels(positions);

            gridLinePath.moveTo(viewPort.getContentLeft(), positions[1]);
            gridLinePath.lineTo(viewPort.getContentRight(), positions[1]);

            // draw a path because lines don't support dashing on canvas
            canvas.drawPath(gridLinePath, gridPaint);

            // Cleared so the next pass draws a single line rather than every line drawn so far.
            gridLinePath.reset();
        }
    }

    public void renderLimitLines(Canvas canvas) {
        List<LimitLine> axisLimitLines = axis.getLimitLines();
        if (axisLimitLines == null) {
            return;
        }

        if (axisLimitLines.size() <= 0) {
            return;
        }

        float[] position = new float[2];

        for (int i = 0; i < axisLimitLines.size(); i++) {

            LimitLine l = axisLimitLines.get(i);

            // Stroke settings are reapplied on every pass because drawing a label below changes
            // the style, path effect, color and width of this same paint.
            limitLinePaint.setStyle(Paint.Style.STROKE);
            limitLinePaint.setColor(l.getLineColor());
            limitLinePaint.setStrokeWidth(l.getLineWidth());
            limitLinePaint.setPathEffect(l.getDashPathEffect());

            position[1] = l.getLimit();

            transformer.valuesToPixels(position);

            Path limitPath = new Path();

            limitPath.moveTo(viewPort.getLeftBound(), position[1]);
            limitPath.lineTo(viewPort.getContentRight(), position[1]);

            canvas.drawPath(limitPath, limitLinePaint);
            limitPath.reset();

            // A null or empty label draws only the line.
            String label = l.getLabel();

            // if drawing the limit-value label is enabled
            if (label != null && !label.equals("")) {

                float xOffset = ChartUtils.convertDpToPixel(4f);

                limitLinePaint.setStyle(l.getTextStyle());
                limitLinePaint.setPathEffect(null);
                limitLinePaint.setColor(l.getTextColor());
                limitLinePaint.setStrokeWidth(0.5f);
                limitLinePaint.setTextSize(l.getTextSize());
                // Line width plus half the text height (in the label's own size) lifts the label
                // clear of the line.
                float yOffset = l.getLineWidth() + ChartUtils.calcTextHeight(limitLinePaint, label) / 2f;

                LimitLine.LabelAlignment align = l.getLabelPosition();

                float xPos = 0;
                float yPos = 0;
                // POS_RIGHT right-aligns the text 4dp inside the content's right edge; any other
                // alignment left-aligns it 4dp inside the left edge.
                if (align == LimitLine.LabelAlignment.POS_RIGHT) {

                    limitLinePaint.setTextAlign(Paint.Align.RIGHT);
                    xPos = viewPort.getContentRight() - xOffset;
                    yPos = position[1];

                } else {

                    limitLinePaint.setTextAlign(Paint.Align.LEFT);
                    xPos = viewPort.getContentLeft() + xOffset;
                    yPos = position[1];
                }


                canvas.drawText(label, xPos, yPos - yOffset, limitLinePaint);
            }
        }
    }

}
