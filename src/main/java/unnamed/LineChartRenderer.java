/*
 * Draws line data sets on a canvas. For each visible set, drawData refreshes the visible time
 * window, feeds the entries inside it into that set's buffer, maps them to pixels, and draws the
 * segments plus an optional step-shaped fill. drawValues, drawCircles and drawHighlighted add
 * value labels, point circles and crosshairs. initBuffers must run before drawData and
 * drawCircles, which index lineBuffers and circleBuffers by data set position. drawValues and
 * drawCircles reuse the minTime and maxTime that computeRange last stored, so they depend on a
 * prior drawData for the current viewport.
 */
package unnamed;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;

import java.util.List;

public class LineChartRenderer extends DataRenderer {

    private final LineDataProvider chart;

	/**
	 * One buffer per data set, in LineData's order. initBuffers sizes each one from its set's
	 * entry count.
	 */
	private LineBuffer[] lineBuffers;
	private CircleBuffer[] circleBuffers;

	private final Paint circlePaint;

    /**
     * Offscreen bitmap matching the chart size. drawData reallocates it only when the width or
     * height changes.
     */
    private Bitmap drawBuffer;

    public LineChartRenderer(LineDataProvider chart, ChartAnimator animator, ViewPortHandler viewHandler) {
        super(animator, viewHandler);
        this.chart = chart;
        circlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        circlePaint.setStyle(Paint.Style.FILL);
        circlePaint.setColor(Color.WHITE);
	}

	/**
	 * Creates a path for filling the area between the values plotted and the
	 * line end/bottom.
	 *
	 * @param values  the values to draw the filled line for
	 * @param fillMin the y value notifying the lowest point of the fill area
	 * @param high    high index (last visible x index to be drawn)
	 * @param low     low index (first visible x index to be drawn)
	 */
	private Path createFillPath(List<ChartValue> values, float fillMin, int low, int high) {

        // The path starts at fillMin below the first visible point and rises to it. It then steps
        // along each point and drops back to fillMin below the last one. close() closes it along
        // the fill line. Example: points (0,2), (1,5) with fillMin 0 give (0,0), (0,2), (1,2),
        // (1,5), (1,0).
        Path target = new Path();

		// create a new path
		target.moveTo(values.get(low).getX(), fillMin);
        target.lineTo(values.get(low).getX(), values.get(low).getY());

		// create a path for the lower half of the step chart
		if (low + 1 <= high) {
			for (int j=low; j < high; j++) {
				// horizontal step to the next x (only if y changes), then vertical step to its y
                ChartValue first = values.get(j);
                ChartValue next = values.get(j + 1);

                // The horizontal leg is skipped when y does not change, because the next lineTo
                // already draws that same horizontal segment.
                if (first.getY() != next.getY()) {
                    target.lineTo(next.getX(), first.getY());
                }
                target.lineTo(next.getX(), next.getY());
			}
		}
        target.lineTo(values.get(high).getX(), fillMin);
        target.close();
		return target;
	}

    private void drawDataSet(Canvas c, DataSet dataSet) {
        List<ChartValue> values = dataSet.getValues();
        // An empty set returns before any transformer or buffer work, so the index lookups later
        // in this chain never see an empty list.
        if (values.size() < 1) return;

        ValueTransformer trans = chart.getTransformer(dataSet.getAxisDependency());

        // This stores minTime and maxTime, which drawLinear turns into entry indices, and which
        // drawValues and drawCircles read again later.
        computeRange(trans);

        renderPaint.setStrokeWidth(dataSet.getLineWidth());

        drawLinear(c, dataSet, values);
    }

	private void drawLinear(Canvas c, DataSet dataSet, List<ChartValue> values) {

        int dataSetIndex = chart.getLineData().getIndexOfDataSet(dataSet);
		ValueTransformer trans = chart.getTransformer(dataSet.getAxisDependency());
		float phaseX = animator.getPhaseX();
		float phaseY = animator.getPhaseY();

        renderPaint.setStyle(Paint.Style.STROKE);
		// The same first and last indices bound both the line buffer and the fill path, so the
		// fill covers exactly the drawn span.
		int firstIndex = dataSet.getFirstVisibleIndex(minTime);
		int lastIndex = dataSet.getLastVisibleIndex(maxTime);

		LineBuffer lineBuffer = lineBuffers[dataSetIndex];
		lineBuffer.setPhases(phaseX, phaseY);
		lineBuffer.setMinX(firstIndex);
		lineBuffer.setMaxX(lastIndex);
		// feed writes segment endpoints in value space, and valuesToPixels then rewrites the array
		// in place. drawLines reads size() floats from it, four per segment.
		lineBuffer.feed(values);

		trans.valuesToPixels(lineBuffer.buffer);
		
		renderPaint.setColor(dataSet.getColor());
		c.drawLines(lineBuffer.buffer, 0, lineBuffer.size(), renderPaint);
		renderPaint.setPathEffect(null);

		// if drawing filled is enabled
		if (dataSet.isDrawFilled() && values.size() > 0) {
			drawFilledArea(c, dataSet, values, firstIndex, lastIndex, trans);
		}
	}

