/*
 * Stores user annotations of corpus token ranges in an SQLite database file and answers tag,
 * count, region and version queries for the rest of the program. Each annotation row keeps its
 * corpus, start position, tag, type ('F' for full annotations, 'Q' for quick annotations) and
 * scope (the number of tokens it covers). A companion tags table links every covered position to
 * the annotation id, so lookups by position work even inside a multi-token span. Every public
 * method opens its own connection through the shared db field, issues its SQL and closes it again
 * before returning.
 */
package zennenia;

import cmrs.basics.SimpleJDBCConnection;
import cmrs.corest.data.WordTableRow;
import cmrs.corpus.MatchRegion;
import cmrs.corpus.MatchRegionList;
import cmrs.corpus.PositionMap;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import javafx.collections.FXCollections;
import javafx.collections.ObservableList;

/**
 * Represents the user annotations of CoReST.
 *
 */
public class UserAnnotations {

// ------------------------------------------------------------------------------

    private static final Logger LOG = Logger.getLogger(UserAnnotations.class.getName());

// ------------------------------------------------------------------------------

    private static final String initSql =
      "DROP TABLE IF EXISTS \"annotations\";\n" +
      "CREATE TABLE \"annotations\" (\n" +
      "\"id\" integer NOT NULL PRIMARY KEY AUTOINCREMENT,\n" +
      "\"corpus\" text NOT NULL,\n" +
      "\"position\" integer NOT NULL,\n" +
      "\"tag\" text NOT NULL,\n" +
      "\"type\" text NOT NULL,\n" +
      "\"scope\" integer NOT NULL,\n" +
      "\"concid\" text NOT NULL,\n" +
      "\"match\" text NOT NULL\n" +
      ");\n" +
      "DROP TABLE IF EXISTS \"tags\";\n" +
      "CREATE TABLE \"tags\" (\n" +
      "\"position\" integer NOT NULL,\n" +
      "\"annotationid\" integer NOT NULL,\n" +
      "PRIMARY KEY(\"position\",\"annotationid\")\n" +
      ");\n" +
      "DROP TABLE IF EXISTS \"versions\";\n" +
      "CREATE TABLE \"versions\" (\n" +
      "\"corpus\" text NOT NULL,\n" +
      "\"version\" text NOT NULL,\n" +
      "PRIMARY KEY(\"corpus\")\n" +
      ");\n" +
      "CREATE INDEX \"annotations-index\" ON annotations (id, corpus," +
      " position, tag, type, scope, concid);\n" +
      "CREATE INDEX \"versions-index\" ON versions (corpus);\n" +
      "CREATE INDEX \"tags-index\" ON tags (position, annotationid);\n";

// ------------------------------------------------------------------------------

    private final String dbFileName;
    /**
     * Reassigned by every method, so a method must close its own connection before calling another
     * method of this class, which would replace this field with a new connection.
     */
    private SimpleJDBCConnection db;

// ------------------------------------------------------------------------------

    /**
     * Constructor.
     *
     * @param   path  The working directory.
     * @param   fileName  The file name of DB.
     */
    public UserAnnotations(String path, String fileName) {
        // mkdir creates only the last directory level and returns false if it already exists; the
        // result is only logged.
        File dir = new File(path);
        boolean dirCreated = dir.mkdir();
        LOG.log(Level.INFO, "DIRECTORY {0} CREATED: {1}", new Object[]{path, dirCreated});
        boolean fileCreated = false;
        // The path and file name are joined without a separator, so the path must already end with
        // one.
        String fName = path + fileName;
        File file = new File(fName);
        try {
            // createNewFile returns true only when the file did not exist before, which is what
            // decides below whether the schema must be built.
            fileCreated = file.createNewFile();
        } catch (IOException ex) {
            // On failure fileCreated stays false, so the schema step is skipped and only the
            // connection is opened and closed.
            LOG.severe(ex.getMessage());
        }
        LOG.log(Level.INFO, "DB-FILE {0} CREATED: {1}", new Object[]{fName, fileCreated});
        // The SQLite JDBC URL is kept so that every later method can open a fresh connection to
        // the same file.
        dbFileName = "jdbc:sqlite:" + fName;
        if (fileCreated) {
            LOG.log(Level.INFO, "USING DEFAULT (i.e. EMPTY) ANNOTATION SETUP: {0}", dbFileName);
            // create the required tables and indexes ...
            db = new SimpleJDBCConnection(dbFileName);
            LOG.fine(initSql);
            // The script drops and recreates the annotations, tags and versions tables with their
            // indexes, so it runs only for a newly created, empty file.
            db.create(initSql);
            db.close();
        } else {
            // don't need to do anything at this point
            db = new SimpleJDBCConnection(dbFileName);
            // An existing file is assumed to have the schema already; the connection is opened
            // only to touch the database and is closed at once.
            db.close();
        }
    }

// ------------------------------------------------------------------------------

