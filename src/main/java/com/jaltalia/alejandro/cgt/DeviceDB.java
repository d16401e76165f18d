/*
 * Wraps one writable SQLite database holding three tables: MENSAJE for messages, TURNO for a
 * colour reference per calendar date, and CARACTURNO for shift types. The constructor opens the
 * database through the nested helper, which creates all three tables on first open and migrates
 * them when the version rises. Every data method first calls comprobarDB to reopen the handle if
 * it was closed, then runs its SQL and turns cursor rows into Mensaje, Turno or CaracTurno
 * objects. Inserts and updates catch their exceptions and report -1, while reads return empty
 * lists, null or a placeholder. The Context sits in a static field shared by all instances and by
 * the helper.
 */
package com.jaltalia.alejandro.cgt;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteStatement;
import android.util.Log;
import android.widget.Toast;

import com.jaltalia.alejandro.cgt.calendario.CaracTurno;
import com.jaltalia.alejandro.cgt.calendario.Turno;
import com.jaltalia.alejandro.cgt.mensaje.Mensaje;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/* Clase para el acceso a la base de datos SQLITE */
public class DeviceDB
{
    private static final String DATABASE_NAME = "CGTDB.db";
    /**
     * Raising this number makes SQLiteOpenHelper call onUpgrade on the next open, which rebuilds
     * each table from the create statements below while keeping the columns they share with the
     * old schema.
     */
    private static final int DATABASE_VERSION = 1;
    private static final String TABLE_NAME = "MENSAJE";
    private static final String TABLE_NAME_TURNO = "TURNO";
    private static final String TABLE_NAME_CARACTURNO = "CARACTURNO";

    /**
     * Static and overwritten by every constructor, so the helper built in comprobarDB and the
     * toasts in onUpgrade use the Context of the most recently constructed instance.
     */
    private static Context context = null;
    private static String sqlCreate = "CREATE TABLE " + TABLE_NAME + " (idmensaje INTEGER PRIMARY KEY, fechacreacion TEXT, " +
            "asunto TEXT, mensaje TEXT, leido INTEGER)";
    /**
     * AUTOINCREMENT lets insertTurno leave idturno unbound and still get a fresh id that is not
     * reused.
     */
    private static String sqlCreateTurno = "CREATE TABLE " + TABLE_NAME_TURNO + " (idturno INTEGER PRIMARY KEY AUTOINCREMENT, " +
            "refcolor TEXT, fecha TEXT)";
    private static String sqlCreateCaracTurno = "CREATE TABLE " + TABLE_NAME_CARACTURNO + " (idcaracturno INTEGER PRIMARY KEY AUTOINCREMENT, " +
            "nombre TEXT, refcolor TEXT, descripcion TEXT)";
    private static final String TAG = DeviceDB.class.getName();
    private static final String INSERT = "INSERT into " + TABLE_NAME +
            "(idmensaje, fechacreacion, asunto, mensaje, leido) values (?, ?, ?, ?, ?)";
    private static final String INSERT_TURNO = "INSERT into " + TABLE_NAME_TURNO +
            "(idturno, refcolor, fecha) values (?, ?, ?)";
    private static final String INSERT_CARACTURNO = "INSERT into " + TABLE_NAME_CARACTURNO +
            "(idcaracturno, nombre, refcolor, descripcion) values (?, ?, ?, ?)";

    private SQLiteDatabase db;
    private OpenHelper openHelper;
    /**
     * Shared by the insert methods: each one compiles a new statement into this field, runs it and
     * closes it, so insert calls on one instance must not overlap.
     */
    private SQLiteStatement insertStmt;

    /**
     * Opens the database at once, creating it on first run, so getWritableDatabase may run
     * onCreate or onUpgrade on the calling thread.
     */
    public DeviceDB(Context context)
    {
        DeviceDB.context = context;
        openHelper = new OpenHelper(context);
        db = openHelper.getWritableDatabase();

    }

    public SQLiteDatabase getDb()
    {
        return db;
    }

