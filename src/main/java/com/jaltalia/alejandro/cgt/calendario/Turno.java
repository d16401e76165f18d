/*
 * Plain holder for one stored shift on a date: a shift id, a colour reference and a date, all kept
 * as text with getters and setters.
 */
package com.jaltalia.alejandro.cgt.calendario;

public class Turno{

    private static String TAG = Turno.class.getName();
    private String idturno;
    private String refcolor;
    private String fecha;

    public Turno(String idturno, String refcolor, String fecha){
        this.idturno = idturno;
        this.refcolor = refcolor;
        this.fecha = fecha;
    }

    public String getIdturno() {
        return idturno;
    }

    public void setIdturno(String idturno) {
        this.idturno = idturno;
    }

    public String getRefcolor() {
        return refcolor;
    }

    public void setRefcolor(String refcolor) {
        this.refcolor = refcolor;
    }

    public String getFecha() {
        return fecha;
    }

    public void setFecha(String fecha) {
        this.fecha = fecha;
    }
}
