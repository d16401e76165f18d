package com.jaltalia.alejandro.cgt.principal;

import android.app.ActivityManager;
import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v7.app.ActionBarActivity;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewConfiguration;

import com.jaltalia.alejandro.cgt.Aplicacion;
import com.jaltalia.alejandro.cgt.DeviceDB;
import com.jaltalia.alejandro.cgt.OpcionesActivity;
import com.jaltalia.alejandro.cgt.R;
import com.jaltalia.alejandro.cgt.buscador.BuscadorWebViewActivity;
import com.jaltalia.alejandro.cgt.buscador.DownloadFile;
import com.jaltalia.alejandro.cgt.buscador.FindString;
import com.jaltalia.alejandro.cgt.calendario.CustomGridCalendarActivity;
import com.jaltalia.alejandro.cgt.mensaje.ListadoMensajeActivity;

import java.lang.reflect.Field;

/**
 * Clase Actividad principal de la aplicacion
 */

public class PrincipalActivity extends ActionBarActivity
	implements PrincipalFragment.OnFragmentInteractionListener,
	SharedPreferences.OnSharedPreferenceChangeListener
{
	/** Contiene el valor del id del titulo de la clase**/
	private static final String TAG = PrincipalActivity.class.getName();
	/** Contiene el valor entero del boton salir**/
	private final int botonSalir = R.id.buttonSalir;
	/** Contiene el valor entero por defecto del fragmento principal**/
	private int idPrincipalFragment;
	/** Contiene un intent**/
	private Intent service;
	/** Contiene un objeto de la clase aplicacion**/
	private static Aplicacion aplicacion;
	/** Contiene la base de datos del dispositivo**/
	private DeviceDB baseDatos;
	/** Contiene el tiempo que despierta el servicio para comprobar si exiten nuevos mensajes **/
	private long tiempo_espera_mensaje_defecto = AlarmManager.INTERVAL_FIFTEEN_MINUTES;
	/** Contiene el tiempo que despierta el servicio para comprobar si exite un nueva acutalizacion del archivo **/
	private long tiempo_espera_archivo_defecto = 25200000;
	/** Contiene la url por defecto de la aplicacion servidor **/
	private String ipServidorDefecto = "servidor.example";
	/** Contiene la el nombre del archivo a descargar y en el cual hay comprobar si tiene palabras**/
	private String nomarchivo_defecto = "Convenio_Colectivo_tussam.htm";
	/** Contiene un objeto preferences **/
	private SharedPreferences configuracion;
	/** Contiene un valor logico que indica si ha cambiado las opciones de configuracion**/
	private boolean cambiovalorconfig = false;

	/**
	 * Order matters: the menu-key flag is changed before any menu is built, and the preferences
	 * are loaded before iniciarServicio reads them.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		getOverflowMenu();

		// The field is static, so it keeps the last Application reference across activity
		// instances.
		this.aplicacion = (Aplicacion) getApplication();
		this.baseDatos = aplicacion.getDeviceDB();

		configuracion = PreferenceManager.getDefaultSharedPreferences(this);
		// Changes are only flagged here; the service is restarted later, in onResume.
		configuracion.registerOnSharedPreferenceChangeListener(this);

		// This runs before setContentView; it needs only the preferences, not the layout.
		iniciarServicio();

		setContentView(R.layout.activity_principal);

		/**********************************************************************************************************/
		//Añado un fragmento dinamicamente
		String id = "IdQueNecesitaMyFragment";
		Bundle arguments = new Bundle();
		arguments.putString("id", id);
		//Si la actividad se recrea (p. ej. al girar), el fragmento restaurado ya está en el contenedor
		PrincipalFragment fragment = (PrincipalFragment) getSupportFragmentManager().findFragmentById(R.id.container);
		if (fragment == null) {
			fragment = PrincipalFragment.newInstance(arguments);

			getSupportFragmentManager()
				.beginTransaction()
				.add(
					R.id.container,
					fragment)
				.commit();
		}
		// The fragment reports its own getId() in every event, and onFragmentInteraction ignores
		// events whose id differs from this stored value.
		this.idPrincipalFragment = fragment.getId();
		/**********************************************************************************************************/
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		// Inflate the menu; this adds items to the action bar if it is present.
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.main_activity_actions, menu);
		// Returning the super result lets the framework decide whether the menu is shown.
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		// Handle item selection
		boolean resultado = false;

		// true means the item was handled here; unknown items go to the superclass.
		switch (item.getItemId())
		{
			case R.id.action_settings:
				abrirConfiguracion();
				resultado = true;
				break;
			case R.id.salir:
				salirAplicacion();
				resultado = true;
				break;

			default:
				resultado = super.onOptionsItemSelected(item);
				break;
		}
		return (resultado);
	}

	@Override
	public void onFragmentInteraction(int id, View v)
	{
		// Si el id del fragment es igual al establecido al crear el fragment
		if (idPrincipalFragment == id)
		{
			// Realizo las acciones en funcion del valor del id del view
			// de donde provenga el evento (Siendo diferente a 0 el id)
			switch (v.getId())
			{
				case R.id.buttonMensajes:
					abrirActividadListaMensajes();
					break;

				case R.id.buttonBuscar:
					abrirBuscarPalabra();
					break;

				case R.id.buttonCalendario:
					this.abrirCalendario();
					break;

				case R.id.descargar:
					descargarArchivo();
					break;

				case R.id.buttonSalir:
					salirAplicacion();
					break;

				default:
					break;
			}
		}
	}
	
	public void abrirActividadListaMensajes()
	{
		Intent intentAbrir = new Intent(this, ListadoMensajeActivity.class);
		startActivity(intentAbrir);
	}

	public void abrirBuscarPalabra()
	{
		Intent intentAbrir = new Intent(this,BuscadorWebViewActivity.class);
		intentAbrir.putExtra("nomarchivo",configuracion.getString("nom_arc",nomarchivo_defecto));
		startActivity(intentAbrir);
	}

	public void abrirCalendario()
	{
		Intent intentAbrir = new Intent(this, CustomGridCalendarActivity.class);
		startActivity(intentAbrir);
	}

	private void buscarPalabra()
	{
		FindString busqueda = new FindString();
		busqueda.execute(
			this.getApplicationContext(),
			"v",
			"...");
	}

	private void descargarArchivo()
	{
		// Obtengo diferentes datos como el directorio servidor, el del archivo, el nombre de archivo a descargar
		String dirserv = "http://"+configuracion.getString("url_web",ipServidorDefecto)+"/";
		String dirurl = dirserv + "CGTExample/Upload/upload/";
		String nomarchivo = configuracion.getString("nom_arc",nomarchivo_defecto);
		DownloadFile descarga = new DownloadFile();
		descarga.execute(
			this.getApplicationContext(),
			(dirurl+nomarchivo),
			nomarchivo);
	}

	/**
	 * Hacer el menu overflow visible
	 */
	private void getOverflowMenu()
	{
		// Any reflection failure is only printed, and the overflow menu keeps its default
		// behaviour.
		try
		{
			ViewConfiguration config = ViewConfiguration.get(this);
			Field menuKeyField = ViewConfiguration.class.getDeclaredField("sHasPermanentMenuKey");
			if (menuKeyField != null)
			{
				menuKeyField.setAccessible(true);
				// Setting the flag to false makes the action bar show the overflow button even on
				// devices with a hardware menu key.
				menuKeyField.setBoolean(config, false);
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	/**
	 * Lanzo la actividad de configuracion
	 */
	private void abrirConfiguracion()
	{
		startActivity(new Intent(this, OpcionesActivity.class));
	}

	/**
	 * Cierra la actividad y termina el proceso de la aplicacion
	 */
	private void salirAplicacion()
	{
		finish();
		// finish() alone would leave the process alive; the exit call ends it as well.
		System.exit(0);
	}

	@Override
	public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key)
	{
		// Any key counts, including keys the service never reads.
		cambiovalorconfig = true;
	}

	/**
	 * Metodo para iniciar el servicio si no se esta ejecutando
	 */
	private void iniciarServicio()
	{
		// Starts nothing while an instance is running, so a running service keeps the values it
		// was started with.
		if(!isMyServiceRunning(CGTService.class))
		{
			// Iniciamos el servicio
			service = new Intent(this, CGTService.class);
			Bundle bundle = new Bundle();
			// The defaults apply only when the preference key has never been stored.
			bundle.putString("url_web",configuracion.getString("url_web",ipServidorDefecto));
			bundle.putString("nom_arc", configuracion.getString("nom_arc",nomarchivo_defecto));
			bundle.putLong("tie_esp_men",configuracion.getLong("tie_esp_men",tiempo_espera_mensaje_defecto));
			bundle.putLong("tie_esp_des",configuracion.getLong("tie_esp_des",tiempo_espera_archivo_defecto));
			service.setAction("PrincipalActivity");
			// The service receives all four values inside one bundle under the key
			// "PrincipalActivity".
			service.putExtra("PrincipalActivity", bundle);
			startService(service);
		}
	}

	/**
	 * Metodo que comprueba si un servicio esta en ejecución
	 * @param serviceClass
	 * @return Si esta en ejecución o no (true/false)
	 */
	private boolean isMyServiceRunning(Class<?> serviceClass)
	{
		ActivityManager manager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
		// Integer.MAX_VALUE asks for every entry, and services are matched by fully qualified
		// class name.
		for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE))
		{
			if (serviceClass.getName().equals(service.service.getClassName()))
			{
				return true;
			}
		}
		return false;
	}

	@Override
	public void onResume()
	{
		super.onResume();
		if(cambiovalorconfig)
		{
			// Stopping first is required, because iniciarServicio skips the start while the
			// service is listed as running.
			stopService(new Intent(this, CGTService.class));
			iniciarServicio();
			// The flag is reset only after the restart, so one or more changes cause a single
			// restart.
			cambiovalorconfig = false;
		}
	}
}
