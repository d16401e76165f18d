/*
 * Drives the month calendar through its grid and the per-day shift list, then checks the shift
 * rows in the device database and the colours the cells show. Every test opens the calendar from
 * the main screen on the current month, so the dates built by fecha fall on the shown month. The
 * expected colours come from the six types Aplicacion stores when the table is empty; for example,
 * type 2 is 90-90-90 and type 3 is 130-130-200.
 */
package com.jaltalia.alejandro.cgt.calendario;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.jaltalia.alejandro.cgt.Aplicacion;
import com.jaltalia.alejandro.cgt.DeviceDB;
import com.jaltalia.alejandro.cgt.R;
import com.jaltalia.alejandro.cgt.principal.CGTService;
import com.jaltalia.alejandro.cgt.principal.PrincipalActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.time.LocalDate;
import java.time.YearMonth;
import java.time.format.DateTimeFormatter;
import java.util.Locale;

/** The shift calendar (opened from the main screen) and the shift of one day. */
@RunWith(RobolectricTestRunner.class)
public class CalendarioTest {

    /**
     * This is the same database the app itself uses.
     */
    private final DeviceDB baseDatos = ((Aplicacion) RuntimeEnvironment.getApplication()).getDeviceDB();
    /**
     * The tests assume the clock stays in this month while they run.
     */
    private final LocalDate hoy = LocalDate.now();
    private ActivityController<CustomGridCalendarActivity> calendario;
    private GridView rejilla;

    @Before
    public void abrirCalendario() {
        PrincipalActivity principal = Robolectric.buildActivity(PrincipalActivity.class).setup().get();
        principal.findViewById(R.id.buttonCalendario).performClick();
        Intent abrir = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        calendario = Robolectric.buildActivity(CustomGridCalendarActivity.class, abrir).setup();
        // Child 2 is taken as the day grid: CustomGridCalendar adds the header first, then the
        // weekday row, then the grid.
        rejilla = (GridView) calendario.get().cv.getChildAt(2);
    }

    private String fecha(int dia) {
        // Builds the same unpadded year-month-day text as CustomGridCalendar, so lookups hit the
        // rows the calendar writes.
        return hoy.getYear() + "-" + hoy.getMonthValue() + "-" + dia;
    }

    private int posicion(int dia) {
        // Scans the adapter instead of computing the offset, so the helpers do not repeat the
        // blank-count formula under test.
        for (int posicion = 0; posicion < rejilla.getAdapter().getCount(); posicion++) {
            if ((Integer) rejilla.getAdapter().getItem(posicion) == dia) {
                return posicion;
            }
        }
        throw new AssertionError("no day " + dia);
    }

    /** The colour of the day's cell as the grid shows it now. */
    private int color(int dia) {
        // Idling lets the grid lay out again after a data change, before its children are read.
        shadowOf(Looper.getMainLooper()).idle();
        // The grid holds children only for visible cells, so the adapter position is shifted by
        // the first visible one.
        View celda = rejilla.getChildAt(posicion(dia) - rejilla.getFirstVisiblePosition());
        return ((ColorDrawable) celda.getBackground()).getColor();
    }

    private void tocar(int dia) {
        // No view is passed, only the position.
        rejilla.performItemClick(null, posicion(dia), posicion(dia));
    }

    private ActivityController<ListadoTurnoActivity> turnoDelDia(int dia) {
        // The listener is called directly with the position, as a long press on that cell would
        // call it.
        rejilla.getOnItemLongClickListener().onItemLongClick(rejilla, null, posicion(dia), posicion(dia));
        // The long press starts ListadoTurnoActivity with day, month and year as extras. That
        // intent is replayed to build the screen.
        Intent abrir = shadowOf(calendario.get()).getNextStartedActivity();
        return Robolectric.buildActivity(ListadoTurnoActivity.class, abrir).setup();
    }

    @Test
    public void enModoEdicionUnToquePoneElTurnoElegidoOLoQuita() {
        Spinner tipos = (Spinner) calendario.get().findViewById(R.id.spinnerColorTurno);
        // Outside edit mode, a tap stores nothing and the type spinner stays hidden.
        tocar(10);
        assertNull(baseDatos.obtenerTurnoDiario(fecha(10)));
        assertEquals(View.GONE, tipos.getVisibility());

        shadowOf(calendario.get()).clickMenuItem(R.id.action_edicion);
        assertEquals(View.VISIBLE, tipos.getVisibility());
        // Spinner index 2 selects the type with id 2, which is stored as refcolor "2".
        tipos.setSelection(2);
        tocar(10);
        assertEquals("2", baseDatos.obtenerTurnoDiario(fecha(10)).getRefcolor());
        // Type 2 is "90-90-90", so the cell turns Color.rgb(90, 90, 90).
        assertEquals(Color.rgb(90, 90, 90), color(10));
        // Tapping the same day again removes its shift, and the cell turns transparent.
        tocar(10);
        assertNull(baseDatos.obtenerTurnoDiario(fecha(10)));
        assertEquals(Color.TRANSPARENT, color(10));

        // The menu item toggles edit mode, so a second click hides the spinner again.
        shadowOf(calendario.get()).clickMenuItem(R.id.action_edicion);
        assertEquals(View.GONE, tipos.getVisibility());
    }

