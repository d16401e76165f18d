package com.jaltalia.alejandro.cgt.mensaje;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.preference.EditTextPreference;
import android.preference.PreferenceManager;
import android.widget.ListView;
import android.widget.TimePicker;

import com.jaltalia.alejandro.cgt.Aplicacion;
import com.jaltalia.alejandro.cgt.DeviceDB;
import com.jaltalia.alejandro.cgt.OpcionesActivity;
import com.jaltalia.alejandro.cgt.PruebaCGT;
import com.jaltalia.alejandro.cgt.R;
import com.jaltalia.alejandro.cgt.calendario.Turno;
import com.jaltalia.alejandro.cgt.principal.CGTService;
import com.jaltalia.alejandro.cgt.principal.PrincipalActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.TimeZone;

import servidor.ServidorCGT;

/** Message sync: alarm -> ServicioActualizarMensajeInsercionCGT -> stand-in server -> CGTService -> DB. */
@RunWith(RobolectricTestRunner.class)
public class SincronizacionTest extends PruebaCGT {

    private static final String[] M1 = {"1", "2026-12-01 09:30:00", "Asamblea de la sección", "Asamblea el jueves."};
    private static final String[] M2 = {"2", "2026-12-10 12:00:00", "Calendario laboral", "Ya está disponible."};
    private static final String[] M3 = {"3", "2026-12-15 08:15:00", "Turnos de Navidad", "Pedidlos antes del 20."};
    private static final String[] M4 = {"4", "2026-12-16 10:00:00", "Convocatoria", "Reunión el lunes."};

    private DeviceDB baseDatos() {
        return ((Aplicacion) app).getDeviceDB();
    }

    private ActivityController<PrincipalActivity> principal;
    private ServiceController<CGTService> servicio;

    /** The main screen starts CGTService as the app does; the service then arms its alarms. */
    private void arrancarDesdeLaPantallaPrincipal() {
        principal = Robolectric.buildActivity(PrincipalActivity.class).setup();
        Intent inicio = shadowOf(app).getNextStartedService();
        servicio = Robolectric.buildService(CGTService.class, inicio).create().startCommand(0, 1);
    }

    /** What the message alarm does when it fires. */
    private void sincronizar() throws Exception {
        ServiceController<ServicioActualizarMensajeInsercionCGT> servicio = Robolectric.buildService(
                ServicioActualizarMensajeInsercionCGT.class, alarmaDe(ServicioActualizarMensajeInsercionCGT.class));
        servicio.create().startCommand(0, 1);
        esperar(() -> shadowOf(servicio.get()).isStoppedBySelf());
        shadowOf(Looper.getMainLooper()).idle();
    }

    private Notification notificacion() {
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        return shadowOf(nm).getNotification("CGTMensajeNuevoMensaje", 0);
    }

    private List<Integer> ids() {
        List<Integer> ids = new ArrayList<>();
        for (Mensaje mensaje : baseDatos().obtenerMensajes()) {
            ids.add(mensaje.getIdmensaje());
        }
        return ids;
    }

