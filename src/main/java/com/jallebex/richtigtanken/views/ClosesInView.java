/*
 * Shows a minute count in a bold paint followed by " Min" in a smaller paint on the same baseline.
 * Both paints, their colours and the font metrics are set once at class load from the application
 * context and shared by all instances. setMinutes caches the text and its width, so onMeasure and
 * onDraw reuse them until the value changes.
 */
package com.jallebex.richtigtanken.views;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.View;

import com.jallebex.richtigtanken.Application;
import com.jallebex.richtigtanken.R;

import unnamed.ContextColors;
import unnamed.FontFamily;

public class ClosesInView extends View {

    private static final Typeface typeface;
    private static final Paint valuePaint;
    private static final Paint unitPaint;
    private static final Paint.FontMetrics fontMetrics;
    /**
     * The suffix is constant, so its width is measured once and reused by every onMeasure.
     */
    private static final float unitWidth;

    static {
        final Context context = Application.getInstance(Application.class);
        final Resources res = context.getResources();

        typeface = FontFamily.REGULAR_SANS.getTypeface();

        valuePaint = new Paint();
        valuePaint.setAntiAlias(true);
        valuePaint.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
        valuePaint.setTextSize(res.getDimensionPixelSize(R.dimen.font_size_distance));
        valuePaint.setColor(ContextColors.getColor(context, R.color.textColorPrimaryHighlight));
        valuePaint.setTypeface(FontFamily.BOLD_SANS.getTypeface());

        unitPaint = new Paint();
        unitPaint.setAntiAlias(true);
        unitPaint.setTextSize(res.getDimensionPixelSize(R.dimen.font_size_very_small));
        unitPaint.setColor(ContextColors.getColor(context, R.color.textColorPrimaryHighlight));
        unitPaint.setTypeface(typeface);

        fontMetrics = valuePaint.getFontMetrics();
        unitWidth = unitPaint.measureText(" Min");
    }

    private String minutesText;
    private float minutesWidth;
    private int minutes = -1;

    public ClosesInView(final Context context, final AttributeSet attrs) {
        super(context, attrs);
        // minutes starts at -1, so this call always differs and fills minutesText before the view
        // is first measured or drawn.
        setMinutes(59);
    }

    @Override
    protected void onDraw(final Canvas canvas) {
        canvas.translate(getPaddingLeft(), getPaddingTop());
        canvas.drawText(this.minutesText, 0, -fontMetrics.top, valuePaint);
        // The suffix is drawn right after the number, on the same -fontMetrics.top baseline, so
        // both texts share a bottom line despite their different sizes.
        canvas.drawText(" Min", this.minutesWidth, -fontMetrics.top, unitPaint);
    }

    @Override
    protected void onMeasure(final int widthMeasureSpec, final int heightMeasureSpec) {
        // Height uses only the value paint's metrics; the smaller unit text fits inside that line.
        setMeasuredDimension(
            resolveSizeAndState(
                this.getPaddingLeft() + this.getPaddingRight() + (int) (this.minutesWidth + unitWidth),
                widthMeasureSpec, 1
            ),
            resolveSizeAndState(
                this.getPaddingBottom() + this.getPaddingTop() + (int) (fontMetrics.bottom - fontMetrics.top),
                heightMeasureSpec, 1
            )
        );
    }

    public void setMinutes(int value) {
        if (this.minutes != value) {
            this.minutes = value;
            // -1 shows as "?". Any other value, including other negative numbers, is printed with
            // %d.
            this.minutesText = this.minutes == -1 ? "?" : String.format("%d", this.minutes);
            this.minutesWidth = valuePaint.measureText(this.minutesText);

            requestLayout();
            invalidate();
        }
    }
}
