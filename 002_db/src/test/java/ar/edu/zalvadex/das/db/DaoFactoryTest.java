/*
 * Checks that DaoFactory.getDao picks its class from the DaoFactoryPrefix system property. With
 * "Hsql" it makes HsqlPersonaDao, and without it plain PersonaDao, both found in the daos
 * subpackage of the package passed.
 */
package ar.edu.zalvadex.das.db;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.sql.SQLException;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

import ar.edu.zalvadex.das.example.daos.HsqlPersonaDao;
import ar.edu.zalvadex.das.example.daos.PersonaDao;

class DaoFactoryTest {
	private static final String PACKAGE = "ar.edu.zalvadex.das.example";

	@AfterEach
	void clearPrefix() {
		// System properties are JVM-wide, so the prefix is cleared even when an assertion fails.
		System.clearProperty("DaoFactoryPrefix");
	}

	@Test
	void getDaoNamesTheClassByPackagePrefixAndName() throws SQLException {
		System.setProperty("DaoFactoryPrefix", "Hsql");
		assertEquals(HsqlPersonaDao.class, DaoFactory.getDao("Persona", PACKAGE).getClass());
		System.clearProperty("DaoFactoryPrefix");
		assertEquals(PersonaDao.class, DaoFactory.getDao("Persona", PACKAGE).getClass());
	}

	@Test
	void getDaoOfAnUnknownNameThrowsSQLException() {
		assertThrows(SQLException.class, () -> DaoFactory.getDao("Nadie", PACKAGE));
	}
}