    // Doubles single quotes so a value can be placed inside an SQL string literal.
    private static String escape(String value) {
        // Example: it's becomes it''s, so the quote no longer ends the literal; null is passed
        // through unchanged.
        return value == null ? null : value.replace("'", "''");
    }

// ------------------------------------------------------------------------------

    public ObservableList<String> getTagList() {
        ObservableList<String> tagList = FXCollections.observableArrayList();
        db = new SimpleJDBCConnection(dbFileName);
        // Returns each distinct tag across all corpora and both annotation types.
        db.get("SELECT DISTINCT tag FROM annotations;");
        while (db.next()) {
            tagList.add(db.getString(1));
        }
        db.close();
        return tagList;
    }

// ------------------------------------------------------------------------------

    public MatchRegionList getCqpDumpList(String corpus, String tag, String query) {
        MatchRegionList dumpList = new MatchRegionList();
        String sql;
        // An empty query selects the tag in every concordance of the corpus; otherwise only rows
        // whose concid equals the query string.
        if (query.equals("")) {
            sql = "SELECT position, scope FROM annotations WHERE corpus='" + escape(corpus) + "' " +
                  "AND tag='" + escape(tag) + "';";
        } else {
            sql = "SELECT position, scope FROM annotations WHERE corpus='" + escape(corpus) + "' " +
                  "AND concid='" + escape(query) + "' " +
                  "AND tag='" + escape(tag) + "';";
        }
        db = new SimpleJDBCConnection(dbFileName);
        db.get(sql);
        while (db.next()) {
            int startPos = db.getInt(1);
            // The stored scope counts tokens, so the last covered position is start plus scope
            // minus one; start 100 with scope 3 yields the region 100..102.
            int stopPos = startPos + db.getInt(2) - 1;
            dumpList.addMatchRegion(new MatchRegion(startPos, stopPos));
        }
        db.close();
        return dumpList;
    }

// ------------------------------------------------------------------------------

    public ObservableList<WordTableRow> getCorpusTags(String corpus) {
        ObservableList<WordTableRow> tagList = FXCollections.observableArrayList();
        db = new SimpleJDBCConnection(dbFileName);
        // Counts annotation rows per tag in the corpus, highest count first; a span of several
        // tokens counts once, since it is one row.
        db.get("SELECT tag, COUNT(tag) AS tagcounts FROM annotations " +
               "WHERE corpus = '" + escape(corpus) + "' GROUP BY tag ORDER BY tagcounts DESC;");
        while (db.next()) {
            tagList.add(new WordTableRow(db.getString(1), db.getInt(2)));
        }
        db.close();
        return tagList;
    }

// ------------------------------------------------------------------------------

    public ObservableList<WordTableRow> getConcordanceTags(String corpus, String query) {
        ObservableList<WordTableRow> tagList = FXCollections.observableArrayList();
        db = new SimpleJDBCConnection(dbFileName);
        // Same count as getCorpusTags, restricted to annotations made from the given query.
        db.get("SELECT tag, COUNT(tag) AS tagcounts FROM annotations " +
               "WHERE corpus = '" + escape(corpus) + "' AND concid='" + escape(query) + "' GROUP BY tag ORDER BY tagcounts DESC;");
        while (db.next()) {
            tagList.add(new WordTableRow(db.getString(1), db.getInt(2)));
        }
        db.close();
        return tagList;
    }

// ------------------------------------------------------------------------------

