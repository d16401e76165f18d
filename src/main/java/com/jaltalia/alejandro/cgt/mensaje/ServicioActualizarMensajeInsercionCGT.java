/*
 * IntentService that, on its worker thread, asks a server for messages newer than the latest
 * creation date stored in DeviceDB. Callers build the intent with
 * startResultReceiverActionActualizarMensajeCGT, passing a base URI, a verb code, a path, a
 * parameter name and a ResultReceiver. onHandleIntent takes DeviceDB from the Application object
 * and then hands off to the handler. The handler checks the network, builds the GET URL, runs the
 * request and, on status 200 with a body, sends that body to the receiver under REST_RESULT. Every
 * other outcome is only logged; the receiver is never called.
 */
package com.jaltalia.alejandro.cgt.mensaje;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.ResultReceiver;
import android.util.Log;

import com.jaltalia.alejandro.cgt.Aplicacion;
import com.jaltalia.alejandro.cgt.DeviceDB;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.SocketException;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.StatusLine;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;

public class ServicioActualizarMensajeInsercionCGT extends IntentService
{
	private static final String TAG = ServicioActualizarMensajeInsercionCGT.class.getName();

	/**
	 * Static, and reassigned on every handled intent.
	 */
	private static Aplicacion aplicacion;
	
	/**
	 * Assigned in onHandleIntent before the handler runs, because the handler reads the stored
	 * date from it.
	 */
	private DeviceDB baseDatos;
	
	//Claves de acciones, extras y parametros del servicio
	public static final String ACTION_ACTUALIZAR_MENSAJE_CGT = "com.jaltalia.ejemplo.cgt.ACTION_ACTIVITY_ENABLED";
	/**
	 * The only action onHandleIntent acts on; intents carrying any other action are ignored.
	 */
	private static final String ACTION_RESULT_RECEIVER_ACTUALIZAR_MENSAJE_CGT = "com.jaltalia.ejemplo.cgt.ACTION_RESULT_RECEIVER_ACTUALIZAR_MENSAJE_CGT";
	private static final String EXTRA_ACTION_URI = "com.jaltalia.ejemplo.cgt.EXTRA_ACTION_URI";
	public static final String EXTRA_PARAMS = "com.jaltalia.ejemplo.cgt.EXTRA_PARAMS";
    private static final String EXTRA_RESULT_RECEIVER = "com.jaltalia.ejemplo.cgt.EXTRA_RESULT_RECEIVER";
	/**
	 * Key under which the response body is put in the Bundle sent to the receiver.
	 */
	public static final String REST_RESULT = "com.jaltalia.alejandro.cgt.REST_RESULT";
	public static final String BUNDLE_RUTA_FICHERO = "com.jaltalia.ejemplo.cgt.BUNDLE_RUTA_FICHERO";
	/**
	 * Holds the parameter name written before "=" in the request path.
	 */
	private static final String BUNDLE_FECHA_MAYOR = "com.jaltalia.ejemplo.cgt.BUNDLE_FECHA_MAYOR";
	private static final String BUNDLE_VALOR_FECHA_MAYOR = "com.jaltalia.ejemplo.cgt.BUNDLE_VALOR_FECHA_MAYOR";
	
	public static final int GET = 1;
    public static final int POST = 2;
    public static final int PUT = 3;
    public static final int DELETE = 4;

    /**
     * Builds the intent this service accepts. ruta is stored under BUNDLE_RUTA_FICHERO and later
     * appended to the URI as a path. The receiver is required: without it the
     * request is never made.
     */
    public static Intent startResultReceiverActionActualizarMensajeCGT(Context appContext, String uri, int httpMethod, String ruta, String fechamayor, ResultReceiver receiver)
    {
		Intent i = new Intent(appContext, ServicioActualizarMensajeInsercionCGT.class);
		// Must equal the action checked in onHandleIntent, or the intent is dropped.
		i.setAction(ACTION_RESULT_RECEIVER_ACTUALIZAR_MENSAJE_CGT);
		// The base URI travels as the intent data. ruta is appended to it as plain text with no
		// separator added.
		i.setData(Uri.parse(uri));
		i.putExtra(EXTRA_ACTION_URI, httpMethod);
		Bundle params = new Bundle();
		params.putString(BUNDLE_RUTA_FICHERO, ruta);
		params.putString(BUNDLE_FECHA_MAYOR, fechamayor);
		i.putExtra(EXTRA_PARAMS, params);
		// The receiver is Parcelable, so it crosses into the service inside the extras.
		i.putExtra(EXTRA_RESULT_RECEIVER, receiver);
		return i;
    }

