/*
 * Shows the presentation layout as a splash screen, then a background thread waits two seconds,
 * opens the main screen by its action string and finishes this activity.
 */
package com.jaltalia.alejandro.cgt.principal;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;

import com.jaltalia.alejandro.cgt.R;

public class PantallaInicioActivity extends ActionBarActivity{

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.presentacion);
        // hilo alternativo que salta a la actividad principal transcurridos 2 segundos
        Thread timer = new Thread() {
            public void run () {
                try {
                    sleep(2000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                } finally {
                    // Inside finally, so the main screen opens even when the sleep is interrupted.
                    Intent actividaPrincipal = new Intent("com.jaltalia.alejandro.cgt.principal.PrincipalActivity");
                    startActivity(actividaPrincipal);
                    // Finishing removes the splash screen from the back stack, so Back from the
                    // main screen does not return here.
                    finish();
                }
            }
        };

        timer.start();
    }
}
