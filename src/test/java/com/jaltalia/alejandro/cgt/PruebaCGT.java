/*
 * Before each test, the server is started and the preferences are written. After each test, the
 * server is stopped, so every test gets a fresh folder and port. esperar lets subclasses wait for
 * background work to show a result, and alarmaDe lets them reach the intent an alarm would start.
 */
package com.jaltalia.alejandro.cgt;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.preference.PreferenceManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.rules.TemporaryFolder;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.util.ReflectionHelpers;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.function.BooleanSupplier;

import servidor.ServidorCGT;

/**
 * Shared set-up: the stand-in server of stubs/ on a free loopback port, with its own data folder
 * (the sample agreement file of stubs/ and the messages each test writes), and the app's settings
 * pointed at it.
 */
public abstract class PruebaCGT {

    /**
     * This file name is used both in the server's upload folder and in the nom_arc setting, so
     * downloads are saved under this name in the app's files folder.
     */
    protected static final String ARCHIVO = "Convenio_Colectivo_example.htm";

    /**
     * JUnit deletes the folder after each test, so one test's files never reach the next.
     */
    @Rule
    public TemporaryFolder carpeta = new TemporaryFolder();

    protected Application app;
    protected Path datos;
    protected ServidorCGT servidor;

    @Before
    public void arrancarServidor() throws Exception {
        app = RuntimeEnvironment.getApplication();
        datos = carpeta.newFolder("datos").toPath();
        Files.createDirectories(datos.resolve("upload"));
        // This path is relative, so the tests must run from the folder that holds stubs/.
        Files.copy(Paths.get("stubs/servidor/datos/upload", ARCHIVO), datos.resolve("upload").resolve(ARCHIVO));
        // With no arguments, this writes an empty mensajes.tsv before the server is built.
        mensajesDelServidor();
        // Port 0 lets the server take a free port. puerto() reports which one, and it is read just
        // below.
        servidor = new ServidorCGT(0, datos);
        // The address is stored without a scheme, as host:port. commit, unlike apply, writes
        // synchronously, so the values are saved before the test touches the app.
        PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putString("url_web", "127.0.0.1:" + servidor.puerto())
                .putString("nom_arc", ARCHIVO)
                .commit();
        // Robolectric's networks (mobile data connected) carry no type name, which a phone's do.
        ConnectivityManager conexiones = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        for (NetworkInfo red : conexiones.getAllNetworkInfo()) {
            // Wi-Fi networks are named "WIFI" and every other type "MOBILE".
            ReflectionHelpers.setField(red, "mTypeName", red.getType() == ConnectivityManager.TYPE_WIFI ? "WIFI" : "MOBILE");
        }
    }

    @After
    public void pararServidor() {
        servidor.parar();
    }

    /** Writes the server's messages, one "id, date, subject, text" each. */
    protected void mensajesDelServidor(String[]... mensajes) throws Exception {
        StringBuilder tsv = new StringBuilder();
        for (String[] mensaje : mensajes) {
            // Messages are tab-separated, one per line, so no field may contain a tab or a
            // newline.
            tsv.append(String.join("\t", mensaje)).append('\n');
        }
        Files.write(datos.resolve("mensajes.tsv"), tsv.toString().getBytes(StandardCharsets.UTF_8));
    }

    /** Runs the main looper until the condition holds (background work included), 10 s at most. */
    protected static void esperar(BooleanSupplier condicion) throws InterruptedException {
        // The deadline is wall-clock time, checked before each sleep. A condition that is already
        // true returns at once without idling.
        long fin = System.currentTimeMillis() + 10000;
        while (!condicion.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < fin);
            Thread.sleep(20);
            // Idling runs the callbacks that background work has posted to the main thread, such
            // as an AsyncTask's onPostExecute.
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /** The service intent of the alarm armed for the given service class, or null. */
    protected Intent alarmaDe(Class<?> servicio) {
        AlarmManager alarmas = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
        for (ShadowAlarmManager.ScheduledAlarm alarma : shadowOf(alarmas).getScheduledAlarms()) {
            // getSavedIntent is the intent wrapped by the alarm's PendingIntent, so it can start
            // the service the way the alarm would.
            Intent intent = shadowOf(alarma.operation).getSavedIntent();
            // The first alarm found for that class is returned.
            if (intent.getComponent().getClassName().equals(servicio.getName())) {
                return intent;
            }
        }
        return null;
    }
}
