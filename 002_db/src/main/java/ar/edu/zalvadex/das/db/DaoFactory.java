package ar.edu.zalvadex.das.db;

import java.lang.reflect.InvocationTargetException;
import java.sql.SQLException;

/**
 * Creates DAO instances by reflection from a naming convention.
 */
public class DaoFactory {

	/**
	 * Obtiene una instancia del Dao indicado
	 * 
	 * @param <T> Tipo de dato a almacenar
	 * @param <U> Tipo de dato de la clave identificadora
	 * @param daoName nombre principal de la clase a invocar
	 * @param daoPackage paquete base donde se encuentra la clase
	 * @return
	 * @throws SQLException
	 */
	public static <T, U> Dao <T, U> getDao(String daoName, String daoPackage) throws SQLException {
		try {			
			Class<Dao<T, U>> daoClass = (Class<Dao<T,U>>)Class.forName(getDaoClassName(daoName, daoPackage));
			// The class needs a no-argument constructor; reflective failures are rethrown as
			// SQLException with their message only.
			return daoClass.getDeclaredConstructor().newInstance();
		} catch (ClassNotFoundException | IllegalArgumentException | SecurityException | InstantiationException | IllegalAccessException | InvocationTargetException | NoSuchMethodException ex) {
			throw new SQLException(ex.getMessage());
		}
	}
	
	private static String getDaoClassName(String daoName, String daoPackage) throws SQLException {	
	
		String daoPrefix;
		
		try {
			daoPrefix = System.getProperty("DaoFactoryPrefix", "");
			// E.g. package "ar.edu.zalvadex.das", prefix "Ms", name "Usuario" gives
			// "ar.edu.zalvadex.das.daos.MsUsuarioDao"; an unset prefix means no prefix.
			return daoPackage + ".daos." + daoPrefix + daoName + "Dao";
		}
		catch (Exception ex) {
			throw new SQLException(ex.getMessage());
		}
	}
}
