package com.jaltalia.alejandro.cgt;

import java.text.SimpleDateFormat;
import java.util.Date;

public class Utilidades {

    /**
     * Expects "yyyy-MM-dd ..." and returns "dd/MM/yyyy". A date with fewer than two dashes throws
     * ArrayIndexOutOfBoundsException.
     */
    public static String obtenerFechaFormateada(String fechasinformato){
        String[] fecha = fechasinformato.split(" ");
        String[] fechaseparada = fecha[0].toString().split("-");
        fechasinformato = fechaseparada[2]+"/"+fechaseparada[1]+"/"+fechaseparada[0];

        return fechasinformato;
    }

    public static String obtenerFecha(String fechasinformato){
        String[] fecha = fechasinformato.split(" ");
        fechasinformato = fecha[0];

        return fechasinformato;
    }

    public static String obtenerHora(String fechasinformato){
        String[] fecha = fechasinformato.split(" ");
        // Input without a space throws ArrayIndexOutOfBoundsException.
        fechasinformato = fecha[1];

        return fechasinformato;
    }

    public static String obtenerFechaActual(){
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
        Date date = new Date();
        String formato = dateFormat.format(date);

        return formato;
    }

    public static String capitalize(String line) {
        // An empty string throws StringIndexOutOfBoundsException.
        return Character.toUpperCase(line.charAt(0)) + line.substring(1);
    }
}
