/*
 * Creates the app's one DeviceDB when the process starts and loads the shift types into the static
 * list that the calendar and its spinner read. The first time the table is empty, it stores six
 * default types. Other code reaches the database through getDeviceDB, which returns null until
 * onCreate has run.
 */
package com.jaltalia.alejandro.cgt;

import android.app.Application;

import com.jaltalia.alejandro.cgt.calendario.CaracTurno;

import java.util.ArrayList;

/**
 * Aplicación: contiene la base de datos del dispositivo y los tipos de turno del calendario
 */
public class Aplicacion extends Application {

    /** Tipos de turno que muestran el calendario y su spinner **/
    public static ArrayList<CaracTurno> caracTurnos;

    /** Base de datos del dispositivo **/
    private DeviceDB baseDatos;

    @Override
    public void onCreate() {
        super.onCreate();
        baseDatos = new DeviceDB(this);
        // onCreate runs before any activity, so the static list is filled before the calendar can
        // read it.
        caracTurnos = baseDatos.obtenerCaracTurnos();
        // La tabla CARACTURNO se llena la primera vez con los tipos de turno del listado
        if (caracTurnos.isEmpty()) {
            // Each colour is stored as "R-G-B" text. CustomGridCalendar splits it on '-', so
            // "130-130-130" becomes Color.rgb(130, 130, 130).
            baseDatos.insertCaracTurno(new CaracTurno(0, "Mañana", "130-130-130", "Turno de mañana"));
            baseDatos.insertCaracTurno(new CaracTurno(1, "Tarde", "110-110-110", "Turno de tarde"));
            baseDatos.insertCaracTurno(new CaracTurno(2, "Noche", "90-90-90", "Turno de noche"));
            baseDatos.insertCaracTurno(new CaracTurno(3, "Mañana-Tarde", "130-130-200", "Turno de mañana"));
            baseDatos.insertCaracTurno(new CaracTurno(4, "Tarde-Nochee", "110-200-110", "Turno de tarde"));
            baseDatos.insertCaracTurno(new CaracTurno(5, "Noche_Mañana", "200-90-90", "Turno de noche"));
            // The list is read back after the inserts so that it holds exactly what the table now
            // stores.
            caracTurnos = baseDatos.obtenerCaracTurnos();
        }
    }

    public DeviceDB getDeviceDB() {
        return baseDatos;
    }
}
