/*
 * Provides a base for data-access classes that run SQL or stored procedures over one JDBC
 * connection and one current statement. The constructor reads the driver class and connection
 * string from the JNDI environment. connect opens the connection, then setStatement or
 * setProcedure prepares a statement that the setParameter methods fill and an execute method runs.
 * Rows become T through the subclass's make, procedure output parameters are read back with the
 * get...Param methods, and close releases everything.
 */
package ar.edu.zalvadex.das.db;

import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.Date;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.LinkedList;
import java.util.List;

import javax.naming.Context;
import javax.naming.InitialContext;
import javax.naming.NamingException;

/**
 * T is the type built from each row by make; S is the input that the subclass's insert, update,
 * delete, select and valid methods take.
 */
public abstract class Dao<T, S> implements AutoCloseable {
    private String providerName;
    private String connectionString;
    private Connection connection;
    /**
     * Only one statement is held at a time; each setStatement or setProcedure call closes the
     * previous one before replacing it.
     */
    private PreparedStatement statement;

    /**
     * Called once per row with the cursor already on that row, so implementations should read the
     * current row and not move the cursor.
     */
    abstract public T make(ResultSet rs) throws SQLException;

    abstract public T insert(S obj) throws SQLException;

    abstract public T update(S obj) throws SQLException;

    abstract public T delete(S obj) throws SQLException;

    abstract public List<T> select(S obj) throws SQLException;

    abstract public boolean valid(S obj) throws SQLException;

    /**
     * If either JNDI lookup fails, the error is printed and the fields stay null, so the failure
     * surfaces later in connect rather than here.
     */
    public Dao() {
        try {
            Context envContext = (Context) new InitialContext().lookup("java:comp/env");
            providerName = (String) envContext.lookup("ProviderName");
            connectionString = (String) envContext.lookup("ConnectionString");

        } catch (NamingException ex) {
            System.out.println(ex);
        }
    }

    public void connect() throws SQLException {
        try {
            // Loads the driver class named by ProviderName so DriverManager can find it;
            // auto-commit is then on, so plain executeQuery calls need no explicit commit.
            Class.forName(providerName);
            connection = DriverManager.getConnection(connectionString);
            connection.setAutoCommit(true);
        } catch (ClassNotFoundException ex) {
            throw new SQLException(ex.getMessage());
        } catch (SQLException ex) {
            throw new SQLException("Datos del login nulos");
        } catch (NullPointerException ex) {
            // A failed lookup left ProviderName null; report it as the configuration error it is.
            throw new SQLException("Datos del login nulos", ex);
        }
    }

    /**
     * Runs the current statement in its own transaction and returns the affected-row count,
     * rolling back and rethrowing on failure. Auto-commit is restored in finally so later calls
     * are not left inside an open transaction.
     */
    public int executeUpdate() throws SQLException {
        int result = 0;
        try {
            connection.setAutoCommit(false);
            result = statement.executeUpdate();
            connection.commit();
        } catch (SQLException ex) {
            connection.rollback();
            throw new SQLException(ex.getMessage());
        } finally {
            connection.setAutoCommit(true);
        }
        return result;
    }

    /**
     * Like executeUpdate but for statements that return rows; every row goes through make before
     * the commit, so a failure in make also rolls back.
     */
    public List<T> executeUpdateQuery() throws SQLException {
        try {
            List<T> resultList = new LinkedList<>();
            connection.setAutoCommit(false);
            ResultSet rs = statement.executeQuery();
            while (rs.next())
                resultList.add(make(rs));
            connection.commit();
            return resultList;
        } catch (SQLException ex) {
            connection.rollback();
            throw new SQLException(ex.getMessage());
        } finally {
            connection.setAutoCommit(true);
        }
    }

    /**
     * Runs the current statement without explicit transaction handling and relies on the
     * auto-commit mode set by connect.
     */
    public List<T> executeQuery() throws SQLException {
        List<T> resultList = new LinkedList<>();
        ResultSet rs = statement.executeQuery();
        while (rs.next())
            resultList.add(make(rs));
        return resultList;
    }

    public void setProcedure(String sql) throws SQLException {
        if (statement != null) statement.close();
        // Wraps the text in the JDBC call escape, so setProcedure("foo(?, ?)") prepares "{ CALL
        // foo(?, ?) }"; the parameter markers must be part of sql.
        statement = connection.prepareCall("{ CALL " + sql + " }");
    }