    @Test
    public void elTurnoDeUnDiaSeEligeEnSuListaYSeVeAlVolver() {
        ActivityController<ListadoTurnoActivity> turno = turnoDelDia(7);
        ListView lista = (ListView) turno.get().findViewById(android.R.id.list);
        // The list has one row per stored type: the six that Aplicacion seeds.
        assertEquals(6, lista.getAdapter().getCount());
        // Delete is disabled while the day has no shift.
        assertFalse(turno.get().findViewById(R.id.buttonDeleteTurno).isEnabled());
        lista.performItemClick(lista.getAdapter().getView(3, null, lista), 3, 3);
        // The row position equals the type id here, so row 3 stores "3".
        assertEquals("3", baseDatos.obtenerTurnoDiario(fecha(7)).getRefcolor());
        assertEquals(Activity.RESULT_OK, shadowOf(turno.get()).getResultCode());
        assertTrue(turno.get().isFinishing());

        // This is the return from the day screen. The window focus change is what makes the
        // calendar redraw with the new shift.
        calendario.pause().stop().restart().start().resume().windowFocusChanged(true);
        // Type 3 is "130-130-200".
        assertEquals(Color.rgb(130, 130, 200), color(7));
    }

    @Test
    public void alVolverOGirarseLaListaDeTurnosTieneUnReceptorYUnFragmentoYResponde() {
        // Away and back: Robolectric's restart() runs onRestart and onStart.
        ActivityController<ListadoTurnoActivity> turno = turnoDelDia(7).pause().stop().restart().resume();
        Intent actualizar = new Intent(CGTService.ACTION_ACTUALIZAR_MENSAJE);
        // After a stop and restart, the count must be 1, not one receiver per start.
        assertEquals(1, shadowOf(RuntimeEnvironment.getApplication()).getReceiversForIntent(actualizar).size());

        // recreate rebuilds the activity as a rotation would. One child in the container means the
        // fragment is not added a second time.
        turno.recreate();
        assertEquals(1, ((ViewGroup) turno.get().findViewById(R.id.container)).getChildCount());
        ListView lista = (ListView) turno.get().findViewById(android.R.id.list);
        // The recreated list still stores the choice: row 1 gives type "1".
        lista.performItemClick(lista.getAdapter().getView(1, null, lista), 1, 1);
        assertEquals("1", baseDatos.obtenerTurnoDiario(fecha(7)).getRefcolor());
    }

    @Test
    public void elegirOtroTipoCambiaElTurnoYBorrarLoQuita() {
        // Day 7 starts with type 0.
        baseDatos.insertTurno(new Turno(null, "0", fecha(7)));
        ActivityController<ListadoTurnoActivity> turno = turnoDelDia(7);
        ListView lista = (ListView) turno.get().findViewById(android.R.id.list);
        lista.performItemClick(lista.getAdapter().getView(5, null, lista), 5, 5);
        // Updated in place, not a second shift for the day.
        assertEquals(1, baseDatos.obtenerTurnos().size());
        assertEquals("5", baseDatos.obtenerTurnoDiario(fecha(7)).getRefcolor());

        // A fresh list for the same day now finds its shift, so delete is enabled.
        Button borrar = (Button) turnoDelDia(7).get().findViewById(R.id.buttonDeleteTurno);
        assertTrue(borrar.isEnabled());
        borrar.performClick();
        assertNull(baseDatos.obtenerTurnoDiario(fecha(7)));
    }

    @Test
    public void cadaDiaTomaElColorDeSuTipo() {
        // Type 4 is "110-200-110" and type 0 is "130-130-130".
        baseDatos.insertTurno(new Turno(null, "4", fecha(3)));
        baseDatos.insertTurno(new Turno(null, "0", fecha(4)));
        // This is the same month and day 5, one year later.
        baseDatos.insertTurno(new Turno(null, "0", (hoy.getYear() + 1) + "-" + hoy.getMonthValue() + "-5"));
        // The rows were written behind the adapter's back, so it is told to redraw.
        calendario.get().cv.mDayAdapter.notifyDataSetChanged();
        assertEquals(Color.rgb(110, 200, 110), color(3));
        assertEquals(Color.rgb(130, 130, 130), color(4));
        // Another year's shift on the same day and month is not this month's.
        assertEquals(Color.TRANSPARENT, color(5));
    }

    @Test
    public void cadaMesEmpiezaEnSuDiaDeLaSemanaYTieneSusDias() {
        LinearLayout cabecera = (LinearLayout) calendario.get().cv.getChildAt(0);
        for (int meses = 0; meses < 13; meses++) {
            YearMonth mes = YearMonth.from(hoy).plusMonths(meses);
            // The ISO day of week runs from 1 for Monday to 7 for Sunday, so value minus 1 is the
            // blank count. It must equal the adapter's (DAY_OF_WEEK + 5) % 7; for example, a
            // Sunday start gives 7 - 1 = 6 and (1 + 5) % 7 = 6.
            int hueco = mes.atDay(1).getDayOfWeek().getValue() - 1;
            assertEquals(mes.toString(), hueco + mes.lengthOfMonth(), rejilla.getAdapter().getCount());
            // The first real day sits right after the blanks.
            assertEquals(mes.toString(), 1, (int) (Integer) rejilla.getAdapter().getItem(hueco));
            // The header formats with "MMMM yyyy" in the default locale, matched here with the
            // same pattern and locale.
            assertEquals(mes.format(DateTimeFormatter.ofPattern("MMMM yyyy", Locale.getDefault())),
                    ((TextView) cabecera.getChildAt(1)).getText().toString());
            // Child 2 of the header is the next-month button. Thirteen presses cross at least one
            // year end.
            cabecera.getChildAt(2).performClick();
        }
        // After the loop the calendar shows 13 months ahead. Two presses on the previous button,
        // child 0, bring it back to 11 months ahead.
        cabecera.getChildAt(0).performClick();
        cabecera.getChildAt(0).performClick();
        assertEquals(YearMonth.from(hoy).plusMonths(11).lengthOfMonth()
                + YearMonth.from(hoy).plusMonths(11).atDay(1).getDayOfWeek().getValue() - 1, rejilla.getAdapter().getCount());
    }
}
