/*
 * Each method sets one SQL statement on the inherited Dao, binds parameters in placeholder order
 * and runs executeUpdate or executeQuery, so each call replaces the Dao's current statement. Forms
 * without userId pass null, which stores usuario as SQL NULL. find and valid reuse the queries and
 * take the first row.
 */
package ar.edu.zalvadex.das.example.daos;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;
import java.util.List;

import ar.edu.zalvadex.das.db.Dao;
import ar.edu.zalvadex.das.example.Persona;

/**
 * DAO for the persona table, keyed by its codigo; the column usuario keeps who last wrote the row.
 */
public class PersonaDao extends Dao<Persona, String> {

	@Override
	public Persona make(ResultSet result) throws SQLException {
		// Columns are read by name, so every query here must select id, codigo and nombre; usuario
		// is never read.
		return new Persona(result.getInt("id"), result.getString("codigo"), result.getString("nombre"));
	}

	private void setUsuario(int parameterIndex, Integer userId) throws SQLException {
		// A null userId is bound as an INTEGER-typed SQL NULL, since null cannot be unboxed to
		// int.
		if (userId == null)
			this.setNull(parameterIndex, Types.INTEGER);
		else
			this.setParameter(parameterIndex, userId.intValue());
	}

	private static Persona first(List<Persona> list) {
		// Gives null for no rows; find gets at most one row, as id is the primary key and codigo
		// is unique.
		return list.isEmpty() ? null : list.get(0);
	}

	@Override
	public void insert(Persona item) throws SQLException {
		this.insert(item, null);
	}

	@Override
	public void insert(Persona item, Integer userId) throws SQLException {
		this.setStatement("INSERT INTO persona (id, codigo, nombre, usuario) VALUES (?, ?, ?, ?)");
		this.setParameter(1, item.getId());
		this.setParameter(2, item.getCodigo());
		this.setParameter(3, item.getNombre());
		this.setUsuario(4, userId);
		// The row count is ignored; a repeated id or codigo comes back as the SQLException from
		// executeUpdate.
		this.executeUpdate();
	}

	@Override
	public void update(Persona item) throws SQLException {
		this.update(item, null);
	}

	@Override
	public void update(Persona item, Integer userId) throws SQLException {
		this.setStatement("UPDATE persona SET codigo = ?, nombre = ?, usuario = ? WHERE id = ?");
		this.setParameter(1, item.getCodigo());
		this.setParameter(2, item.getNombre());
		this.setUsuario(3, userId);
		// The row is matched by id, so codigo can change too; an unknown id updates nothing and
		// raises no error.
		this.setParameter(4, item.getId());
		this.executeUpdate();
	}

	@Override
	public void delete(Integer id) throws SQLException {
		this.setStatement("DELETE FROM persona WHERE id = ?");
		// A null id throws NullPointerException on unboxing, before the statement executes.
		this.setParameter(1, id.intValue());
		this.executeUpdate();
	}

	@Override
	public void delete(Persona item) throws SQLException {
		this.delete(item.getId());
	}

	/** The row is gone, so there is nowhere to keep userId. */
	@Override
	public void delete(Persona item, Integer userId) throws SQLException {
		this.delete(item);
	}

	@Override
	public List<Persona> select() throws SQLException {
		this.setStatement("SELECT id, codigo, nombre FROM persona ORDER BY id");
		return this.executeQuery();
	}

	@Override
	public List<Persona> select(Integer id) throws SQLException {
		this.setStatement("SELECT id, codigo, nombre FROM persona WHERE id = ?");
		this.setParameter(1, id.intValue());
		return this.executeQuery();
	}

	/** The rows whose nombre contains the item's nombre. */
	@Override
	public List<Persona> select(Persona item) throws SQLException {
		this.setStatement("SELECT id, codigo, nombre FROM persona WHERE nombre LIKE ? ORDER BY id");
		// Wrapping in % matches anywhere in nombre: "na" finds Ana, and an empty nombre finds
		// every row.
		this.setParameter(1, "%" + item.getNombre() + "%");
		return this.executeQuery();
	}

	@Override
	public Persona find(Integer id) throws SQLException {
		return first(this.select(id));
	}

	@Override
	public Persona find(String key) throws SQLException {
		this.setStatement("SELECT id, codigo, nombre FROM persona WHERE codigo = ?");
		this.setParameter(1, key);
		return first(this.executeQuery());
	}

	/** True when a row has this codigo. */
	@Override
	public boolean valid(String key) throws SQLException {
		return this.find(key) != null;
	}
}
