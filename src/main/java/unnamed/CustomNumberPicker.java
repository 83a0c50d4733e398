/*
 * Number picker whose child text fields get the light sans typeface as they are added; each of the
 * three addView overloads lets the parent attach the child first and then restyles it.
 */
package unnamed;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.NumberPicker;

public class CustomNumberPicker extends NumberPicker {
    public CustomNumberPicker(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
    }

    private void applyTypeface(View v) {
        // Only EditText children, such as the picker's input field, are restyled; other children
        // keep their look.
        if (v instanceof EditText) {
            ((EditText) v).setTypeface(FontFamily.LIGHT_SANS.getTypeface(), Typeface.NORMAL);
        }
    }

    @Override
    public void addView(View child) {
        super.addView(child);
        applyTypeface(child);
    }

    @Override
    public void addView(View child, int index, ViewGroup.LayoutParams params) {
        super.addView(child, index, params);
        applyTypeface(child);
    }

    @Override
    public void addView(View child, ViewGroup.LayoutParams params) {
        super.addView(child, params);
        applyTypeface(child);
    }
}
