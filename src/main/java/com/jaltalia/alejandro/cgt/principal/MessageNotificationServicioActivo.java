package com.jaltalia.alejandro.cgt.principal;

import android.annotation.TargetApi;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.support.v4.app.NotificationCompat;

import com.jaltalia.alejandro.cgt.R;

/**
 * Clase que contiene la configuración de la notificación
 */
public class MessageNotificationServicioActivo {

    /**
     * The tag together with id 0 identifies this notification. cancel must use the same pair to
     * remove it.
     */
    private final String NOTIFICATION_TAG = "CGTMensajeServicioActivo";

    /**
     * Permite configurar la notificación que parecerá en la barra de herramientas de Android.
     * @param context
     * @param intent
     * @param nombrenotificacion
     * @param number
     * @return
     */
    public Notification construirNotificacion(Context context, Intent intent, String nombrenotificacion, int number) {
        final Resources res = context.getResources();
        Bitmap picture = BitmapFactory.decodeResource(res, R.drawable.example_picture);

        final String title = res.getString( R.string.notificacion_mensaje_titulo_servicio_principal, nombrenotificacion);
        final String text =  res.getString(R.string.notificacion_mensaje_texto_servicio_principal,nombrenotificacion);

        NotificationCompat.Builder constructorNotificacion = new NotificationCompat.Builder(context);
        constructorNotificacion.setDefaults(Notification.DEFAULT_ALL)
                .setSmallIcon(R.drawable.ic_stat_new_message)
                .setContentTitle(title)
                .setContentText(text);
        // Request code 0 with flags 0 reuses an existing matching PendingIntent, keeping its
        // original extras.
        constructorNotificacion.setContentIntent(PendingIntent.getActivity(context,0,intent,0));
        // Ongoing, so the user cannot swipe it away. Only cancel removes it.
        constructorNotificacion.setOngoing(true);
        constructorNotificacion.setPriority(Notification.PRIORITY_LOW);
        constructorNotificacion.setLargeIcon(picture);
        return constructorNotificacion.build();
    }

    /**
     * Muestra o emite la notificación en la barra de herramientas de Android.
     * @param context
     * @param notification
     */
    @TargetApi(Build.VERSION_CODES.ECLAIR)
    public void mostrarNotificacion(Context context, Notification notification){
        NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Tagged notify and cancel need API 5 and later. Older devices use the tag's hashCode as
        // the numeric id.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ECLAIR) {
            nm.notify(NOTIFICATION_TAG, 0, notification);
        } else {
            nm.notify(NOTIFICATION_TAG.hashCode(), notification);
        }
    }

    /**
     * Cancela la notificación que aparecerá en la barra de herramientas de Android.
     * @param context
     */
    @TargetApi(Build.VERSION_CODES.ECLAIR)
    public void cancel(Context context) {
        NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ECLAIR) {
            nm.cancel(NOTIFICATION_TAG, 0);
        } else {
            // Must mirror mostrarNotificacion's branch, or the notification would not be found.
            nm.cancel(NOTIFICATION_TAG.hashCode());
        }
    }
}