    /* Método que obtiene la fecha de creación más reciente de la tabla de MENSAJE */
    public String obtenerMayorFechaCreacion()
    {
        // Returned as the literal text "null", not a null reference, when MENSAJE has no rows.
        String resultado = "null";

        if(comprobarDB()){

            // fechacreacion is TEXT, so this is string order; it gives the newest date only while
            // stored values use a fixed-width, year-first form.
            Cursor c = db.rawQuery("SELECT fechacreacion FROM MENSAJE ORDER BY fechacreacion DESC LIMIT 0,1", null);

            if (c.moveToFirst()) {
                resultado = c.getString(0);
            }

            if (c != null && !c.isClosed()) {
                c.close();
            }
        }

        return resultado;
    }

    /* Método que obtiene el id del mensaje mas antiguo para cuando se haga la actualización, éste sea actualizado */
    public int obtenerMenorFechaCreacion()
    {
        // Stays -1 when the table is empty; actualizarMensaje passes it straight into its WHERE
        // clause.
        int resultado = -1;

        if(comprobarDB()){
            Cursor c = db.rawQuery("SELECT idmensaje FROM MENSAJE ORDER BY fechacreacion ASC LIMIT 0,1", null);

            if (c.moveToFirst()) {
                resultado = c.getInt(0);
            }

            if (c != null && !c.isClosed()) {
                c.close();
            }
        }

        return resultado;
    }

    /* Método que inserta un mensaje en la tabla de Mensaje */
    public long insert(Mensaje mensaje)
    {
        long rtn = -1;
        if(comprobarDB()){
            // The five placeholders are bound in column order; bindString rejects null, so the
            // message's date, subject and body must all be set.
            this.insertStmt = db.compileStatement(INSERT);
            this.insertStmt.bindLong(1, mensaje.getIdmensaje());
            this.insertStmt.bindString(2, mensaje.getFechacreacion());
            this.insertStmt.bindString(3, mensaje.getAsunto());
            this.insertStmt.bindString(4, mensaje.getMensaje());
            this.insertStmt.bindLong(5, mensaje.getLeido());

            try {
                // executeInsert returns the new rowid, which for an INTEGER PRIMARY KEY column is
                // the idmensaje just bound; an id already in the table raises a constraint
                // exception that becomes -1.
                rtn = this.insertStmt.executeInsert();
            }catch(Exception e){
                rtn = -1;
                e.printStackTrace();
            }
        }

        this.insertStmt.close();

        Log.d(TAG, "Mensaje con Idmensaje: " + rtn + " insertado");
        return rtn;
    }

    /* Método que sustituye el mensaje más antiguo de la tabla de Mensaje por el mensaje recibido */
    public long actualizarMensaje(Mensaje mensaje)
    {
        // Overwrites every column of the oldest row, id included, so the row count stays the same:
        // with rows 7 (oldest) and 9, an incoming message 12 leaves rows 12 and 9.
        final String UPDATE = "UPDATE MENSAJE set idmensaje = ?, fechacreacion = ?, " +
                "asunto = ?, mensaje = ?, " +
                        "leido = ? WHERE idmensaje = ?";
        long rtn = -1;

        if(comprobarDB()){
            // On an empty table this is -1, the WHERE matches no row, and -1 is returned just as
            // on failure.
            int idmensaje = obtenerMenorFechaCreacion();

            try {
                db.execSQL(UPDATE, new Object[]{mensaje.getIdmensaje(), mensaje.getFechacreacion(),
                        mensaje.getAsunto(), mensaje.getMensaje(), mensaje.getLeido(), idmensaje});
                rtn = idmensaje;
            }catch(Exception e){
                rtn = -1;
                e.printStackTrace();
            }
        }

        Log.d(TAG, "Mensaje con Idmensaje: " + rtn + " actualizado");
        return rtn;
    }


    /* Método que actualiza en la tabla de Mensaje el estado de lectura de un mensaje */
    public long actualizarEstadoMensaje(Mensaje mensaje)
    {
        // The new leido value is written into the SQL text, and the id is appended when the
        // statement runs.
        final String UPDATE = "UPDATE MENSAJE set leido = " +
                mensaje.getLeido() + " WHERE idmensaje = ";
        long rtn = -1;

        if(comprobarDB()){

            try {
                // execSQL reports no row count, so the message id is returned even when no row has
                // that id.
                db.execSQL(UPDATE+mensaje.getIdmensaje());
                rtn = mensaje.getIdmensaje();
            }catch(Exception e){
                rtn = -1;
                e.printStackTrace();
            }
        }

        Log.d(TAG, "Mensaje con Idmensaje: " + rtn + " actualizado");
        return rtn;
    }

