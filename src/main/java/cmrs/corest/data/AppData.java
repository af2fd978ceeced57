package cmrs.corest.data;

import cmrs.basics.TextReader;
import cmrs.basics.TextWriter;
import cmrs.basics.Time;
import cmrs.corpus.FreqList;

import java.io.File;

/**
 * AppData sets up static data about which edition that is running
 * (DSL, Standard, Research), and their associated resources, plus a
 * number of static values.
 *
 */
public class AppData {
    
    /* ATTRIBUTES */
    
    public static String version;
    public static String longVersion;
    public static String needsServerVersion;
    public static String editionName;
    public static char edition;
    public static String srvPort;
    public static String srvUrl;
    public static String srvPath;
    public static String userSettingsDir;
    public static String userDbPath;
    public static String srvBuild;
    public static String serverFile;
    public static Settings saved;
    public static boolean adminMode = false;
    
    public static final String USER_ID_UNKNOWN = "User?";
    
    public static final String DOC_PATH = "/comares/corest/help/";

    public static final String DB_FILEEXTENSION = ".sqlite";
    public static final String USER_DB_ANNOTATIONS = "user-annotations"+DB_FILEEXTENSION;
    public static final String USER_DB_CACHE = "user-cache"+DB_FILEEXTENSION;
    public static final String USER_DB_HISTORY = "user-history"+DB_FILEEXTENSION;

    
    /**
     * Pieces that makeCitation joins in this order: HEAD, citation, BODY_1, textInfo, BODY_11,
     * source, BODY_2, source, TAIL.
     */
    public static final String STR_CIT_HEAD = "<Citat><txt>";
    public static final String STR_CIT_BODY_1 = "</txt></Citat><Kilde tekstinfo=\"";
    public static final String STR_CIT_BODY_11 = "\"><DDOkilde>";
    public static final String STR_CIT_BODY_2 = "</DDOkilde><Kildeid>";
    public static final String STR_CIT_TAIL = "</Kildeid></Kilde>";
    
    public static final String STR_ANNOTATIONS = "Tags";
    public static final String STR_CHARTS = "Charts";
    public static final String STR_COLLOCATIONS = "Collocations";
    public static final String STR_CONCORDANCE = "Concordance";   
    public static final String STR_COUNT = "Count";
    public static final String STR_DICT= "Semafor";
    public static final String STR_DDO = "DDO";
    public static final String STR_DISTRIBUTION = "Distribution";
    public static final String STR_FREQ_LEFT = "Left";
    public static final String STR_FREQ_RIGHT = "Right";
    public static final String STR_LL_RIGHT = "Log-R";
    public static final String STR_LL_LEFT = "Log-L";
    public static final String STR_MATCHES = "Matches";
    public static final String STR_MONTHLY = "Monthly";
    public static final String STR_MYQUERIES = "My Queries";
    public static final String STR_QUERY = "Query";
    public static final String STR_SCOPE_CORPUS = "Corpus";
    public static final String STR_SCOPE_KWIC = "KWIC";
    public static final String STR_SCORE = "Score";
    public static final String STR_SEARCHES = "Searches";
    public static final String STR_TAG = "Tag";
    public static final String STR_WORD = "Word";
    public static final String STR_WORD2DICT = "Word2Dict";
    
    public static final int GUI_LARGE_GLYPH = 22;

    public enum Edition {
        DSL,
        DSL_TERMINAL,
        OMO,
        RESEARCH,
        STANDARD
    }
    
    public enum Type {
        DEVELOPMENT,
        PRODUCTION
    }
    
    public enum Server {
        LOCALHOST,
        PUBLIC,
        PRIVATE 
    }
    
    /**
     * Currently loaded frequency list data.
     */
    public static FreqList frequencies;
    
    /**
     * Private constructor. This is just a collection of static data.
     * It should not be instantiated.
     */
    private AppData() {
        super();
    }
    