	public ServicioActualizarMensajeInsercionCGT() 
	{
		// IntentService uses this name for its worker thread.
		super(ServicioActualizarMensajeInsercionCGT.class.getName());
	}

	@Override
	protected void onHandleIntent(Intent intent)
	{
	    // With a null intent nothing runs.
	    if (intent != null)
	    {
	    	aplicacion = (Aplicacion)getApplication();
	    	baseDatos = aplicacion.getDeviceDB();
	    	
	        final String action = intent.getAction();

	        if (ACTION_RESULT_RECEIVER_ACTUALIZAR_MENSAJE_CGT.equals(action)) 
	        {
	            handleResultReceiverActionActualizarMensajeCGT(intent);
	        }
	    }
	}

	private void handleResultReceiverActionActualizarMensajeCGT(Intent intent)
	{
		// Without a connected Wi-Fi or mobile network the method returns silently and the receiver
		// is never called.
		if (haveNetworkConnection() == true)
        {
			Bundle extras = intent.getExtras();
	        Uri uri = intent.getData();
	
	        // Both the data URI and the receiver extra are required before any request is built.
	        if (extras != null && uri != null && extras.containsKey(EXTRA_RESULT_RECEIVER))
	        {
	            // A missing verb extra defaults to GET.
	            int verb = extras.getInt(EXTRA_ACTION_URI, GET);
	            Bundle params = extras.getParcelable(EXTRA_PARAMS);
	            ResultReceiver receiver = extras.getParcelable(EXTRA_RESULT_RECEIVER);
	            String ruta = params.getString(BUNDLE_RUTA_FICHERO);
	            String fechamayor = params.getString(BUNDLE_FECHA_MAYOR);
	            // The greatest creation date stored in DeviceDB; it becomes the value sent to the
	            // server.
	            String valorfechamayor = baseDatos.obtenerMayorFechaCreacion();
	                         
	            HttpRequestBase request = null;
	            // Only GET builds a request. Any other verb code leaves request null, and the null
	            // check below drops the intent.
	            switch (verb)
	            {
	                case GET:
	                {
	                    try
	                    {
	                        request = new HttpGet();
	                        // Only spaces are encoded, so "X Y" becomes "X%20Y". Any other
	                        // character that URI rejects makes the URI constructor throw
	                        // URISyntaxException.
	                        valorfechamayor = valorfechamayor.replace(" ", "%20");
	                        // With base "B", ruta "R", fechamayor "F" and value "V", the text is
	                        // "BR/F=V". The parameter sits in the path, not in a query string.
	                        String uricompleta = uri.toString()+ruta+"/"+fechamayor+"="+valorfechamayor;
	                        Log.d("URI:", uricompleta);
	                        Log.d("Hora de conexión: ", new Date(System.currentTimeMillis()).toString());
	                        request.setURI(new URI(uricompleta));
	                    } catch (URISyntaxException e) {
	                        Log.e(TAG, "URI syntax was incorrect. "+verbToString(verb)+": "+uri.toString(), e);
	                        // Returns without notifying the receiver.
	                        return;
	                    } catch (Exception e) {
	                        Log.e(TAG, "There was a problem whith the request.", e);
	                        return;
	                    }
	                    break;
	                }
	            }
	           
	            // Reached with null for every verb other than GET.
	            if (request == null) return;
	
	            try
	            {
	            	// A new client is created for each request.
	            	HttpClient client = new DefaultHttpClient();
	            	HttpResponse response = client.execute(request);
	            	HttpEntity responseEntity = response.getEntity();
	            	StatusLine responseStatus = response.getStatusLine();
	            	// A missing status line gives 0, which never equals SC_OK.
	            	int statusCode = responseStatus != null ? responseStatus.getStatusCode() : 0;
	                
	            	if (responseEntity != null) 
	                {
	            		// The body is read in full before the status is checked, so it is
	            		// available for logging on error statuses too.
	            		String resultadoconsulta = EntityUtils.toString(responseEntity);
	
	                    // Only status 200 reaches the receiver, and that status is passed as the
	                    // result code.
	                    if (statusCode == HttpStatus.SC_OK) 
	                    {
	                    	Log.d(TAG, "ESTADO: "+statusCode);
	                    	// EntityUtils.toString can return null when the entity has no content;
	                    	// that case is only logged.
	                    	if (resultadoconsulta != null) 
		                    {
		                    	Bundle resultData = new Bundle();
		                    	Log.d(TAG, "RESPUESTA: "+resultadoconsulta);
		                    	resultData.putString(REST_RESULT, resultadoconsulta);
		                        receiver.send(statusCode, resultData);
		                    }
		                    else
		                    {
		                    	Log.d(TAG, resultadoconsulta);
		                    }
		                }
		                else
		                {
		               		Log.d(TAG, "ESTADO: "+statusCode);
		               		Log.d(TAG, "RESULTADO: "+resultadoconsulta);
		                }
		            } 
		            else 
		            {
		            	Log.d(TAG, "ESTADO: "+statusCode);
		            	Log.d(TAG, "No hay resultado del servidor");
		            }
	            } catch (SocketException e) {
	                Log.e(TAG, "There was a problem when sending the request."+verbToString(verb)+": "+uri.toString(), e);
	            } catch (UnsupportedEncodingException e) {
	                Log.e(TAG, "A UrlEncodedFormEntity was created with an unsupported encoding.", e);
	            } catch (ClientProtocolException e) {
	                Log.e(TAG, "There was a problem when sending the request.", e);
	            } catch (IOException e) {
	                Log.e(TAG, "There was a problem when sending the request.", e);
	            } catch (Exception e) {
	                Log.e(TAG, "There was a problem whith the request.", e);
	            }
	        }
	        else
	        {
	            // Logged when the extras, the data URI or the receiver extra is missing.
	            Log.e(TAG, "You did not pass extras or data with the Intent.");
	        }
        }
	}

