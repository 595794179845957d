package ar.edu.zalvadex.das.db;

import java.sql.Blob;
import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.Date;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.LinkedList;
import java.util.List;

/**
 * Clase base para los objetos de acceso a datos.
 * 
 * @param <T> Tipo de dato a almacenar
 * @param <K> Tipo de dato de la clave identificadora
 */
public abstract class Dao<T, K> implements AutoCloseable {

	private String providerName;
	private String connectionString;
	private Connection connection;
	/**
	 * Only the most recently prepared statement is kept. Every setStatement() or setProcedure()
	 * call closes and replaces it, and close() closes the last one.
	 */
	private PreparedStatement statement;
	
	/**
	 * No connection is opened here. connect() must run before any set or execute method, otherwise
	 * connection is null and they throw NullPointerException.
	 */
	public Dao() {
		try {
			// Both values are read once, at construction; System.getProperty returns null for a
			// property that is not set.
			providerName = System.getProperty("ProviderName");
			connectionString = System.getProperty("ConnectionString");
		} catch (Exception ex) {
			System.out.println(ex);
		}
	}
	
	// Genera un objeto de tipo T con los datos de un ResultSet
	public abstract T make(ResultSet result) throws SQLException;

	/**
	 * Almacena un nuevo registro con los datos de un objeto de tipo T
	 * 
	 * @param item Objeto a almacenar
	 * @throws SQLException
	 */
	public abstract void insert(T item) throws SQLException;

	/**
	 * Almacena un nuevo registro con los datos de un objeto de tipo T
	 * 
	 * @param item   Objeto a almacenar
	 * @param userId Identificador del usuario que realiza la operación
	 * @throws SQLException
	 */
	public abstract void insert(T item, Integer userId) throws SQLException;

	/**
	 * Modifica un registro con los datos de un objeto de tipo T
	 * 
	 * @param item Objeto a almacenar
	 * @throws SQLException
	 */
	public abstract void update(T item) throws SQLException;

	/**
	 * Modifica un registro con los datos de un objeto de tipo T
	 * 
	 * @param item   Objeto a almacenar
	 * @param userId Identificador del usuario que realiza la operación
	 * @throws SQLException
	 */
	public abstract void update(T item, Integer userId) throws SQLException;

	/**
	 * Borra un registro dado un identificador
	 * 
	 * @param id identificador
	 * @throws SQLException
	 */
	public abstract void delete(Integer id) throws SQLException;

	/**
	 * Borra un registro dada un objeto de tipo T
	 * 
	 * @param item Objeto a almacenar
	 * @throws SQLException
	 */
	public abstract void delete(T item) throws SQLException;

	/**
	 * Borra un registro dada un objeto de tipo T
	 * 
	 * @param item   Objeto a almacenar
	 * @param userId Identificador del usuario que realiza la operación
	 * @throws SQLException
	 */
	public abstract void delete(T item, Integer userId) throws SQLException;

	/**
	 * Obtiene una colección de elementos de tipo T
	 * 
	 * @return lista de elementos de tipo T
	 * @throws SQLException
	 */
	public abstract List<T> select() throws SQLException;

	/**
	 * Obtiene una colección de elementos de tipo T que correspondan a los registros
	 * especificados
	 * 
	 * @param id identificador de los registros a recuperar
	 * @return lista de elementos de tipo T
	 * @throws SQLException
	 */
	public abstract List<T> select(Integer id) throws SQLException;

	/**
	 * Obtiene una colección de elementos de tipo T que contengan en sus propiedades
	 * los valores del objeto especificado
	 * 
	 * @param item Objeto a almacenar
	 * @return lista de elementos de tipo T
	 * @throws SQLException
	 */
	public abstract List<T> select(T item) throws SQLException;

	/**
	 * Obtiene un elemento de tipo T a partir de una clave
	 * 
	 * @param id identificador
	 * @return
	 * @throws SQLException
	 */
	public abstract T find(Integer id) throws SQLException;

	/**
	 * Obtiene un elemento de tipo T a partir de una clave
	 * 
	 * @param key clave identificadora del elemento
	 * @return
	 * @throws SQLException
	 */
	public abstract T find(K key) throws SQLException;

	/**
	 * Valida la clave especificada
	 * 
	 * @param key clave identificadora del elemento
	 * @return
	 * @throws SQLException
	 */
	public abstract boolean valid(K key) throws SQLException;
	