    /**
     * AppData has an initialization function that must be called at
     * startup. It takes a number of relevant values as inputs, which are then 
     * made available as static values.
     * @param edType The edition type (DSL, Standard, ...)
     * @param serverData
     * @param type
     * @param versionData
     * @param longVersionData
     * @param needsServerVersionData
     * @param saveData
     */
    public static void init(Edition edType, Server serverData, Type type, 
            String versionData, String longVersionData, 
            String needsServerVersionData,
            boolean saveData) {
        
        version = versionData;
        longVersion = longVersionData;
        needsServerVersion = needsServerVersionData;
        
        // A switch on a null enum throws NullPointerException, so edType, serverData and type must
        // be non-null. DSL and DSL_TERMINAL both map to edition 'D', so they share the same
        // database folder, settings file and server file.
        switch(edType) {
            case DSL:
                srvPath = "/CoREST-srv/rest/";
                editionName = "DSL Edition";
                edition = 'D';
                break;
            case DSL_TERMINAL:
                srvPath = "/CoREST-srv/rest/";
                editionName = "DSL TERMINAL Edition";
                edition = 'D';
                break;
            case OMO:
                srvPath = "/CoREST-public/rest/";
                editionName = "\u00d8m\u00e5l Edition";
                edition = 'O';
                break;
            case RESEARCH:
                srvPath = "/CoREST-public/rest/";
                editionName = "Research Edition";
                edition = 'R';
                break;
            case STANDARD:
                srvPath = "/CoREST-public/rest/";
                editionName = "Standard Edition";
                edition = 'S';
                break;
        }
      
        // Where to store local data.
        // The default user settings directory is used -- unless overwritten below.
        userSettingsDir = System.getProperty("user.home")+"/.CoREST";

        // Config stuff.
        switch (serverData) {
            case LOCALHOST:
                srvPort = "8080";
                srvUrl = "localhost";
                break;
            // PUBLIC and PRIVATE resolve to the same host and an empty port; only LOCALHOST sets a
            // port.
            case PUBLIC:
                srvPort = "";
                srvUrl = "corpus-server.example";
                break;
            case PRIVATE:
                srvPort = "";
                srvUrl = "corpus-server.example";
                break;
        }

        // DEVELOPMENT appends "-DEV" before userDbPath, the settings file and the server file are
        // derived from userSettingsDir. This keeps development data apart from production data, so
        // this switch must stay ahead of those steps.
        switch (type) {
            case DEVELOPMENT:
                editionName += " ***** DEVELOPMENT *****";
                userSettingsDir += "-DEV";
                break;
            case PRODUCTION:
        }

        
        // Example: home "/home/u", edition 'S' and DEVELOPMENT give "/home/u/.CoREST-DEV/db-S/",
        // with a trailing slash.
        userDbPath = userSettingsDir+"/db-"+edition+"/";
        
        // With saveData false, saved, srvBuild and serverFile are not assigned here. They keep
        // their previous values, which are null on the first call.
        if (saveData) {
            // Each version and edition gets its own file: version "V" with edition 'S' becomes
            // "settings-V-S.xml" once Settings adds the extension.
            saved = new Settings(userSettingsDir, "settings-" + version + "-" + edition);
            
            // Get the server build from file
            srvBuild = "";
            // srvBuild stays empty unless a regular file exists at serverFile; its content is
            // trimmed.
            serverFile = userSettingsDir + "/server-" + edition + ".txt";
            File f = new File(serverFile);
            if (f.exists() && !f.isDirectory()) {
                TextReader reader = new TextReader(serverFile);
                srvBuild = reader.readText().trim();
                reader.close();
            } 
        }     
               
        
    }
    
    /**
    * getServerBuild provides the server build read from the server file.
    * @return 
    */
    public static String getServerBuild() {
        return srvBuild;
    }
    
    /**
     * setServerBuild writes the given server build to the server file.
     * @param serverBuild The server build to store.
     */
    public static void setServerBuild(String serverBuild) {
        // Only the file is written. getServerBuild keeps returning the value read in init until
        // init runs again. serverFile is set only by init with saveData true.
        TextWriter writer = new TextWriter(serverFile);
        writer.write(serverBuild);
        writer.close();
    }
    
    /**
     * getEdition provide access to which edition type this is.
     * @return The edition character.
     */
    public static char getEdition() {
        return edition;
    }
    
    /**
     * getServerPort returns the identifier (number) of the RESTful service's network port.
     * @return
     */
    public static String getServerPort() {
        return srvPort;
    }
    
    /**
     * getServerUrl returns the identifier (host name or IP) for the RESTful service.
     * @return
     */
    public static String getServerUrl() {
        return srvUrl;
    }
    
