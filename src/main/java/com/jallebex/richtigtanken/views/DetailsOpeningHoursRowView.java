/*
 * A single opening-hours row: a label and a content TextView looked up once the layout has been
 * inflated. labelView is package-visible so the enclosing opening-hours view can read its measured
 * width and change its layout width.
 */
package com.jallebex.richtigtanken.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jallebex.richtigtanken.R;

public class DetailsOpeningHoursRowView extends RelativeLayout {

    // Fields
    TextView labelView;
    private TextView contentView;

    // Initialization
    public DetailsOpeningHoursRowView(Context context) {super(context);}
    public DetailsOpeningHoursRowView(Context context, AttributeSet attrs) {super(context, attrs);}
    public DetailsOpeningHoursRowView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        // The setters below depend on these lookups. Before onFinishInflate has run, both fields
        // are null.
        labelView = (TextView) findViewById(R.id.label);
        contentView = (TextView) findViewById(R.id.content);
    }

    public final void setContentText(String text) {
        contentView.setText(text);
    }
    public final void setLabelText(String text) {
        labelView.setText(text);
    }
    public final void setTextColor(int color) {
        labelView.setTextColor(color);
        contentView.setTextColor(color);
    }
}
