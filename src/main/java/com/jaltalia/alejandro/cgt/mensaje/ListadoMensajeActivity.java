/*
 * Hosts the message list and tells other components when it is visible. onCreate adds or recovers
 * the list fragment and registers a receiver that reloads the list when an update broadcast
 * arrives. onStart reloads the list and broadcasts that the activity is enabled, while onStop and
 * onDestroy broadcast that it is disabled. Picking a message in the fragment opens
 * DetalleMensajeActivity with the message's subject and text.
 */
package com.jaltalia.alejandro.cgt.mensaje;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.view.View;

import com.jaltalia.alejandro.cgt.R;
import com.jaltalia.alejandro.cgt.principal.CGTService;

public class ListadoMensajeActivity extends ActionBarActivity implements ListadoMensajeFragment.OnFragmentInteractionListener {
    private static final String TAG = CGTService.class.getName();


    //Declaración de Constantes
    public static final String ACTION_ACTIVITY_ENABLED = "com.jaltalia.alejandro.cgt.ACTION_ACTIVITY_ENABLED";
    /**
     * Actions of the broadcasts sent on start and on stop or destroy, which receivers can use to
     * know whether this list is on screen.
     */
    public static final String ACTION_ACTIVITY_DISABLED = "com.jaltalia.alejandro.cgt.ACTION_ACTIVITY_DISABLED";

    //Declaración de datos
    private int idPrincipalFragment;

    //Declaración de receptores
    private BroadcastReceiver receptorBroadcastActualizarMensaje;

    //Declaración de controles o fragment
    private ListadoMensajeFragment fragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_listado_mensaje);

        //Cargamos el primer fragmento de la acividad
        String id = "IdQueNecesitaMyFragment";
        Bundle args = new Bundle();
        args.putString("id", id);
        //Si la actividad se recrea (p. ej. al girar), el fragmento restaurado ya está en el contenedor
        fragment = (ListadoMensajeFragment) getSupportFragmentManager().findFragmentById(R.id.container);
        if (fragment == null) {
            fragment = ListadoMensajeFragment.newInstance(args);
            getSupportFragmentManager().beginTransaction().add(R.id.container, fragment).commit();
        }
        //Obtener el identificador del fragment
        idPrincipalFragment = fragment.getId();

        // Registered after fragment is set, because the receiver calls into it.
        registerRecieversActualizarMensaje();

    }

    @Override
    protected void onStart() {
        super.onStart();
        // Runs after super.onStart(), and sendBroadcastActivityEnabled reloads the fragment's
        // list, which needs the fragment's view and adapter to exist by then.
        sendBroadcastActivityEnabled();
    }

    @Override
    protected void onStop() {
        super.onStop();
        sendBroadcastActivityDisabled();
    }

    @Override
    public void onDestroy(){
        super.onDestroy();
        if(receptorBroadcastActualizarMensaje !=null){
            unregisterReceiver(receptorBroadcastActualizarMensaje);
        }
        // The disabled broadcast is sent again here, so a stop followed by a destroy sends it
        // twice.
        sendBroadcastActivityDisabled();
    }

    @Override
    public void onFragmentInteraction(int id, View view, Mensaje mensaje) {
        // Only events from the fragment whose id was stored in onCreate open the detail screen.
        if(idPrincipalFragment == id){
            Intent i = new Intent(this, DetalleMensajeActivity.class);
            i.putExtra(DetalleMensajeActivity.EXTRA_ASUNTO, mensaje.getAsunto());
            i.putExtra(DetalleMensajeActivity.EXTRA_DETALLE, mensaje.getMensaje());
            startActivity(i);
        }
    }

    private void sendBroadcastActivityEnabled() {
        Intent envioBroadcast = new Intent();
        envioBroadcast.setAction(ACTION_ACTIVITY_ENABLED);
        // The list is reloaded before the broadcast, so each return to the screen shows the
        // current database contents.
        fragment.actualizarListaMensajes();
        sendBroadcast(envioBroadcast);
    }

    private void sendBroadcastActivityDisabled() {
        Intent envioBroadcast = new Intent();
        envioBroadcast.setAction(ACTION_ACTIVITY_DISABLED);
        sendBroadcast(envioBroadcast);
    }
    private void registerRecieversActualizarMensaje(){

        receptorBroadcastActualizarMensaje = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {

                // Any ACTION_ACTUALIZAR_MENSAJE broadcast received between onCreate and onDestroy
                // rebuilds the list, even while the activity is stopped.
                fragment.actualizarListaMensajes();
            }
        };
        IntentFilter actualizarMensaje = new IntentFilter("com.jaltalia.alejandro.cgt.ACTION_ACTUALIZAR_MENSAJE");
        registerReceiver(receptorBroadcastActualizarMensaje, actualizarMensaje);
    }
}
