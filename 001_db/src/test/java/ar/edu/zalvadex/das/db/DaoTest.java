/*
 * Each test gets a fresh PersonaDao, connected through JNDI with the schema created, and drives
 * the Dao's statement API directly. It calls setStatement or setProcedure, binds with setParameter
 * by index, then runs an execute method. The tests cover row counts, rows built by make, procedure
 * out parameters, rollback with autocommit restored, and the messages connect gives when a JNDI
 * entry holds a bad value.
 */
package ar.edu.zalvadex.das.db;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.sql.SQLException;
import java.sql.Types;
import java.util.List;

import javax.naming.InitialContext;
import javax.naming.NamingException;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import ar.edu.zalvadex.das.example.Persona;
import ar.edu.zalvadex.das.example.PersonaDao;

/**
 * Runs the Dao against an in-memory HSQLDB named by the JNDI entries in src/test/jndi; the
 * database is dropped when each test closes its connection.
 */
class DaoTest {
    private PersonaDao dao;

    @BeforeEach
    void connect() throws SQLException {
        // connect must come before crearEsquema, whose CREATE TABLE relies on the last test's
        // close having dropped the database.
        dao = new PersonaDao();
        dao.connect();
        dao.crearEsquema();
    }

    @AfterEach
    void close() {
        dao.close();
    }

    private List<String> nombres() throws SQLException {
        // An empty nombre makes select's pattern "%", which matches every row, ordered by id.
        return dao.select(new Persona(0, "")).stream().map(Persona::getNombre).toList();
    }

    /**
     * Binds a two-row INSERT without running it, so each caller chooses the execute method.
     */
    private void prepareInsert(int id1, String nombre1, int id2, String nombre2) throws SQLException {
        dao.setStatement("INSERT INTO persona (id, nombre) VALUES (?, ?), (?, ?)");
        dao.setParameter(1, id1);
        dao.setParameter(2, nombre1);
        dao.setParameter(3, id2);
        dao.setParameter(4, nombre2);
    }

    private void insertTwo() throws SQLException {
        prepareInsert(1, "Ana", 2, "Bruno");
        assertEquals(2, dao.executeUpdate());
    }

    @Test
    void executeUpdateReturnsRowCountAndStoresRows() throws SQLException {
        insertTwo();
        assertEquals(List.of("Ana", "Bruno"), nombres());
    }

    @Test
    void queriesReturnRowsBuiltByMakeOrAnEmptyList() throws SQLException {
        insertTwo();
        dao.setStatement("SELECT id, nombre FROM persona WHERE id > ? ORDER BY id");
        dao.setParameter(1, 1);
        // With the threshold at 1 only Bruno qualifies; at 0 both rows do; at 5 none do, and both
        // query methods then give an empty list rather than null.
        assertEquals("[2 Bruno]", dao.executeQuery().toString());
        dao.setParameter(1, 0);
        assertEquals("[1 Ana, 2 Bruno]", dao.executeUpdateQuery().toString());
        dao.setParameter(1, 5);
        assertEquals(List.of(), dao.executeQuery());
        assertEquals(List.of(), dao.executeUpdateQuery());
    }

    @Test
    void procedureOutParameterIsReadByIndexAndByName() throws SQLException {
        insertTwo();
        // contar counts names starting with "B", which here is only Bruno; the name TOTAL is the
        // parameter total in upper case, as HSQLDB keeps unquoted names.
        dao.setProcedure("contar(?, ?)");
        dao.setParameter(1, "B");
        dao.setOutParameter(2, Types.INTEGER);
        dao.executeUpdate();
        assertEquals(1, dao.getIntParam(2));
        assertEquals(1, dao.getIntParam("TOTAL"));
    }

    @Test
    void failedExecutionsRollBackRethrowAndRestoreAutocommit() throws SQLException {
        insertTwo();
        // Id 3 is new but id 1 breaks the primary key, so the whole statement fails and Carla must
        // not be stored either.
        prepareInsert(3, "Carla", 1, "Otra Ana");
        assertThrows(SQLException.class, dao::executeUpdate);
        assertTrue(dao.getStatement().getConnection().getAutoCommit());
        assertEquals(List.of("Ana", "Bruno"), nombres());

        // Dividing by the parameter 0 fails at run time, so the test also checks that
        // executeUpdateQuery restores autocommit.
        dao.setStatement("SELECT id, nombre FROM persona WHERE id / ? = 1");
        dao.setParameter(1, 0);
        assertThrows(SQLException.class, dao::executeUpdateQuery);
        assertTrue(dao.getStatement().getConnection().getAutoCommit());
    }

    /** Connects a new DAO while one JNDI entry is rebound, then puts the entry back. */
    private SQLException connectWith(String name, String value) throws NamingException {
        InitialContext context = new InitialContext();
        Object saved = context.lookup("java:comp/env/" + name);
        context.rebind("java:comp/env/" + name, value);
        try (PersonaDao other = new PersonaDao()) {
            return assertThrows(SQLException.class, other::connect);
        } finally {
            context.rebind("java:comp/env/" + name, saved);
        }
    }

    @Test
    void connectFailuresThrowSQLException() throws NamingException {
        // A URL no driver accepts gives "Datos del login nulos"; an unknown driver's message is
        // only its class name.
        assertEquals("Datos del login nulos", connectWith("ConnectionString", "jdbc:nada:x").getMessage());
        assertEquals("no.existe.Driver", connectWith("ProviderName", "no.existe.Driver").getMessage());
    }
}
