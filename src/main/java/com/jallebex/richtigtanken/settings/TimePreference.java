/*
 * A dialog preference that lets the user pick a time of day on a 24-hour TimePicker and stores it
 * as an "HH:mm:00" string. The current value lives in the time field, and setTime is the one place
 * that updates it, persists it and notifies listeners, doing so only when the value differs. Each
 * dialog builds a fresh picker, which onBindDialogView fills from the field and onDialogClosed
 * reads back once the change listener accepts the result. SavedState carries the value across
 * recreation only when the preference is not persisted.
 */
package com.jallebex.richtigtanken.settings;

import android.content.Context;
import android.content.res.TypedArray;
import android.os.Build;
import android.os.Parcel;
import android.os.Parcelable;
import android.preference.DialogPreference;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TimePicker;

import com.jallebex.richtigtanken.R;

import unnamed.TimeOfDay;

public class TimePreference extends DialogPreference  {
    private TimePicker picker = null;
    private String time;

    public TimePreference(Context context, AttributeSet attrs) {
        this(context, attrs ,android.R.attr.dialogPreferenceStyle);
    }

    public TimePreference(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setPositiveButtonText(R.string.dialog_button_ok);
        setNegativeButtonText(R.string.dialog_button_cancel);
    }

    /**
     * Ignores any summary given to setSummary and shows the stored string, or the fixed range text
     * when nothing is stored.
     */
    @Override
    public CharSequence getSummary() {
        return getPersistedString("08:00:00 - 20:00:00");
    }

    @Override
    protected View onCreateDialogView() {
        // A new picker per dialog, kept in the field so onBindDialogView and onDialogClosed work
        // on the same instance.
        picker = new TimePicker(getContext());
        picker.setIs24HourView(true);
        return(picker);
    }

    @Override
    protected void onBindDialogView(View v) {
        super.onBindDialogView(v);

        // Falls back to midnight when no value has been set, so parsing always gets a time string.
        TimeOfDay time = TimeOfDay.parse(this.time == null ? "00:00:00" : this.time);

        // setHour and setMinute exist from API 23; older versions use the deprecated setters with
        // the same meaning.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            picker.setHour(time.getHour());
            picker.setMinute(time.getMinute());
        }
        else {
            //noinspection deprecation
            picker.setCurrentHour(time.getHour());
            //noinspection deprecation
            picker.setCurrentMinute(time.getMinute());
        }

        // getSummary reads from storage, so this refreshes the displayed summary.
        setSummary(getSummary());
    }

    @Override
    protected void onDialogClosed(boolean positiveResult) {
        super.onDialogClosed(positiveResult);

        if (positiveResult) {
            // Example: a picker at hour 7, minute 5 gives "07:05:00"; seconds are always zero.
            String time = String.format("%02d:%02d:00", Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ? picker.getHour() : picker.getCurrentHour(), Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ? picker.getMinute() : picker.getCurrentMinute());

            // A listener returning false vetoes the change, leaving the field and storage
            // untouched.
            if (!callChangeListener(time))
                return;

            setTime(time);
        }
    }

    @Override
    protected Object onGetDefaultValue(TypedArray a, int index) {
        // Hands the XML default attribute over as a raw string, which onSetInitialValue later
        // receives.
        return a.getString(index);
    }

    @Override
    protected void onRestoreInstanceState(Parcelable state) {
        // Any state not produced by this class, including null, goes straight to the superclass.
        if (state == null || !state.getClass().equals(SavedState.class)) {
            super.onRestoreInstanceState(state);
            return;
        }

        SavedState savedState = (SavedState) state;
        super.onRestoreInstanceState(savedState.getSuperState());
        setTime(savedState.time);
    }

    @Override
    protected Parcelable onSaveInstanceState() {
        final Parcelable superState = super.onSaveInstanceState();

        // A persisted preference reloads its value from storage, so only the superclass state is
        // saved.
        if (isPersistent())
            return superState;

        final SavedState myState = new SavedState(superState);
        myState.time = getTime();
        return myState;
    }

    @Override
    protected void onSetInitialValue(boolean restoreValue, Object defaultValue) {
        // When restoring, the current field is the fallback if nothing is stored; otherwise the
        // XML default is applied and persisted through setTime.
        setTime(restoreValue ? getPersistedString(time) : (String) defaultValue);
    }

    private String getTime() {
        return time;
    }

    private void setTime(String time) {
        // TextUtils.equals treats two nulls as equal, so an unchanged value causes no write and no
        // notification.
        if(!TextUtils.equals(this.time, time)) {
            this.time = time;
            persistString(time);
            notifyChanged();
        }
    }

    /**
     * Parcel layout is the superclass state followed by the time string; the source constructor
     * must read in the same order writeToParcel writes.
     */
    static class SavedState extends BaseSavedState {
        public SavedState(Parcel source) {
            super(source);
            time = source.readString();
        }

        public SavedState(Parcelable superState) {
            super(superState);
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            super.writeToParcel(dest, flags);
            dest.writeString(time);
        }

        /**
         * Required by Parcelable so the framework can rebuild SavedState objects from a parcel.
         */
        public static final Creator<SavedState> CREATOR = new Creator<SavedState>() {
            @Override
            public SavedState createFromParcel(Parcel source) {
                return new SavedState(source);
            }

            @Override
            public SavedState[] newArray(int size) {
                return new SavedState[size];
            }
        };

        String time;
    }
}
