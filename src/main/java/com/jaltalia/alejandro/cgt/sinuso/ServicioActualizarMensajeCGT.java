/*
 * Packs requests into intents and handles them on a background IntentService thread. One path
 * rebroadcasts a fixed action and the other sends one HTTP request and returns the outcome through
 * a ResultReceiver. The static factories build the intents, and onHandleIntent picks a handler by
 * the intent action. For the HTTP path, the base address travels as the intent data. The verb, a
 * Bundle of three strings and the receiver travel as extras. The receiver gets the status code and
 * body back, or code 0 with no data when the request block throws.
 */
package com.jaltalia.alejandro.cgt.sinuso;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.ResultReceiver;
import android.util.Log;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.SocketException;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.StatusLine;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpDelete;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpPut;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;

/**
 * An {@link IntentService} subclass for handling asynchronous task requests in
 * a service on a separate handler thread.
 */
public class ServicioActualizarMensajeCGT extends IntentService
{
// ---------------------------- VARIABLES MIEMBROS DE CLASE ---------------------------------------
	public static final String ACTION_ACTUALIZAR_MENSAJE_CGT = "com.jaltalia.alejandro.cgt.ACTION_ACTIVITY_ENABLED";
	/**
	 * Private action that routes an intent to the HTTP handler rather than to the broadcast
	 * handler.
	 */
	private static final String ACTION_RESULT_RECEIVER_ACTUALIZAR_MENSAJE_CGT = "com.jaltalia.alejandro.cgt.ACTION_RESULT_RECEIVER_ACTUALIZAR_MENSAJE_CGT";

	private static final String TAG = ServicioActualizarMensajeCGT.class.getName();

	/**
	 * This key holds a date string in the first factory but the int HTTP verb in the second, and
	 * each handler reads it with the matching type.
	 */
	private final static String EXTRA_ACTION_URI = "com.jaltalia.alejandro.cgt.EXTRA_ACTION_URI";
	public static final String EXTRA_PARAMS = "com.jaltalia.alejandro.cgt.EXTRA_PARAMS";

	public static final String BUNDLE_RUTA_FICHERO = "com.jaltalia.alejandro.cgt.BUNDLE_RUTA_FICHERO";
	/**
	 * Key for the name of the date parameter that the GET address puts before the equals sign.
	 */
	private static final String BUNDLE_FECHA_MAYOR = "com.jaltalia.alejandro.cgt.BUNDLE_FECHA_MAYOR";
	/**
	 * Used both as a direct intent extra in the first factory and as a key inside the params
	 * Bundle in the second.
	 */
	private static final String BUNDLE_VALOR_FECHA_MAYOR = "com.jaltalia.alejandro.cgt.BUNDLE_VALOR_FECHA_MAYOR";

	private final static String EXTRA_RESULT_RECEIVER = "com.jaltalia.alejandro.cgt.EXTRA_RESULT_RECEIVER";

	// HTTP Verb Constants
	public final static int GET = 1;
	/**
	 * Verb codes 1 to 4 are matched by the handler's switch and by verbToString; any other code
	 * builds no request and sends nothing back.
	 */
	public final static int POST = 2;
	public final static int PUT = 3;
	public final static int DELETE = 4;

	/**
	 * Key under which the response body text is stored in the Bundle sent to the receiver.
	 */
	public static final String REST_RESULT = "com.jaltalia.alejandro.cgt.REST_RESULT";

// ---------------------------------- METODOS ESTATICOS -------------------------------------------

	public static Intent startActionActualizarMensajeCGT(Context context,
														 String fechaMenor,
														 String fechaPublicacionMayor)
	{
		// Only builds the intent; the caller still has to start the service with it.
		Intent intent = new Intent(context, ServicioActualizarMensajeCGT.class);
		intent.setAction( ServicioActualizarMensajeCGT.ACTION_ACTUALIZAR_MENSAJE_CGT);
		intent.putExtra(  ServicioActualizarMensajeCGT.EXTRA_ACTION_URI, fechaMenor );
		intent.putExtra( 	BUNDLE_VALOR_FECHA_MAYOR, fechaPublicacionMayor);
		return intent;
	}

