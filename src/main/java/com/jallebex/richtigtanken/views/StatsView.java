/*
 * Draws a horizontal price scale. A coloured bar runs from the minimum at its left edge to the
 * maximum at its right, with a dashed line at the average and a solid line with a triangle marker
 * at the current price. Minimum, average and maximum are printed above the bar. setStats stores
 * the statistics and turns the average and the current price into fractions of the min-to-max
 * range, and onDraw maps those fractions to x positions inside the bar. Nothing is drawn until
 * setStats has been called.
 */
package com.jallebex.richtigtanken.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.DashPathEffect;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.View;

import com.jallebex.richtigtanken.R;

import java.text.DecimalFormat;

import unnamed.ContextColors;
import unnamed.PriceStats;

/**
 * View that draws the price statistics in a fancy way
 */
public class StatsView extends View {

    /**
     * Gradient stops placed at the minimum, the average and the maximum, in that order.
     */
    private final int[] gradientColors = new int[] {0xFFB2CB39, 0xFFFFEE00, 0xFFC74B46};
    private final RectF bounds = new RectF();

    private PriceStats stats;
    /**
     * Positions as fractions of max - min, where 0 is the minimum and 1 the maximum.
     */
    private float averageFraction;
    private float valueFraction;

    private final int margin;
    private final int textSizeLarge;
    private final int textSizeSmall;
    private final int lineWidth;

    private final Paint valuePaint;
    private final Paint unitPaint;
    private final Paint labelPaint;
    private final Paint fillPaint;
    private final Paint linePaint;
    private final Paint dashedPaint;

    private final Path trianglePath;

    private final DecimalFormat valueFormat = new DecimalFormat("#0.000");

    public StatsView(Context context, AttributeSet attrs) {
        super(context, attrs);

        int primaryColorDark = ContextColors.getColor(context, R.color.colorPrimaryDark);

        margin = getResources().getDimensionPixelSize(R.dimen.stats_margin);
        int triangleSize = getResources().getDimensionPixelSize(R.dimen.triangle_size);
        textSizeLarge = getResources().getDimensionPixelSize(R.dimen.font_size_special);
        textSizeSmall = getResources().getDimensionPixelSize(R.dimen.font_size_very_small);
        lineWidth = getResources().getDimensionPixelSize(R.dimen.line_size);

        linePaint = new Paint();
        linePaint.setStrokeWidth(lineWidth);
        linePaint.setTextSize(textSizeLarge);

        valuePaint = new Paint();
        valuePaint.setTextSize(textSizeLarge);
        valuePaint.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
        valuePaint.setAntiAlias(true);
        valuePaint.setColor(primaryColorDark);

        unitPaint = new Paint();
        unitPaint.setTextSize(textSizeSmall);
        unitPaint.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
        unitPaint.setAntiAlias(true);
        unitPaint.setColor(primaryColorDark);

        labelPaint = new Paint();
        labelPaint.setTextSize(textSizeSmall);
        labelPaint.setAntiAlias(true);

        fillPaint = new Paint();

        // Triangle with its tip at the origin and its base triangleSize below, spanning
        // triangleSize to each side. onDraw moves it to the current price and back.
        trianglePath = new Path();
        trianglePath.moveTo(0, 0);
        trianglePath.lineTo(-triangleSize, triangleSize);
        trianglePath.lineTo(triangleSize, triangleSize);
        trianglePath.close();

        dashedPaint = new Paint();
        dashedPaint.setStrokeWidth(lineWidth);
        dashedPaint.setStyle(Paint.Style.FILL_AND_STROKE);
        // Dashes four line widths long with gaps of two line widths.
        dashedPaint.setPathEffect(new DashPathEffect(new float[] { 4 * lineWidth, 2 * lineWidth }, 0));

        setLayerType(LAYER_TYPE_SOFTWARE, null);
    }

