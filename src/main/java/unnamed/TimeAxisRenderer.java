/*
 * Renders a time-based x axis: period labels, top and bottom axis lines, limit lines, grid lines,
 * and bands shading a station's opening hours. Each entry point that depends on the visible window
 * calls computeRange first. drawAxisLabel and drawGridLines then call ticks.compute, which reads
 * minTime, maxTime and xAxis back through this renderer. computeLabelSize fills xAxis.labelWidth
 * and labelHeight, which tick spacing and label placement use, so it has to run before them. Tick
 * series are walked from their start by adding every step field until maxTime is reached.
 */
package unnamed;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;

import java.util.List;

public class TimeAxisRenderer extends AbstractRenderer {
    /**
     * Formats labels on hour ticks, e.g. 09:00.
     */
    private final DateFormatter timeFormat = DateFormats.create("HH:mm");
    /**
     * AxisTicks keeps a back reference to this renderer and reads minTime, maxTime, xAxis and the
     * viewport through it.
     */
    private final AxisTicks ticks = new AxisTicks(this);

    /**
     * xAxis is package-visible because AxisTicks reads its labelWidth.
     */
    final TimeAxis xAxis;

    public TimeAxisRenderer(ViewPortHandler viewPortHandler, TimeAxis xAxis, ValueTransformer transformer) {
        super(viewPortHandler, transformer);

        this.xAxis = xAxis;

        labelPaint.setColor(Color.BLACK);
        labelPaint.setTextAlign(Paint.Align.CENTER);
        labelPaint.setTextSize(ChartUtils.convertDpToPixel(10f));
    }

    /**
     * Reads the tick state that drawAxisLabel has just recomputed.
     */
    private void drawLabels(Canvas canvas, float posMarkTop, float posMarkBottom) {
        // Only positions[0] is used. The second slot gives valuesToPixels the x/y pair it
        // converts.
        float[] positions = new float[]{0, 0};
        Calendars end = new Timestamp(maxTime).toCalendars();
        // This guard is required: with every step zero, the advance would never move the tick and
        // the loop would not end.
        if (ticks.majorMonthStep > 0 || ticks.majorDayStep > 0 || ticks.majorHourStep > 0 || ticks.majorMinuteStep > 0) {
            for (Calendars tick = ticks.nextMajorTick(); tick.isBefore(end);
                 tick = tick.plusMonths(ticks.majorMonthStep).plusDays(ticks.majorDayStep).plusHours(ticks.majorHourStep).plusMinutes(ticks.majorMinuteStep)) {

                positions[0] = tick.toTimestamp().asFloat();
                transformer.valuesToPixels(positions);

                if (!viewPort.isInBoundsX(positions[0]))
                    continue;

                String label = "";
                // Month and day steps get period labels. Hour and minute steps show the time only
                // on full hours, so with a 30-minute step 10:00 is labelled and 10:30 gets an
                // empty string.
                if (ticks.majorMonthStep > 0) {
                    Calendars.DateField month = tick.getMonthField();
                    label = month.getLabel();
                } else if (ticks.majorDayStep > 0) {
                    Calendars.DateField day = tick.getDayField();
                    label = day.getLabel();
                } else if (tick.getMinute() == 0) {
                    label = tick.toDisplayTimestamp().format(timeFormat);
                }

                canvas.drawText(label, positions[0], posMarkTop, labelPaint);
            }
        }

        if (ticks.minorMonthStep > 0 || ticks.minorDayStep > 0 || ticks.minorHourStep > 0 || ticks.minorMinuteStep > 0) {
            Calendars lastMonthTick = null;
            float firstMonthX = Float.MAX_VALUE;
            boolean first = true;
            boolean skipped = false;
            for (Calendars tick = ticks.nextMinorTick(); tick.isBefore(end);
                 tick = tick.plusMonths(ticks.minorMonthStep).plusDays(ticks.minorDayStep).plusHours(ticks.minorHourStep).plusMinutes(ticks.minorMinuteStep)) {

                positions[0] = tick.toTimestamp().asFloat();
                transformer.valuesToPixels(positions);

                String label;
                // Only the very first minor tick is noted as skipped when off-screen. That flag
                // decides below whether the left edge needs its own month label.
                if (!viewPort.isInBoundsX(positions[0])) {
                    if (!first) continue;
                    skipped = true;
                } else {
                    if (ticks.minorMonthStep > 0) {
                        label = tick.getMonthField().getLabel();
                        lastMonthTick = tick;
                        firstMonthX = Math.min(firstMonthX, positions[0]);
                    } else {
                        label = tick.getDayField().getLabel();
                    }

                    canvas.drawText(label, positions[0], posMarkBottom, labelPaint);
                }

                first = false;
            }
            // If the first tick was off-screen and the first month label drawn is at least one
            // label width from the left, the month at the left edge is labelled there too.
            // Example: labelWidth 40 with the first month label at x 120 adds one, at x 20 it does
            // not. With no month label drawn, firstMonthX stays Float.MAX_VALUE and passes.
            if (skipped && firstMonthX >= xAxis.labelWidth) {
                positions[0] = viewPort.getLeftBound();
                transformer.pixelsToValues(positions);
                long timestamp = (long) positions[0];
                String label = new Timestamp(timestamp).toCalendars().getMonthField().getLabel();

                canvas.drawText(label, viewPort.getLeftBound(), posMarkBottom, labelPaint);
            }
            // The time at the content's right edge gives the month shown there.
            positions[0] = viewPort.getContentRight();
            transformer.pixelsToValues(positions);
            long timestamp = (long) positions[0];
            Calendars lastLabelTick = new Timestamp(timestamp).toCalendars();

            // The right edge gets a month label when no month tick was drawn, or when the last
            // month tick drawn is in a different month from the right edge.
            if (lastMonthTick == null || ((!lastMonthTick.getMonthField().equals(lastLabelTick.getMonthField())) &&
                    Float.MAX_VALUE >= xAxis.labelWidth)) {
                String label;
                label = lastLabelTick.getMonthField().getLabel();
                canvas.drawText(label, viewPort.getContentRight(), posMarkBottom, labelPaint);
            }
        }
    }

