/*
 * Holds one shift type: a numeric id, a name, a colour string in "R-G-B" form and a description,
 * all changeable through setters.
 */
package com.jaltalia.alejandro.cgt.calendario;

public class CaracTurno {
    /**
     * The calendar stores this id as text in a day's Turno when a date is marked.
     */
    private int id;
    private String nombre;
    private String refcolor;
    private String descripcion;

    public CaracTurno(int id, String nombre, String refcolor, String descripcion) {
        this.id = id;
        this.nombre = nombre;
        this.refcolor = refcolor;
        this.descripcion = descripcion;
    }


    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getNombre() {
        return nombre;
    }

    public void setNombre(String nombre) {
        this.nombre = nombre;
    }

    public String getRefcolor() {
        return refcolor;
    }

    public void setRefcolor(String refcolor) {
        this.refcolor = refcolor;
    }

    public String getDescripcion() {
        return descripcion;
    }

    public void setDescripcion(String descripcion) {
        this.descripcion = descripcion;
    }

    /**
     * Returns the name, so anything that shows the object as plain text shows its name.
     */
    @Override
    public String toString() {
               return nombre;
    }
}
