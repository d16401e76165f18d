/*
 * Stand-in for the interface of an outside calendar library (com.bonet.views) that no registry
 * serves. It holds only what CustomGridCalendarActivity calls and is compiled into the app.
 */
package com.bonet.views;

public interface OnDateSelectedListener {

    void onDateSelected(int year, int month, int day);
}
