package com.jaltalia.alejandro.cgt.sinuso;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

public class DB extends SQLiteOpenHelper 
{
	private String sqlCreate;

	private SQLiteDatabase writableDatabase;

	public DB(Context context, String name, SQLiteDatabase.CursorFactory factory, int version)
	{
		super(context, name, factory, version);
		// The table has no primary key or unique constraint, so the same idmensaje can be stored
		// more than once.
		sqlCreate = "CREATE TABLE MENSAJE (idmensaje INTEGER, fechacreacion TEXT, asunto TEXT, mensaje TEXT)";

	}

	@Override
	public void onCreate(SQLiteDatabase db)
	{
		db.execSQL(sqlCreate);
		// Se guarda la base de datos recibida; pedirla de nuevo aqui seria una llamada recursiva
		writableDatabase = db;
	}
 
	/**
	 * Este método es llamado cuando el versionamiento de la base de datos es diferente al actual
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion)
	{
		//Se elimina la versión anterior de la tabla
		db.execSQL("DROP TABLE IF EXISTS MENSAJE");

		//Se crea la nueva versión de la tabla
		db.execSQL(sqlCreate);
	}

	/**
	 *  Inserta un registro en la db
	 * @param idmensaje el identificador del mensaje
	 * @param fechacreacion la fecha en la que esta guardado el mensaje
	 * @param asunto el asunto del mensaje
	 * @param mensaje el cuerpo del mensaje
	 */
	public void insertarRegistroMensaje(int idmensaje, String fechacreacion, String asunto, String mensaje)
	{
		// getWritableDatabase returns the open database, and creates the table on first use.
		writableDatabase = getWritableDatabase();
		if(writableDatabase.isOpen())
		{
			ContentValues nuevoRegistro = new ContentValues();
			nuevoRegistro.put("idmensaje", idmensaje);
			nuevoRegistro.put("fechacreacion", fechacreacion);
			nuevoRegistro.put("asunto", asunto);
			nuevoRegistro.put("mensaje", mensaje);

			writableDatabase.insert("MENSAJE", null, nuevoRegistro);
		}
		else
		{
			// When the database is closed, the record is discarded and only this debug line is
			// written.
			Log.d("CGT Tussam","La base de datos no está abierta abrirse");
		}
	}
}