	public static Intent startResultReceiverActionActualizarMensajeCGT(final Context context, String actionUri, int httpMethod, String parametro, String valorParametroFechaMayor, String fechaPublicacionMayor, ResultReceiver resultReceiver) {
		Intent intent = new Intent(context, ServicioActualizarMensajeCGT.class);
		intent.setAction(ServicioActualizarMensajeCGT.ACTION_RESULT_RECEIVER_ACTUALIZAR_MENSAJE_CGT);
		// The base address goes in the intent data, and the handler logs an error and does nothing
		// if it is absent.
		intent.setData(Uri.parse(actionUri));
		// Stored as an int, so the handler's getInt finds it; a missing value falls back to GET.
		intent.putExtra(EXTRA_ACTION_URI, httpMethod);

		// The file route, parameter name and parameter value are joined into the path for GET and
		// sent as form fields for POST and PUT.
		Bundle params = new Bundle();
		params.putString(BUNDLE_RUTA_FICHERO, parametro);
		params.putString(BUNDLE_FECHA_MAYOR, valorParametroFechaMayor);
		params.putString(BUNDLE_VALOR_FECHA_MAYOR, fechaPublicacionMayor);
		intent.putExtra(EXTRA_PARAMS, params);

		intent.putExtra(EXTRA_RESULT_RECEIVER, resultReceiver);
		return intent;
	}

// ----------------------------- CONSTRUCTOR DE CLASE ---------------------------------------------
	public ServicioActualizarMensajeCGT()
	{
		// IntentService uses this name for its worker thread.
		super(TAG);
	}

// --------------------------- METODOS HEREDADOS/INTERFACES/RECEPTORES/CALLBACKS ------------------
	@Override
	protected void onHandleIntent(Intent intent)
	{
		// IntentService can pass a null intent when the service is restarted, so the null case is
		// ignored.
		if (intent != null)
		{
			final String action = intent.getAction();
			if (ACTION_ACTUALIZAR_MENSAJE_CGT.equals(action))
			{
				// Both strings are read but the handler does not use them.
				final String param1 = intent.getStringExtra	(EXTRA_ACTION_URI 					);
				final String param2 = intent.getStringExtra	(BUNDLE_VALOR_FECHA_MAYOR		);

				handleActionActualizarMensajeCGT(param1, param2);
			}
			else if (ACTION_RESULT_RECEIVER_ACTUALIZAR_MENSAJE_CGT.equals(action))
			{
				handleResultReceiverActionActualizarMensajeCGT(intent);
			}
		}
	}

	private void handleResultReceiverActionActualizarMensajeCGT(Intent intent) {
		Bundle extras = intent.getExtras();
		Uri uri = intent.getData();
		// Both the extras and the data must be present; if the receiver key is missing, the method
		// returns without any log or reply.
		if (extras != null && uri != null) {
			if (extras.containsKey( EXTRA_RESULT_RECEIVER))
			{
				// Extract parameters from the Bundle
				int		httpMethod = extras.getInt(EXTRA_ACTION_URI, GET);
				Bundle	queryParams	= extras.getParcelable(EXTRA_PARAMS			);
				ResultReceiver	resultReceiver		= extras.getParcelable(EXTRA_RESULT_RECEIVER	);

				String fichero =  queryParams.getString(BUNDLE_RUTA_FICHERO);
				String fechamayor =  queryParams.getString(BUNDLE_FECHA_MAYOR);
				String valorfechamayor =  queryParams.getString(BUNDLE_VALOR_FECHA_MAYOR);

				try
				{
					HttpRequestBase requestBase = null;

					// Prepare the URI and HTTP method for the request
					switch (httpMethod)
					{
						case GET:
							requestBase = new HttpGet();
							// java.net.URI rejects raw spaces, so "a b" becomes "a%20b" before the
							// address is assembled.
							valorfechamayor = valorfechamayor.replace(" ", "%20");
							// With base B, file F, name P and value V, the address is "BF/P=V", so
							// B must end where F can follow directly.
							String uricompleta = uri.toString() + fichero + "/" + fechamayor + "=" + valorfechamayor;
							Log.d("URI:", uricompleta);
							requestBase.setURI(new URI(uricompleta));
							break;
						case POST:
							requestBase = new HttpPost();
							// POST keeps the base address as it is and sends every non-null string
							// in the params Bundle as a form field.
							requestBase.setURI(new URI(uri.toString() ));
							if (queryParams != null) {
								((HttpPost) requestBase)
										.setEntity(new UrlEncodedFormEntity	(paramsToList(queryParams))	);
							}
							break;
						case PUT:
							requestBase = new HttpPut();
							requestBase.setURI(new URI(uri.toString() ));
							if (queryParams != null) {
								((HttpPut) requestBase).setEntity	(new UrlEncodedFormEntity	(paramsToList(queryParams))	);
							}
							break;
						// DELETE sends only the base address with no body.
						case DELETE:
							requestBase = new HttpDelete();
							requestBase.setURI(new URI(uri.toString() ));
							break;
					}

					// This stays null for an unknown verb code, so no request is sent and no
					// result reaches the receiver.
					if (requestBase != null) {
						// Execute request and wrap response
						HttpClient client = new DefaultHttpClient();
						HttpResponse response = client.execute(requestBase);
						HttpEntity responseEntity = response.getEntity();
						StatusLine statusLine = response.getStatusLine();

						// Stays 0 when there is no status line, which is the same code the failure
						// paths send.
						int statusCode = 0;

						if (statusLine != null){
							statusCode = statusLine.getStatusCode();
						}
						// The whole body is read into a string before the null check below, so it
						// is consumed once and reused.
						String resultadoconsulta = EntityUtils.toString(responseEntity);
						Log.d(TAG, "Resultado: " + resultadoconsulta);
						Bundle resultData = new Bundle();
						// Are we expecting a response entity?
						if (responseEntity != null) {
							// The HTTP status code becomes the receiver's result code, and the
							// body goes under REST_RESULT.
							resultData.putString(REST_RESULT, resultadoconsulta);
							resultReceiver.send(statusCode, resultData );
						} else {
							Log.d(TAG, resultData.getString(REST_RESULT));
							resultReceiver.send(statusCode, null );
						}
					}
				}
				catch (SocketException e)
				{
					// SocketException, UnsupportedEncodingException and ClientProtocolException
					// are subclasses of IOException, so they must be caught before IOException or
					// Java will not compile the later catch.
					Log.e(TAG,  "There was a problem when receiver the request." +
							verbToString(httpMethod) + ": " + uri.toString(), e);
					// Every failure path replies with code 0 and null data, so the receiver has to
					// treat 0 as failure.
					resultReceiver.send(0, null);
				}
				catch (URISyntaxException e) {
					Log.e(TAG, "URI syntax was incorrect. " +
							verbToString(httpMethod) + ": " + uri.toString(), e);
					resultReceiver.send(0, null);
				} catch (UnsupportedEncodingException e) {
					Log.e(TAG, "A UrlEncodedFormEntity was created with an unsupported encoding.", e);
					resultReceiver.send(0, null);
				} catch (ClientProtocolException e) {
					Log.e(TAG, "There was a problem when sending the request.", e);
					resultReceiver.send(0, null);
				} catch (IOException e) {
					Log.e(TAG, "There was a problem when sending the request.", e);
					resultReceiver.send(0, null);
				} catch (Exception e) {
					Log.e(TAG, "There was a problem when sending the request.", e);
					resultReceiver.send(0, null);
				}
			}
		} else {
			Log.e(TAG, "You did not pass extras or data with the Intent.");
		}
	}