    private static void attachUriWithQuery(HttpRequestBase request, Uri uri, Bundle params)
    {
        try 
        {
            if (params == null) 
            {
                // No params were given or they have already been
                // attached to the uri.
                request.setURI(new URI(uri.toString()));
            } 
            else 
            {
                Uri.Builder uriBuilder = uri.buildUpon();

                // Loop through our params and append them to the Uri.
                for (BasicNameValuePair param : paramsToList(params)) 
                {
                    uriBuilder.appendQueryParameter(param.getName(), param.getValue());
                }

                uri = uriBuilder.build();
                request.setURI(new URI(uri.toString()));
            }
        } 
        catch (URISyntaxException e) 
        {
            Log.e(TAG, "URI syntax was incorrect: "+uri.toString(), e);
        }
    }
	
    /**
     * Used only in log messages. An unknown code gives an empty string.
     */
    private static String verbToString(int verb)
    {
        switch (verb) 
        {
            case GET:
                return "GET";
            case POST:
                return "POST";
            case PUT:
                return "PUT";
            case DELETE:
                return "DELETE";
        }

        return "";
    }

    private static List<BasicNameValuePair> paramsToList(Bundle params) 
    {
        ArrayList<BasicNameValuePair> formList = new ArrayList<BasicNameValuePair>(params.size());

        for (String key : params.keySet()) 
        {
            Object value = params.get(key);

            // We can only put Strings in a form entity, so we call the toString()
            // method to enforce.  We also probably don't need to check for null here
            // but we do anyway because Bundle.get() can return null.
            if (value != null)
            {
                formList.add(new BasicNameValuePair(key, value.toString()));
            }
        }

        return formList;
    }
	
    /**
     * Scans every network the ConnectivityManager reports and returns true when any WIFI or MOBILE
     * entry is connected. Networks with other type names do not count.
     */
    private boolean haveNetworkConnection()
    {
    	boolean haveConnectedWifi = false;
        boolean haveConnectedMobile = false;

        ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo[] netInfo = cm.getAllNetworkInfo();
        for (NetworkInfo ni : netInfo)
        {
            // Type names are compared case-insensitively.
            if (ni.getTypeName().equalsIgnoreCase("WIFI"))
                if (ni.isConnected())
                    haveConnectedWifi = true;
            if (ni.getTypeName().equalsIgnoreCase("MOBILE"))
                if (ni.isConnected())
                    haveConnectedMobile = true;
        }
        return haveConnectedWifi || haveConnectedMobile;
    }
}
