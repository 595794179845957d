package ar.edu.zalvadex.das.example;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.List;

import ar.edu.zalvadex.das.db.Dao;

/**
 * DAO for the persona table; the connection comes from the JNDI entries read by Dao.
 */
public class PersonaDao extends Dao<Persona, Persona> {

    /** Creates the persona table and the procedure contar(IN prefijo, OUT total). */
    public void crearEsquema() throws SQLException {
        setStatement("CREATE TABLE persona (id INT PRIMARY KEY, nombre VARCHAR(50) NOT NULL)");
        executeUpdate();
        setStatement("CREATE PROCEDURE contar(IN prefijo VARCHAR(50), OUT total INT) READS SQL DATA "
                + "BEGIN ATOMIC SET total = (SELECT COUNT(*) FROM persona WHERE nombre LIKE prefijo || '%'); END");
        executeUpdate();
    }

    @Override
    public Persona make(ResultSet rs) throws SQLException {
        return new Persona(rs.getInt("id"), rs.getString("nombre"));
    }

    @Override
    public Persona insert(Persona obj) throws SQLException {
        setStatement("INSERT INTO persona (id, nombre) VALUES (?, ?)");
        setParameter(1, obj.getId());
        setParameter(2, obj.getNombre());
        executeUpdate();
        return obj;
    }

    /** Returns the persona, or null when no row has its id. */
    @Override
    public Persona update(Persona obj) throws SQLException {
        setStatement("UPDATE persona SET nombre = ? WHERE id = ?");
        setParameter(1, obj.getNombre());
        setParameter(2, obj.getId());
        return executeUpdate() == 1 ? obj : null;
    }

    /** Returns the persona, or null when no row has its id. */
    @Override
    public Persona delete(Persona obj) throws SQLException {
        setStatement("DELETE FROM persona WHERE id = ?");
        setParameter(1, obj.getId());
        return executeUpdate() == 1 ? obj : null;
    }

    /** The rows whose nombre starts with the given one, by id. */
    @Override
    public List<Persona> select(Persona obj) throws SQLException {
        setStatement("SELECT id, nombre FROM persona WHERE nombre LIKE ? ORDER BY id");
        setParameter(1, obj.getNombre() + "%");
        return executeQuery();
    }

    /** True when a row holds both the id and the nombre. */
    @Override
    public boolean valid(Persona obj) throws SQLException {
        setStatement("SELECT id, nombre FROM persona WHERE id = ? AND nombre = ?");
        setParameter(1, obj.getId());
        setParameter(2, obj.getNombre());
        return !executeQuery().isEmpty();
    }
}
