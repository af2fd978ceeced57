package cmrs.corest.client;

import cmrs.basics.Compressor;
import cmrs.basics.SimpleJDBCConnection;

import java.io.File;
import java.io.IOException;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Simple wrapper around a SQLITE database
 * for quick and convenient caching.
 * 
 * One row consists of 
 * 1. a request string
 * 2. the compressed response
 */
public class Cache {
    
    private static final Logger LOG = Logger.getLogger(Cache.class.getName());
    private static String dbPath;
    private static String dbFileName;
    private static Cache instance;
    private static SimpleJDBCConnection db;
    
    // initialize table in pristine DB scenario
    private static final String initSql =
            "DROP TABLE IF EXISTS \"cache\";\n" +
            "CREATE TABLE \"cache\" (\n" +
            "\"request\" text NOT NULL,\n" +
            "\"response\" blob NOT NULL,\n" +
            "PRIMARY KEY(\"request\")\n" +
            ");\n" +
            "CREATE INDEX \"cache-index\" ON cache (request ASC);";
    
    /**
     * Only the first call's path and fileName take effect; later arguments are ignored.
     */
    public static Cache getInstance(String path, String fileName) {
        if (instance == null) {
            dbPath = path;
            dbFileName = fileName;
            instance = new Cache();
        }
        return instance;
    }
    
    // private constructor for singleton class
    private Cache() {
        // Make sure the directory and the db-file exist.
        // A newly created db-file gets the table set up;
        // an already existing one is used as it is.
        File dir = new File(dbPath);
        boolean dirCreated = dir.mkdir();
        LOG.log(Level.FINE, "DIRECTORY {0} CREATED: {1}", new Object[]{dbPath, dirCreated});
        boolean fileCreated = false;
        // path is joined without a separator, so it must end with one. mkdir creates only the last
        // directory level.
        String fName = dbPath  + dbFileName;
        File file = new File(fName);
        try {
            // will only create new db-file if not already existing
            fileCreated = file.createNewFile();
        } catch (IOException ex) {
            LOG.severe(ex.getMessage());
        }
        LOG.log(Level.FINE, "DB-FILE {0} CREATED: {1}", new Object[]{fName, fileCreated});
        // From here on dbFileName holds the JDBC URL every method connects with.
        dbFileName = "jdbc:sqlite:" + fName;
        // Only a new file gets the table; an existing file is used without checking its schema.
        if( fileCreated ) {
            // we just created the database
            LOG.log(Level.FINE, "USING DEFAULT (i.e. EMPTY) CACHE SETUP: {0}", dbFileName);
            db = new SimpleJDBCConnection(dbFileName);
            LOG.fine(initSql);
            db.create(initSql);
            db.close();
        } else {
            // we are using an already existing db-file
            db = new SimpleJDBCConnection(dbFileName);
            db.close();
        }
    }
    
    // doubles single quotes for use inside an SQL string literal
    private static String escape(String value) {
        // A null value concatenates as the text null, so it matches a request literally named
        // null.
        return value == null ? null : value.replace("'", "''");
    }
    
    public String getData(String request) {
        String response;
        db = new SimpleJDBCConnection(dbFileName);
        // request is the primary key, so at most one row matches; no row yields "".
        db.get("SELECT response FROM cache WHERE request='" + escape(request) + "'");
        response = "";
        if(db.next()) {
            response = Compressor.decompress(db.getBytes(1));
        }
        db.close();
        return response;
    }
    
    public void setData(String request, String response) {
        db = new SimpleJDBCConnection(dbFileName);
        // OR IGNORE keeps the first response stored for a request; setting it again changes
        // nothing.
        db.put("INSERT OR IGNORE INTO cache (" +
                        "'request', " 
                        + "'response'" +
               ") VALUES (" +
                        "'" + escape(request) +"', " + 
                        "x'" + Compressor.compressToHex(response) +"'" +
               ")");
        db.close();
    }
    
    public void clear() {
        LOG.info("CACHE CLEARED");
        db = new SimpleJDBCConnection(dbFileName);
        // Drops and recreates the table rather than deleting rows.
        db.create(initSql);
        db.close();
    }
    
    public int getSize() {
        db = new SimpleJDBCConnection(dbFileName);
        db.get("select count(request) from cache;");
        int numberOfRecs = 0;
        if(db.next()) {
            numberOfRecs = db.getInt(1);
        }
        db.close();
        return numberOfRecs;
    }
}
