/*
 * Fetches a URL over HTTP and writes the body to a private app file. It runs either as a
 * background task that toasts the result, or through the static descargar, which
 * ServicioActualizarArchivoCGT calls directly. doInBackground keeps the context and file name in
 * fields because onPostExecute needs them for the toast after the worker thread ends.
 */
package com.jaltalia.alejandro.cgt.buscador;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;
import android.widget.Toast;

import com.jaltalia.alejandro.cgt.R;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;

import java.io.FileOutputStream;

/**
 * Descarga un archivo del servidor y lo guarda en el almacenamiento propio de la aplicación.
 * Parámetros de execute: contexto, url y nombre del archivo.
 */
public class DownloadFile extends AsyncTask<Object, Void, Integer> {

    private static final String TAG = DownloadFile.class.getName();

    private Context context;
    private String nomarchivo;

    @Override
    protected Integer doInBackground(Object... params) {
        // Parameters are positional: 0 is the context, 1 the url and 2 the file name. Another type
        // at position 0 fails the cast.
        context = (Context) params[0];
        nomarchivo = (String) params[2];
        return descargar(context, (String) params[1], nomarchivo);
    }

    @Override
    protected void onPostExecute(Integer estado) {
        // Any status but 200, including 0 when no reply came, gives the failure text. Both strings
        // take the file name as their format argument.
        int texto = estado == HttpStatus.SC_OK ? R.string.descarga_correcta : R.string.descarga_fallida;
        Toast.makeText(context, context.getString(texto, nomarchivo), Toast.LENGTH_LONG).show();
    }

    /**
     * Descarga la url y la guarda como nomarchivo sólo si el servidor responde 200.
     * @return el código de estado HTTP, o 0 si no se pudo conectar
     */
    public static int descargar(Context context, String url, String nomarchivo) {
        // Stays 0 if execute throws, so callers can tell "no reply" apart from an HTTP error code.
        int estado = 0;
        try {
            HttpClient client = new DefaultHttpClient();
            HttpResponse response = client.execute(new HttpGet(url));
            estado = response.getStatusLine().getStatusCode();
            // The body is read whatever the status but kept only on 200, so a 404 page is never
            // written over an earlier copy of the file.
            byte[] contenido = EntityUtils.toByteArray(response.getEntity());
            if (estado == HttpStatus.SC_OK) {
                FileOutputStream archivo = context.openFileOutput(nomarchivo, Context.MODE_PRIVATE);
                archivo.write(contenido);
                archivo.close();
            }
        } catch (Exception e) {
            // Network and file errors alike are only logged. The status read before the failure is
            // still returned.
            Log.e(TAG, "No se ha podido descargar " + url, e);
        }
        Log.d(TAG, "Descarga de " + url + ": " + estado);
        return estado;
    }
}
