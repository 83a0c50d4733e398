/*
 * Extends TextView so its left compound drawable can be tinted and drawn at a fixed square size,
 * and its typeface can switch with the activated state. After reading the custom attributes, the
 * constructor passes the existing compound drawables back through the overridden
 * setCompoundDrawables, which applies tint and size. Later calls do the same whenever both
 * iconTint and iconSize are non-zero. A base and an active typeface are stored, and setActivated
 * picks between them.
 */
package com.jallebex.richtigtanken.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.TextView;

import com.jallebex.richtigtanken.R;

import unnamed.FontFamily;

/**
 * A TextView that can tint and resize its left compound drawable
 * and switch its typeface when activated.
 */
public class RTTextView extends TextView {

    private static final int[] textStyleAttrs = new int[] {
            android.R.attr.textStyle
    };

    private int tintColor;
    private int iconSize;

    private Typeface baseTypeface;
    private Typeface activeTypeface;

    public RTTextView(Context context) {
        this(context, null, 0);
    }

    public RTTextView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RTTextView(Context context, AttributeSet attrs,
                      int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        // The android textStyle value (0 when absent) is kept so the custom font set below keeps
        // bold or italic.
        TypedArray textStyle = context.obtainStyledAttributes(attrs, textStyleAttrs);
        int style = textStyle.getInt(0, 0);
        textStyle.recycle();

        if (isInEditMode()) {
            return;
        }

        TypedArray styled = context.obtainStyledAttributes(attrs, R.styleable.RTTextView,
                defStyleAttr, 0);

        tintColor = styled.getColor(R.styleable.RTTextView_iconTint, 0);
        iconSize = styled.getDimensionPixelSize(R.styleable.RTTextView_iconSize, 0);

        // Both values are 0 when their attributes are absent, and then the drawables are left as
        // they are.
        if (tintColor != 0 && iconSize != 0) {
            Drawable[] drawables = getCompoundDrawables();
            // The parent constructor set the XML drawables before tintColor and iconSize were
            // known, so they are passed through the override again here to get tinted and sized.
            setCompoundDrawables(drawables[0], drawables[1], drawables[2], drawables[3]);
        }

        String fontFamily = styled.getString(R.styleable.RTTextView_font);
        String activeFont = styled.getString(R.styleable.RTTextView_activeFont);

        if (fontFamily != null) {
            setTypeface(FontFamily.valueOf(fontFamily).getTypeface(), style);
        }

        // Read back after setTypeface, so the base is whichever face is in effect, custom or
        // inherited.
        baseTypeface = getTypeface();
        // Without activeFont, both fields hold the same object, which setActivated takes as the
        // sign that nothing needs switching.
        activeTypeface = activeFont == null ? baseTypeface :
                FontFamily.valueOf(activeFont).getTypeface();

        styled.recycle();
    }

    @Override
    public void setActivated(boolean activated) {
        super.setActivated(activated);
        if (activeTypeface == baseTypeface) {
            return;
        }
        setTypeface(activated ? activeTypeface : baseTypeface);
    }

    @Override
    public void setCompoundDrawables(Drawable left, Drawable top, Drawable right, Drawable bottom) {
        // The drawable is mutated so that tinting it does not change other users of
        // the same drawable.
        if (iconSize != 0 && tintColor != 0 && left != null) {
            left = left.mutate();
            // Bounds must be set here because setCompoundDrawables, unlike its WithIntrinsicBounds
            // variant, draws with the drawable's existing bounds.
            left.setBounds(0, 0, iconSize, iconSize);
            left.setTint(tintColor);
        }

        super.setCompoundDrawables(left, top, right, bottom);
    }
}