    @Test
    public void sincronizaGuardaYAvisaYLuegoPideSoloLosNuevos() throws Exception {
        mensajesDelServidor(M1, M2);
        arrancarDesdeLaPantallaPrincipal();
        sincronizar();
        assertEquals(List.of(2, 1), ids());
        assertEquals(2, notificacion().number);
        assertEquals("Calendario laboral", notificacion().extras.getString(Notification.EXTRA_TEXT));

        // A later run asks only for what is newer than the newest stored message.
        mensajesDelServidor(M1, M2, M3);
        sincronizar();
        assertEquals(List.of(3, 2, 1), ids());
        assertEquals(1, notificacion().number);
        assertEquals("Turnos de Navidad", notificacion().extras.getString(Notification.EXTRA_TEXT));

        // With the list screen open the list refreshes instead, and the notification goes.
        ListadoMensajeActivity listado = Robolectric.buildActivity(ListadoMensajeActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        mensajesDelServidor(M1, M2, M3, M4);
        sincronizar();
        assertEquals(4, ((ListView) listado.findViewById(android.R.id.list)).getAdapter().getCount());
        assertEquals(null, notificacion());
    }

    @Test
    public void insertaBajoElLimiteYSustituyeElMasAntiguoAlLlegar() throws Exception {
        for (int id = 11; id <= 14; id++) {
            baseDatos().insert(new Mensaje(id, "2026-11-" + id + " 10:00:00", "Antiguo " + id, "Texto", 1));
        }
        mensajesDelServidor(M1);
        arrancarDesdeLaPantallaPrincipal();
        sincronizar();
        assertEquals(List.of(1, 14, 13, 12, 11), ids());

        // Five stored, the limit: the oldest (11) is replaced.
        mensajesDelServidor(M1, M2);
        sincronizar();
        assertEquals(List.of(2, 1, 14, 13, 12), ids());
    }

    @Test
    public void unCambioDeAjustesReiniciaElServicioYLaSiguienteSincronizacionVaAlli() throws Exception {
        arrancarDesdeLaPantallaPrincipal();
        servidor.parar();
        servidor = new ServidorCGT(0, datos);
        mensajesDelServidor(M3);
        OpcionesActivity opciones = Robolectric.buildActivity(OpcionesActivity.class).setup().get();
        for (String clave : new String[]{"url_web", "nom_arc", "tie_esp_men", "tie_esp_des"}) {
            assertNotNull(clave, opciones.findPreference(clave));
        }
        ((EditTextPreference) opciones.findPreference("url_web")).setText("127.0.0.1:" + servidor.puerto());
        principal.pause().resume();

        assertEquals(CGTService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
        servicio.destroy();
        Intent reinicio = shadowOf(app).getNextStartedService();
        assertEquals("127.0.0.1:" + servidor.puerto(), reinicio.getBundleExtra("PrincipalActivity").getString("url_web"));
        Robolectric.buildService(CGTService.class, reinicio).create().startCommand(0, 1);
        sincronizar();
        assertEquals(List.of(3), ids());
    }

    /** Taps the settings row of the given key and returns the time picker of the dialog it opens. */
    private TimePicker abrirDialogo(OpcionesActivity opciones, String clave) {
        ListView filas = opciones.getListView();
        for (int fila = 0; fila < filas.getAdapter().getCount(); fila++) {
            if (filas.getAdapter().getItem(fila) == opciones.findPreference(clave)) {
                shadowOf(filas).performItemClick(fila);
            }
        }
        return (TimePicker) shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getView();
    }

    @Test
    public void unaEsperaElegidaEnSuDialogoSeGuardaEnMsYReprogramaLaAlarma() throws Exception {
        TimeZone zona = TimeZone.getDefault();
        TimeZone.setDefault(TimeZone.getTimeZone("America/New_York"));
        try {
            arrancarDesdeLaPantallaPrincipal();
            shadowOf(principal.get()).clickMenuItem(R.id.action_settings);
            OpcionesActivity opciones = Robolectric.buildActivity(OpcionesActivity.class,
                    shadowOf(app).getNextStartedActivity()).setup().get();
            TimePicker reloj = abrirDialogo(opciones, "tie_esp_men");
            assertEquals(List.of(0, 15), List.of(reloj.getHour(), reloj.getMinute()));
            reloj.setMinute(30);
            ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(1800000L, PreferenceManager.getDefaultSharedPreferences(app).getLong("tie_esp_men", 0));
            reloj = abrirDialogo(opciones, "tie_esp_men");
            assertEquals(List.of(0, 30), List.of(reloj.getHour(), reloj.getMinute()));
            reloj.setMinute(45); // Cancel: nothing is stored.
            ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
            shadowOf(Looper.getMainLooper()).idle();

            principal.pause().resume();
            servicio.destroy();
            Robolectric.buildService(CGTService.class, shadowOf(app).getNextStartedService()).create().startCommand(0, 1);
            AlarmManager alarmas = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
            assertTrue(shadowOf(alarmas).getScheduledAlarms().stream().anyMatch(a -> a.interval == 1800000L
                    && shadowOf(a.operation).getSavedIntent().getComponent().getClassName()
                            .equals(ServicioActualizarMensajeInsercionCGT.class.getName())));
        } finally {
            TimeZone.setDefault(zona);
        }
    }

    @Test
    public void alArrancarElTelefonoElServicioTomaSusAjustesDeLasPreferencias() throws Exception {
        PreferenceManager.getDefaultSharedPreferences(app).edit().putLong("tie_esp_men", 60000L).commit();
        mensajesDelServidor(M1);
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        shadowOf(Looper.getMainLooper()).idle();

        Intent inicio = shadowOf(app).getNextStartedService();
        assertEquals(CGTService.class.getName(), inicio.getComponent().getClassName());
        servicio = Robolectric.buildService(CGTService.class, inicio).create().startCommand(0, 1);
        Intent alarma = alarmaDe(ServicioActualizarMensajeInsercionCGT.class);
        assertNotNull(alarma);
        assertEquals("http://127.0.0.1:" + servidor.puerto() + "/CGTExample/ApiRestful/", alarma.getDataString());
        AlarmManager alarmas = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
        assertTrue(shadowOf(alarmas).getScheduledAlarms().stream().anyMatch(a -> a.interval == 60000L));
        sincronizar();
        assertEquals(List.of(1), ids());

        // Started again with the setting gone, it keeps the server it had, with one "http://".
        PreferenceManager.getDefaultSharedPreferences(app).edit().remove("url_web").commit();
        servicio.startCommand(0, 2);
        assertEquals("http://127.0.0.1:" + servidor.puerto() + "/CGTExample/ApiRestful/",
                alarmaDe(ServicioActualizarMensajeInsercionCGT.class).getDataString());
    }

    @Test
    public void unaSubidaDeVersionDeLaBaseDeDatosMigraLasTresTablasYConservaSusFilas() throws Exception {
        baseDatos().insertarRegistroMensaje(7, "2026-12-02 10:00:00", "Aviso", "Texto del aviso");
        baseDatos().insertTurno(new Turno(null, "2", "2026-12-3"));
        SQLiteDatabase db = baseDatos().getDb();
        String[] tablas = {"MENSAJE", "TURNO", "CARACTURNO"};
        for (String tabla : tablas) { // a column that the current schema no longer has
            db.execSQL("ALTER TABLE " + tabla + " ADD COLUMN antigua TEXT");
        }
        Object ayudante = ReflectionHelpers.callConstructor(Class.forName(DeviceDB.class.getName() + "$OpenHelper"),
                ClassParameter.from(Context.class, app));
        ReflectionHelpers.callInstanceMethod(ayudante, "onUpgrade", ClassParameter.from(SQLiteDatabase.class, db),
                ClassParameter.from(int.class, 1), ClassParameter.from(int.class, 2));

        for (String tabla : tablas) {
            try (Cursor columnas = db.rawQuery("SELECT * FROM " + tabla, null)) {
                assertFalse(tabla, Arrays.asList(columnas.getColumnNames()).contains("antigua"));
            }
        }
        Mensaje mensaje = baseDatos().obtenerMensajes().get(0);
        assertEquals(List.of(7, "Aviso", "Texto del aviso"), List.of(mensaje.getIdmensaje(), mensaje.getAsunto(), mensaje.getMensaje()));
        assertEquals(1, baseDatos().obtenerTurnos().size());
        assertEquals(6, baseDatos().obtenerCaracTurnos().size());
    }
}