    /**
     * Passes the result set type and concurrency through to prepareCall, for example to get a
     * scrollable result.
     */
    public void setProcedure(String sql, int resultSetType, int resultSetConcurrency) throws SQLException {
        if (statement != null) statement.close();
        statement = connection.prepareCall("{ CALL " + sql + " }", resultSetType, resultSetConcurrency);
    }

    public void setStatement(String sql) throws SQLException {
        if (statement != null) statement.close();
        statement = connection.prepareStatement(sql);
    }

    public void setStatement(String sql, int resultSetType, int resultSetConcurrency) throws SQLException {
        if (statement != null) statement.close();
        statement = connection.prepareStatement(sql, resultSetType, resultSetConcurrency);
    }

    public PreparedStatement getStatement() {
        return statement;
    }

    /**
     * Indexes are 1-based, as in JDBC; the statement must already be prepared before any setter is
     * called.
     */
    public void setNull(int index, int sqlType) throws SQLException {
        statement.setNull(index, sqlType);
    }

    public void setParameter(int index, long value) throws SQLException {
        statement.setLong(index, value);
    }

    public void setParameter(int index, boolean value) throws SQLException {
        statement.setBoolean(index, value);
    }

    public void setParameter(int index, int value) throws SQLException {
        statement.setInt(index, value);
    }

    public void setParameter(int index, short value) throws SQLException {
        statement.setShort(index, value);
    }

    public void setParameter(int index, double value) throws SQLException {
        statement.setDouble(index, value);
    }

    public void setParameter(int index, float value) throws SQLException {
        statement.setFloat(index, value);
    }

    public void setParameter(int index, String value) throws SQLException {
        statement.setString(index, value);
    }

    public void setParameter(int index, Date value) throws SQLException {
        statement.setDate(index, value);
    }

    /**
     * Works only after setProcedure, since it casts the current statement to CallableStatement;
     * register before executing so the getters below can read the value.
     */
    public void setOutParameter(int index, int sqlType) throws SQLException {
        ((CallableStatement) statement).registerOutParameter(index, sqlType);
    }

    /**
     * Name-based getters find the output parameter by its declared name in the procedure; the int
     * overloads below use its 1-based position.
     */
    public boolean getBooleanParam(String name) throws SQLException {
        return ((CallableStatement) statement).getBoolean(name);
    }

    public long getLongParam(String name) throws SQLException {
        return ((CallableStatement) statement).getLong(name);
    }

    public int getIntParam(String name) throws SQLException {
        return ((CallableStatement) statement).getInt(name);
    }

    public short getShortParam(String name) throws SQLException {
        return ((CallableStatement) statement).getShort(name);
    }

    public double getDoubleParam(String name) throws SQLException {
        return ((CallableStatement) statement).getDouble(name);
    }

    /**
     * The float value is widened to double on return.
     */
    public double getFloatParam(String name) throws SQLException {
        return ((CallableStatement) statement).getFloat(name);
    }

    public String getStringParam(String name) throws SQLException {
        return ((CallableStatement) statement).getString(name);
    }

    public Date getDateParam(String name) throws SQLException {
        return ((CallableStatement) statement).getDate(name);
    }

    public long getLongParam(int index) throws SQLException {
        return ((CallableStatement) statement).getLong(index);
    }

    public int getIntParam(int index) throws SQLException {
        return ((CallableStatement) statement).getInt(index);
    }

    public short getShortParam(int index) throws SQLException {
        return ((CallableStatement) statement).getShort(index);
    }

    public double getDoubleParam(int index) throws SQLException {
        return ((CallableStatement) statement).getDouble(index);
    }

    public double getFloatParam(int index) throws SQLException {
        return ((CallableStatement) statement).getFloat(index);
    }

    public String getStringParam(int index) throws SQLException {
        return ((CallableStatement) statement).getString(index);
    }

    public Date getDateParam(int index) throws SQLException {
        return ((CallableStatement) statement).getDate(index);
    }

    /**
     * Closes the statement and then, in finally, the connection, so the connection is released
     * even if closing the statement fails; SQLExceptions from either step are ignored.
     */
    @Override
    public void close(){
        try{
            if(statement != null && !statement.isClosed()) statement.close();
        } catch(SQLException ex){

        }finally{
            try{
                if(connection != null && !connection.isClosed()) connection.close();
            }catch(SQLException ex){

            }
        }
    }
}
