/*
 * An ImageView that scales its drawable to cover the whole view, centres it horizontally and pins
 * it to the top edge, cropping any excess at the bottom or sides. The matrix is recomputed
 * whenever the frame changes and whenever a new image is set, but only after a first frame has
 * been laid out.
 */
package com.jallebex.richtigtanken.utils;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.util.AttributeSet;
import android.widget.ImageView;

public class TopAlignedImageView extends ImageView {
    public TopAlignedImageView(Context context) {
        this(context, null, 0);
    }

    public TopAlignedImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TopAlignedImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    private boolean frameReady = false;

    private final Matrix imageMatrix = new Matrix();

    /**
     * Example: for a 400x300 view and a 200x100 drawable, scale is max(300/100, 400/200) = 3; the
     * image shifts left 100, scales to span -300..300, then shifts right 200 to span -100..500,
     * cropping 100 pixels on each side.
     */
    private void alignImage(final int viewWidth, final int viewHeight) {
        // Until setFrame has run, width and height are zero, which would make the scale zero.
        if (!frameReady)
            return;

        Drawable d = getDrawable();
        if (d == null)
            return;

        // The same Matrix object is reused; setTranslate resets it before the new steps are
        // applied.
        Matrix matrix = this.imageMatrix;
        int intrinsicWidth = d.getIntrinsicWidth();
        int intrinsicHeight = d.getIntrinsicHeight();

        // Scale so the image covers the view in both directions
        float scale = Math.max(
                (float) viewHeight / (float) intrinsicHeight,
                (float) viewWidth / (float) intrinsicWidth);

        // Center horizontally, align to top
        matrix.setTranslate(-(float) intrinsicWidth / 2, 0);
        // Scales around the origin, after the image's horizontal centre has been moved onto it.
        matrix.postScale(scale, scale, 0, 0);
        matrix.postTranslate((float) viewWidth / 2, 0);

        setImageMatrix(matrix);
    }

    @Override
    protected boolean setFrame(final int l, final int t, final int r, final int b) {
        final boolean changed = super.setFrame(l, t, r, b);
        // Only a changed frame triggers realignment, using the new width and height.
        if (changed) {
            frameReady = true;
            alignImage(r - l, b - t);
        }

        return changed;
    }

    @Override
    public void setImageDrawable(final Drawable drawable) {
        super.setImageDrawable(drawable);
        // Image setters realign at the current size; before the first layout alignImage returns
        // early and setFrame aligns later.
        alignImage(getWidth(), getHeight());
    }

    @Override
    public void setImageResource(final int resId) {
        super.setImageResource(resId);
        alignImage(getWidth(), getHeight());
    }

    @Override
    public void setImageURI(final Uri uri) {
        super.setImageURI(uri);
        alignImage(getWidth(), getHeight());
    }

}