    /**
     * Centres the value on x, then shifts it left if it would run past the right edge, and right
     * if it would start before 0, so the values at the bar ends stay inside the view. The label is
     * centred on x without that shift.
     */
    private void drawValue(double value, Canvas canvas, float x, float y, String label) {
        // Truncates to three decimals like PriceView, and the last digit is drawn small and
        // raised. The 1e-6 keeps the last digit of an exact three-decimal value that a binary
        // double holds slightly below it, e.g. an average of 1.6179999999999999.
        String text = valueFormat.format(Math.floor(value * 1000 + 1e-6) / 1000);
        String integer = text.substring(0, text.length() - 1);
        String lastDigit = text.substring(text.length() - 1);
        float sizeInteger = valuePaint.measureText(integer);
        float sizeLastDigit = unitPaint.measureText(lastDigit);
        float sizeLabel = labelPaint.measureText(label);
        float start = -(sizeInteger + sizeLastDigit) / 2;
        if (x + start + sizeInteger + sizeLastDigit > getWidth()) {
            start = getWidth() - x - sizeInteger - sizeLastDigit;
        }
        // Example: a value 60 px wide at x = 10 first gets start -30, which would begin at -20, so
        // start becomes -10 and the text begins at 0.
        start = x + start < 0 ? -x : start;
        float startLabel = -(sizeLabel / 2);
        canvas.drawText(integer, x + start, y, valuePaint);
        // The last digit is raised by the difference of the text sizes, as in PriceView.
        canvas.drawText(lastDigit, x + start + sizeInteger, y - (textSizeLarge - textSizeSmall), unitPaint);
        // The label sits one large text size below the value's baseline.
        canvas.drawText(label, x + startLabel, y + textSizeLarge, labelPaint);
    }

    public void setStats(PriceStats stats, double currentValue) {
        this.stats = stats;

        float dif = (float) (stats.getMax() - stats.getMin());
        // Equal min and max would divide by zero, so both markers go to the middle.
        if (dif == 0) {
            averageFraction = 0.5f;
            valueFraction = 0.5f;
        }
        else {
            averageFraction = (float) (stats.getAverage() - stats.getMin()) / dif;
            // currentValue is not clamped. For min 1.50, max 1.70 and current 1.75 the fraction is
            // 1.25, which places the marker right of the bar.
            valueFraction = (float) (currentValue - stats.getMin()) / dif;
        }
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (stats == null) {
            return;
        }
        // Above the bar there is room for the value line and the label line, one large text size
        // each, plus two line widths. Below it there is room for one small text line.
        bounds.set(margin, textSizeLarge + textSizeLarge + lineWidth * 2,
                getWidth() - margin, getHeight() - textSizeSmall);

        if (stats.getMin() == stats.getMax()) {
            // reset clears any shader left from an earlier gradient draw before the plain colour
            // is set.
            fillPaint.reset();
            fillPaint.setColor(gradientColors[0]);
        }
        else {
            // The middle stop sits at the average, e.g. an average fraction of 0.3 puts the middle
            // colour 30% of the way across the bar.
            LinearGradient gradient = new LinearGradient(
                    bounds.left, 0, bounds.right, 0, gradientColors, new float[] {
                    0,
                    averageFraction,
                    1
            }, Shader.TileMode.MIRROR);

            fillPaint.reset();
            fillPaint.setShader(gradient);
        }

        canvas.drawRect(bounds.left, bounds.top, bounds.right, bounds.bottom, fillPaint);

        // Shifted by half a line width so the whole stroke lies inside the bar's left edge.
        canvas.drawLine(bounds.left + lineWidth / 2, bounds.top,
                bounds.left + lineWidth / 2, bounds.bottom, linePaint);

        drawValue(stats.getMin(), canvas, bounds.left, textSizeLarge, "€/l");

        float x = bounds.left + bounds.width() * averageFraction;
        canvas.drawLine(x, bounds.top,
                x, bounds.bottom, dashedPaint);

        drawValue(stats.getAverage(), canvas, x, textSizeLarge, "Ø");

        canvas.drawLine(bounds.right, bounds.top, bounds.right, bounds.bottom, linePaint);

        drawValue(stats.getMax(), canvas, bounds.right, textSizeLarge, "€/l");

        float x1 = bounds.left + bounds.width() * valueFraction;
        canvas.drawLine(x1, bounds.top, x1, bounds.bottom, linePaint);
        // The triangle's tip goes one line width above the bar bottom, at the current price, and
        // its base extends downward from there.
        trianglePath.offset(x1, bounds.bottom - lineWidth);
        canvas.drawPath(this.trianglePath, linePaint);
        // move the triangle back to the origin so the next draw starts from there
        trianglePath.offset(-x1, -(bounds.bottom - lineWidth));
    }
}
