/*
 * Same checks as the JNDI version, with four differences. The connection comes from system
 * properties, the schema from PersonaExample.crearEsquema, and rows carry a unique codigo. execute
 * is also tested: it returns true when the statement yields a result set and false for an update.
 */
package ar.edu.zalvadex.das.db;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.sql.SQLException;
import java.sql.Types;
import java.util.List;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import ar.edu.zalvadex.das.example.Persona;
import ar.edu.zalvadex.das.example.PersonaExample;
import ar.edu.zalvadex.das.example.daos.PersonaDao;

/**
 * Runs the Dao against an in-memory HSQLDB named by the system properties; the database is
 * dropped when each test closes its connection.
 */
class DaoTest {
	private PersonaDao dao;

	@BeforeEach
	void connect() throws SQLException {
		// Set before every test because connectFailuresThrowSQLException clears or changes both
		// properties without restoring them.
		System.setProperty("ProviderName", "org.hsqldb.jdbc.JDBCDriver");
		System.setProperty("ConnectionString", "jdbc:hsqldb:mem:backend002test;shutdown=true");
		dao = new PersonaDao();
		dao.connect();
		PersonaExample.crearEsquema(dao);
	}

	@AfterEach
	void close() {
		dao.close();
	}

	private List<String> nombres() throws SQLException {
		return dao.select().stream().map(Persona::getNombre).toList();
	}

	private void prepareInsert(int id1, String nombre1, int id2, String nombre2) throws SQLException {
		// Codigo is "C" plus the id, so ids 1 and 2 get C1 and C2; the column is UNIQUE, so a
		// repeated id also repeats the codigo.
		dao.setStatement("INSERT INTO persona (id, codigo, nombre) VALUES (?, ?, ?), (?, ?, ?)");
		dao.setParameter(1, id1);
		dao.setParameter(2, "C" + id1);
		dao.setParameter(3, nombre1);
		dao.setParameter(4, id2);
		dao.setParameter(5, "C" + id2);
		dao.setParameter(6, nombre2);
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
	void queriesReturnRowsBuiltByMake() throws SQLException {
		insertTwo();
		dao.setStatement("SELECT id, codigo, nombre FROM persona WHERE id > ? ORDER BY id");
		dao.setParameter(1, 1);
		assertEquals("[2 C2 Bruno]", dao.executeQuery().toString());
		dao.setParameter(1, 0);
		assertEquals("[1 C1 Ana, 2 C2 Bruno]", dao.executeUpdateQuery().toString());
		assertTrue(dao.execute());

		dao.setStatement("UPDATE persona SET nombre = ? WHERE id = ?");
		dao.setParameter(1, "Anita");
		dao.setParameter(2, 1);
		// executeQuery on an UPDATE gives an empty list, and execute returns false since it yields
		// an update count; afterwards Ana reads as Anita.
		assertEquals(List.of(), dao.executeQuery());
		assertFalse(dao.execute());
		assertEquals(List.of("Anita", "Bruno"), nombres());
	}

	@Test
	void procedureOutParameterIsReadByIndexAndByName() throws SQLException {
		insertTwo();
		dao.setProcedure("contar(?, ?)");
		dao.setParameter(1, "B");
		dao.setOutParameter(2, Types.INTEGER);
		dao.execute();
		assertEquals(1, dao.getIntParam(2));
		// The out value is read by index and by the parameter's name in upper case, the form
		// HSQLDB gives unquoted names.
		assertEquals(1, dao.getIntParam("TOTAL"));
	}

	@Test
	void failedExecutionsRollBackRethrowAndRestoreAutocommit() throws SQLException {
		insertTwo();
		prepareInsert(3, "Carla", 1, "Otra Ana");
		// The same failing insert goes through executeUpdate and then executeUpdateQuery; each
		// must throw, leave autocommit on and keep only Ana and Bruno.
		assertThrows(SQLException.class, dao::executeUpdate);
		assertTrue(dao.getStatement().getConnection().getAutoCommit());
		assertThrows(SQLException.class, dao::executeUpdateQuery);
		assertTrue(dao.getStatement().getConnection().getAutoCommit());
		assertEquals(List.of("Ana", "Bruno"), nombres());
	}

	@Test
	void connectFailuresThrowSQLException() {
		// Without ProviderName connect fails; an unknown driver is reported after "Class not
		// found: "; a URL no driver accepts gives "Datos del login nulos".
		System.clearProperty("ProviderName");
		assertThrows(SQLException.class, () -> new PersonaDao().connect());
		System.setProperty("ProviderName", "no.existe.Driver");
		assertEquals("Class not found: no.existe.Driver",
				assertThrows(SQLException.class, () -> new PersonaDao().connect()).getMessage());
		System.setProperty("ProviderName", "org.hsqldb.jdbc.JDBCDriver");
		System.setProperty("ConnectionString", "jdbc:nada:x");
		assertEquals("Datos del login nulos",
				assertThrows(SQLException.class, () -> new PersonaDao().connect()).getMessage());
	}
}