    // shades the opening periods of the station for each visible day
    private void drawSpanBands(Canvas canvas) {
        if (!xAxis.isDrawGridLines())
            return;

        if (!xAxis.isEnabled())
            return;

        // The window is refreshed here because this may run before the other entry points in a
        // frame.
        computeRange(transformer);

        float[] positions = new float[]{0, 0};
        Calendars firstTs = new Timestamp(minTime).toCalendars().getDayStart();
        // The walk starts getFirstDayOfWeek() days before the start of the first visible day, so
        // opening periods on those earlier days are mapped as well.
        Calendars day = firstTs.minusDays(firstTs.getFirstDayOfWeek());
        Calendars end = new Timestamp(maxTime).toCalendars();
        GasStation station = xAxis.getStation();

        for (; day.isBefore(end); day = day.plusDays(1)) {
            // getDayOfWeek 1 is matched against the first constant of the opening's day enum.
            int ordinal = day.getDayOfWeek()-1;
            for (OpeningHours od : station.getOpenings()) {
                if (ordinal != od.getDay().ordinal()) continue;
                Timestamp startTs = day.getDayStart().atTime(od.getStart()).toTimestamp();
                Timestamp endTs = day.getDayStart().atTime(od.getEnd()).toTimestamp();

                // If start equals end, or end is earlier than start, endTs is moved forward with
                // plus(1) before mapping.
                if (od.getStart().equals(od.getEnd()) || od.getEnd().isBefore(od.getStart())) {
                    endTs = endTs.plus(1);
                }

                positions[0] = startTs.asFloat();
                transformer.valuesToPixels(positions);
                float x0 = positions[0];
                positions[0] = endTs.asFloat();
                transformer.valuesToPixels(positions);
                float x1 = positions[0];

                // Each band spans the full content height between the mapped start and end times.
                canvas.drawRect(x0, viewPort.getContentTop(), x1, viewPort.getContentBottom(), bandPaint);
            }
        }

    }

    public void drawAxisLabel(Canvas canvas) {
        if (!xAxis.isEnabled())
            return;

        if (!xAxis.isDrawLabels())
            return;

        // The lower row sits below the content by labelHeight plus 1.6 offsets. Example: yoffset 8
        // px and labelHeight 20 place it 32.8 px below content bottom.
        float yoffset = ChartUtils.convertDpToPixel(4f);

        labelPaint.setTypeface(xAxis.getTypeface());
        labelPaint.setTextSize(xAxis.getTextSize());
        labelPaint.setColor(xAxis.getTextColor());


        // The ticks are computed here as well, so labels don't depend on drawGridLines, which
        // returns early when grid lines are off.
        computeRange(transformer);
        ticks.compute();
        drawLabels(canvas, viewPort.getContentTop() - yoffset, viewPort.getContentBottom() + xAxis.labelHeight + yoffset * 1.6f);
    }

    public void computeLabelSize() {
        labelPaint.setTypeface(xAxis.getTypeface());
        labelPaint.setTextSize(xAxis.getTextSize());
        // Tick spacing divides the content width by this sample string's width. The "Q"
        // measurement sets the row height used by drawAxisLabel.
        xAxis.labelWidth = ChartUtils.calcTextWidth(labelPaint, "00hhhh");
        xAxis.labelHeight = ChartUtils.calcTextHeight(labelPaint, "Q");
    }

    public void drawAxisLine(Canvas canvas) {

        // This runs before the enable checks, so the range is refreshed even when no line is
        // drawn.
        computeRange(transformer);
        if (xAxis.isDrawAxisLine()) {
            if (!xAxis.isEnabled())
                return;

            axisLinePaint.setColor(xAxis.getAxisLineColor());
            axisLinePaint.setStrokeWidth(xAxis.getAxisLineWidth());

            // draw the top axis line
            canvas.drawLine(viewPort.getLeftBound(), viewPort.getTopBound(), viewPort.getContentRight(), viewPort.getTopBound(), axisLinePaint);

            // draw the bottom axis line
            canvas.drawLine(viewPort.getLeftBound(), viewPort.getContentBottom(), viewPort.getContentRight(), viewPort.getContentBottom(), axisLinePaint);

        }
    }