    public ObservableList<String> getMatchAnnotations(String corpus, MatchRegion region) {
        // ------------------------------------------------------------------------
        // Since an annotation can be attached to more than one token we need a
        // way to filter duplicates.
        // Because we have got an annotation ID we can use this as a key for the
        // Map ...
        // ------------------------------------------------------------------------
        HashMap<Integer, String> resultSet = new HashMap<>();
        // The map is keyed by annotation id, so an annotation covering several positions of the
        // region appears once; its order follows HashMap iteration and is not positional.
        ObservableList<String> tagList = FXCollections.observableArrayList();
        db = new SimpleJDBCConnection(dbFileName);
        for (long corpusPos = region.getStartPos(); corpusPos <= region.getStopPos(); corpusPos++) { // CQP-CUT
            // One query per position joins tags to annotations, keeping only full ('F')
            // annotations of this corpus that cover that position.
            db.get(
                "SELECT annotations.tag, annotations.match, tags.annotationid FROM annotations, tags " +
                "WHERE " +
                "annotations.corpus='" + escape(corpus) + "' AND " +
                "tags.position = " + corpusPos + " AND " +
                "annotations.type='F'" + " AND " +
                "tags.annotationid = annotations.id");
            while (db.next()) {
                // Each entry reads as the tag, a tab and the trimmed matched text in double
                // quotes.
                resultSet.put(db.getInt(3), db.getString(1) + "\t\"" + db.getString(2).trim() + "\"");
            }
        }
        db.close();
        // Copying the values into the list also empties the map entry by entry.
        Iterator<Map.Entry<Integer, String>> it = resultSet.entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry<Integer, String> pairs = it.next();
            tagList.add(pairs.getValue());
            it.remove(); // avoids a ConcurrentModificationException
        }
        return tagList;
    }

// ------------------------------------------------------------------------------

    public String getMatchQuickAnnotation(String corpus, MatchRegion region) {
        // ------------------------------------------------------------------------
        // Since a quickannotation is attached to a (one) position in the corpus
        boolean noTag = true;
        // Stays empty when there is neither a quick annotation nor a full one.
        String result = "";
        long corpusPos = region.getStartPos();
        // The quick annotation must start at the region's first position and have exactly the
        // region's width; region 10..12 gives scope 3.
        int scope = (int) (region.getStopPos() - region.getStartPos()) + 1;
        db = new SimpleJDBCConnection(dbFileName);
        db.get("SELECT tag FROM annotations " +
               "WHERE " +
               "corpus='" + escape(corpus) + "' AND " +
               "position = " + corpusPos + " AND " +
               "scope=" + scope + " AND " +
               "type='Q';");
        // Only the first matching quick annotation is used.
        if (db.next()) {
            result = db.getString(1);
        }
        // Scans positions until a full annotation is found, so the search stops at the first hit.
        while (noTag && (corpusPos <= region.getStopPos())) {
            db.get(
                "SELECT annotations.tag FROM annotations, tags " +
                "WHERE " +
                "annotations.corpus='" + escape(corpus) + "' AND " +
                "tags.position = " + corpusPos + " AND " +
                "annotations.type='F'" + " AND " +
                "tags.annotationid = annotations.id");
            if (db.next()) {
                // The star marks that full annotations exist in the region: quick tag X plus a
                // full annotation gives X*, a full annotation alone gives *.
                result += '*';
                noTag = false;
            }
            corpusPos++; // CQP-CUT
        }
        db.close();
        return result;
    }

// ------------------------------------------------------------------------------

    public String getVersion(String corpus) {
        db = new SimpleJDBCConnection(dbFileName);
        db.get("SELECT version FROM versions WHERE corpus='" + escape(corpus) + "';");
        // A corpus without a stored version yields an empty string.
        String version = "";
        if (db.next()) {
            version = db.getString(1);
        }
        db.close();
        return version;
    }

