/*
 * Started service that keeps two repeating alarms running. One fetches new messages from a REST
 * API and the other downloads a file. Settings come from a bundle in a "PrincipalActivity" intent
 * or else from default shared preferences. Fetched messages return through a ResultReceiver and
 * are parsed and stored in DeviceDB as inserts or updates. The service then posts a notification,
 * or sends ACTION_ACTUALIZAR_MENSAJE when the message list activity has reported through its
 * enabled/disabled broadcasts that it is open. Every onStartCommand cancels the previous alarms
 * and receivers and builds them again; onDestroy unregisters them and cancels the alarms.
 */
package com.jaltalia.alejandro.cgt.principal;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.ResultReceiver;
import android.preference.PreferenceManager;
import android.support.annotation.Nullable;
import android.util.Log;

import com.jaltalia.alejandro.cgt.Aplicacion;
import com.jaltalia.alejandro.cgt.DeviceDB;
import com.jaltalia.alejandro.cgt.buscador.ServicioActualizarArchivoCGT;
import com.jaltalia.alejandro.cgt.mensaje.ListadoMensajeActivity;
import com.jaltalia.alejandro.cgt.mensaje.Mensaje;
import com.jaltalia.alejandro.cgt.mensaje.MessageNotificationNuevoMensaje;
import com.jaltalia.alejandro.cgt.mensaje.ServicioActualizarMensajeInsercionCGT;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class CGTService extends Service{
    /**
     * Action of the data-less broadcast sent after new messages are stored while the message list
     * activity reports itself open, so that screen can react instead of a notification being
     * posted.
     */
    public static final String ACTION_ACTUALIZAR_MENSAJE= "com.jaltalia.alejandro.cgt.ACTION_ACTUALIZAR_MENSAJE";

    /** Aplicación**/
    public static Aplicacion aplicacion;
    /** Base de datos **/
    private DeviceDB baseDatos;

    /** Tiempo de espera del servicio **/
    private long tiempo_espera_mensaje=AlarmManager.INTERVAL_FIFTEEN_MINUTES;
    /**
     * Defaults are in milliseconds: 15 minutes between message checks, and 25200000, 7 hours,
     * between file downloads. onStartCommand always replaces both, from the bundle or from
     * preferences.
     */
    private long tiempo_espera_archivo=25200000L;
    /** Alarma del servicio **/
    private AlarmManager alarm;

    /**
     * Filled by iniciarIntentService with the current time, which becomes the first trigger of
     * each alarm.
     */
    private Calendar cal;
    /** PendingIntent del Servicio para actualizar mensajes **/
    private PendingIntent pintentActualizarMensajeCGT;
    /** PendingIntent del Servicio para actualizar archivo **/
    private PendingIntent pintentActualizarArchivoCGT;

    /** Notificación del servicio en la barra de herramientas **/
    private static MessageNotificationServicioActivo notificacionServicioActivo;

    /**
     * Static and replaced by each new-message notification, so the activity-enabled receiver can
     * only cancel the most recent one.
     */
    private static MessageNotificationNuevoMensaje notificacionNuevoMensaje;

    /**
     * While false, notificarServicio posts nothing, so the ongoing "service active" notification
     * is not shown.
     */
    private boolean notificacion=false;
    /**
     * Gates both notificarNuevoMensaje overloads; the activity-enabled broadcast sets it false and
     * the activity-disabled broadcast sets it true again.
     */
    private boolean notificacionnuevomensaje=true;
    /**
     * Variable que contiene el número máximo de registros que pueden haber en la base de datos.
     */
    private int numregmaxmensaje=5;

    // Número de mensaje.
    private int number;
    // Nombre del usuario
    private String usuario="USUARIO_PLACEHOLDER";
    private String password="PASSWORD_PLACEHOLDER";
    // URI del API RESTFul para mensajes.
    private String uri_api;
    // URI para descargar el archivo
    private String uri_descarga_arc;

    /**
     * Set to START_STICKY on every start, so the system recreates the service after killing it;
     * that restart may deliver a null intent, which sends onStartCommand to the preference branch.
     */
    int mStartMode;
    // Listado Mensajes Activity Activo.
    private boolean listadoMensajesActivityActivo;

    // Configuración del servicio.
    private String ipServidor="cgt.example";
    private String nomarchivo="Convenio_Colectivo_example.htm";
    /**
     * Read only in obtenerConfiguracion; keys url_web, nom_arc, tie_esp_men and tie_esp_des mirror
     * the bundle keys read in onStartCommand.
     */
    private SharedPreferences configuracion;

    // Broadcast para actualizar mensaje.
    private BroadcastReceiver receptorBroadcastActualizarMensajeCGT;
    /**
     * A new instance is created on every message-service start, and the current one stays
     * registered until the restart path or onDestroy unregisters it.
     */
    private BroadcastReceiver receptorBroadcastEstadoActivityEnabled;
    private BroadcastReceiver receptorBroadcastEstadoActivityDisabled;
    /**
     * Passed to the intent service inside the scheduled intent; results reach onRESTResultMensaje
     * through it.
     */
    private ResultReceiver receptorResultActualizarMensajeCGT;
    private ResultReceiver receptorResultActualizarArchivoCGT;

    // Tag
    private static final String TAG = CGTService.class.getName();
    // Constructor del servicio.
    public CGTService() {
        super();
        this.listadoMensajesActivityActivo = false;
        // Both flags start false, so the first cargarServicios call skips the
        // cancel-and-unregister step.
        this.servicio_mensaje_iniciado=false;
        this.servicio_archivo_iniciado=false;
    }

    @Override
    public void onCreate(){
        super.onCreate();
        // Kept in a static field so the anonymous receivers and notification helpers can use the
        // application context; the database also comes from it.
        aplicacion=(Aplicacion) getApplication();
        alarm=(AlarmManager) getSystemService(ALARM_SERVICE);
        baseDatos=aplicacion.getDeviceDB();
        // number starts at 1 and is only shown if the service notification is enabled.
        number=1;
        notificarServicio(number);
        Log.d(TAG, "Creado el servicio");
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        super.onStartCommand(intent, flags, startId);
        // Bundle values apply only when the action and the bundle key are both
        // "PrincipalActivity"; a null intent after a sticky restart, or a start from
        // CGTReceiverStarter, reads preferences instead.
        if(intent!=null && "PrincipalActivity".equals(intent.getAction()) && intent.getBundleExtra("PrincipalActivity")!=null){
            Bundle bundle = intent.getBundleExtra("PrincipalActivity");
            ipServidor="http://"+bundle.getString("url_web");
            nomarchivo=bundle.getString("nom_arc");
            // Intervals are milliseconds passed directly to AlarmManager.setRepeating; a missing
            // key gives 0.
            tiempo_espera_mensaje=bundle.getLong("tie_esp_men");
            tiempo_espera_archivo=bundle.getLong("tie_esp_des");
            uri_api=ipServidor+"/CGTExample/ApiRestful/";
            uri_descarga_arc=ipServidor+"/CGTExample/Upload/upload/";
            Log.d(TAG,"IP del servidor onStartCommand: "+ipServidor);
            Log.d(TAG,"Nomarchivo onStartCommand: "+nomarchivo);
            Log.d(TAG,"Tiempo_espera_mensaje onStartCommand: "+tiempo_espera_mensaje);
            Log.d(TAG,"Tiempo_espera_archivo onStartCommand: "+tiempo_espera_archivo);


        }else{
            obtenerConfiguracion();
        }

        // Runs on every start, so repeated starts reschedule both alarms with the newest settings
        // instead of adding more alarms.
        cargarServicios();
        mStartMode = START_STICKY;
        return mStartMode;

    }


    @Override
    public void onDestroy(){
        super.onDestroy();
        //Detener broadcast de nuevos mensajes
        if(this.receptorBroadcastActualizarMensajeCGT!=null){
            // Each receiver is unregistered only if it was created, because unregistering a
            // receiver that was never registered throws IllegalArgumentException.
            unregisterReceiver(this.receptorBroadcastActualizarMensajeCGT);
        }
        if(this.receptorBroadcastEstadoActivityEnabled!=null){
            unregisterReceiver(this.receptorBroadcastEstadoActivityEnabled);
        }
        if(this.receptorBroadcastEstadoActivityDisabled!=null){
            unregisterReceiver(this.receptorBroadcastEstadoActivityDisabled);
        }
        // Detener IntentService actualizar mensajes
        detenerIntentService(this.pintentActualizarMensajeCGT);

        // Detener IntentService actualizar archivo
        detenerIntentService(this.pintentActualizarArchivoCGT);

        //Cancelamos la notificacion del servicio.
        if(notificacionServicioActivo!=null){
            // Cancelled with the application context, the same one it was posted with.
            notificacionServicioActivo.cancel(aplicacion);
        }
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        // Returning null makes this a started-only service that clients cannot bind to.
        return null;
    }

    /**
     * Metodo que notifica el inicio y que está activo el servicio.
     * @param number
     */
    private void notificarServicio(int number){
        if(this.notificacion){
            this.notificacionServicioActivo=new MessageNotificationServicioActivo();
            Intent notificationIntent = new Intent(this,PrincipalActivity.class);
            Notification notification= notificacionServicioActivo.construirNotificacion(aplicacion,notificationIntent,"CGT",number);
            notificacionServicioActivo.mostrarNotificacion(aplicacion,notification);
        }
    }

    /**
     * Metodo que notifica mensaje nuevo
     * @param number
     */
    private void notificarNuevoMensaje(int number){
        Log.d(TAG,"Listado Id Mensajes "+number);
        if(this.notificacionnuevomensaje) {
            this.notificacionNuevoMensaje = new MessageNotificationNuevoMensaje();
            Intent notificationIntent = new Intent(this, ListadoMensajeActivity.class);
            // Notification for a single count; it opens ListadoMensajeActivity when tapped.
            Notification notification = notificacionNuevoMensaje.contruirNotificacion(aplicacion, notificationIntent, "CGT", number);
            notificacionNuevoMensaje.mostrarNotificacion(aplicacion, notification);
        }
    }

    private void notificarNuevoMensaje(List<Mensaje> listamensaje){
        Log.d(TAG,"Listado Id Mensajes "+number);
        if(this.notificacionnuevomensaje) {
            // number is set to the size of the latest batch, and only when new-message
            // notifications are enabled.
            this.number=listamensaje.size();
            this.notificacionNuevoMensaje = new MessageNotificationNuevoMensaje();
            Intent notificationIntent = new Intent(this, ListadoMensajeActivity.class);
            // This overload passes the whole list of new messages to the notification builder
            // instead of a count.
            Notification notification = notificacionNuevoMensaje.contruirNotificacion(aplicacion, notificationIntent, "CGT Example", listamensaje);
            notificacionNuevoMensaje.mostrarNotificacion(aplicacion, notification);
        }
    }

    /**
     * Método que configura el servicio para actualizar mensajes CGT desde el servidor.
     */
    private PendingIntent configurarIntentServiceActualizarMensajeCGT(){
        // Requests path mensajesmayor under uri_api with parameter name fechacreacion;
        // ServicioActualizarMensajeInsercionCGT decides how the request is built from these
        // values.
        String ruta="mensajesmayor";
        String nombreparametro="fechacreacion";
        PendingIntent pintent=null;
        try {
            // Se configura el servicio
            Intent intentActualizarMensajeCGT = ServicioActualizarMensajeInsercionCGT.startResultReceiverActionActualizarMensajeCGT(this, uri_api, ServicioActualizarMensajeInsercionCGT.GET, ruta, nombreparametro, receptorResultActualizarMensajeCGT);
            // Se crea el PendingIntent a partir del intent del servicio
            pintent = PendingIntent.getService(this, 0, intentActualizarMensajeCGT, PendingIntent.FLAG_CANCEL_CURRENT);
        }catch(Exception e) {
            // If building the intent throws, pintent stays null and that null is returned.
            Log.d(TAG,"El servicio no ha podido crearse");
        }
        return pintent;
    }

    /**
     * FLAG_UPDATE_CURRENT keeps a matching PendingIntent and swaps in the new extras, while the
     * message path uses FLAG_CANCEL_CURRENT, which discards the old one first.
     */
    private PendingIntent configurarIntentServiceActualizarArchivoCGT(){
        // Se configura el servicio
        Intent intentActualizarArchivoCGT= ServicioActualizarArchivoCGT.startResultReceiverActionActualizarArchivoCGT(this,"",uri_descarga_arc,nomarchivo,receptorResultActualizarArchivoCGT);
        // Se crea el PendingIntent a partir del intent del servicio
        return PendingIntent.getService(this, 0, intentActualizarArchivoCGT, PendingIntent.FLAG_UPDATE_CURRENT);
    }

    /**
     * Método que crea el IntentService periódico enviandole el intent donde se ejecuta
     * @param espera
     * @param intent
     * @return
     */
    private boolean iniciarIntentService(long espera, PendingIntent intent){
        cal=Calendar.getInstance();
        // With RTC_WAKEUP and the current wall-clock time as the first trigger, the work runs at
        // once and then every espera ms, waking the device. For espera 900000 starting at 10:00 it
        // fires at 10:00, 10:15, 10:30; from API 19 the system may shift these times.
        alarm.setRepeating(AlarmManager.RTC_WAKEUP,cal.getTimeInMillis(),espera,intent);
        // Always returns true, so the started flags are set whenever scheduling does not throw.
        return true;
    }

    /**
     * Método que detiene el IntentService
     * @param intent
     * @return
     */
    private boolean detenerIntentService(PendingIntent intent){
        if(pintentActualizarMensajeCGT!=null){
            if(alarm!=null){
                // AlarmManager.cancel removes any alarm whose PendingIntent matches the one given.
                alarm.cancel(intent);
            }
        }
        return false;
    }
    /**
     * Método que registra el broadcast del servicio. Realiza una acción cuando la activity está activa
     */
    private void registerRecieversEstadoActivityEnabled(){
        this.receptorBroadcastEstadoActivityEnabled=new BroadcastReceiver(){
            @Override
            public void onReceive(Context context, Intent intent) {
                // The user is now viewing messages, so new-message notifications stop and the one
                // already shown is removed.
                listadoMensajesActivityActivo=true;
                notificacionnuevomensaje=false;
                if(notificacionNuevoMensaje!=null){
                    notificacionNuevoMensaje.cancel(aplicacion);
                }
            }
        };
        // Se agrega la acción al broadcast
        IntentFilter estadoActividad=new IntentFilter("com.jaltalia.alejandro.cgt.ACTION_ACTIVITY_ENABLED");
        // Se registra el broadcast
        registerReceiver(this.receptorBroadcastEstadoActivityEnabled,estadoActividad);
    }

    private void registerRecieversEstadoActivityDisabled(){
        this.receptorBroadcastEstadoActivityDisabled=new BroadcastReceiver(){
            @Override
            public void onReceive(Context context, Intent intent) {
                // The list is no longer open, so later batches produce a notification again.
                listadoMensajesActivityActivo=false;
                notificacionnuevomensaje=true;
            }
        };
        // Se agrega la acción al broadcast
        IntentFilter estadoActividad=new IntentFilter("com.jaltalia.alejandro.cgt.ACTION_ACTIVITY_DISABLED");
        // Se registra el broadcast
        registerReceiver(this.receptorBroadcastEstadoActivityDisabled,estadoActividad);
    }

    private void resultReceiverMensaje(){
        // A Handler created with no arguments binds to the calling thread's looper, the main
        // thread in onStartCommand, so onReceiveResult and the database writes in
        // onRESTResultMensaje run there.
        Handler handler = new Handler();
        this.receptorResultActualizarMensajeCGT=new ResultReceiver(handler){
            @Override
            protected void onReceiveResult(int resultCode, Bundle resultData) {
                // Results without the REST_RESULT string are dropped; resultCode is passed on but
                // never checked afterwards.
                if(resultData!=null && resultData.containsKey("com.jaltalia.alejandro.cgt.REST_RESULT")){
                    String result = resultData.getString("com.jaltalia.alejandro.cgt.REST_RESULT");
                    onRESTResultMensaje(resultCode, result);
                }
            }
        };
    }

    private void resultReceiverArchivo(){
        Handler handler = new Handler();
        this.receptorResultActualizarArchivoCGT=new ResultReceiver(handler){
            @Override
            protected void onReceiveResult(int resultCode, Bundle resultData) {

            }
        };
    }

    public void onRESTResultMensaje( int code, String result){
        Log.d(TAG,"Actualización de mensajes CGT ResultReceiver Resultado: "+result);
        List<Long> listadomensajes=new ArrayList<>();
        List<Mensaje> listamensaje=Mensaje.getMensajeFromJson(result);

        // The database check chooses between updating existing rows and inserting new ones; see
        // comprobarMaximoRegistrosBD for the cases.
        if(comprobarMaximoRegistrosBD(listamensaje.size())){
            listadomensajes=actualizarRegistrosMensaje(listamensaje);
        }else {
            listadomensajes = insertarRegistrosMensaje(listamensaje);
        }

        // Nothing is signalled when no ids come back, for example after an empty parse or an
        // exception before the first row.
        if(!listadomensajes.isEmpty()){
            if(!listadoMensajesActivityActivo){
                this.notificarNuevoMensaje(listamensaje);
            }else{
                sendBroadcastActualizarMensaje();
            }
        }
    }

    public void onRESTResultArchivo( int code, String result){

    }

    private List<Long> insertarRegistrosMensaje(List<Mensaje> listamensaje){
        List<Long> idmensaje=new ArrayList<>();
        try {
            if (listamensaje != null && !listamensaje.isEmpty()) {
                for (Mensaje mensaje : listamensaje) {
                    // An exception stops the loop, and the ids collected up to then are still
                    // returned.
                    long id = this.baseDatos.insert(mensaje);
                    idmensaje.add(id);
                }
            }
        }catch(Exception e){
            Log.e(TAG,"Se ha producido un error");
        }
        return idmensaje;
    }
    private List<Long> actualizarRegistrosMensaje(List<Mensaje> listamensaje){
        List<Long> idmensaje=new ArrayList<>();
        try {
            if (listamensaje != null && !listamensaje.isEmpty()) {
                for (Mensaje mensaje : listamensaje) {
                    // Same pattern as insertarRegistrosMensaje, but each message goes through
                    // actualizarMensaje and the returned values are collected.
                    long id = this.baseDatos.actualizarMensaje(mensaje);
                    idmensaje.add(id);
                }
            }
        }catch(Exception e){
            Log.e(TAG,"Se ha producido un error");
        }
        return idmensaje;
    }

    private void sendBroadcastActualizarMensaje(){

        Intent envioBroadcast = new Intent();
        // Añadimos la acción del broadcast
        envioBroadcast.setAction(ACTION_ACTUALIZAR_MENSAJE);
        // The intent carries only the action, no extras.
        sendBroadcast(envioBroadcast);

    }

    /**
     * These flags show whether an earlier start left an alarm (and, for messages, receivers) in
     * place, so a restart cancels them before setting up new ones.
     */
    private boolean servicio_mensaje_iniciado;
    private boolean servicio_archivo_iniciado;
    private void iniciarServicioActualizacionMensajeria(){
        if(servicio_mensaje_iniciado){
            this.detenerIntentService(this.pintentActualizarMensajeCGT);
            // The receivers of the earlier start are replaced below.
            unregisterReceiver(this.receptorBroadcastEstadoActivityEnabled);
            unregisterReceiver(this.receptorBroadcastEstadoActivityDisabled);
            servicio_mensaje_iniciado=false;
        }
        this.registerRecieversEstadoActivityEnabled();
        this.registerRecieversEstadoActivityDisabled();
        // Must run before configurarIntentServiceActualizarMensajeCGT, because that intent
        // captures receptorResultActualizarMensajeCGT; on the first start, swapping the order
        // would pass null.
        this.resultReceiverMensaje();
        this.pintentActualizarMensajeCGT=configurarIntentServiceActualizarMensajeCGT();
        if(iniciarIntentService(tiempo_espera_mensaje, pintentActualizarMensajeCGT)){
            servicio_mensaje_iniciado=true;
        }
    }

    private void iniciarServicioActualizacionArchivo(){
        if(servicio_archivo_iniciado){
            // The file path registers no broadcast receivers, so a restart only cancels its alarm.
            this.detenerIntentService(this.pintentActualizarArchivoCGT);
            servicio_archivo_iniciado=false;
        }
        // As with messages, the result receiver must exist before the download intent captures it.
        this.resultReceiverArchivo();
        this.pintentActualizarArchivoCGT=configurarIntentServiceActualizarArchivoCGT();
        if(iniciarIntentService(tiempo_espera_archivo, pintentActualizarArchivoCGT)){
            servicio_archivo_iniciado=true;
        }
    }

    private void cargarServicios(){
        this.iniciarServicioActualizacionMensajeria();
        this.iniciarServicioActualizacionArchivo();
    }

    private void obtenerConfiguracion(){
        configuracion = PreferenceManager
                .getDefaultSharedPreferences(this);
        String login="";
        // Current field values act as defaults when a preference is missing; ipServidor already
        // carries the scheme after an earlier start, so it is not added twice.
        ipServidor = "http://"+login+configuracion.getString("url_web",ipServidor.replaceFirst("^http://", ""));
        nomarchivo=configuracion.getString("nom_arc",nomarchivo);
        // getLong throws ClassCastException if the stored preference has another type, such as a
        // String.
        tiempo_espera_mensaje=configuracion.getLong("tie_esp_men",tiempo_espera_mensaje);
        tiempo_espera_archivo=configuracion.getLong("tie_esp_des",tiempo_espera_archivo);
        // Both URIs are rebuilt from the new ipServidor, so they stay in step with it.
        uri_api=ipServidor+"/CGTExample/ApiRestful/";
        uri_descarga_arc=ipServidor+"/CGTExample/Upload/upload/";
        Log.d(TAG,"IP del servidor obtenerConfiguracion: "+ipServidor);
        Log.d(TAG,"Nomarchivo obtenerConfiguracion: "+nomarchivo);
        Log.d(TAG,"Tiempo_espera_mensaje obtenerConfiguracion: "+tiempo_espera_mensaje);
        Log.d(TAG,"Tiempo_espera_archivo obtenerConfiguracion: "+tiempo_espera_archivo);
    }

    /**
     * Comprueba la cantidad máxima de registro que puede haber en la base de datos.
     * @param numregservidor
     * @return
     */
    private boolean comprobarMaximoRegistrosBD(int numregservidor){
        boolean actualizar=false;
        try{
        // Returns true (update) when the local count is at least the server count and their sum
        // exceeds numregmaxmensaje (5). For example, local 4 and server 3: 4 is not below 3 and 7
        // > 5, so update. Local 2 and server 3: 2 < 3, so insert. Local 1 and server 1: sum 2, so
        // insert. A database error also returns false.
        int numregbdlocal=this.baseDatos.obtenerNumRegistrosMensaje();
            if(numregbdlocal<numregservidor){
                actualizar =false;
            }else if((numregbdlocal+numregservidor)>this.numregmaxmensaje){
                actualizar =true;
            }
        }catch(Exception e){
            Log.e(TAG,"Se ha producido un error");
        }
        return actualizar;
    }
}