	/**
	 * Broadcasts ACTION_ACTUALIZAR_MENSAJE_CGT; the parameters are not used.
	 */
	private void handleActionActualizarMensajeCGT(String fechaMenor,
												  String fechaPublicacionMayor)
	{
		// The broadcast carries no extras, so receivers can only tell it apart by its action
		// string.
		Intent envioBroadcast = new Intent();
		envioBroadcast.setAction(ACTION_ACTUALIZAR_MENSAJE_CGT);
		sendBroadcast(envioBroadcast);

	}

// ----------------------------- METODOS RESTANTES ---------------------------------------------

	private static void attachUriWithQuery(HttpRequestBase request,
										   Uri uri,
										   Bundle params) {
		// Each Bundle entry is appended as a query parameter on the given Uri. On a syntax error
		// the request address is only logged and never set.
		try {
			if (params == null) {
				// No params were given or they have already been
				// attached to the Uri.
				request.setURI(new URI(uri.toString()	));
			}
				// Add all query params to existing query in the Uri.
			else {
					Uri.Builder uriBuilder = uri.buildUpon();
				for (BasicNameValuePair param : paramsToList(params)) {
					uriBuilder.appendQueryParameter(
							param.getName(	),
							  param.getValue()
					 		);
				}

				uri = uriBuilder.build();
				request.setURI(new URI(uri.toString	()));
		 }
	}
	catch (URISyntaxException e)
	{
		Log.e	(	TAG,	"URI syntax was incorrect: "	+ uri.toString	(),	e	);
	}
	}

	private static String verbToString(int httpVerb)
	{
		// Unknown codes give an empty string, which leaves a blank verb in the log messages.
		String verb = "";
		switch (httpVerb)
		{
			case 	GET:	verb = "GET";		break;
			case 	POST:	verb = "POST";		break;
			case 	PUT:	verb = "PUT";		break;
			case 	DELETE:	verb = "DELETE";	break;
		}
		return verb;
	}

	/**
	 * Helper method that takes all of the elements in the Bundle and converts
	 * them to a List of NameValuePairs.
	 */
	private static List<BasicNameValuePair> paramsToList(Bundle params) {
		// Capacity is sized to the Bundle, but null values are skipped, so the list can hold fewer
		// entries than the Bundle.
		ArrayList<BasicNameValuePair> formList =
				new ArrayList<BasicNameValuePair>(params.size()	);
		for (String key : params.keySet	()) {
			Object value = params.get(key	);
			// We can only put Strings in a form entity, so we call the toString()
			// method to enforce. We also probably don't need to check for null here
			//but we do anyway because Bundle.get() can return null.
			if (value != null) {
				formList.add(new BasicNameValuePair(key, 	value.toString()	));
			}
		}
		return formList;
	}
}
