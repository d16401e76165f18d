/*
 * Shows a calendar grid together with a spinner of shift types, and lets the user mark days. An
 * action-bar item toggles edit mode. While edit mode is on, tapping a date deletes that date's
 * shift if it has one. Otherwise it inserts a shift of the spinner's current type, and then the
 * grid is refreshed.
 */
package com.jaltalia.alejandro.cgt.calendario;

import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.Spinner;

import com.bonet.views.OnDateSelectedListener;
import com.jaltalia.alejandro.cgt.Aplicacion;
import com.jaltalia.alejandro.cgt.DeviceDB;
import com.jaltalia.alejandro.cgt.R;

public class CustomGridCalendarActivity  extends ActionBarActivity {
    /**
     * Static, so every instance shares it, and each onCreate reassigns it.
     */
    private static Aplicacion aplicacion = null; // para usar los atributos de aplicación
    CustomGridCalendar cv;
    private DeviceDB baseDatos; // base de datos
    Spinner spinnerColorTurno;
    /**
     * Starts false, so date taps change nothing until the edit action is chosen.
     */
    private boolean activaredicion = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        aplicacion = ((Aplicacion)getApplication());
        baseDatos = aplicacion.getDeviceDB();
        setContentView(R.layout.empty_layout);
        // The calendar and the spinner are both built from the shared list Aplicacion.caracTurnos.
        cv = new CustomGridCalendar(this, Aplicacion.caracTurnos);
        LinearLayout viewcalendario = (LinearLayout) findViewById(R.id.main_layout);
        viewcalendario.addView(cv);
        //poner el adaptador de caractTurnos
        spinnerColorTurno = (Spinner) findViewById(R.id.spinnerColorTurno);
        AdaptadorArrayAdapterListadoTurnoSpinner spinner_adapter = new AdaptadorArrayAdapterListadoTurnoSpinner(this, Aplicacion.caracTurnos);
        spinnerColorTurno.setAdapter(spinner_adapter);

        cv.setOnDateSelectedListener(new OnDateSelectedListener() {
            @Override
            public void onDateSelected(int year, int month, int day) {
                // mirar si el día seleccionado tiene turno
                if (activaredicion) {
                    // The parts are joined without zero padding, so month 3 and day 7 give a key
                    // ending in "-3-7". The lookup, the insert and the delete all use this same
                    // key.
                    String fecha = "" + year + "-" + month + "-" + day;
                    Turno turno = baseDatos.obtenerTurnoDiario(fecha);
                    // si no hay turno periodo que hacer alta -> el tipo depende del spinner
                    if (turno == null) {
                        // Uses the type chosen in the spinner; with an empty list there is no
                        // selection and getSelectedItem returns null.
                        CaracTurno caracTurno = (CaracTurno) spinnerColorTurno.getSelectedItem();
                        turno = new Turno(null, "" + caracTurno.getId(), fecha);
                        baseDatos.insertTurno(turno);
                    } else {
                        // si hay turno se borra
                        baseDatos.borrarTurnoDiario(turno);
                    }
                    // Redraws the day cells so the inserted or deleted shift shows at once.
                    cv.mDayAdapter.notifyDataSetChanged();
                }
            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.calendario_activity_actions, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean consumirEvento;
        // Manejo de eventos del menú
        switch(item.getItemId()) {
            case R.id.action_edicion:
                // pasar a modo edición de turnos
                modificarLayout();
                consumirEvento = true;
                break;
            default:
                consumirEvento = super.onOptionsItemSelected(item);
                break;
        }
        return consumirEvento;
    }

    /**
     * Flips edit mode and shows the spinner only while it is on, so the type picker is visible
     * exactly when a tap writes to the database.
     */
    private void modificarLayout() {
        // alternar la visibilidad del spinner y el modo edición
        if (activaredicion) {
            spinnerColorTurno.setVisibility(View.GONE);
            activaredicion=false;
        } else {
            spinnerColorTurno.setVisibility(View.VISIBLE);
            activaredicion=true;
        }
    }
}