	private void drawFilledArea(Canvas c, DataSet dataSet, List<ChartValue> values, int minx, int maxx, ValueTransformer trans) {
        renderPaint.setStyle(Paint.Style.FILL);
        // The colour is set before the alpha because Paint.setColor also replaces the alpha. In
        // the reverse order the fill alpha would be lost.
        renderPaint.setColor(dataSet.getFillColor());
        renderPaint.setAlpha(dataSet.getFillAlpha());
        FillFormatter formatter = chart.getFillFormatter();
        // fillMin is a y value, as are the path points. transformPath maps the whole path to
        // pixels once it is built.
        float fillMin = formatter.getFillLinePosition(dataSet, chart.getLineData(), chart.getYChartMax(), chart.getYChartMin());
        Path filled = createFillPath(values, fillMin, minx, maxx);

        trans.transformPath(filled);
        c.drawPath(filled, renderPaint);
        // Alpha goes back to full because renderPaint is shared with the line and circle drawing.
        renderPaint.setAlpha(255);
	}
	
	@Override
	public void initBuffers() {
		LineData lineData = chart.getLineData();
		// Both arrays get one slot per data set. Each circle buffer is sized at twice the set's
		// entry count, one x and one y per entry.
		lineBuffers = new LineBuffer[lineData.getDataSetCount()];
		circleBuffers = new CircleBuffer[lineData.getDataSetCount()];

		for (int i = 0; i < lineBuffers.length; i++) {
			DataSet set = lineData.getDataSetByIndex(i);
			lineBuffers[i] = new LineBuffer(set.getEntryCount());
			circleBuffers[i] = new CircleBuffer(set.getEntryCount() * 2);
		}
	}

    @Override
    public void drawData(Canvas c) {
        int width = (int) viewPort.getChartWidth();
        int height = (int) viewPort.getChartHeight();

        // The bitmap is rebuilt only on a size change. A zero or negative chart size skips the
        // whole frame, including the data sets.
        if (drawBuffer == null || (drawBuffer.getWidth() != width) || (drawBuffer.getHeight() != height)) {
            if (width > 0 && height > 0) {
                drawBuffer = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_4444);
            } else {
                return;
            }
        }

        // The bitmap is cleared every frame so earlier frames do not show through when it is drawn
        // at the end.
        drawBuffer.eraseColor(Color.TRANSPARENT);

        for (DataSet dataSet : chart.getLineData().getDataSets()) {

            if (dataSet.isVisible()) {
                drawDataSet(c, dataSet);
            }
        }

