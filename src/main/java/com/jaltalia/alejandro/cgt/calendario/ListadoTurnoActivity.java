package com.jaltalia.alejandro.cgt.calendario;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Toast;

import com.jaltalia.alejandro.cgt.Aplicacion;
import com.jaltalia.alejandro.cgt.DeviceDB;
import com.jaltalia.alejandro.cgt.R;

/**
 * Shows the shift list for one date, passed in the Intent extras, and applies the fragment's
 * delete or set-type actions to that date.
 */
public class ListadoTurnoActivity extends ActionBarActivity implements ListadoTurnoFragment.OnFragmentInteractionListener {

    public static final String EXTRA_MES = "com.jaltalia.alejandro.cgt.MES"; // constante mostrar listado turnos -> mes
    public static final String EXTRA_DIA = "com.jaltalia.alejandro.cgt.DIA"; // constante mostrar listado turnos -> dia
    public static final String EXTRA_ANUAL = "com.jaltalia.alejandro.cgt.ANUAL"; // constante mostrar listado turnos -> anual
    public static final String ACTION_ACTIVITY_DISABLED = "com.jaltalia.alejandro.cgt.ACTION_ACTIVITY_DISABLED";
    public static final String ACTION_ACTIVITY_ENABLED = "com.jaltalia.alejandro.cgt.ACTION_ACTIVITY_ENABLED";
    private static Aplicacion aplicacion = null; // para usar los atributos de aplicación
    private static final String TAG = ListadoTurnoActivity.class.getName();
    private DeviceDB baseDatos; // base de datos
    private String dia;
    private String mes;
    private String anual;
    private ListadoTurnoFragment fragment;
    private int idPrincipalFragment;
    private BroadcastReceiver receptorBroadcastActualizarMensaje;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        aplicacion = ((Aplicacion)getApplication());
        baseDatos = aplicacion.getDeviceDB();
        setContentView(R.layout.activity_listado_turno);
        // recoger datos Intent
        dia = getIntent().getExtras().getString(EXTRA_DIA);
        // getExtras() returns null when the Intent carries none, so these reads require the
        // starting Intent to have extras.
        mes = getIntent().getExtras().getString(EXTRA_MES);
        anual = getIntent().getExtras().getString(EXTRA_ANUAL);
        // cargar los fragmentos
        Bundle arguments = new Bundle();
        arguments.putString(EXTRA_DIA, dia);
        arguments.putString(EXTRA_MES, mes);
        arguments.putString(EXTRA_ANUAL, anual);
        // si la actividad se recrea (p. ej. al girar), el fragmento restaurado ya está en el contenedor
        fragment = (ListadoTurnoFragment) getSupportFragmentManager().findFragmentById(R.id.container);
        if (fragment == null) {
            fragment = ListadoTurnoFragment.newInstance(arguments);
            getSupportFragmentManager()
                    .beginTransaction()
                    .add(R.id.container, fragment)
                    .commit();
        }
        // almacenar el id del fragmento principal -> el que introduce contenido dinámicamente/modifica el modelo
        idPrincipalFragment = fragment.getId();
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.listado_mensaje, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here. The action bar will
        // automatically handle clicks on the Home/Up button, so long
        // as you specify a parent activity in AndroidManifest.xml.
        int id = item.getItemId();


        if (id == R.id.action_settings) {
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onStart() {
        // Broadcasts that this screen is now active. onDestroy sends the matching disabled
        // broadcast. The receiver registered here is unregistered in onStop.
        super.onStart();
        // enviar mensaje al servicio de que esta activa la actividad
        sendBroadcastActivityEnabled();
        registerRecieversActualizarMensaje();
    }

    @Override
    protected void onStop() {
        super.onStop();
        unregisterReceiver(receptorBroadcastActualizarMensaje);
        receptorBroadcastActualizarMensaje = null;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Null once onStop has unregistered it.
        if (receptorBroadcastActualizarMensaje != null) {
            unregisterReceiver(receptorBroadcastActualizarMensaje);
        }
        sendBroadcastActivityDisabled();
    }

    @Override
    public void onFragmentInteraction(int id, View view, CaracTurno turno, int posicion_turno) {
        if (idPrincipalFragment == id) {
            // Same unpadded "year-month-day" form as the calendar screen, e.g. "2015-3-7".
            String fecha = "" + anual + "-" + mes + "-" + dia;
            Turno enviado;
            switch (view.getId()) {
                case R.id.buttonSalir:
                    Toast.makeText(getApplicationContext(), "Botón pulsado", Toast.LENGTH_LONG).show();
                    finish();
                    System.exit(0);
                    break;
                case R.id.buttonDeleteTurno:
                    // The shift type id is the position passed in by the fragment, sent as text.
                    enviado = new Turno(null, String.valueOf(posicion_turno), fecha);
                    baseDatos.borrarTurnoDiario(enviado);
                    Toast.makeText(getApplicationContext(), "Botón pulsado", Toast.LENGTH_LONG).show();
                    break;
                // A list row has no id, so a chosen shift type comes here.
                case View.NO_ID:
                    enviado = new Turno(null, String.valueOf(posicion_turno), fecha);
                    // Update first, and insert only when no row changed, so this path never adds a
                    // second shift for the date.
                    int numReg = baseDatos.actualizarTurnoDiario(enviado);
                    if (numReg == 0) { // si se ha actualizado el registro no se inserta nada
                        baseDatos.insertTurno(enviado);
                    }
                    break;
                default:
                    break;
            }
            // Every branch, including unknown views, ends by returning RESULT_OK to the caller and
            // closing the screen.
            setResult(RESULT_OK);
            finish();
        }
    }

    private void sendBroadcastActivityEnabled() {
        Intent envioBroadcast = new Intent();
        envioBroadcast.setAction(ACTION_ACTIVITY_ENABLED);
        sendBroadcast(envioBroadcast);
    }

    private void sendBroadcastActivityDisabled() {
        Intent envioBroadcast = new Intent();
        envioBroadcast.setAction(ACTION_ACTIVITY_DISABLED);
        sendBroadcast(envioBroadcast);
    }

    private void registerRecieversActualizarMensaje() {
        // registramos el IntentFilter necesario por actualizar mensaje
        receptorBroadcastActualizarMensaje = new BroadcastReceiver() {

            @Override
            public void onReceive(Context context, Intent intent) {
                // actualizar la lista del fragment
                fragment.actualizarListaTurnos();
                Toast.makeText(getApplicationContext(), "Estado actividad 'CGTService", Toast.LENGTH_LONG).show();
            }
        };
        // While registered, each ACTION_ACTUALIZAR_MENSAJE broadcast refreshes the fragment's
        // list.
        IntentFilter actualizarMensaje = new IntentFilter("com.jaltalia.alejandro.cgt.ACTION_ACTUALIZAR_MENSAJE");
        registerReceiver(receptorBroadcastActualizarMensaje, actualizarMensaje);
    }
}