// ------------------------------------------------------------------------------

    public void setVersion(String corpus, String version) {
        boolean updateOnly = false;
        db = new SimpleJDBCConnection(dbFileName);
        // test if there is already a version entry for that corpus
        db.get("SELECT version FROM versions WHERE corpus='" + escape(corpus) + "';");
        // The versions table keys on corpus, so an existing row must be updated rather than
        // inserted again.
        if (db.next()) {
            updateOnly = true;
        }
        // then close and ...
        db.close();
        // ... store the new value
        db = new SimpleJDBCConnection(dbFileName);
        if (updateOnly) {
            // we just need to update the existing entry, since a corpus can
            // only have one version
            db.put(
                "UPDATE versions SET version='" + escape(version) + "' " +
                "WHERE corpus='" + escape(corpus) + "';");
        } else {
            // we just need to create the initial entry for this corpus
            db.put(
                "INSERT INTO versions (corpus, version) " +
                "VALUES ('" + escape(corpus) + "', '" + escape(version) + "');");
        }
        // cleanup
        db.close();
    }

// ------------------------------------------------------------------------------

    public boolean hasAnnotations(String corpus, MatchRegion region) {
        // The loop ends at the region's end or at the first position that has a full annotation.
        boolean noAnnotationDetected = true;
        long corpusPos = region.getStartPos();
        db = new SimpleJDBCConnection(dbFileName);
        while (corpusPos <= region.getStopPos() && noAnnotationDetected) {
            db.get(
                "SELECT annotations.tag, annotations.match, tags.annotationid FROM " +
                "annotations, tags " +
                "WHERE " +
                "annotations.corpus='" + escape(corpus) + "' AND " +
                "tags.position = " + corpusPos + " AND " +
                "annotations.type='F'" + " AND " +
                "tags.annotationid = annotations.id" +
                ";"
            );
            // Only whether any row exists matters; the selected columns are not read.
            noAnnotationDetected = !db.next();
            corpusPos++; // CQP-CUT
        }
        db.close();
        return !noAnnotationDetected;
    }

// ------------------------------------------------------------------------------

    public void addAnnotation(String corpus, String tag, MatchRegion region, String query, String match) {
        db = new SimpleJDBCConnection(dbFileName);
        int id;
        // Region 5..8 gives scope 4.
        int scope = (int) (region.getStopPos() - region.getStartPos() + 1);
        // A full annotation with the same corpus, start, tag and scope already present makes the
        // whole call do nothing, so adding the same annotation twice leaves a single row.
        db.get("SELECT * FROM annotations WHERE corpus='"+escape(corpus)+"' "+
                 "AND position="+region.getStartPos()+" "
               + "AND tag='"+escape(tag)+"' "
               + "AND type='"+'F'+"' "
               + "AND scope="+scope+";");
        // ------------------------------------------------------------------------
        if (!db.next()) {
            // Numbers are written as quoted text here and rely on SQLite's column affinity to
            // store them as integers.
            db.put("INSERT INTO annotations ('corpus', 'position', 'tag', 'type', 'scope', 'concid', 'match') " +
                   "VALUES ('"
                 + escape(corpus) + "', '"
                 + region.getStartPos() + "', '"
                 + escape(tag) + "', '"
                 + 'F' + "', '"
                 + scope + "', '"
                 + escape(query) + "', '"
                 + escape(match) + "');");
            // ----------------------------------------------------------------------
            id = 0;
            // get the ID of this annotation ...
            db.get("SELECT seq FROM sqlite_sequence WHERE name='annotations'");
            // sqlite_sequence holds the highest AUTOINCREMENT id issued for annotations, which
            // right after the insert is the new row's id on this connection.
            if (db.next()) {
                id = db.getInt(1);
            }
            // One tags row per covered position links each token of the span to the new
            // annotation; OR IGNORE skips a pair that is already in the primary key.
            for (long corpusPos = region.getStartPos(); corpusPos <= region.getStopPos(); corpusPos++) { // CQP-CUT
                db.put("INSERT OR IGNORE INTO tags ('position', 'annotationid') VALUES ("
                       + corpusPos + ", "
                       + id + ");");
            }
        }
        db.close();
    }
 
