/*
 * Holds one message's id, creation date text, subject, body and leido flag, and turns a JSON array
 * text into a list of them. Every message parsed this way starts with leido at 0.
 */
package com.jaltalia.alejandro.cgt.mensaje;

import android.util.Log;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Mensaje 
{
	private static String TAG = Mensaje.class.getName();
	
	private int idmensaje;
	private String fechacreacion;
	private String asunto;
	private String mensaje;
	private int leido;
	
	public Mensaje(int idmensaje, String fechacreacion, String asunto, String mensaje, int leido)
	{
		this.idmensaje = idmensaje;
		this.fechacreacion = fechacreacion;
		this.asunto = asunto;
		this.mensaje = mensaje;
		this.leido = leido;
	}

	public int getIdmensaje() 
	{
		return idmensaje;
	}

	public void setIdmensaje(int idmensaje) 
	{
		this.idmensaje = idmensaje;
	}

	public String getFechacreacion() 
	{
		return fechacreacion;
	}

	public void setFechacreacion(String fechacreacion) 
	{
		this.fechacreacion = fechacreacion;
	}

	public String getAsunto() 
	{
		return asunto;
	}

	public void setAsunto(String asunto) 
	{
		this.asunto = asunto;
	}

	public String getMensaje() 
	{
		return mensaje;
	}

	public void setMensaje(String mensaje) 
	{
		this.mensaje = mensaje;
	}

	public int getLeido() 
	{
		return leido;
	}

	public void setLeido(int leido) 
	{
		this.leido = leido;
	}
	
	/**
	 * Expects json to be a top-level array of objects, each with idmensaje, fechacreacion, asunto
	 * and mensaje. A missing key, a wrong type or malformed text throws JSONException, which ends
	 * the loop early. The list then keeps only the objects before the failing one: a failure at
	 * index 2 returns two messages. Unparseable text gives an empty list, never null.
	 */
	public static List<Mensaje> getMensajeFromJson(String json)
	{
		ArrayList<Mensaje> mensajeList = new ArrayList<Mensaje>();
		try
		{
			JSONArray respJSON = new JSONArray(json);
			for (int i = 0; i < respJSON.length(); i++)
			{
				JSONObject obj = respJSON.getJSONObject(i);
				// leido is not read from the JSON; it is set to 0 for every entry.
				Mensaje mensaje = new Mensaje(
						obj.getInt("idmensaje"),
						obj.getString("fechacreacion"),
						obj.getString("asunto"),
						obj.getString("mensaje"),
						0);

				mensajeList.add(mensaje);
			}
		}
		catch (JSONException e)
		{
			Log.e(TAG, "Failed to parse JSON.", e);
		}

		return mensajeList;
	}
}
