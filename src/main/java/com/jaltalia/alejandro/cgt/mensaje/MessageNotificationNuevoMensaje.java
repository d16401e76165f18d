/*
 * Builds, posts and cancels a single new-message notification. Both contruirNotificacion overloads
 * build the same low-priority, auto-cancelling notification with default sound, vibration and
 * lights. They differ only in where the badge number comes from and, for the list version, the
 * text. Each call stores that number in the static numeronotificaciones. mostrarNotificacion posts
 * under a fixed tag and id, so a new notification replaces the one shown before. cancel removes it
 * through the same tag and id pair.
 */
package com.jaltalia.alejandro.cgt.mensaje;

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

import java.util.List;

public class MessageNotificationNuevoMensaje 
{
    /**
     * Badge count last written by either contruirNotificacion. It is static, so every instance and
     * caller sees the value from the most recent call.
     */
    public static int numeronotificaciones = 0;
	/**
	 * Together with id 0 (or its hashCode on old APIs), this identifies the one notification slot
	 * used by mostrarNotificacion and cancel.
	 */
	private final String NOTIFICATION_TAG = "CGTMensajeNuevoMensaje";
	
	public Notification contruirNotificacion(Context appContext, Intent intent, String nombreNotificacion, int number) 
    {
    	MessageNotificationNuevoMensaje.numeronotificaciones = number;
    	
		Resources res = appContext.getResources();
		
		Bitmap picture = BitmapFactory.decodeResource(res, R.drawable.ic_launcher);
		
		// Title and text are both formatted from string resources with nombreNotificacion as their
		// argument.
		String title = res.getString(R.string.notificacion_mensaje_nuevo_mensaje_titulo_servicio_principal, nombreNotificacion);
		String text = res.getString(R.string.notificacion_mensaje_nuevo_mensaje_texto_servicio_principal, nombreNotificacion);
 
		NotificationCompat.Builder constructorNotificacion = new NotificationCompat.Builder(appContext);
		
		constructorNotificacion.setDefaults(Notification.DEFAULT_ALL)
				 .setSmallIcon(R.drawable.ic_launcher)
				 .setContentTitle(title)
				 .setContentText(text);
		
		// Request code 0 with flags 0 means an equivalent intent gets back the PendingIntent
		// already registered, together with that intent's original extras.
		constructorNotificacion.setContentIntent(PendingIntent.getActivity(appContext, 0, intent, 0));
		constructorNotificacion.setOngoing(false);
		constructorNotificacion.setPriority(Notification.PRIORITY_LOW); 
		constructorNotificacion.setLargeIcon(picture);
		constructorNotificacion.setNumber(MessageNotificationNuevoMensaje.numeronotificaciones);
		
		// Tapping the notification dismisses it.
		constructorNotificacion.setAutoCancel(true);
		
		return constructorNotificacion.build();
    }
	
    public Notification contruirNotificacion(Context appContext, Intent intent, String nombreNotificacion, List<Mensaje> listamensajes) 
    {
    	// The badge number is the list size, so three messages show 3.
    	MessageNotificationNuevoMensaje.numeronotificaciones = listamensajes.size();
    	
		Resources res = appContext.getResources();
		
		Bitmap picture = BitmapFactory.decodeResource(res, R.drawable.ic_launcher);
		
		String title = res.getString(R.string.notificacion_mensaje_nuevo_mensaje_titulo_servicio_principal, nombreNotificacion);
		String text = res.getString(R.string.notificacion_mensaje_nuevo_mensaje_texto_servicio_principal, nombreNotificacion);
		
		// Replaces the resource text with the subject of the last element. listamensajes must be
		// non-empty, or get(-1) throws IndexOutOfBoundsException.
		text = listamensajes.get(listamensajes.size()-1).getAsunto();
 
		NotificationCompat.Builder constructorNotificacion = new NotificationCompat.Builder(appContext);
		
		constructorNotificacion.setDefaults(Notification.DEFAULT_ALL)
				 .setSmallIcon(R.drawable.ic_launcher)
				 .setContentTitle(title)
				 .setContentText(text);
		
		constructorNotificacion.setContentIntent(PendingIntent.getActivity(appContext, 0, intent, 0));
		constructorNotificacion.setOngoing(false);
		constructorNotificacion.setPriority(Notification.PRIORITY_LOW); 
		constructorNotificacion.setLargeIcon(picture);
		constructorNotificacion.setNumber(MessageNotificationNuevoMensaje.numeronotificaciones);
		
		constructorNotificacion.setAutoCancel(true);
		
		return constructorNotificacion.build();
    }

    //El metodo notify(String tag, int id, Notification notification) esta disponible en API 5 o mayor 
    @TargetApi(Build.VERSION_CODES.ECLAIR)
	public void mostrarNotificacion(Context appContext, Notification notificacion)
	{	
		NotificationManager nm = (NotificationManager)appContext.getSystemService(Context.NOTIFICATION_SERVICE);
		
		// Uses the tagged notify on API 5 and later. Older devices fall back to an int id built
		// from the tag's hash.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ECLAIR)
		{
		    nm.notify(NOTIFICATION_TAG, 0, notificacion);
		}
		else
		{
			// cancel uses the same hash on this path, so the post and removal ids match.
			nm.notify(NOTIFICATION_TAG.hashCode(), notificacion);
		}
	}
	
    //El metodo cancel(String tag, int id) esta disponible en API 5 o mayor
    @TargetApi(Build.VERSION_CODES.ECLAIR)
	public void cancel(Context appContext)
	{
		NotificationManager nm = (NotificationManager)appContext.getSystemService(Context.NOTIFICATION_SERVICE);
		
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ECLAIR)
		{
			// Must use the same tag and id as mostrarNotificacion, or the posted notification
			// stays visible.
			nm.cancel(NOTIFICATION_TAG, 0);
		}
		else
		{
			nm.cancel(NOTIFICATION_TAG.hashCode());
		}
	}
}
