package cmrs.corest.client;

import cmrs.basics.SimpleJDBCConnection;
import cmrs.corest.data.WordTableRow;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Simple wrapper around a SQLITE database for storing search history.
 * 
 * Columns
 * corpus 				the CMRS corpus 				text NOT NULL,
 * query 				(string) 						text NOT NULL,
 * count 				how often the query was run 	integer NOT NULL,
 * date 				when last run 					text NOT NULL,
 * shared 				bit flag for global share 		integer NOT NULL,
 *
 * shared is always stored as 0.
 * 
 */
public class History {

    private static final Logger LOG = Logger.getLogger(History.class.getName());
    private static String dbPath;
    private static String dbFileName;
    private static History instance;
    private static SimpleJDBCConnection db;
    
    // initialize table in pristine DB scenario
    private static final String initSql =
            "DROP TABLE IF EXISTS \"history\";\n" +
            "CREATE TABLE \"history\" (\n" +
            "\t \"corpus\" text NOT NULL,\n" +
            "\t \"query\" text NOT NULL,\n" +
            "\t \"count\" integer NOT NULL,\n" +
            "\t \"date\" text NOT NULL,\n" +
            "\t \"shared\" integer NOT NULL,\n" +
            "\tPRIMARY KEY(\"corpus\",\"query\")\n" +
            ");\n" +
            "CREATE UNIQUE INDEX \"history-index\" ON history (corpus COLLATE BINARY ASC, query COLLATE BINARY ASC,  date COLLATE BINARY ASC, shared COLLATE BINARY ASC);";

    /**
     * Only the first call's path and fileName take effect; later arguments are ignored.
     */
    public static History getInstance(String path, String fileName) {
        if (instance == null) {
            dbPath = path;
            dbFileName = fileName;
            instance = new History();
        }
        return instance;
    }

    // private constructor for singleton class
    private History() {
        // Make sure the directory and the db-file exist.
        // A newly created db-file gets the table set up;
        // an already existing one is used as it is.
        File dir = new File(dbPath);
        boolean dirCreated = dir.mkdir();
        LOG.log(Level.FINE, "DIRECTORY {0} CREATED: {1}", new Object[]{dbPath, dirCreated});
        boolean fileCreated = false;
        // path is joined without a separator, so it must end with one.
        String fName = dbPath + dbFileName;
        File file = new File(fName);
        try {
            // will only create new db-file if not already existing
            fileCreated = file.createNewFile();
        } catch (IOException ex) {
            LOG.severe(ex.getMessage());
        }
        LOG.log(Level.FINE, "DB-FILE {0} CREATED: {1}", new Object[]{fName, fileCreated});
        // From here on dbFileName holds the JDBC URL used by every method.
        dbFileName = "jdbc:sqlite:" + fName;
        if (fileCreated) {
            // we just created the database
            LOG.log(Level.FINE, "USING DEFAULT (i.e. EMPTY) CACHE SETUP: {0}", dbFileName);
            db = new SimpleJDBCConnection(dbFileName);
            LOG.fine(initSql);
            db.create(initSql);
            db.close();
        } else {
            // we are using an already existing db-file
            // TODO
            // potential problem: it is not guaranteed that the table exists yet.
            // in this case, our user's history will be empty
            db = new SimpleJDBCConnection(dbFileName);
            db.close();
        }
    }

    // doubles single quotes for use inside an SQL string literal
    private static String escape(String value) {
        // A null value becomes the literal text null in the SQL string.
        return value == null ? null : value.replace("'", "''");
    }

    public ArrayList<WordTableRow> getHistory(String corpus) {
        ArrayList<WordTableRow> retList = new ArrayList<WordTableRow>();
        db = new SimpleJDBCConnection(dbFileName);
        // Sorting the date text works as sorting by time because addItem writes fixed-width,
        // zero-padded fields from year down to second.
        db.get("SELECT * FROM history WHERE corpus='" + escape(corpus) + "' ORDER BY date DESC;");
        while(db.next()) {
            // Only query and count reach the row; date and shared are not read.
            retList.add(new WordTableRow(db.getString("query"), db.getInt("count")));            
        }
        db.close();
        return retList;
    }
    
    public void addItem(String corpus, String query) {
        Date date = new Date();
        // Local time in the default time zone; 24-hour HH keeps afternoon entries after morning
        // ones, e.g. 14 sorts after 09.
        SimpleDateFormat dateForm = new SimpleDateFormat("yyyy-MM-dd-HH-mm-ss");
        String today = dateForm.format(date);
        db = new SimpleJDBCConnection(dbFileName);
        String sql = "SELECT * FROM history WHERE corpus='" + escape(corpus) + "' AND query='" + escape(query) + "';";
        db.get(sql);
        // (corpus, query) is the primary key, so at most one row exists: it gets count + 1 and a
        // fresh date, otherwise a new row starts at count 1 with shared 0.
        if (db.next()) {
            // already in history
            // let's make an update
            int count = db.getInt("count");
            count++;
            db.put("UPDATE history SET count=" + count + ", date='" + today + "' "
                    + "WHERE corpus='" + escape(corpus) + "' AND query='" + escape(query) + "';");
        } else {
            // new entry
            db.put("INSERT INTO history ('corpus', 'query', 'count', 'date', 'shared') VALUES ("
                    + "'" + escape(corpus) + "', " + "'" + escape(query) + "', " + 1 + ", " + "'" + today + "', " + 0  
                    + ")");
        }
        db.close();
    }
    
    public void deleteAll(String corpus) {
        db = new SimpleJDBCConnection(dbFileName);
        // Removes only the given corpus's entries.
        String sql = "DELETE FROM history WHERE corpus='" + escape(corpus) + "';";
        db.put(sql);
        db.close();
    }
 
}