    /**
     * getServerPath returns the additional "path" for the RESTful service.
     * @return
     */
    public static String getServerPath() {
        return srvPath;
    }    
      
    /**
     * getUserDbPath returns the specific path to the user's current CoREST user
     * data cache folder from where relevant cache files etc. will be retrieved and
     * put.
     * @return
     */
    public static String getUserDbPath() {
        return userDbPath;
    }
      
    /**
     * getUserSettingsDir returns the local "home" directory for this user.
     * All user-specific stuff is put in subdirectories under this folder.
     * @return
     */
    public static String getUserSettingsDir() {
        return userSettingsDir;
    }
    
    /**
     * getVersion provides the "short" version.
     * @return 
     */
    public static String getVersion() {
        return version;
    }
    
    /**
     * getLongVersion provides the "long" version.
     * @return 
     */
    public static String getLongVersion() {
        return longVersion;
    }
   
    /**
     * getNeedsServerVersion provides the version of the server that this
     * edition needs to work properly.
     * @return 
     */
    public static String getNeedsServerVersion() {
        return needsServerVersion;
    }
    
    /**
     * getEditionName provides the display name of this edition.
     * @return 
     */
    public static String getEditionName() {
        return editionName;
    }
    
    /**
     * getDocPath provides the default place where local application
     * documentation (help files) can be found.
     * @return 
     */
    public static String getDocPath() {
        return DOC_PATH;
    }
    
    /**
     * getCacheName provides the file name of the user cache database.
     * @return 
     */
    public static String getCacheName() {
        return USER_DB_CACHE;
    }

    public static String getHistoryName() {
        return USER_DB_HISTORY;
    }
    
    public static String getAnnotationsName() {
        return USER_DB_ANNOTATIONS;
    }
    
    public static void setAdminMode(boolean mode) {
        adminMode = mode;
    }
    
    public static boolean getAdminMode() {
        return adminMode;
    }
    
    /**
     * Builds one citation fragment. Spaced hyphens become double hyphens before escaping, so "a -
     * b" gives "a -- b", while a hyphen without a space on both sides is kept. Source is written
     * twice, once into each of the last two elements.
     */
    public static String makeCitation(String citation, String source, String textInfo) {
        citation = citation.replace(" - ", " -- ");
        /*
         * Escape the XML special characters in the citation text and its source.
         */
        citation = citation.replace("&","&amp;");
        // The ampersand replacement just above must stay first. Run later, it would turn the
        // "&lt;" and "&gt;" produced here into "&amp;lt;" and "&amp;gt;".
        citation = citation.replace("\"", "&quot;");
        citation = citation.replace("<", "&lt;");
        citation = citation.replace(">", "&gt;");
        // Same escaping, in the same order, for textInfo and source. None of the three arguments
        // may be null.
        textInfo = textInfo.replace("&","&amp;").replace("\"", "&quot;").replace("<", "&lt;").replace(">", "&gt;");
        source = source.replace("&","&amp;").replace("\"", "&quot;").replace("<", "&lt;").replace(">", "&gt;");

        return AppData.STR_CIT_HEAD+citation+AppData.STR_CIT_BODY_1+textInfo+AppData.STR_CIT_BODY_11+
                source+AppData.STR_CIT_BODY_2+source+AppData.STR_CIT_TAIL;

    }
    
    /**
     * Each placeholder is replaced everywhere it occurs, and ENTRYID occurs twice. Replacements
     * run in order, so text inserted earlier is scanned by later ones: an editor value containing
     * "WORD" would itself be replaced by the word.
     */
    public static String makeEntryTemplate(String entryId, String editor, String word) {
        String date = Time.getDate();
        String template = "<Artikel EntryID=\"ENTRYID\" OprettetAf=\"EDITOR\" OprettetDato=\"DATE\" Status=\"oprettet\"><Iddel><ID>ENTRYID</ID><Holem>WORD</Holem><Lemklas></Lemklas><K\u00f8n><Normk\u00f8n><Normk><K\u00f8nFrk></K\u00f8nFrk></Normk></Normk\u00f8n></K\u00f8n></Iddel></Artikel>";
        template = template.replace("ENTRYID", entryId);
        template = template.replace("EDITOR", editor);
        template = template.replace("DATE", date);
        template = template.replace("WORD", word);
        return template;
    }
    
}
