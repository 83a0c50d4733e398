/*
 * Fills three lists of rows from a station's data and keeps all labels the same width.
 * setOpeningDetails adds rows for date overrides, seven weekday rows and one public-holiday row.
 * Overrides that are open now, and the row for the current weekday, get the highlight colours.
 * onMeasure then measures once, widens every label to the widest one found in the three lists, and
 * measures a second time when that width has changed.
 */
package com.jallebex.richtigtanken.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;

import com.jallebex.richtigtanken.R;

import unnamed.Calendars;
import unnamed.ContextColors;
import unnamed.GasStation;
import unnamed.OpeningHours;
import unnamed.OpeningOverride;
import unnamed.StringResources;
import unnamed.WeekDay;

public class DetailsOpeningHoursView extends LinearLayout {

    // Needed views
    private LinearLayout overridesPart;
    private LinearLayout overridesList;
    private LinearLayout openingHoursList;
    private LinearLayout publicHolidaysList;

    // Initialization
    private final LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    private int labelWidth;

    // Initialize statics only once
    private static int highlightBackgroundColor;
    private static int highlightTextColor;

    // Initialization
    public DetailsOpeningHoursView(Context context) {super(context);
        if (highlightBackgroundColor == 0) {
            highlightBackgroundColor = ContextColors.getColor(context, R.color.profile_about_color_hours_highlighted_background);
            highlightTextColor = ContextColors.getColor(context, R.color.dark_blue);
        }
    }
    public DetailsOpeningHoursView(Context context, AttributeSet attrs) {
        super(context, attrs);
        if (highlightBackgroundColor == 0) {
            highlightBackgroundColor = ContextColors.getColor(context, R.color.profile_about_color_hours_highlighted_background);
            highlightTextColor = ContextColors.getColor(context, R.color.dark_blue);
        }
    }
    public DetailsOpeningHoursView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        if (highlightBackgroundColor == 0) {
            highlightBackgroundColor = ContextColors.getColor(context, R.color.profile_about_color_hours_highlighted_background);
            highlightTextColor = ContextColors.getColor(context, R.color.dark_blue);
        }
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        // Select views
        overridesPart = (LinearLayout) findViewById(R.id.overrides_part);
        overridesList = (LinearLayout) findViewById(R.id.overrides);
        openingHoursList = (LinearLayout) findViewById(R.id.opening_hours);
        publicHolidaysList = (LinearLayout) findViewById(R.id.opening_hours_on_public_holidays);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Super first
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        // Check child views
        if (openingHoursList.getChildCount() > 0) {
            // Check children Widths
            int largestWidth = 0;
            // Each child is cast to DetailsOpeningHoursRowView. The widest label is taken from the
            // first pass across all three lists.
            for (int i = 0; i < overridesList.getChildCount(); i++) {
                largestWidth = Math.max(largestWidth, ((DetailsOpeningHoursRowView) overridesList.getChildAt(i)).labelView.getMeasuredWidth());
            }
            for (int i = 0; i < openingHoursList.getChildCount(); i++) {
                largestWidth = Math.max(largestWidth, ((DetailsOpeningHoursRowView) openingHoursList.getChildAt(i)).labelView.getMeasuredWidth());
            }
            for (int i = 0; i < publicHolidaysList.getChildCount(); i++) {
                largestWidth = Math.max(largestWidth, ((DetailsOpeningHoursRowView) publicHolidaysList.getChildAt(i)).labelView.getMeasuredWidth());
            }

            // If width needs to change, resize
            if (labelWidth != largestWidth) {
                for (int i = 0; i < overridesList.getChildCount(); i++) {
                    ((DetailsOpeningHoursRowView) overridesList.getChildAt(i)).labelView.getLayoutParams().width = largestWidth;
                }
                for (int i = 0; i < openingHoursList.getChildCount(); i++) {
                    ((DetailsOpeningHoursRowView) openingHoursList.getChildAt(i)).labelView.getLayoutParams().width = largestWidth;
                }
                for (int i = 0; i < publicHolidaysList.getChildCount(); i++) {
                    ((DetailsOpeningHoursRowView) publicHolidaysList.getChildAt(i)).labelView.getLayoutParams().width = largestWidth;
                }
                labelWidth = largestWidth;

                // Second Pass
                super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            }
        }
    }

    /**
     * Each call adds rows to the lists without clearing them first.
     */
    public final void setOpeningDetails(GasStation station) {
        // Create Override Views
        if (station.getOverrides().length == 0) overridesPart.setVisibility(GONE);
        else {
            for (OpeningOverride override : station.getOverrides()) {
                final DetailsOpeningHoursRowView child = (DetailsOpeningHoursRowView) inflater.inflate(R.layout.details_opening_hours_row, null);

                // Label tells whether it is open or closed
                child.setLabelText(StringResources.getString(override.isOpen() ? R.string.open : R.string.closed));
                child.setContentText(override.toString());

                // Apply color if necessary
                if (override.isOpenNow()) {
                    child.setTextColor(highlightTextColor);
                    child.setBackgroundColor(highlightBackgroundColor);
                }

                overridesList.addView(child);
            }
        }

        // Create Opening Hours Views
        for (int weekday = 0; weekday < 7; weekday++) {
            final DetailsOpeningHoursRowView child = (DetailsOpeningHoursRowView) inflater.inflate(R.layout.details_opening_hours_row, null);

            // Label has the day of the week
            switch (weekday) {
                case 0: child.setLabelText(StringResources.getString(R.string.monday)); break;
                case 1: child.setLabelText(StringResources.getString(R.string.tuesday)); break;
                case 2: child.setLabelText(StringResources.getString(R.string.wednesday)); break;
                case 3: child.setLabelText(StringResources.getString(R.string.thursday)); break;
                case 4: child.setLabelText(StringResources.getString(R.string.friday)); break;
                case 5: child.setLabelText(StringResources.getString(R.string.saturday)); break;
                case 6: child.setLabelText(StringResources.getString(R.string.sunday)); break;
            }

            // Content has the opening hours
            StringBuilder openingHours = new StringBuilder();
            for (OpeningHours hours : station.getOpenings()) {
                if (hours.getDay().ordinal() == weekday) {
                    // Several entries on the same day are joined by line breaks, so two Monday
                    // entries give two lines in one row.
                    if (openingHours.length() > 0) openingHours.append("\n");
                    openingHours.append(hours.toString());
                }
            }
            // A day with no entries shows "Geschlossen".
            if (openingHours.length() == 0) openingHours.append("Geschlossen");
            child.setContentText(openingHours.toString());

            // Apply color if necessary
            if (Calendars.now().getDayOfWeek() - 1 == weekday) {
                child.setTextColor(highlightTextColor);
                child.setBackgroundColor(highlightBackgroundColor);
            }

            openingHoursList.addView(child);
        }

        // Create holiday opening hours views
        DetailsOpeningHoursRowView child = (DetailsOpeningHoursRowView) inflater.inflate(R.layout.details_opening_hours_row, null);
        StringBuilder openingHours = new StringBuilder();
        for (OpeningHours hours : station.getOpenings()) {
            if (hours.getDay() == WeekDay.PublicHoliday) {
                if (openingHours.length() > 0) openingHours.append("\n");
                openingHours.append(hours.toString());
            }
        }
        if (openingHours.length() == 0) openingHours.append("Geschlossen");
        child.setContentText(openingHours.toString());
        publicHolidaysList.addView(child);
    }
}
