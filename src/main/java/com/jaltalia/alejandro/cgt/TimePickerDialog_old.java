package com.jaltalia.alejandro.cgt;

import android.content.Context;
import android.content.res.TypedArray;
import android.preference.DialogPreference;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TimePicker;

import java.util.Calendar;
import java.util.GregorianCalendar;

/**
 * Preferencia con diálogo para seleccionar una hora
 */

public class TimePickerDialog_old extends DialogPreference {

    private TimePicker picker = null;
    private Calendar calendar = new GregorianCalendar();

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
        // 24-hour mode lets HOUR_OF_DAY (0-23) go to the picker without AM/PM conversion.
        picker.setIs24HourView(true);
        return(picker);
    }

    @Override
    protected void onBindDialogView(View v) {
        super.onBindDialogView(v);
        // The picker shows the time held in calendar, first set in onSetInitialValue.
        picker.setCurrentHour(calendar.get(Calendar.HOUR_OF_DAY));
        picker.setCurrentMinute(calendar.get(Calendar.MINUTE));
    }

    @Override
    protected void onDialogClosed(boolean positiveResult) {
        super.onDialogClosed(positiveResult);

        if (positiveResult) {
            calendar.set(Calendar.HOUR_OF_DAY,
                    picker.getCurrentHour().intValue());
            calendar.set(Calendar.MINUTE, picker.getCurrentMinute().intValue());

            setSummary(getSummary());
            if (callChangeListener(calendar.getTimeInMillis())) {
                // Persisted as epoch milliseconds of the whole calendar. Only hour and minute
                // change here, and the date keeps its earlier value.
                persistLong(calendar.getTimeInMillis());
                notifyChanged();
            }
        }
    }

    @Override
    protected Object onGetDefaultValue(TypedArray a, int index) {
        // The default is kept as a string and later parsed with Long.parseLong, so it must be a
        // plain number of milliseconds.
        return(a.getString(index));
    }

    @Override
    protected void onSetInitialValue(boolean restore, Object defaultValue) {
        if (restore) {
            if (defaultValue == null) {
                calendar.setTimeInMillis(getPersistedLong(System
                        .currentTimeMillis()));
            } else {
                calendar.setTimeInMillis(Long
                        .parseLong(getPersistedString((String) defaultValue)));
            }
        } else {
            if (defaultValue == null) {
                // The fixed 0x36ee80 offset is subtracted in milliseconds, both from the current
                // time and from a given default.
                calendar.setTimeInMillis(System.currentTimeMillis() - (0x36ee80));
            } else {
                calendar.setTimeInMillis(Long.parseLong((String) defaultValue)
                        - (0x36ee80));
            }
        }

        setSummary(getSummary());
    }
}