        c.drawBitmap(drawBuffer, 0, 0, renderPaint);
    }

	@Override
	public void drawHighlighted(Canvas c, Highlight[] indices) {

		for (Highlight high : indices) {

			DataSet set = chart.getLineData().getDataSetByIndex(high.getDataSetIndex());

			// A highlight whose data set index has no set is ignored.
			if (set == null) continue;

			highlightPaint.setColor(set.getHighlightColor());

			int xIndex = high.getXIndex(); // get the x-position

            float x = xIndex;
            // This skips points beyond the part revealed by the x animation. Example: XChartMax
            // 100 and phaseX 0.5 skip any x above 50.
            if (x > chart.getXChartMax() * animator.getPhaseX()) continue;

            float y = set.getYValue(xIndex) * animator.getPhaseY(); // get the y-position

            // Two lines of four floats each: a vertical line at x across the full y range, and a
            // horizontal line at y from x 0 to XChartMax.
            float[] pts = new float[] {
					x, chart.getYChartMax(),
					x, chart.getYChartMin(),
					0, y,
					chart.getXChartMax(), y
			};

			ValueTransformer trans = chart.getTransformer(set.getAxisDependency());
			trans.valuesToPixels(pts);

			c.drawLines(pts, highlightPaint);

		}
	}

	@Override
    public void drawValues(Canvas c) {

        // if values are drawn
        if (chart.getLineData().getEntryCount() < chart.getMaxVisibleCount() * viewPort.getScaleX()) {

            List<DataSet> dataSets = chart.getLineData().getDataSets();

            for (int i = 0; i < dataSets.size(); i++) {

                DataSet dataSet = dataSets.get(i);

                if (!dataSet.isDrawValues()) continue;
                applyValueTextStyle(dataSet);

                ValueTransformer trans = chart.getTransformer(dataSet.getAxisDependency());

                // make sure the values do not interfear with the circles
                int valOffset = (int) (dataSet.getCircleRadius() * 1.75f);

                if (!dataSet.isDrawCircles())
                    valOffset = valOffset / 2;

                // get the x-position
                List<ChartValue>  values = dataSet.getValues();

				int firstIndex = dataSet.getFirstVisibleIndex(minTime);
				int lastIndex = dataSet.getLastVisibleIndex(maxTime);

				float[] positions = trans.generateTransformedValuesLine(values, animator.getPhaseX(), animator.getPhaseY(), firstIndex, lastIndex);

                for (int j = 0; j < positions.length; j += 2) {
                    float x = positions[j];
                    float y = positions[j + 1];

                    // Positions run left to right, so the first point past the right edge ends the
                    // loop. Points left of the content or outside it vertically are only skipped.
                    if (!viewPort.isInBoundsRight(x)) break;

                    if (!viewPort.isInBoundsLeft(x) || !viewPort.isInBoundsY(y)) continue;

					// Each pair index maps back to an entry index. Example: j 6 with firstIndex 10
					// reads entry 13.
					ChartValue value = values.get(j/2 + firstIndex);

					String formattedValue = dataSet.getValueFormatter().getFormattedValue(value.getY());
                    c.drawText(formattedValue, x, y - valOffset, valuePaint);
                }
            }
        }
    }

	@Override
	public void drawCircles(Canvas c) {

		renderPaint.setStyle(Paint.Style.FILL);

		float phaseX = animator.getPhaseX();
		float phaseY = animator.getPhaseY();

		List<DataSet> dataSets = chart.getLineData().getDataSets();

		for (int i = 0; i < dataSets.size(); i++) {

			DataSet dataSet = dataSets.get(i);

			if (!dataSet.isVisible() || !dataSet.isDrawCircles())
				continue;

			// The hole paint's colour is set per data set, and the hole check below compares
			// against it.
			circlePaint.setColor(dataSet.getCircleHoleColor());

			ValueTransformer trans = chart.getTransformer(dataSet.getAxisDependency());

			List<ChartValue> values = dataSet.getValues();

			int firstIndex = dataSet.getFirstVisibleIndex(minTime);
			int lastIndex = dataSet.getLastVisibleIndex(maxTime);

			CircleBuffer circleBuffer = circleBuffers[i];
			circleBuffer.setPhases(phaseX, phaseY);
			circleBuffer.setMinX(firstIndex);
			circleBuffer.setMaxX(lastIndex);
			circleBuffer.feed(values);

			trans.valuesToPixels(circleBuffer.buffer);
			
			final float circleHoleRadius = dataSet.getCircleRadius() / 2f;
			// The buffer holds the pairs fed from firstIndex on. Example: firstIndex 10, lastIndex
			// 20, phaseX 0.5 give (ceil(15) - 10) * 2 = 10 floats, read as 5 x/y pairs.
			int maxVisible = ((int) Math.ceil(firstIndex + (lastIndex - firstIndex) * phaseX) - firstIndex)*2;

			for (int j = 0; j < maxVisible; j += 2) {

				float x = circleBuffer.buffer[j];
				float y = circleBuffer.buffer[j + 1];

				// Buffer points are in x order, so once one is right of the content no later point
				// can be visible.
				if (!viewPort.isInBoundsRight(x))
					break;

				// make sure the circles don't do shitty things outside bounds
				if (viewPort.isInBoundsLeft(x) && viewPort.isInBoundsY(y)) {
					int color = dataSet.getCircleColorForIndex(j/2 + firstIndex);
					renderPaint.setColor(color);
					c.drawCircle(x, y, dataSet.getCircleRadius(), renderPaint);

					// The hole is drawn only when it differs from the circle's own colour,
					// otherwise it would not show.
					if (dataSet.isDrawCircleHole() && color != circlePaint.getColor()) {
						c.drawCircle(x, y, circleHoleRadius, circlePaint);
					}
				}
			}
		}
	}
}
