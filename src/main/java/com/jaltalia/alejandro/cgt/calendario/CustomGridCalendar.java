/*
 * Builds a month view in code: a header with previous and next buttons around the month name, a
 * row of weekday initials, and a seven-column grid of day cells. A single Calendar field, kept on
 * the first of the shown month, drives everything. The adapter derives the leading blanks and the
 * day count from it, each cell looks up that date's shift in the device database and paints it
 * with its type's colour, and clicks turn a cell position back into a date. Changing month moves
 * that field and asks the grid to redraw.
 */
package com.jaltalia.alejandro.cgt.calendario;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bonet.views.OnDateSelectedListener;
import com.jaltalia.alejandro.cgt.Aplicacion;
import com.jaltalia.alejandro.cgt.DeviceDB;
import com.jaltalia.alejandro.cgt.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;

/**
 * Calendario de un mes en rejilla (semanas de lunes a domingo). Cada día con turno se pinta del
 * color de su tipo; un toque avisa al listener y una pulsación larga abre el turno de ese día.
 */
public class CustomGridCalendar extends LinearLayout
        implements AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener {

    /** Adaptador de los días del mes mostrado **/
    public AdaptadorDias mDayAdapter;

    /**
     * List of shift types passed in by the caller, searched by id to colour each day.
     */
    private ArrayList<CaracTurno> caracTurnos;
    private DeviceDB baseDatos;
    /** Primer día del mes mostrado **/
    private Calendar mes;
    private TextView textViewMes;
    private OnDateSelectedListener listener;

    public CustomGridCalendar(Context context, ArrayList<CaracTurno> caracTurnos) {
        super(context);
        this.caracTurnos = caracTurnos;
        // The context's application must be an Aplicacion, or this cast fails.
        this.baseDatos = ((Aplicacion) context.getApplicationContext()).getDeviceDB();
        mes = Calendar.getInstance();
        // Day 1 keeps month arithmetic exact: adding a month to the 31st would clamp to the next
        // month's last day. The adapter also relies on DAY_OF_WEEK being that of the first.
        mes.set(Calendar.DAY_OF_MONTH, 1);
        setOrientation(VERTICAL);

        // Cabecera: mes anterior, nombre del mes y año, mes siguiente
        LinearLayout cabecera = new LinearLayout(context);
        Button anterior = new Button(context);
        anterior.setText(R.string.anterior);
        textViewMes = new TextView(context);
        textViewMes.setGravity(Gravity.CENTER);
        Button siguiente = new Button(context);
        siguiente.setText(R.string.siguiente);
        cabecera.addView(anterior);
        // Width 0 with weight 1 gives the month name all the room the two buttons leave.
        cabecera.addView(textViewMes, new LayoutParams(0, LayoutParams.MATCH_PARENT, 1));
        cabecera.addView(siguiente);
        addView(cabecera);
        anterior.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                cambiarMes(-1);
            }
        });
        siguiente.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                cambiarMes(1);
            }
        });

        LinearLayout semana = new LinearLayout(context);
        // The initials are fixed from Monday to Sunday. The adapter's blank count assumes the same
        // Monday start, whatever the device's first day of the week.
        for (String nombreDia : new String[]{"L", "M", "X", "J", "V", "S", "D"}) {
            TextView textViewDia = new TextView(context);
            textViewDia.setText(nombreDia);
            textViewDia.setGravity(Gravity.CENTER);
            // Equal weights make each initial as wide as one of the grid's seven columns.
            semana.addView(textViewDia, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        }
        addView(semana);

        GridView rejilla = new GridView(context);
        rejilla.setNumColumns(7);
        mDayAdapter = new AdaptadorDias();
        rejilla.setAdapter(mDayAdapter);
        rejilla.setOnItemClickListener(this);
        rejilla.setOnItemLongClickListener(this);
        addView(rejilla);
        // Adding zero months only fills the header text and draws the grid for the current month.
        cambiarMes(0);
    }

    public void setOnDateSelectedListener(OnDateSelectedListener listener) {
        this.listener = listener;
    }

    private void cambiarMes(int meses) {
        // Calendar.add carries into the year, so December plus one month becomes January of the
        // next year.
        mes.add(Calendar.MONTH, meses);
        // SimpleDateFormat uses the default locale, so the month name follows the device language.
        textViewMes.setText(new SimpleDateFormat("MMMM yyyy").format(mes.getTime()));
        mDayAdapter.notifyDataSetChanged();
    }

    /** Fecha del día sin ceros, como se guarda en TURNO: "2015-3-7" **/
    private String fecha(int dia) {
        // Calendar months start at 0, hence the +1. Because the year is part of the key, the same
        // day and month in another year is a different shift.
        return "" + mes.get(Calendar.YEAR) + "-" + (mes.get(Calendar.MONTH) + 1) + "-" + dia;
    }

    /** Color del tipo de turno del día, o null si el día no tiene turno **/
    Integer colorDia(int dia) {
        // This is one database query per call, and getView calls it for every visible day on each
        // redraw.
        Turno turno = baseDatos.obtenerTurnoDiario(fecha(dia));
        if (turno != null) {
            for (CaracTurno caracTurno : caracTurnos) {
                // A Turno's refcolor holds the id of its type as text, not a colour. For example,
                // "2" finds the type with id 2.
                if (String.valueOf(caracTurno.getId()).equals(turno.getRefcolor())) {
                    // The type's own refcolor is "R-G-B", so "90-90-90" gives Color.rgb(90, 90,
                    // 90).
                    String[] color = caracTurno.getRefcolor().split("-");
                    return Color.rgb(Integer.parseInt(color[0]), Integer.parseInt(color[1]), Integer.parseInt(color[2]));
                }
            }
        }
        // Also returns null when no type has that id, so such a day is drawn like a day without a
        // shift.
        return null;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        int dia = mDayAdapter.getItem(position);
        // Blank cells give 0 and are ignored. The listener receives a one-based month.
        if (dia > 0 && listener != null) {
            listener.onDateSelected(mes.get(Calendar.YEAR), mes.get(Calendar.MONTH) + 1, dia);
        }
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        int dia = mDayAdapter.getItem(position);
        if (dia > 0) {
            Intent intent = new Intent(getContext(), ListadoTurnoActivity.class);
            // All three values travel as strings, and the month is one-based.
            intent.putExtra(ListadoTurnoActivity.EXTRA_DIA, String.valueOf(dia));
            intent.putExtra(ListadoTurnoActivity.EXTRA_MES, String.valueOf(mes.get(Calendar.MONTH) + 1));
            intent.putExtra(ListadoTurnoActivity.EXTRA_ANUAL, String.valueOf(mes.get(Calendar.YEAR)));
            getContext().startActivity(intent);
        }
        // Returns true only on a real day, so the long press is consumed only there.
        return dia > 0;
    }

    @Override
    public void onWindowFocusChanged(boolean hasWindowFocus) {
        super.onWindowFocusChanged(hasWindowFocus);
        // Al volver al calendario (p. ej. desde ListadoTurnoActivity) los días muestran los cambios
        if (hasWindowFocus) {
            mDayAdapter.notifyDataSetChanged();
        }
    }

    /** Días del mes: huecos vacíos (0) hasta el lunes de la primera semana, después 1..n **/
    public class AdaptadorDias extends BaseAdapter {

        private int hueco() {
            // DAY_OF_WEEK of the first runs from 1 for Sunday to 7 for Saturday. Adding 5 modulo 7
            // turns Monday into 0 and Sunday into 6. For example, a month starting on Wednesday
            // (4) gets (4 + 5) % 7 = 2 blanks.
            return (mes.get(Calendar.DAY_OF_WEEK) + 5) % 7;
        }

        @Override
        public int getCount() {
            // Blanks plus real days, with no trailing blanks, so the last row may be short. For
            // example, 2 + 31 = 33 cells.
            return hueco() + mes.getActualMaximum(Calendar.DAY_OF_MONTH);
        }

        @Override
        public Integer getItem(int position) {
            // Positions before the first day give negative values, which are clamped to 0. With 2
            // blanks, position 2 is day 1 and position 32 is day 31.
            return Math.max(0, position - hueco() + 1);
        }

        @Override
        public long getItemId(int position) {
            // The position doubles as the id, since there is no other key.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Recycled cells are reused as they are, so every property is set again below.
            TextView celda = convertView == null ? new TextView(getContext()) : (TextView) convertView;
            celda.setGravity(Gravity.CENTER);
            celda.setPadding(0, 16, 0, 16);
            int dia = getItem(position);
            celda.setText(dia > 0 ? String.valueOf(dia) : "");
            Integer color = dia > 0 ? colorDia(dia) : null;
            // A day with a shift gets its type colour and white text. Any other cell gets a
            // transparent background and black text, which resets any colour a recycled cell still
            // held.
            celda.setBackgroundColor(color != null ? color : Color.TRANSPARENT);
            celda.setTextColor(color != null ? Color.WHITE : Color.BLACK);
            return celda;
        }
    }
}
