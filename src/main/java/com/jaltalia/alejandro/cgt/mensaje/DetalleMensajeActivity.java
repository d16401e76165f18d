/*
 * Shows one message's subject and text by reading them from the starting Intent's extras and
 * passing them to a DetalleMensajeFragment in the container.
 */
package com.jaltalia.alejandro.cgt.mensaje;

import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;

import com.jaltalia.alejandro.cgt.R;

public class DetalleMensajeActivity extends ActionBarActivity {
    /**
     * ListadoMensajeActivity uses these keys when it starts this activity, and the same strings
     * are reused as the fragment's argument keys.
     */
    public final static String EXTRA_ASUNTO = "com.jaltalia.alejandro.cgt.ASUNTO";
    public final static String EXTRA_DETALLE = "com.jaltalia.alejandro.cgt.DETALLE";

    private int idPrincipalFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_detalle_mensaje);

        // getExtras() is dereferenced directly, so this activity must be started with an Intent
        // that carries extras.
        String asunto = getIntent().getExtras().getString(EXTRA_ASUNTO);
        String detalle = getIntent().getExtras().getString(EXTRA_DETALLE);

        Bundle args = new Bundle();
        args.putString("com.jaltalia.alejandro.cgt.ASUNTO", asunto);
        args.putString("com.jaltalia.alejandro.cgt.DETALLE", detalle);

        //Si la actividad se recrea (p. ej. al girar), el fragmento restaurado ya está en el contenedor
        DetalleMensajeFragment fragment = (DetalleMensajeFragment) getSupportFragmentManager().findFragmentById(R.id.container);
        if (fragment == null) {
            fragment = DetalleMensajeFragment.newInstance(args);
            getSupportFragmentManager().beginTransaction().add(R.id.container, fragment).commit();
        }

        //Obtener el identificador del fragment
        idPrincipalFragment = fragment.getId();
    }


}
