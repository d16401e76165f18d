/*
 * Reads a downloaded private file in full on a background thread and toasts whether its text,
 * decoded as UTF-8, contains a given word. The context and the word are kept in fields so that
 * onPostExecute can build the toast on the main thread.
 */
package com.jaltalia.alejandro.cgt.buscador;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;
import android.widget.Toast;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;

/**
 * Dice si el archivo descargado contiene una palabra.
 * Parámetros de execute: contexto, palabra y nombre del archivo.
 */
public class FindString extends AsyncTask<Object, Void, Boolean> {

    private static final String TAG = FindString.class.getName();

    private Context context;
    private String palabra;

    @Override
    protected Boolean doInBackground(Object... params) {
        context = (Context) params[0];
        palabra = (String) params[1];
        try {
            InputStream archivo = context.openFileInput((String) params[2]);
            ByteArrayOutputStream contenido = new ByteArrayOutputStream();
            byte[] bloque = new byte[4096];
            // read returns -1 at end of file. Only the bytes read in each pass are copied, so a
            // last short block of 100 bytes adds 100 bytes, not 4096.
            for (int leidos; (leidos = archivo.read(bloque)) != -1; ) {
                contenido.write(bloque, 0, leidos);
            }
            archivo.close();
            // contains is case-sensitive, so "Vacaciones" does not match "vacaciones".
            return contenido.toString("UTF-8").contains(palabra);
        } catch (Exception e) {
            Log.e(TAG, "No se ha podido leer el archivo", e);
            // A missing or unreadable file counts as not found, so the toast cannot tell the two
            // cases apart.
            return false;
        }
    }

    @Override
    protected void onPostExecute(Boolean encontrada) {
        Toast.makeText(context, palabra + (encontrada ? ": encontrada" : ": no encontrada"), Toast.LENGTH_LONG).show();
    }
}
