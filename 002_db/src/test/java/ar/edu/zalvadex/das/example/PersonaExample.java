package ar.edu.zalvadex.das.example;

import java.sql.SQLException;
import java.sql.Types;

import ar.edu.zalvadex.das.db.Dao;
import ar.edu.zalvadex.das.db.DaoFactory;

/**
 * Gets its DAO from DaoFactory, stores the names given as arguments, reads them back through
 * select and find, and asks the procedure contar how many start with the first name's initial.
 * ProviderName, ConnectionString and DaoFactoryPrefix default to an in-memory HSQLDB and "Hsql";
 * a -D on the command line wins.
 */
public class PersonaExample {

	/** Creates the persona table and the procedure contar(IN prefijo, OUT total). */
	public static void crearEsquema(Dao<?, ?> dao) throws SQLException {
		dao.setStatement("CREATE TABLE persona (id INT PRIMARY KEY, codigo VARCHAR(20) NOT NULL UNIQUE, "
				+ "nombre VARCHAR(50) NOT NULL, usuario INT)");
		dao.execute();
		dao.setStatement("CREATE PROCEDURE contar(IN prefijo VARCHAR(50), OUT total INT) READS SQL DATA "
				+ "BEGIN ATOMIC SET total = (SELECT COUNT(*) FROM persona WHERE nombre LIKE prefijo || '%'); END");
		dao.execute();
	}

	private static void setDefault(String key, String value) {
		if (System.getProperty(key) == null)
			System.setProperty(key, value);
	}

	public static void main(String[] args) throws SQLException {
		String[] nombres = args.length > 0 ? args : new String[] { "Ana", "Alberto", "Bruno" };
		setDefault("ProviderName", "org.hsqldb.jdbc.JDBCDriver");
		setDefault("ConnectionString", "jdbc:hsqldb:mem:backend002;shutdown=true");
		setDefault("DaoFactoryPrefix", "Hsql");

		try (Dao<Persona, String> dao = DaoFactory.getDao("Persona", "ar.edu.zalvadex.das.example")) {
			System.out.println("DAO: " + dao.getClass().getName());
			dao.connect();
			crearEsquema(dao);
			for (int i = 0; i < nombres.length; i++)
				dao.insert(new Persona(i + 1, "P" + (i + 1), nombres[i]), 1);

			for (Persona persona : dao.select())
				System.out.println(persona);
			System.out.println("find(\"P1\"): " + dao.find("P1"));

			String inicial = nombres[0].substring(0, 1);
			dao.setProcedure("contar(?, ?)");
			dao.setParameter(1, inicial);
			dao.setOutParameter(2, Types.INTEGER);
			dao.execute();
			System.out.println("Empiezan con " + inicial + ": " + dao.getIntParam(2));
		}
	}
}
