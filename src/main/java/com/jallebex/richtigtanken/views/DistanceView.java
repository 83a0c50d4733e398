/*
 * Shows a distance given in metres as kilometres with two decimals, followed by " km" in a smaller
 * paint. The paints and metrics are static and shared by all instances. The value text uses
 * textColorPrimary and the unit uses textColorSecondary from the theme, applied again only when
 * the dark-theme setting differs from the value last applied. setDistance caches the text and its
 * width, so measuring and drawing reuse them.
 */
package com.jallebex.richtigtanken.views;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.View;

import com.jallebex.richtigtanken.Application;
import com.jallebex.richtigtanken.R;

import java.util.Locale;

import unnamed.AppSettings;
import unnamed.ContextColors;
import unnamed.FontFamily;

public class DistanceView extends View {

    /**
     * Same colour-refresh guard as in the other price views: colours are set once, then again only
     * when the theme setting changes.
     */
    private static boolean themeInitialized;
    private static boolean cachedNightMode;

    private static final Typeface typeface;
    private static final Paint valuePaint;
    private static final Paint unitPaint;
    private static final Paint.FontMetrics fontMetrics;
    private static final float unitWidth;

    static {
        final Resources res = Application.getInstance(Application.class).getResources();

        typeface = FontFamily.REGULAR_SANS.getTypeface();

        valuePaint = new Paint();
        valuePaint.setTextSize(res.getDimensionPixelSize(R.dimen.font_size_distance));
        valuePaint.setAntiAlias(true);
        valuePaint.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
        valuePaint.setTypeface(FontFamily.BOLD_SANS.getTypeface());

        unitPaint = new Paint();
        unitPaint.setAntiAlias(true);
        unitPaint.setTextSize(res.getDimensionPixelSize(R.dimen.font_size_very_small));
        unitPaint.setTypeface(typeface);

        fontMetrics = valuePaint.getFontMetrics();
        unitWidth = unitPaint.measureText(" km");
    }

    private String distanceText;
    private float distanceWidth;
    private double distance = Double.NaN;

    /**
     * Reads the primary and secondary text colour attributes, falling back to the matching colour
     * resources. The value paint gets primary and the unit paint gets secondary.
     */
    private static void applyThemeColors(final Context context) {
        cachedNightMode = AppSettings.isDarkTheme();
        themeInitialized = true;

        final int[] attrs = {
            R.attr.textColorPrimary,
            R.attr.textColorSecondary,
        };

        final TypedArray a = context.obtainStyledAttributes(attrs);
        final int primary = a.getColor(a.getIndex(0), ContextColors.getColor(context, R.color.textColorPrimary));
        final int secondary = a.getColor(a.getIndex(1), ContextColors.getColor(context, R.color.textColorSecondary));
        valuePaint.setColor(primary);
        unitPaint.setColor(secondary);
        a.recycle();
    }

    public DistanceView(final Context context, final AttributeSet attrs) {
        super(context, attrs);

        if (!themeInitialized || cachedNightMode != AppSettings.isDarkTheme()) {
            applyThemeColors(context);
        }

        // The input is in metres, so 99.99 becomes 0.09999 km and shows as "0.10". Because
        // distance starts as NaN, this first call always fills the text.
        setDistance(99.99);
    }

    @Override
    protected void onDraw(final Canvas canvas) {
        canvas.translate(getPaddingLeft(), getPaddingTop());
        canvas.drawText(this.distanceText, 0, -fontMetrics.top, valuePaint);
        // The unit follows the value on the value paint's baseline.
        canvas.drawText(" km", this.distanceWidth, -fontMetrics.top, unitPaint);
    }

    @Override
    protected void onMeasure(final int widthMeasureSpec, final int heightMeasureSpec) {
        // Width is the padding plus the value and unit widths. Height comes from the value paint's
        // metrics plus padding.
        setMeasuredDimension(
            resolveSizeAndState(
                this.getPaddingLeft() + this.getPaddingRight() + (int) (this.distanceWidth + unitWidth),
                widthMeasureSpec, 1
            ),
            resolveSizeAndState(
                this.getPaddingBottom() + this.getPaddingTop() + (int) (fontMetrics.bottom - fontMetrics.top),
                heightMeasureSpec, 1
            )
        );
    }

    public void setDistance(final double distance) {
        // NaN never equals itself, so setting NaN again still formats "?" and asks for a new
        // layout.
        if (this.distance != distance) {
            this.distance = distance;
            // Locale.ENGLISH keeps '.' as the decimal point. For example, 1234.0 metres gives
            // "1.23".
            this.distanceText = Double.isNaN(this.distance) ? "?" : String.format(Locale.ENGLISH, "%.2f", this.distance / 1000.0);
            this.distanceWidth = valuePaint.measureText(this.distanceText);

            requestLayout();
            invalidate();
        }
    }
}
