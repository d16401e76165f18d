/*
 * A dialog preference that lets the user pick an hour and minute on a 24-hour TimePicker and
 * stores the choice as a count of milliseconds. A UTC Calendar holds the current value:
 * onSetInitialValue loads it from storage or from the XML default, onBindDialogView copies its
 * hour and minute into the picker, and onDialogClosed rebuilds it from the picker and saves it
 * only if the change listener accepts the new value.
 */
package com.jaltalia.alejandro.cgt;

import android.content.Context;
import android.content.res.TypedArray;
import android.preference.DialogPreference;
import android.text.format.DateUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TimePicker;

import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.TimeZone;

/**
 * Preferencia con diálogo para seleccionar una hora
 */

public class TimePickerDialog_old extends DialogPreference {

    private TimePicker picker = null;
    // The wait in ms, read as h:mm in UTC so that no time zone of the device moves it.
    private Calendar calendar = new GregorianCalendar(TimeZone.getTimeZone("UTC"));

    public TimePickerDialog_old(Context ctxt) {
        this(ctxt, null);
    }

    public TimePickerDialog_old(Context ctxt, AttributeSet attrs)
    {
        this(ctxt, attrs, android.R.attr.dialogPreferenceStyle);
    }

    public TimePickerDialog_old(Context ctxt, AttributeSet attrs, int defStyle)
    {
        super(ctxt, attrs, defStyle);
    }

    @Override
    protected View onCreateDialogView() {
        picker = new TimePicker(getContext());
        picker.setIs24HourView(true);
        return(picker);
    }

    @Override
    protected void onBindDialogView(View v) {
        super.onBindDialogView(v);
        // Reading in UTC turns a stored 5400000 back into hour 1 and minute 30, the same values
        // that were picked.
        picker.setCurrentHour(calendar.get(Calendar.HOUR_OF_DAY));
        picker.setCurrentMinute(calendar.get(Calendar.MINUTE));
    }

    @Override
    protected void onDialogClosed(boolean positiveResult) {
        super.onDialogClosed(positiveResult);

        if (positiveResult) {
            // Picking 1:30 gives 3600000 + 30 × 60000 = 5400000 ms, which the UTC calendar reads
            // back as 01:30.
            calendar.setTimeInMillis(picker.getCurrentHour() * DateUtils.HOUR_IN_MILLIS
                    + picker.getCurrentMinute() * DateUtils.MINUTE_IN_MILLIS);

            setSummary(getSummary());
            if (callChangeListener(calendar.getTimeInMillis())) {
                // Persisted as the wait in milliseconds: h x 3600000 + m x 60000.
                persistLong(calendar.getTimeInMillis());
                notifyChanged();
            }
        }
    }

    @Override
    protected Object onGetDefaultValue(TypedArray a, int index) {
        // The XML default is kept as a string; onSetInitialValue parses it as a long.
        return(a.getString(index));
    }

    @Override
    protected void onSetInitialValue(boolean restore, Object defaultValue) {
        if (restore) {
            if (defaultValue == null) {
                // With no default and nothing stored, the current time is used, so the picker
                // opens on the current UTC hour and minute.
                calendar.setTimeInMillis(getPersistedLong(System
                        .currentTimeMillis()));
            } else {
                calendar.setTimeInMillis(Long
                        .parseLong(getPersistedString((String) defaultValue)));
            }
        } else {
            if (defaultValue == null) {
                calendar.setTimeInMillis(System.currentTimeMillis());
            } else {
                calendar.setTimeInMillis(Long.parseLong((String) defaultValue));
            }
        }

        setSummary(getSummary());
    }
}
