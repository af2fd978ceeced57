/*
 * Wraps one JDBC connection with a single shared Statement and a single current ResultSet. get
 * runs a query and replaces the previous result, next advances it and counts rows, and the getters
 * read columns of the current row. Updates go through put via executeUpdate. Every SQLException is
 * passed to Output.err and swallowed, so failures show up as null, 0 or false. Under JDBC rules,
 * running any statement on the shared Statement closes its open ResultSet, so a put while
 * iterating ends the iteration.
 */
package cmrs.basics;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

/**
 * A database interface based on JDBC, certainly missing features, but
 * enough for our purpose.
 */
public class SimpleJDBCConnection {
    
    private Connection connection;
    private Statement statement;
    private ResultSet resultSet;
    /**
     * Number of successful next() calls since the last get, so it is 1 while the cursor is on the
     * first row.
     */
    private int currentRowIndex;
    
    
    public SimpleJDBCConnection(String db) {
        this(db, null, null);
    }
    
    public SimpleJDBCConnection(String db, String usr, String pw) {
        // SQLite URLs load the driver class explicitly; if it is missing, the failure is only
        // reported and the connection is still attempted.
        if (db.startsWith("jdbc:sqlite")) {
            try {
                Class.forName("org.sqlite.JDBC");
            } catch (ClassNotFoundException ex) {
                Output.err("SQLConnection.constructor: " + ex.toString());
            }
        }
        currentRowIndex = 0;
        try {
            // try to connect
            if ((pw != null) && (usr != null)) {
                connection = DriverManager.getConnection(db, usr, pw);
            } else {
                connection = DriverManager.getConnection(db);
            }
            statement = connection.createStatement();
        } catch (SQLException ex) {
            // When connecting fails, connection and statement stay null.
            Output.err("SQLConnection.constructor: " + ex.toString());
        }
    }
    
    /**
     * Query the database for specified data.
     */
    public void get(String sql) {
        // Clearing first makes a failed query leave next() returning false instead of reading the
        // previous result's rows.
        resultSet = null;
        currentRowIndex = 0;
        
        try {
            resultSet = statement.executeQuery(sql);
        } catch (SQLException ex) {
            Output.err("SQLConnection.get: " + ex.toString());
        }
    }
    
    /**
     * Runs statements that return no rows, such as table definitions, through executeUpdate.
     */
    public void create(String sql) {
        try {
            statement.executeUpdate(sql);
        } catch (SQLException ex) {
            Output.err("SQLConnection.sql: "+ ex.toString());
        }
    }
    
    /**
     * The caller omits the keyword: select("name FROM t") runs "SELECT name FROM t".
     */
    public void select(String sql) {
        get("SELECT " + sql);
    }
    
    public void put(String sql) {
        try {
            statement.executeUpdate(sql);
        } catch (SQLException ex) {
            // The message includes the failing SQL text.
            Output.err("SQLConnection.put: "+ ex.toString() + " => " + sql);
        }
    }
    
    public void emptyTable(String tbl) {
        // No WHERE clause, so every row of the table is deleted.
        put("DELETE FROM " + tbl);
    }
    
    public void insertInto(String sql) {
        put("INSERT INTO " + sql);
    }
    
    public void update(String sql) {
        put("UPDATE " + sql);
    }
    
    /**
     * Sets the resultSet cursor to the next, otherwise matching row.
     *
     * @return true if there is a next rows with mathing data, else false
     */
    public boolean next() {
        boolean result = false;
        try {
            // The null check covers both "no query run yet" and "last query failed".
            result = resultSet != null && resultSet.next();
        } catch (SQLException ex) {
            Output.err("SQLConnection.gotoNextMatchingrow: "+ ex.toString());
        }
        if (result) {
            // The index counts only successful moves, so it stays unchanged at the end of the
            // rows.
            currentRowIndex++;
        }
        return result;
    }
    
    /**
     * Runs the query and reads one column of its first row; the result is null when there is no
     * row or the query failed. The cursor stays on that row, so a following next() continues with
     * the second row.
     */
    public String getFirstString(String sql, int colIndex) {
        String result = null;
        get(sql);
        if (next()) {
            result = getString(colIndex);
        }
        return result;
    }
    
    /**
     * Returns 0 for no row, for a failed query and for an SQL NULL value (JDBC getInt gives 0 for
     * NULL), so these cases cannot be told apart.
     */
    public int getFirstInt(String sql, int colIndex) {
        int result = 0;
        get(sql);
        if (next()) {
            result = getInt(colIndex);
        }
        return result;
    }
    
    /**
     * Valid only after next() returned true; JDBC column indexes start at 1.
     */
    public String getString(int colIndex) {
        String result = null;
        try {
            result = resultSet.getString(colIndex);
        } catch (SQLException ex) {
            Output.err("SQLConnection.getMatchingRowString: "+ ex.toString());
        }
        return result;
    }
    
    public String getString(String colName) {
        String result = null;
        try {
            result = resultSet.getString(colName);
        } catch (SQLException ex) {
            Output.err("SQLConnection.getMatchingRowString"+ ex.toString());
        }
        return result;
    }
    
    public byte[] getBytes(int colIndex) {
        byte[] result = null;
        try {
            result = resultSet.getBytes(colIndex);
        } catch (SQLException ex) {
            Output.err("SQLConnection.getMatchingRowint"+ ex.toString());
        }
        return result;
    }
    
    public int getInt(int colIndex) {
        int result = 0;
        try {
            result = resultSet.getInt(colIndex);
        } catch (SQLException ex) {
            Output.err("SQLConnection.getMatchingRowint"+ ex.toString());
        }
        return result;
    }
    
    public int getInt(String colName) {
        int result = 0;
        try {
            result = resultSet.getInt(colName);
        } catch (SQLException ex) {
            Output.err("SQLConnection.getMatchingRowint"+ ex.toString());
        }
        return result;
    }
    
    public int getCurrentRowIndex() {
        return currentRowIndex;
    }
    
    
    public void close() {
        try {
            // Closing the connection also releases the JDBC resources tied to it, including the
            // shared statement.
            connection.close();
        } catch (SQLException ex) {
            Output.err(ex.toString());
        }
    }
}
