/*
 * Renders a price truncated to three decimals, drawing all digits but the last in a large bold
 * paint and the last digit in a smaller paint with a raised baseline, and shows nothing for NaN.
 * setPrice formats and measures the text once and stores the two strings and their widths.
 * onMeasure sizes the view from those widths plus padding, and onDraw only draws the stored
 * strings. Sizes, paints and font metrics are static, built once from application resources and
 * used by all instances. The constructor recolours them through applyColors when the stored theme
 * flag differs from the current setting.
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

import unnamed.FontFamily;
import unnamed.AppSettings;
import unnamed.PriceDisplay;

/**
 * A View that displays a price (with three decimal digits)
 * or nothing (for a price of NaN).
 */
public class PriceView extends View implements PriceDisplay {

    /**
     * The paints and these flags are static, so colors are shared by every PriceView; they are
     * reloaded only when no view has loaded them yet or the dark-theme setting has changed since.
     */
    private static boolean colorsLoaded = false;

    /**
     * Dark-theme setting at the time the paints were last coloured, compared in the constructor to
     * decide whether to recolour.
     */
    private static boolean cachedThemeFlag = false;

    /**
     * The '.' separator is fixed so the output does not follow the device locale. The pattern
     * gives at least one integer digit and exactly three decimals, e.g. 0.5 becomes "0.500", which
     * setPrice relies on when it cuts off the last character.
     */
    private static final DecimalFormat priceFormat;
    static  {
        DecimalFormatSymbols symbols = new DecimalFormatSymbols();
        symbols.setDecimalSeparator('.');
        priceFormat = new DecimalFormat("#0.000", symbols);
    }

    private static final Typeface boldTypeface = FontFamily.BOLD_SANS.getTypeface();

    private static final int largeTextSize;
    private static final int smallTextSize;

    private static final Paint largePaint;
    private static final Paint smallPaint;

    private static final Paint largeInvertedPaint;
    private static final Paint smallInvertedPaint;

    private static final Paint.FontMetrics fontMetrics;

    static {
        Resources resources =
                Application.getInstance(Application.class).getResources();

        largeTextSize = resources.getDimensionPixelSize(R.dimen.font_size_special);
        smallTextSize = resources.getDimensionPixelSize(R.dimen.font_size_very_small);

        largePaint = new Paint();
        largePaint.setTextSize(largeTextSize);
        largePaint.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
        largePaint.setAntiAlias(true);
        largePaint.setTypeface(boldTypeface);

        smallPaint = new Paint();
        smallPaint.setTextSize(smallTextSize);
        smallPaint.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
        smallPaint.setAntiAlias(true);
        smallPaint.setTypeface(boldTypeface);

        largeInvertedPaint = new Paint();
        largeInvertedPaint.setTextSize(largeTextSize);
        largeInvertedPaint.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
        largeInvertedPaint.setAntiAlias(true);
        largeInvertedPaint.setTypeface(boldTypeface);

        smallInvertedPaint = new Paint();
        smallInvertedPaint.setTextSize(smallTextSize);
        smallInvertedPaint.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
        smallInvertedPaint.setAntiAlias(true);
        smallInvertedPaint.setTypeface(boldTypeface);

        // Taken from the large paint only. top is negative, so -top is the baseline that puts the
        // tallest glyphs at y = 0 in onDraw, and bottom - top is the height used by onMeasure.
        fontMetrics = largePaint.getFontMetrics();
    }

    private String integerPart;
    private float integerWidth;

    private String lastDigit;
    private float lastDigitWidth;

    private boolean inverted;

    private double price = Double.NaN;

    public PriceView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The paints are static, so recolouring here also changes every PriceView already created,
        // from its next draw on.
        if (!colorsLoaded || cachedThemeFlag != AppSettings.isDarkTheme()) {
            applyColors(context);
        }
        // A placeholder price gives the view text and a non-zero size before real data arrives.
        // The field starts as NaN, so the equality check in setPrice does not skip this call.
        setPrice(9.999);
    }

    private static void applyColors(Context context) {
        cachedThemeFlag = AppSettings.isDarkTheme();
        colorsLoaded = true;

        // Colours come from the theme of the context passed in, so the first PriceView built after
        // a theme change decides the colours for all.
        TypedArray styled = context.obtainStyledAttributes(new int[] {
                R.attr.colorPrice,
                R.attr.colorPriceInverted
        });
        int normalColor = styled.getColor(styled.getIndex(0), 0);
        int invertedColor = styled.getColor(styled.getIndex(1), 0);

        smallPaint.setColor(normalColor);
        largePaint.setColor(normalColor);

        smallInvertedPaint.setColor(invertedColor);
        largeInvertedPaint.setColor(invertedColor);

        styled.recycle();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (Double.isNaN(price)) {
            return;
        }
        canvas.translate(getPaddingLeft(), getPaddingTop());
        canvas.scale(getScaleX(), getScaleY());
        // A baseline at -fontMetrics.top places the large digits at the top of the padded area.
        canvas.drawText(integerPart, 0, -fontMetrics.top, inverted ? largeInvertedPaint : largePaint);
        // The last digit starts where the integer part ends, and its baseline is raised by
        // largeTextSize - smallTextSize. For example, with 24 px and 12 px sizes it sits 12 px
        // above the large baseline, so the tops roughly line up.
        canvas.drawText(lastDigit, integerWidth, -fontMetrics.top - largeTextSize + smallTextSize,
                inverted ? smallInvertedPaint : smallPaint);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (Double.isNaN(price)) {
            setMeasuredDimension(0, 0);
            return;
        }
        // Width is padding plus both measured text widths, truncated to int. Height is the large
        // paint's bottom - top plus padding, so it does not change with the digits.
        setMeasuredDimension(
                resolveSizeAndState(getPaddingLeft() + getPaddingRight() +
                        (int) (integerWidth + lastDigitWidth), widthMeasureSpec, 1),
                resolveSizeAndState(getPaddingBottom() + getPaddingTop() +
                        (int) (fontMetrics.bottom - fontMetrics.top), heightMeasureSpec, 1));
    }

    @Override
    public void setPrice(double price) {
        // Repeated values are skipped. Because NaN never equals NaN, setting NaN again still runs
        // the NaN branch.
        if (this.price == price) return;
        this.price = price;
        if (Double.isNaN(this.price)) {
            lastDigit = null;
            integerPart = null;
            integerWidth = lastDigitWidth = 0;
            // The strings are null from here on, which is why onDraw and onMeasure test for NaN
            // before using them.
            setVisibility(GONE);
            return;
        }
        // Truncates rather than rounds to three decimals: 1.4599 gives "1.459", split into "1.45"
        // and "9". The 1e-6 keeps the last digit of a price such as 2.002, whose double times 1000
        // is slightly below 2002.
        String text = priceFormat.format(Math.floor(this.price * 1000 + 1e-6) / 1000);
        // The last character is always the third decimal, e.g. "12.345" splits into "12.34" and
        // "5".
        this.integerPart = text.substring(0, text.length() - 1);
        this.lastDigit = text.substring(text.length() - 1);
        // Widths are measured once here, so onMeasure and onDraw do no text measuring.
        integerWidth = largePaint.measureText(integerPart);
        lastDigitWidth = smallPaint.measureText(lastDigit);
        setVisibility(VISIBLE);
        // A new layout pass is needed because the width depends on how many digits the price has.
        requestLayout();
        invalidate();
    }
}
