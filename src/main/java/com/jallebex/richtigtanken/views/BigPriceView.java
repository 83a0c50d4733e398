/*
 * Draws a fuel price with three decimals, the last decimal in a smaller paint raised toward the
 * top of the larger digits. All instances share static paints, font metrics and a format built
 * once at class load. Colours are applied to the shared paints on construction, and again only
 * when the dark-theme setting differs from the one last applied. setPrice does the formatting,
 * splitting and text measuring up front, so onMeasure and onDraw only read the cached strings and
 * widths. A NaN price hides the view and gives it zero size.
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

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;

import unnamed.AppSettings;
import unnamed.ContextColors;
import unnamed.FontFamily;
import unnamed.PriceDisplay;

public class BigPriceView extends View implements PriceDisplay {

    /**
     * Process-wide flags: the colours are applied by the first constructor, then again only when
     * AppSettings.isDarkTheme() no longer matches cachedNightMode.
     */
    private static boolean themeInitialized;
    private static boolean cachedNightMode;

    /**
     * The separator is fixed to '.', so the output does not depend on the device locale. The
     * pattern always yields three decimals and at least one integer digit, so 1.5 becomes "1.500"
     * and the last character is always the third decimal.
     */
    private static final DecimalFormat priceFormat;

    private static final Paint bigPaint;
    private static final Paint smallPaint;
    private static final Paint.FontMetrics fontMetrics;

    private static final Typeface typeface;
    private static final int bigTextSize;
    private static final int smallTextSize;

    static {
        final DecimalFormatSymbols symbols = new DecimalFormatSymbols();
        symbols.setDecimalSeparator('.');
        priceFormat = new DecimalFormat("#0.000", symbols);

        typeface = FontFamily.REGULAR_SANS.getTypeface();

        final Resources res = Application.getInstance(Application.class).getResources();
        bigTextSize = res.getDimensionPixelSize(R.dimen.font_size_price_big);
        smallTextSize = res.getDimensionPixelSize(R.dimen.font_price_big_size_small);

        // The paints are static, so a colour set by applyThemeColors changes every BigPriceView at
        // once.
        bigPaint = new Paint();
        bigPaint.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
        bigPaint.setAntiAlias(true);
        bigPaint.setTypeface(typeface);
        bigPaint.setTextSize(bigTextSize);

        smallPaint = new Paint();
        smallPaint.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
        smallPaint.setAntiAlias(true);
        smallPaint.setTypeface(typeface);
        smallPaint.setTextSize(smallTextSize);

        // Metrics come from the big paint only and serve both drawing and height. top is negative,
        // so -top is the distance from the view's top to the baseline.
        fontMetrics = bigPaint.getFontMetrics();
    }

    private String integerPart;
    private String lastDigit;
    private float integerWidth;
    private float lastDigitWidth;

    private double price = Double.NaN;

    /**
     * Reads colorPrice from the context's theme and falls back to the textColorPrimary resource
     * when the attribute is not set. Both paints get the same colour. The TypedArray is recycled
     * after use.
     */
    private static void applyThemeColors(final Context context) {
        cachedNightMode = AppSettings.isDarkTheme();
        themeInitialized = true;

        final int[] attrs = {
            R.attr.colorPrice
        };

        final TypedArray a = context.obtainStyledAttributes(attrs);
        final int color = a.getColor(a.getIndex(0), ContextColors.getColor(context, R.color.textColorPrimary));
        smallPaint.setColor(color);
        bigPaint.setColor(color);
        a.recycle();
    }

    public BigPriceView(final Context context, final AttributeSet attrs) {
        super(context, attrs);

        if (!themeInitialized || cachedNightMode != AppSettings.isDarkTheme()) {
            applyThemeColors(context);
        }

        // price starts as NaN, so this first call always passes the change check and fills the
        // text and widths before the first measure.
        setPrice(9.999);
    }

    @Override
    protected void onDraw(final Canvas canvas) {
        if (Double.isNaN(this.price)) {
            return;
        }

        canvas.translate(getPaddingLeft(), getPaddingTop());
        canvas.drawText(this.integerPart, 0, -fontMetrics.top, bigPaint);
        // The small digit's baseline is moved up by the difference in text sizes. With big 40px,
        // small 20px and top -37, the big baseline is at 37 and the small one at 17.
        canvas.drawText(this.lastDigit, this.integerWidth, (-fontMetrics.top) - bigTextSize + smallTextSize, smallPaint);
    }

    @Override
    protected void onMeasure(final int widthMeasureSpec, final int heightMeasureSpec) {
        if (Double.isNaN(this.price)) {
            setMeasuredDimension(0, 0);
        } else {
            // Width is the padding plus both text widths, truncated to int. Height is the padding
            // plus the big paint's bottom minus top, so the raised small digit needs no extra
            // room.
            setMeasuredDimension(
                resolveSizeAndState(
                    this.getPaddingLeft() + this.getPaddingRight() + (int) (this.integerWidth + this.lastDigitWidth),
                    widthMeasureSpec, 1
                ),
                resolveSizeAndState(
                    this.getPaddingBottom() + this.getPaddingTop() + (int) (fontMetrics.bottom - fontMetrics.top),
                    heightMeasureSpec, 1
                )
            );
        }
    }

    @Override
    public void setPrice(final double value) {
        // NaN never equals itself, so passing NaN again still runs the hide branch.
        if (this.price != value) {
            this.price = value;

            if (Double.isNaN(this.price)) {
                this.integerPart = this.lastDigit = null;
                this.integerWidth = this.lastDigitWidth = 0;
                setVisibility(GONE);
            } else {
                // Truncates toward negative infinity instead of rounding, so 1.7899 shows as
                // 1.789, never 1.790. The 1e-6 keeps the last digit of a price such as 2.002,
                // whose double times 1000 is slightly below 2002.
                final double rounded = Math.floor(this.price * 1000 + 1e-6) / 1000;

                final String format = priceFormat.format(rounded);
                // Splits off the last character, so "1.789" gives "1.78" in the big paint and "9"
                // in the small one.
                this.integerPart = format.substring(0, format.length() - 1);
                this.lastDigit = format.substring(format.length() - 1);

                this.integerWidth = bigPaint.measureText(this.integerPart);
                this.lastDigitWidth = smallPaint.measureText(this.lastDigit);
                setVisibility(VISIBLE);

                requestLayout();
                invalidate();
            }
        }
    }
}
