/*
 * Runs one download per intent on the IntentService worker thread, then reports the HTTP status to
 * an optional ResultReceiver. The static builder packs the address, path and file name into the
 * intent. onHandleIntent rebuilds the full URL from those extras and hands it to
 * DownloadFile.descargar, which saves the file under the same name.
 */
package com.jaltalia.alejandro.cgt.buscador;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.os.ResultReceiver;

/**
 * Servicio que CGTService lanza periódicamente para volver a descargar el archivo del buscador.
 */
public class ServicioActualizarArchivoCGT extends IntentService {

    private static final String EXTRA_URI = "com.jaltalia.alejandro.cgt.EXTRA_URI";
    private static final String EXTRA_NOMARCHIVO = "com.jaltalia.alejandro.cgt.EXTRA_NOMARCHIVO";
    private static final String EXTRA_RESULT_RECEIVER = "com.jaltalia.alejandro.cgt.EXTRA_RESULT_RECEIVER";

    public ServicioActualizarArchivoCGT() {
        super(ServicioActualizarArchivoCGT.class.getName());
    }

    /**
     * Construye el intent del servicio: descargará uri + ruta + nomarchivo.
     */
    public static Intent startResultReceiverActionActualizarArchivoCGT(Context appContext, String ruta, String uri, String nomarchivo, ResultReceiver receiver) {
        Intent i = new Intent(appContext, ServicioActualizarArchivoCGT.class);
        // The address and path are joined here and the file name is appended when the intent is
        // handled, with no separators added. For example, uri "U", ruta "R/" and file "f.htm" give
        // "UR/f.htm".
        i.putExtra(EXTRA_URI, uri + ruta);
        i.putExtra(EXTRA_NOMARCHIVO, nomarchivo);
        i.putExtra(EXTRA_RESULT_RECEIVER, receiver);
        return i;
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // A null intent does nothing.
        if (intent != null) {
            String nomarchivo = intent.getStringExtra(EXTRA_NOMARCHIVO);
            int estado = DownloadFile.descargar(this, intent.getStringExtra(EXTRA_URI) + nomarchivo, nomarchivo);
            ResultReceiver receiver = intent.getParcelableExtra(EXTRA_RESULT_RECEIVER);
            if (receiver != null) {
                // The status is sent as the result code: 200 on success, another HTTP code on
                // refusal, or 0 when no reply came. No data bundle is sent.
                receiver.send(estado, null);
            }
        }
    }
}
