/*
 * Immutable row of the persona table that PersonaDao builds in make; toString joins id and nombre
 * with a space, e.g. "2 Bruno".
 */
package ar.edu.zalvadex.das.example;

import ar.edu.zalvadex.das.db.Bean;

public class Persona implements Bean {
    private final int id;
    private final String nombre;

    public Persona(int id, String nombre) {
        this.id = id;
        this.nombre = nombre;
    }

    public int getId() {
        return id;
    }

    public String getNombre() {
        return nombre;
    }

    @Override
    public String toString() {
        return id + " " + nombre;
    }
}