    /* Método que inserta en la tabla de TURNO, los turnos a mostrar en el calendario */
    public long insertTurno(Turno turno)
    {
        long rtn = -1;
        if(comprobarDB()){
            // Parameter 1 (idturno) is left unbound, so it is NULL and SQLite assigns the next
            // AUTOINCREMENT id, which executeInsert returns.
            this.insertStmt = db.compileStatement(INSERT_TURNO);
            this.insertStmt.bindString(2, turno.getRefcolor());
            this.insertStmt.bindString(3, turno.getFecha());

            try {
                rtn = this.insertStmt.executeInsert();
            }catch(Exception e){
                rtn = -1;
                e.printStackTrace();
            }
        }

        this.insertStmt.close();

        Log.d(TAG, "Turno Idturno: " + rtn + " insertado");
        return rtn;
    }

    /* Método que inserta en la tabla CARACTURNO un tipo de turno */
    public long insertCaracTurno(CaracTurno turno)
    {
        long rtn = -1;
        if(comprobarDB()){
            this.insertStmt = db.compileStatement(INSERT_CARACTURNO);
            // Unlike TURNO, the caller's id is bound explicitly, so inserting an id already
            // present fails with a constraint error and returns -1.
            this.insertStmt.bindLong(1, turno.getId());
            this.insertStmt.bindString(2, turno.getNombre());
            this.insertStmt.bindString(3, turno.getRefcolor());
            this.insertStmt.bindString(4, turno.getDescripcion());

            try {
                rtn = this.insertStmt.executeInsert();
            }catch(Exception e){
                rtn = -1;
                e.printStackTrace();
            }
        }

        this.insertStmt.close();

        Log.d(TAG, "CaracTurno Idcaracturno: " + rtn + " insertado");
        return rtn;
    }

    /* Método que obtiene todos los mensajes de la tabla MENSAJE ordenados por fecha descendente */
    public ArrayList<Mensaje> obtenerMensajes()
    {
        ArrayList<Mensaje> mensajes = new ArrayList<>();

        if(comprobarDB()){
            // Columns are read by position, so the SELECT * order must stay idmensaje,
            // fechacreacion, asunto, mensaje, leido as declared in sqlCreate.
            Cursor c = db.rawQuery("SELECT * FROM "+TABLE_NAME+" ORDER BY fechacreacion DESC", null);

            if (c.moveToFirst()) {
                do {
                    mensajes.add(new Mensaje(c.getInt(0),
                            c.getString(1),
                            c.getString(2),
                            c.getString(3),
                            c.getInt(4)));
                } while(c.moveToNext());
            }

            if (c != null && !c.isClosed()) {
                c.close();
            }
        }

        return mensajes;
    }

    /* Método que Obtiene el número de registros de la tabla MENSAJE */
    public int obtenerNumRegistrosMensaje()
    {
        int contador = 0;

        if(comprobarDB()){
            // Counts by stepping through the cursor's rows rather than with COUNT(*); an empty
            // table gives 0.
            Cursor c = db.rawQuery("SELECT idmensaje FROM " + TABLE_NAME, null);

            contador = c.getCount();

            if (c != null && !c.isClosed()) {
                c.close();
            }
        }

        return contador;
    }

    /* Método que obtiene todos los turnos para el mes y año determinado */
    public ArrayList<Turno> obtenerTurnosMenAnual(String mes, String anu)
    {
        ArrayList<Turno> turnos = new ArrayList<>();

        if(comprobarDB()){
            // The bounds are text, so mes must be zero-padded like the stored fecha: with mes "03"
            // every "Y-03-dd" lies between "Y-03-00" and "Y-03-31", but mes "3" gives "Y-3-00",
            // which sorts after every "Y-03-..." value, so none of those rows match.
            Cursor c = db.rawQuery("SELECT * FROM TURNO WHERE fecha BETWEEN ? AND ? ORDER BY fecha ASC",
                    new String[]{anu+"-"+mes+"-00", anu+"-"+mes+"-31"});

            if (c.moveToFirst()) {
                do {
                    // Turno receives idturno, refcolor and fecha, all read as strings, in the
                    // column order of sqlCreateTurno.
                    turnos.add(new Turno(c.getString(0),
                            c.getString(1),
                            c.getString(2)));
                } while(c.moveToNext());
            }

            if (c != null && !c.isClosed()) {
                c.close();
            }
        }

        return turnos;
    }