	/**
	 * Intenta realizar una conexión a la base de datos usando el ProviderName
	 * y el ConnectionString definidos en las propiedades del sistema
	 * 
	 * @throws SQLException
	 */
	public void connect() throws SQLException {
		try {
			// Loading the driver class lets it register itself with DriverManager before the
			// connection is requested.
			Class.forName(this.providerName);
			this.connection = DriverManager.getConnection(this.connectionString);
			// In auto-commit mode each statement run through execute() or executeQuery() commits
			// by itself.
			this.connection.setAutoCommit(true);
		} catch (ClassNotFoundException ex) {
			// The missing-class error is rethrown as SQLException, so callers handle a single
			// exception type.
			throw new SQLException("Class not found: " + ex.getMessage());
		} catch (SQLException ex) {
			throw new SQLException("Datos del login nulos");
		} catch (Exception ex) {
			// Reached when ProviderName is not set and Class.forName gets null; the cause is kept.
			throw new SQLException("Datos del login nulos", ex);
		}
	}
	
	/**
	 * Ejecuta una sentencia SQL que no devuelve un conjunto de registros
	 * 
	 * @return Número de filas modificadas por la sentencia.
	 * @throws SQLException
	 */
	public int executeUpdate() throws SQLException {

		int rows = 0;

		try {
			// Auto-commit is switched off so the statement runs in one transaction that the commit
			// or the rollback below settles.
			this.connection.setAutoCommit(false);
			rows = this.statement.executeUpdate();
			this.connection.commit();
			return rows;
		} catch (SQLException ex) {
			// The rollback undoes partial changes before rethrowing; the new exception carries
			// only the original message.
			this.connection.rollback();
			throw new SQLException(ex.getMessage());
		} finally {
			// Auto-commit is restored on both paths, so later calls through execute() or
			// executeQuery() keep committing each statement on their own, as connect() set up.
			this.connection.setAutoCommit(true);
		}
	}
	
	/**
	 * Ejecuta sentencias que se sabe de antemano que devolverán un conjunto de
	 * registros
	 * 
	 * @return lista de elementos de tipo T
	 * @throws SQLException
	 */
	public List<T> executeUpdateQuery() throws SQLException {

		try {
			// Same transaction handling as executeUpdate(), for statements that change data and
			// also return rows.
			this.connection.setAutoCommit(false);
			// All rows are read into the list before the commit, so the result set is never used
			// after the transaction ends.
			List<T> list = this.executeQuery();
			this.connection.commit();
			return list;
		} catch (SQLException ex) {
			this.connection.rollback();
			throw new SQLException(ex.getMessage());
		} finally {
			this.connection.setAutoCommit(true);
		}
	}

	/**
	 * Ejecuta sentencias que se sabe de antemano que devolverán un conjunto de
	 * registros
	 * 
	 * @return lista de elementos de tipo T
	 * @throws SQLException
	 */
	public List<T> executeQuery() throws SQLException {

		// execute() is used rather than executeQuery(), so a statement whose first result is an
		// update count does not throw; getResultSet() then returns null.
		this.statement.execute();

		List<T> list = new LinkedList<T>();

		ResultSet result = this.statement.getResultSet();

		// Only the first result set is read. With no result set the list is empty, never null.
		if (result != null) {
			while (result.next()) {
				// make() must read only the current row and never advance the cursor, since this
				// loop calls next().
				list.add(this.make(result));
			}
			return list;
		}

		return list;
	}
	
	/**
	 * Ejecuta sentencias que se sabe de antemano que devolverán un estado
	 * 
	 * @return True si la sentencia devolvió un conjunto de registros
	 * @throws SQLException
	 */
	public boolean execute() throws SQLException {
		// True only when the first result is a result set; false for an update count or no result.
		return this.statement.execute();
	}

	/**
	 * Inicializa una sentencia generica que ejecute un procedimiento almacenado
	 * 
	 * @param procedure nombre del procedimiento
	 * @throws SQLException
	 */
	public void setProcedure(String procedure) throws SQLException {
		// The procedure text goes verbatim into the JDBC escape "{ CALL ... }", so it must carry
		// its own placeholders, e.g. "sp_find(?, ?)" for two parameters numbered 1 and 2.
		if (this.statement != null)
			this.statement.close();
		this.statement = this.connection.prepareCall("{ CALL " + procedure + " }");
	}

	/**
	 * Inicializa una sentencia generica que ejecute un procedimiento almacenado
	 * 
	 * @param procedure           nombre del procedimiento
	 * @param resultSetType       tipo de cursor
	 * @param resultSetConcurrency tipo de concurrencia
	 * @throws SQLException
	 */
	public void setProcedure(String procedure, int resultSetType, int resultSetConcurrency) throws SQLException {
		// resultSetType takes values such as ResultSet.TYPE_SCROLL_INSENSITIVE, and
		// resultSetConcurrency values such as ResultSet.CONCUR_READ_ONLY.
		if (this.statement != null)
			this.statement.close();
		this.statement = this.connection.prepareCall("{ CALL " + procedure + " }", resultSetType, resultSetConcurrency);
	}

