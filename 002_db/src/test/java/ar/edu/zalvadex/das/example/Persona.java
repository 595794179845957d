/*
 * Immutable persona row with id, unique codigo and nombre; toString joins all three with spaces,
 * e.g. "2 C2 Bruno", as DaoTest compares.
 */
package ar.edu.zalvadex.das.example;

public class Persona {
	private final int id;
	private final String codigo;
	private final String nombre;

	public Persona(int id, String codigo, String nombre) {
		this.id = id;
		this.codigo = codigo;
		this.nombre = nombre;
	}

	public int getId() {
		return id;
	}

	public String getCodigo() {
		return codigo;
	}

	public String getNombre() {
		return nombre;
	}

	@Override
	public String toString() {
		return id + " " + codigo + " " + nombre;
	}
}
