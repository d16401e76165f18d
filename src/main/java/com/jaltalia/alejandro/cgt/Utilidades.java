/*
 * Static helpers that split and reformat date-time strings made of a year-month-day date joined by
 * hyphens, a space and a time, and that give today's date in the same year-month-day form.
 */
package com.jaltalia.alejandro.cgt;

import java.text.SimpleDateFormat;
import java.util.Date;

public class Utilidades {

    public static String obtenerFechaFormateada(String fechasinformato){
        String[] fecha = fechasinformato.split(" ");
        String[] fechaseparada = fecha[0].split("-");
        // A date part "Y-M-D" comes back as "D/M/Y" and the time after the space is dropped; a
        // date without two hyphens throws ArrayIndexOutOfBoundsException.
        return fechaseparada[2]+"/"+fechaseparada[1]+"/"+fechaseparada[0];
    }

    public static String obtenerFecha(String fechasinformato){
        String[] fecha = fechasinformato.split(" ");
        return fecha[0];
    }

    public static String obtenerHora(String fechasinformato){
        String[] fecha = fechasinformato.split(" ");
        // The input needs a space; without one only fecha[0] exists and this throws.
        return fecha[1];
    }

    public static String obtenerFechaActual(){
        // Formats in the device's default time zone, so the result is the local calendar day.
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
        Date date = new Date();
        return dateFormat.format(date);
    }

    public static String capitalize(String line) {
        // An empty string throws, since charAt(0) has nothing to read.
        return Character.toUpperCase(line.charAt(0)) + line.substring(1);
    }
}