// ------------------------------------------------------------------------------

    public void addQuickAnnotation(String corpus, String tag, MatchRegion region, String query, String match) {
        // remove the existing quick annotation for this position
        int scope = (int) (region.getStopPos() - region.getStartPos() + 1);
        db = new SimpleJDBCConnection(dbFileName);
        // A start position carries at most one quick annotation whatever its scope, so the
        // existing one is looked up by position and type only.
        db.get("SELECT tag FROM annotations WHERE corpus='" + escape(corpus) + "'" +
               " AND position=" + region.getStartPos() + " AND type='Q'");
        String oldTag = "";
        if (db.next()) {
            oldTag = db.getString(1);
        }
        // Closed before removeAnnotation, which replaces the shared db field with its own
        // connection.
        db.close();
        // The old quick annotation and its tags rows are removed first, so choosing a new quick
        // tag replaces the previous one.
        if (!oldTag.equals(""))
            removeAnnotation(corpus, oldTag, 'Q', region);
        // --------------------------------------------------------------
        // no "quick annotation" for " "
        if (!tag.equals(" ")) {
            db = new SimpleJDBCConnection(dbFileName);
            db.put("INSERT INTO annotations ('corpus', 'position', 'tag', 'type', 'scope', 'concid', 'match') " +
                   "VALUES ('"
                 + escape(corpus) + "', '"
                 + region.getStartPos() + "', '"
                 + escape(tag) + "', '"
                 + 'Q' + "', '"
                 + scope + "', '"
                 + escape(query) + "', '"
                 + escape(match) + "');");
            // ----------------------------------------------------------------------
            int id = 0;
            // get the ID of this annotation ...
            db.get("SELECT seq FROM sqlite_sequence WHERE name='annotations'");
            // Reads the id just assigned to the quick annotation, as in addAnnotation.
            if (db.next()) {
                id = db.getInt(1);
            }
            for (long corpusPos = region.getStartPos(); corpusPos <= region.getStopPos(); corpusPos++) { // CQP-CUT
                db.put("INSERT OR IGNORE INTO tags ('position', 'annotationid') VALUES ("
                       + corpusPos + ", "
                       + id + ");");
            }
            db.close();
        }
    }
   
// ------------------------------------------------------------------------------

    public void removeAnnotation(String corpus, String tag, char type, MatchRegion region) {
        // Identifies the annotation by corpus, start position, tag and type; the region's end is
        // not used.
        db = new SimpleJDBCConnection(dbFileName);
        int id = 0;
        // ------------------------------------------------------------------------
        // get the ID of the corresponding row in annotations table ...
        db.get("SELECT id FROM annotations " +
               "WHERE corpus='" + escape(corpus) + "' " +
               "AND position=" + region.getStartPos() + " " +
               "AND tag='" + escape(tag) + "' " +
               "AND type='" + type + "'");
        // Only the first matching id is kept, and the tags cleanup below uses that id.
        if (db.next()) {
            id = db.getInt(1);
        }
        // ------------------------------------------------------------------------
        // then remove the row with in the annotations table ...
        db.put("DELETE FROM annotations " +
               "WHERE corpus='" + escape(corpus) + "' " +
               "AND position=" + region.getStartPos() + " " +
               "AND tag='" + escape(tag) + "' " +
               "AND type='" + type + "'");
        // ------------------------------------------------------------------------
        // and the rows in tags table with the same annotation ID
        // should now be removed as well ...
        db.put("DELETE FROM tags " +
               "WHERE annotationid=" + id);
        db.close();
    }