	/**
	 * Inicializa una sentencia generica que ejecute un SQL
	 * 
	 * @param statement sql a ejecutar
	 * @throws SQLException
	 */
	public void setStatement(String statement) throws SQLException {
		// The SQL uses "?" placeholders, filled by the setParameter() methods with indices
		// starting at 1.
		if (this.statement != null)
			this.statement.close();
		this.statement = this.connection.prepareStatement(statement);
	}

	/**
	 * Inicializa una sentencia generica que ejecute un SQL
	 * 
	 * @param statement           sql a ejecutar
	 * @param resultSetType       tipo de cursor
	 * @param resultSetConcurrency tipo de concurrencia
	 * @throws SQLException
	 */
	public void setStatement(String statement, int resultSetType, int resultSetConcurrency) throws SQLException {
		if (this.statement != null)
			this.statement.close();
		this.statement = this.connection.prepareStatement(statement, resultSetType, resultSetConcurrency);
	}

	/**
	 * The returned object is the same one close() releases and the next set call closes and replaces.
	 */
	public PreparedStatement getStatement() {
		return this.statement;
	}

	/**
	 * Modifica el valor de un parámetro del statement
	 * 
	 * @param parameterIndex indice del parametro
	 * @param sqlType        tipo de dato en formato sql
	 * @throws SQLException
	 */
	public void setNull(int parameterIndex, int sqlType) throws SQLException {
		// sqlType takes a constant from java.sql.Types, e.g. Types.INTEGER.
		this.statement.setNull(parameterIndex, sqlType);
	}

	/**
	 * Modifica el valor de un parámetro del statement
	 * 
	 * @param parameterIndex indice del parametro
	 * @param value         valor a almacenar
	 * @throws SQLException
	 */
	public void setParameter(int parameterIndex, Blob value) throws SQLException {
		this.statement.setBlob(parameterIndex, value);
	}

	/**
	 * Modifica el valor de un parámetro del statement
	 * 
	 * @param parameterIndex indice del parametro
	 * @param value         valor a almacenar
	 * @throws SQLException
	 */
	public void setParameter(int parameterIndex, boolean value) throws SQLException {
		this.statement.setBoolean(parameterIndex, value);
	}

	/**
	 * Modifica el valor de un parámetro del statement
	 * 
	 * @param parameterIndex indice del parametro
	 * @param value         valor a almacenar
	 * @throws SQLException
	 */
	public void setParameter(int parameterIndex, byte value) throws SQLException {
		this.statement.setByte(parameterIndex, value);
	}

	/**
	 * Modifica el valor de un parámetro del statement
	 * 
	 * @param parameterIndex indice del parametro
	 * @param value         valor a almacenar
	 * @throws SQLException
	 */
	public void setParameter(int parameterIndex, byte[] value) throws SQLException {
		this.statement.setBytes(parameterIndex, value);
	}

	/**
	 * Modifica el valor de un parámetro del statement
	 * 
	 * @param parameterIndex indice del parametro
	 * @param value         valor a almacenar
	 * @throws SQLException
	 */
	public void setParameter(int parameterIndex, long value) throws SQLException {
		this.statement.setLong(parameterIndex, value);
	}

	/**
	 * Modifica el valor de un parámetro del statement
	 * 
	 * @param parameterIndex indice del parametro
	 * @param value         valor a almacenar
	 * @throws SQLException
	 */
	public void setParameter(int parameterIndex, int value) throws SQLException {
		this.statement.setInt(parameterIndex, value);
	}

	/**
	 * Modifica el valor de un parámetro del statement
	 * 
	 * @param parameterIndex indice del parametro
	 * @param value         valor a almacenar
	 * @throws SQLException
	 */
	public void setParameter(int parameterIndex, short value) throws SQLException {
		this.statement.setShort(parameterIndex, value);
	}

	/**
	 * Modifica el valor de un parámetro del statement
	 * 
	 * @param parameterIndex indice del parametro
	 * @param value         valor a almacenar
	 * @throws SQLException
	 */
	public void setParameter(int parameterIndex, double value) throws SQLException {
		this.statement.setDouble(parameterIndex, value);
	}

	/**
	 * Modifica el valor de un parámetro del statement
	 * 
	 * @param parameterIndex indice del parametro
	 * @param value         valor a almacenar
	 * @throws SQLException
	 */
	public void setParameter(int parameterIndex, float value) throws SQLException {
		this.statement.setFloat(parameterIndex, value);
	}