    public void drawLimitLines(Canvas canvas) {
        List<LimitLine> limitLines = xAxis.getLimitLines();

        if (limitLines == null || limitLines.size() <= 0)
            return;

        float[] pts = new float[4];
        Path limitLinePath = new Path();

        for (int i = 0; i < limitLines.size(); i++) {

            LimitLine l = limitLines.get(i);

            pts[0] = l.getLimit();
            pts[2] = l.getLimit();

            // Only the x slots hold limit values. The y slots are overwritten with pixel bounds
            // after mapping, so their input values do not matter.
            transformer.valuesToPixels(pts);

            pts[1] = viewPort.getTopBound();
            pts[3] = viewPort.getContentBottom();

            limitLinePath.moveTo(pts[0], pts[1]);
            limitLinePath.lineTo(pts[2], pts[3]);

            limitLinePaint.setStyle(Paint.Style.STROKE);
            limitLinePaint.setColor(l.getLineColor());
            limitLinePaint.setStrokeWidth(l.getLineWidth());
            limitLinePaint.setPathEffect(l.getDashPathEffect());

            canvas.drawPath(limitLinePath, limitLinePaint);
            // The path is reset after drawing so lines from earlier limits are not stroked again.
            limitLinePath.reset();

            String label = l.getLabel();

            // draw the label if the limit line has one
            if (label != null && !label.equals("")) {

                final float lineWidth = l.getLineWidth();
                final float yOffset = ChartUtils.convertDpToPixel(4f);
                limitLinePaint.setStyle(l.getTextStyle());
                limitLinePaint.setPathEffect(null);
                limitLinePaint.setColor(l.getTextColor());
                limitLinePaint.setStrokeWidth(0.5f);
                limitLinePaint.setTextSize(l.getTextSize());

                float x;
                float y = ChartUtils.calcTextHeight(limitLinePaint, label) + yOffset / 2f;

                // POS_RIGHT places the label near the bottom. Any other position places it below
                // the top bound, one text height plus half an offset down. Both are offset right
                // of the line by its width.
                if (l.getLabelPosition() == LimitLine.LabelAlignment.POS_RIGHT) {

                    x = pts[0] + lineWidth;
                    y = viewPort.getContentBottom() - yOffset;
                } else {

                    x = pts[0] + lineWidth;
                    y = viewPort.getTopBound() + y;
                }

                canvas.drawText(label, x, y, limitLinePaint);
            }
        }
    }

    public void drawGridLines(Canvas canvas) {
        if (!xAxis.isDrawGridLines()) {
            return;
        }

        if (!xAxis.isEnabled())
            return;

        // Minor ticks are drawn at double width, so day or month boundaries stand out from the
        // major lines.
        boldGridPaint.setStrokeWidth(xAxis.getGridLineWidth() * 2f);
        gridPaint.setStrokeWidth(xAxis.getGridLineWidth());

        computeRange(transformer);
        // Ticks are recomputed here because drawAxisLabel may not run, for example when labels are
        // disabled.
        ticks.compute();
        drawSpanBands(canvas);

        float[] positions = new float[]{0, 0};

        Calendars end = new Timestamp(maxTime).toCalendars();

        if (ticks.majorMonthStep > 0 || ticks.majorDayStep > 0 || ticks.majorHourStep > 0 || ticks.majorMinuteStep > 0) {
            // The grid walk starts at majorStart itself rather than nextMajorTick. Grid lines fall
            // on period boundaries while their labels sit midway between them.
            for (Calendars tick = ticks.majorStart; tick.isBefore(end);
                 tick = tick.plusMonths(ticks.majorMonthStep).plusDays(ticks.majorDayStep).plusHours(ticks.majorHourStep).plusMinutes(ticks.majorMinuteStep)) {

                positions[0] = tick.toTimestamp().asFloat();
                transformer.valuesToPixels(positions);

                if (!viewPort.isInBoundsX(positions[0]))
                    continue;

                canvas.drawLine(positions[0], viewPort.getContentTop(), positions[0], viewPort.getContentBottom(), gridPaint);
            }
        }

        if (ticks.minorMonthStep > 0 || ticks.minorDayStep > 0 || ticks.minorHourStep > 0 || ticks.minorMinuteStep > 0) {
            // Minor grid lines also start at minorStart, on the first day or month boundary.
            for (Calendars tick = ticks.minorStart; tick.isBefore(end);
                 tick = tick.plusMonths(ticks.minorMonthStep).plusDays(ticks.minorDayStep).plusHours(ticks.minorHourStep).plusMinutes(ticks.minorMinuteStep)) {

                positions[0] = tick.toTimestamp().asFloat();
                transformer.valuesToPixels(positions);

                if (!viewPort.isInBoundsX(positions[0]))
                    continue;

                canvas.drawLine(positions[0], viewPort.getContentTop(), positions[0], viewPort.getContentBottom(), boldGridPaint);
            }
        }
    }
}