// ------------------------------------------------------------------------------

    public void removeTag(String corpus, String tag, String query) {
        db = new SimpleJDBCConnection(dbFileName);
        // ------------------------------------------------------------------------
        String selectSql;
        String deleteSql;
        // As in getCqpDumpList, an empty query means every concordance of the corpus.
        if (query.equals("")) {
            selectSql = "SELECT id FROM annotations WHERE corpus='" + escape(corpus) + "' AND tag='" + escape(tag) + "'";
            deleteSql = "DELETE  FROM annotations WHERE corpus='" + escape(corpus) + "' AND tag='" + escape(tag) + "'";
        } else {
            selectSql = "SELECT id FROM annotations WHERE corpus='" + escape(corpus) + "' AND concid='" + escape(query) + "' AND tag='" + escape(tag) + "'";
            deleteSql = "DELETE  FROM annotations WHERE corpus='" + escape(corpus) + "' AND concid='" + escape(query) + "' AND tag='" + escape(tag) + "'";
        }
        // ------------------------------------------------------------------------
        // collect all annotation IDs first, before any DELETE is issued ...
        ArrayList<Integer> idList = new ArrayList<>();
        // All ids are read before any delete, since the delete below removes the rows they come
        // from.
        db.get(selectSql);
        while (db.next()) {
            idList.add(db.getInt(1));
        }
        // now erase the annotationIDs from the tags table ...
        for (int i = 0; i < idList.size(); i++) {
            // Each matching annotation's tags rows are deleted before the annotations themselves.
            String sql = "DELETE FROM tags WHERE annotationid=" + idList.get(i);
            LOG.fine(sql);
            db.put(sql);
        }
        // ... and then remove the annotations as well
        db.put(deleteSql);
        // ------------------------------------------------------------------------
        db.close();
    }

// ------------------------------------------------------------------------------

    // ------------------------------------------------------------------------
    // Retrieves an ArrayList of all corpus positions (CQP-CUT) that have annot-
    // tations for the specified corpus.
    public ArrayList<Long> getCorpusPositions(String corpusName) {
        ArrayList<Long> result = new ArrayList<>();
        db = new SimpleJDBCConnection(dbFileName);
        // Returns start positions only, one entry per annotation row of either type, so a position
        // may appear more than once.
        db.get("SELECT position FROM annotations WHERE corpus='"+escape(corpusName)+"'");
        while (db.next()) {
            long p = db.getInt(1);
            result.add(p);
        }
        db.close();
        return result;
    }

// ------------------------------------------------------------------------------

    public void updateToNewVersion(String corpusName, PositionMap pm) {
        db = new SimpleJDBCConnection(dbFileName);
        // Each mapped old position is first moved to the negative value -1 minus its new position,
        // so a row already moved cannot be matched again by a later entry whose old position
        // equals this new one; position 0 maps to -1, keeping all marks apart from unmoved rows,
        // which stay non-negative.
        for (Map.Entry<Long, Long> entry: pm.map.entrySet()) {
            db.put(
                "UPDATE annotations SET position="+(-1-entry.getValue()) + " " +
                "WHERE corpus='"+escape(corpusName)+"' AND position="+entry.getKey()+";");
            // The subquery limits the tags rows to annotations of this corpus, since the tags
            // table has no corpus column.
            db.put(
                "UPDATE tags SET position="+(-1-entry.getValue()) + " " +
                "WHERE position="+entry.getKey()+" AND annotationid IN " +
                "(SELECT id FROM annotations WHERE corpus='"+escape(corpusName)+"');");
        }
        // Flips the marks back: with old 5 and new 7, the row was set to -8 and -1-(-8) gives 7.
        db.put(
            "UPDATE annotations SET position=-1-position " +
            "WHERE corpus='"+escape(corpusName)+"' AND position<0;");
        // The same flip for tags; positions absent from the map were never negated and stay
        // unchanged.
        db.put(
            "UPDATE tags SET position=-1-position WHERE position<0 AND annotationid IN " +
            "(SELECT id FROM annotations WHERE corpus='"+escape(corpusName)+"');");
        db.close();
    }

}
