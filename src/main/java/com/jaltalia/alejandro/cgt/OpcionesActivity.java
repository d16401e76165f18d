/*
 * Shows a settings screen built from the opciones preference XML, whose values Android reads from
 * and saves to the app's default shared preferences.
 */
package com.jaltalia.alejandro.cgt;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceActivity;

public class OpcionesActivity extends PreferenceActivity {

    private Intent data;
    private int resultado;
    private SharedPreferences configuracion;

    public OpcionesActivity() {
        resultado = 0;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {


        super.onCreate(savedInstanceState);

        addPreferencesFromResource(R.xml.opciones);

    }


}