    /* Método que Obtiene todos los turnos de la tabla Turno */
    public ArrayList<Turno> obtenerTurnos()
    {
        ArrayList<Turno> turnos = new ArrayList<>();

        if(comprobarDB()){
            // No ORDER BY clause is present, so rows come back in the order SQLite scans the
            // table.
            Cursor c = db.rawQuery("SELECT * FROM TURNO ASC", null);

            if (c.moveToFirst()) {
                do {
                    turnos.add(new Turno(c.getString(0),
                            c.getString(1),
                            c.getString(2)));
                } while(c.moveToNext());
            }

            if (c != null && !c.isClosed()) {
                c.close();
            }
        }

        return turnos;
    }

    // Método que Obtiene todos los tipos de turnos de la tabla CARACTURNO
    public ArrayList<CaracTurno> obtenerCaracTurnos()
    {
        ArrayList<CaracTurno> turnos = new ArrayList<>();

        if(comprobarDB()){
            Cursor c = db.rawQuery("SELECT * FROM CARACTURNO ASC", null);

            if (c.moveToFirst()) {
                do {
                    // CaracTurno gets its id as an int and nombre, refcolor and descripcion as
                    // text, in the column order of sqlCreateCaracTurno.
                    turnos.add(new CaracTurno(c.getInt(0),
                            c.getString(1),
                            c.getString(2),
                            c.getString(3)));
                } while(c.moveToNext());
            }

            if (c != null && !c.isClosed()) {
                c.close();
            }
        }

        return turnos;
    }

    /* Obtiene el Turno de la fecha indicada */
    public Turno obtenerTurnoDiario(String fecha)
    {
        Turno turno = null;

        if(comprobarDB()){
            // Only the first matching row is used; if TURNO holds several rows for one date the
            // rest are ignored, and null is returned when there are none.
            Cursor c = db.rawQuery("SELECT * FROM TURNO WHERE fecha=? LIMIT 0,1",
                    new String[]{String.valueOf(fecha)});

            if (c.moveToFirst()) {
                turno = new Turno(c.getString(0),
                        c.getString(1),
                        c.getString(2));
            }

            if (c != null && !c.isClosed()) {
                c.close();
            }
        }

        return turno;
    }

    /**
     * Sets refcolor on every TURNO row whose fecha equals the turno's date and returns how many
     * rows changed; 0 means no row has that date, and this method never inserts one.
     */
    public int actualizarTurnoDiario(Turno turno)
    {
        int actualizado = 0;

        if(comprobarDB()){
            String whereClause = "fecha";
            ContentValues values = new ContentValues();
            values.put("refcolor", turno.getRefcolor());
            String[] fecha = {String.valueOf(turno.getFecha())};
            actualizado = db.update("TURNO", values, whereClause+"=?", fecha);
        }

        return actualizado;
    }


    /**
     * Deletes every TURNO row for the turno's date, whatever its id, and returns the number
     * removed.
     */
    public int borrarTurnoDiario(Turno turno)
    {
        int borrado = 0;

        if(comprobarDB()){
            String whereClause = "fecha";
            String[] fecha = {String.valueOf(turno.getFecha())};
            borrado = db.delete("TURNO", whereClause+"=?", fecha);

        }

        return borrado;
    }

    /* Inserta un nuevo registro en la tabla MENSAJE con el id, la fecha de creación, el asunto y el mensaje */
    public void insertarRegistroMensaje(int idmensaje, String fechacreacion,String asunto,String mensaje) {
        // Si hemos abierto correctamente la base de datos
        if (db.isOpen()) {
            // Creamos el registro a insertar como objeto ContentValues
            ContentValues nuevoRegistro = new ContentValues();
            // Unlike the other writers this checks isOpen directly instead of reopening through
            // comprobarDB, so on a closed handle it only logs. leido gets no value and the schema
            // sets no default, so the row stores NULL there.
            nuevoRegistro.put("idmensaje", idmensaje);
            nuevoRegistro.put("fechacreacion", fechacreacion);
            nuevoRegistro.put("asunto", asunto);
            nuevoRegistro.put("mensaje", mensaje);

            // Insertamos el registro en la base de datos
            db.insert(TABLE_NAME, null, nuevoRegistro);
        } else Log.d("CGT Tussam", "La base de datos no está abierta");
    }