	/**
	 * Modifica el valor de un parámetro del statement
	 * 
	 * @param parameterIndex indice del parametro
	 * @param value         valor a almacenar
	 * @throws SQLException
	 */
	public void setParameter(int parameterIndex, String value) throws SQLException {
		this.statement.setString(parameterIndex, value);
	}

	/**
	 * Modifica el valor de un parámetro del statement
	 * 
	 * @param parameterIndex indice del parametro
	 * @param value         valor a almacenar
	 * @throws SQLException
	 */
	public void setParameter(int parameterIndex, Date value) throws SQLException {
		this.statement.setDate(parameterIndex, value);
	}

	/**
	 * Registra un parámetro como salida del procedimiento almacenado. Este método
	 * solo funciona si se invoca setProcedure() previamente.
	 * 
	 * @param parameterIndex indice del parametro
	 * @param sqlType        tipo de dato en formato sql
	 * @throws SQLException
	 */
	public void setOutParameter(int parameterIndex, int sqlType) throws SQLException {
		((CallableStatement) this.statement).registerOutParameter(parameterIndex, sqlType);
	}

	/**
	 * Obtiene el valor de un parámetro especificado con un índice
	 * 
	 * @param parameterIndex índice del paramétro
	 * @throws SQLException
	 */
	public Blob getBlobParam(int parameterIndex) throws SQLException {
		// Valid only after setProcedure(); after setStatement() the cast throws
		// ClassCastException. Read out values after execution, and only for indices registered
		// with setOutParameter().
		return ((CallableStatement) this.statement).getBlob(parameterIndex);
	}

	/**
	 * Obtiene el valor de un parámetro especificado con un índice
	 * 
	 * @param parameterIndex índice del paramétro
	 * @throws SQLException
	 */
	public boolean getBooleanParam(int parameterIndex) throws SQLException {
		// JDBC returns false for an SQL NULL here; use getObject-style checks or wasNull() on the
		// statement to tell them apart.
		return ((CallableStatement) this.statement).getBoolean(parameterIndex);
	}

	/**
	 * Obtiene el valor de un parámetro especificado con un índice
	 * 
	 * @param parameterIndex índice del paramétro
	 * @throws SQLException
	 */
	public byte getByteParam(int parameterIndex) throws SQLException {
		return ((CallableStatement) this.statement).getByte(parameterIndex);
	}

	/**
	 * Obtiene el valor de un parámetro especificado con un índice
	 * 
	 * @param parameterIndex índice del paramétro
	 * @throws SQLException
	 */
	public byte[] getBytesParam(int parameterIndex) throws SQLException {
		return ((CallableStatement) this.statement).getBytes(parameterIndex);
	}

	/**
	 * Obtiene el valor de un parámetro especificado con un índice
	 * 
	 * @param parameterIndex índice del paramétro
	 * @throws SQLException
	 */
	public long getLongParam(int parameterIndex) throws SQLException {
		return ((CallableStatement) this.statement).getLong(parameterIndex);
	}

	/**
	 * Obtiene el valor de un parámetro especificado con un índice
	 * 
	 * @param parameterIndex índice del paramétro
	 * @throws SQLException
	 */
	public int getIntParam(int parameterIndex) throws SQLException {
		// An SQL NULL comes back as 0, same as the other numeric getters.
		return ((CallableStatement) this.statement).getInt(parameterIndex);
	}

	/**
	 * Obtiene el valor de un parámetro especificado con un índice
	 * 
	 * @param parameterIndex índice del paramétro
	 * @throws SQLException
	 */
	public short getShortParam(int parameterIndex) throws SQLException {
		return ((CallableStatement) this.statement).getShort(parameterIndex);
	}

	/**
	 * Obtiene el valor de un parámetro especificado con un índice
	 * 
	 * @param parameterIndex índice del paramétro
	 * @throws SQLException
	 */
	public double getDoubleParam(int parameterIndex) throws SQLException {
		return ((CallableStatement) this.statement).getDouble(parameterIndex);
	}

	/**
	 * Obtiene el valor de un parámetro especificado con un índice
	 * 
	 * @param parameterIndex índice del paramétro
	 * @throws SQLException
	 */
	public float getFloatParam(int parameterIndex) throws SQLException {
		return ((CallableStatement) this.statement).getFloat(parameterIndex);
	}

