/*
 * Builds a price input from three NumberPickers in a row: a whole unit from 0 to 9, a comma label,
 * two decimals from 00 to 99, and a third decimal from 0 to 9 shown as a superscript digit.
 * getValue and setValue convert between the picker values and a double through a whole number of
 * thousandths, so the range is 0.000 to 9.999.
 */
package com.jallebex.richtigtanken.views;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.NumberPicker;

import com.jallebex.richtigtanken.R;

import unnamed.CustomNumberPicker;

public class PricePicker extends LinearLayout {

    private NumberPicker integerPicker;
    private NumberPicker fractionPicker;
    private NumberPicker thousandthPicker;

    public PricePicker(final Context context) {
        super(context);
        initViews();
    }

    public PricePicker(final Context context, final AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    public PricePicker(final Context context, final AttributeSet attrs, final int defStyle) {
        super(context, attrs, defStyle);
        initViews();
    }

    private void initViews() {
        LayoutParams params;

        setOrientation(HORIZONTAL);

        integerPicker = new CustomNumberPicker(getContext(), null);
        integerPicker.setMinValue(0);
        integerPicker.setMaxValue(9);
        integerPicker.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
        // Wheel wrapping is switched off for the integer and thousandth pickers; the two-decimal
        // picker keeps its default setting.
        integerPicker.setWrapSelectorWheel(false);

        fractionPicker = new CustomNumberPicker(getContext(), null);
        fractionPicker.setMinValue(0);
        fractionPicker.setMaxValue(99);
        fractionPicker.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);

        fractionPicker.setFormatter(new NumberPicker.Formatter() {
            @Override
            public String format(final int value) {
                // Pads to two digits, so 5 shows as "05".
                return String.format("%02d", value);
            }
        });

        // Index i holds the superscript form of the digit i, matching the picker's 0 to 9 values.
        final String[] superscripts = {
            "\u2070", "\u00B9", "\u00B2", "\u00B3", "\u2074",
            "\u2075", "\u2076", "\u2077", "\u2078", "\u2079"
        };

        thousandthPicker = new CustomNumberPicker(getContext(), null);
        thousandthPicker.setMinValue(0);
        thousandthPicker.setMaxValue(9);
        thousandthPicker.setWrapSelectorWheel(false);
        thousandthPicker.setDisplayedValues(superscripts);
        thousandthPicker.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);

        // A separate text view draws the comma between the integer and decimal pickers.
        final RTTextView dec = new RTTextView(getContext(), null);
        dec.setText(",");

        params = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        params.gravity = Gravity.CENTER_VERTICAL;
        dec.setLayoutParams(params);
        dec.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.font_size_large));

        addView(integerPicker);
        addView(dec);
        addView(fractionPicker);
        addView(thousandthPicker);
    }

    public double getValue() {
        // Combines the pickers into thousandths. For example, 1, 78 and 9 give 1000 + 780 + 9 =
        // 1789, which returns 1.789.
        int integer = integerPicker.getValue() * 1000;
        int fraction = fractionPicker.getValue() * 10;
        int hundredth = 0;
        int thousandth = thousandthPicker.getValue();
        return (integer + fraction + hundredth + thousandth) / 1000.0;
    }

    public void setValue(double price) {
        // Rounded, as binary doubles such as 1.019 may be slightly below the exact value. Prices
        // above 9.999 exceed the pickers' range.
        int thousandths = (int) Math.round(price * 1000);
        // Integer division drops the decimals, so 1789 gives 1.
        integerPicker.setValue(thousandths / 1000);
        // Thousandths modulo 1000, divided by 10: e.g. 1789 gives 178 - 100 = 78.
        fractionPicker.setValue(thousandths / 10 - thousandths / 1000 * 100);
        // Keeps only the last digit, so 1789 - 1780 = 9.
        thousandthPicker.setValue(thousandths - thousandths / 10 * 10);
    }
}