    //Comprueba la DB
    private boolean comprobarDB(){
        // Both branches end with true, so callers' guards pass whenever the reopen does not throw;
        // a closed or missing handle is replaced by a fresh writable one from the helper, which is
        // created first if needed.
        boolean conexionabierta = true;

        if(db!=null && db.isOpen()){

            conexionabierta = true;
        }else{
            if (openHelper == null) {
                openHelper = new OpenHelper(context);
            }
            db = openHelper.getWritableDatabase();
            conexionabierta = true;
        }

        return conexionabierta;
    }

    /* Clase para el control y apertura de la base de datos */
    private static class OpenHelper extends SQLiteOpenHelper {

        /**
         * The null CursorFactory selects the default cursors; the version passed here decides
         * whether onCreate or onUpgrade runs on open.
         */
        OpenHelper(Context context) {
            super(context, DATABASE_NAME, null, DATABASE_VERSION);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            // Runs only when the database file does not exist yet, and creates all three tables
            // during that one open.
            db.execSQL(sqlCreate);
            db.execSQL(sqlCreateTurno);
            db.execSQL(sqlCreateCaracTurno);
        }

        /**
         * Takes the names from the result's column metadata, so even an empty table yields its
         * full list; on failure the error is logged and null is returned.
         */
        public static List<String> GetColumns(SQLiteDatabase db, String tableName) {
            List<String> ar = null;
            Cursor c = null;
            try {
                c = db.rawQuery("select * from " + tableName + " limit 1", null);
                if (c != null) {
                    ar = new ArrayList<String>(Arrays.asList(c.getColumnNames()));
                }
            } catch (Exception e) {
                Log.v(tableName, e.getMessage(), e);
                e.printStackTrace();
            }
            finally {
                if (c != null)
                    c.close();
            }
            return ar;
        }

        /**
         * Puts the delimiter only between items: ["idturno","fecha"] with "," gives
         * "idturno,fecha", and an empty list gives "".
         */
        public static String join(List<String> list, String delim) {

            StringBuilder buf = new StringBuilder();
            int num = list.size();
            for (int i = 0; i < num; i++) {
                if (i != 0)
                    buf.append(delim);
                buf.append(list.get(i));
            }
            return buf.toString();
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion,int newVersion) {
            if (newVersion > oldVersion) {
                String[] tables = {"MENSAJE", "TURNO", "CARACTURNO"};
                // Each table is recreated alone, so the others, still in place, are not created twice.
                String[] creates = {sqlCreate, sqlCreateTurno, sqlCreateCaracTurno};
                for (int i = 0; i < tables.length; i++) {
                    String table = tables[i];
                    try {
                        // Keep the old rows under temp_<table>, recreate the schema, then copy
                        // back only the columns both versions share. The old columns are read
                        // under the temp name: a query on <table> made before the rename stays
                        // in the connection's statement cache with the old table's columns.
                        db.execSQL("ALTER table " + table + " RENAME TO 'temp_" + table + "'");
                        // Captured before the new table exists and then intersected with its
                        // columns, so a column the new schema drops is left out of the copy, and a
                        // column it adds starts as NULL in every copied row.
                        List<String> columns = GetColumns(db, "temp_" + table);
                        db.execSQL(creates[i]);
                        columns.retainAll(GetColumns(db, table));
                        String cols = join(columns, ",");
                        db.execSQL(String.format("INSERT INTO %s (%s) SELECT %s from temp_%s", table, cols, cols, table));
                        db.execSQL("DROP table 'temp_" + table + "'");
                        Toast.makeText(context, "Table upgraded succesfully", Toast.LENGTH_LONG).show();
                    } catch (SQLException e) {
                        e.printStackTrace();
                        // On any SQL error this table is dropped and recreated empty, losing its
                        // rows, and the loop goes on to the next table.
                        db.execSQL("DROP TABLE IF EXISTS " + table);
                        Toast.makeText(context, "Upgrade failed, replaced table", Toast.LENGTH_LONG).show();
                        db.execSQL(creates[i]);
                    }
                }
            }
        }
    }
}