	/**
	 * Obtiene el valor de un parámetro especificado con un índice
	 * 
	 * @param parameterIndex índice del paramétro
	 * @throws SQLException
	 */
	public String getStringParam(int parameterIndex) throws SQLException {
		// An SQL NULL comes back as null.
		return ((CallableStatement) this.statement).getString(parameterIndex);
	}

	/**
	 * Obtiene el valor de un parámetro especificado con un índice
	 * 
	 * @param parameterIndex índice del paramétro
	 * @throws SQLException
	 */
	public Date getDateParam(int parameterIndex) throws SQLException {
		return ((CallableStatement) this.statement).getDate(parameterIndex);
	}

	/**
	 * Obtiene el valor de un parámetro especificado con un nombre
	 * 
	 * @param parameterName nombre del paramétro
	 * @throws SQLException
	 */
	public Blob getBlobParam(String parameterName) throws SQLException {
		// The name is the parameter name declared in the procedure. The same CallableStatement
		// rule applies as for the index-based getters.
		return ((CallableStatement) this.statement).getBlob(parameterName);
	}

	/**
	 * Obtiene el valor de un parámetro especificado con un nombre
	 * 
	 * @param parameterName nombre del paramétro
	 * @throws SQLException
	 */
	public boolean getBooleanParam(String parameterName) throws SQLException {
		return ((CallableStatement) this.statement).getBoolean(parameterName);
	}

	/**
	 * Obtiene el valor de un parámetro especificado con un nombre
	 * 
	 * @param parameterName nombre del paramétro
	 * @throws SQLException
	 */
	public byte getByteParam(String parameterName) throws SQLException {
		return ((CallableStatement) this.statement).getByte(parameterName);
	}

	/**
	 * Obtiene el valor de un parámetro especificado con un nombre
	 * 
	 * @param parameterName nombre del paramétro
	 * @throws SQLException
	 */
	public byte[] getBytesParam(String parameterName) throws SQLException {
		return ((CallableStatement) this.statement).getBytes(parameterName);
	}

	/**
	 * Obtiene el valor de un parámetro especificado con un nombre
	 * 
	 * @param parameterName nombre del paramétro
	 * @throws SQLException
	 */
	public long getLongParam(String parameterName) throws SQLException {
		return ((CallableStatement) this.statement).getLong(parameterName);
	}

	/**
	 * Obtiene el valor de un parámetro especificado con un nombre
	 * 
	 * @param parameterName nombre del paramétro
	 * @throws SQLException
	 */
	public int getIntParam(String parameterName) throws SQLException {
		return ((CallableStatement) this.statement).getInt(parameterName);
	}

	/**
	 * Obtiene el valor de un parámetro especificado con un nombre
	 * 
	 * @param parameterName nombre del paramétro
	 * @throws SQLException
	 */
	public short getShortParam(String parameterName) throws SQLException {
		return ((CallableStatement) this.statement).getShort(parameterName);
	}

	/**
	 * Obtiene el valor de un parámetro especificado con un nombre
	 * 
	 * @param parameterName nombre del paramétro
	 * @throws SQLException
	 */
	public double getDoubleParam(String parameterName) throws SQLException {
		return ((CallableStatement) this.statement).getDouble(parameterName);
	}

	/**
	 * Obtiene el valor de un parámetro especificado con un nombre
	 * 
	 * @param parameterName nombre del paramétro
	 * @throws SQLException
	 */
	public float getFloatParam(String parameterName) throws SQLException {
		return ((CallableStatement) this.statement).getFloat(parameterName);
	}

	/**
	 * Obtiene el valor de un parámetro especificado con un nombre
	 * 
	 * @param parameterName nombre del paramétro
	 * @throws SQLException
	 */
	public String getStringParam(String parameterName) throws SQLException {
		return ((CallableStatement) this.statement).getString(parameterName);
	}

	/**
	 * Obtiene el valor de un parámetro especificado con un nombre
	 * 
	 * @param parameterName nombre del paramétro
	 * @throws SQLException
	 */
	public Date getDateParam(String parameterName) throws SQLException {
		return ((CallableStatement) this.statement).getDate(parameterName);
	}
	
	/**
	 * Cierra los recursos utilizados durante el uso exclusivo de la clase
	 */
	@Override
	public void close() {
		// The statement is closed before the connection, each in its own try, so a failure closing
		// the statement still lets the connection close. Errors are ignored, which lets
		// try-with-resources use close() without a catch.
		try {
			if (statement != null && !statement.isClosed())
				statement.close();
		} catch (SQLException ex) {
		} finally {
			try {
				// The null checks let close() run even when connect() was never called or failed.
				if (connection != null && !connection.isClosed())
					connection.close();
			} catch (SQLException ex) {
			}
		}
	}	
}
