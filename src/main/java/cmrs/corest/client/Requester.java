/*
 * Sends typed requests to a corpus server over HTTP and turns its XML replies into corpus and
 * word-base objects. Each public req method builds its endpoint from the prefix chosen in the
 * constructor plus a request function constant. Every one of them goes through
 * getXmlServerResponse, which serializes the argument set, picks plain or compressed transfer and
 * may consult a cache keyed by the serialized argument. The cache and its switch are static, so
 * all instances share them. reqConcordance keeps its result in the instance, so fetchConcordance
 * only returns it after that call.
 */
package cmrs.corest.client;

import cmrs.basics.Compressor;
import cmrs.corest.data.AppData;
import cmrs.corpus.AttribTokens;
import cmrs.corpus.ConcPage;
import cmrs.corpus.Concordance;
import cmrs.corpus.Corpora;
import cmrs.corpus.DistriMatches;
import cmrs.corpus.FilterList;
import cmrs.corpus.FreqList;
import cmrs.corpus.KwicTokenLine;
import cmrs.corpus.PositionMap;
import cmrs.corpus.StringList;
import cmrs.corpus.TextMetaDataStr;
import cmrs.request.ConcPageReqArg;
import cmrs.request.ContextReqArg;
import cmrs.request.PosMapReqArg;
import cmrs.request.ReqArgSet;
import cmrs.request.RequestFunction;
import cmrs.request.WebRequester;
import cmrs.request.WebTransferMode;
import cmrs.semafor.StringItemList;
import cmrs.semafor.WordInfo;
import cmrs.semafor.WordTable;
import cmrs.serializer.CorestSerializer;

import java.io.IOException;
import java.util.logging.Level;
import java.util.logging.Logger;

public class Requester {

    private final static Logger LOG = Logger.getLogger(Requester.class.getName());
    /**
     * Set once by the constructor to scheme, host, optional port and server path; each request URL
     * is this prefix, then a function constant, then the transfer mode's locator.
     */
    private String uriPrefix;
    /**
     * True only if the given server, or the localhost fallback, answered the availability check
     * during construction.
     */
    private final boolean connected;
    /**
     * Static, so every Requester reads and writes the same cache; it is replaced each time the
     * constructor runs or caching is switched on, and is only used while isCacheAllowed is true.
     */
    private static Cache cache;
    /**
     * Class-wide switch, true by default; when false, no lookup or store happens and getCacheSize
     * reports 0.
     */
    private static boolean isCacheAllowed = true;
    /**
     * Null until reqConcordance is first called.
     */
    private Concordance concordance;
    private WebTransferMode defaultTransferMode = new WebTransferMode(WebRequester.TransferMode.XML, WebRequester.TransferMode.UNCOMPRESSED);
    /**
     * Replies in compressed mode are taken as a byte array and decompressed to XML text by
     * getXmlServerResponse.
     */
    private WebTransferMode compressedTransferMode = new WebTransferMode(WebRequester.TransferMode.XMLB, WebRequester.TransferMode.COMPRESSED);

    /**
     * Switching on opens the cache at the application's user database path, replacing any cache
     * the constructor opened with its own path; switching off keeps the old object but stops all
     * use of it.
     */
    public static void setCacheAllowed(boolean isAllowed) {
        isCacheAllowed = isAllowed;
        if (isAllowed) {
            cache = Cache.getInstance(AppData.getUserDbPath(), AppData.getCacheName());
        }
    }
    
    // sends the request to the server, looking up and filling the cache where allowed
    private String getXmlServerResponse(String url, ReqArgSet reqArg, WebTransferMode transferMode, boolean allowCache) throws IOException {
        CorestSerializer serializer = new CorestSerializer();
        String xmlReqArg = serializer.toXml(reqArg);
        // The mode's locator is appended, so one function reached in the two modes gives two
        // different URLs.
        url += transferMode.getResourceLocator();

        LOG.log(Level.INFO, "\n>>>>> REQUEST URL: {0}\nCOMPRESSED/BINARY MODE: {1}", new Object[]{url, transferMode.isCompressed()});
        // An empty serialization only changes what is logged; the empty string is still sent and
        // used as the cache key.
        if (xmlReqArg.equals("")) {
            LOG.log(Level.INFO, "REQUEST ARGUMENT: None\n");
        } else {
            LOG.log(Level.INFO, "REQUEST ARGUMENT:\n{0}", xmlReqArg);
        }
        long startTime = System.currentTimeMillis();
        String cacheRequest = xmlReqArg.replace("\n", ""); // cache key is kept on a single line
        String responseString = "";
        // A lookup needs both the caller's flag and the class-wide switch; the key is built from
        // the argument XML alone.
        if (allowCache && isCacheAllowed) {
            LOG.log(Level.INFO, "LOOKING UP IN CACHE");
            responseString = cache.getData(cacheRequest);
            LOG.log(Level.FINE, "CACHE RETURNED:\n{0}", responseString);
        }
        // An empty string also stands for a skipped lookup, so a skipped lookup and a real miss
        // both go to the server.
        if (responseString.equals("")) {  // not in cache
            LOG.log(Level.INFO, "NOT IN CACHE\n");
            Object response = WebRequester.request(url, xmlReqArg, transferMode); // String or byte array
            // Compressed replies are cast to a byte array and decompressed; any other reply
            // becomes text through toString.
            if (transferMode.isCompressed()) {
                responseString = Compressor.decompress((byte[]) response);
            } else {
                responseString = response.toString();
            }
            // Stores whenever caching is switched on, even when the caller passed allowCache
            // false, so uncached calls still write their replies under the same key.
            if(isCacheAllowed) {
                cache.setData(cacheRequest, responseString);
            }
        }
        // The time logged spans the cache lookup and any network call, but not the caller's later
        // parsing.
        long responseTime = System.currentTimeMillis();
        LOG.log(Level.INFO, "RESPONSE TIME: {0}", responseTime - startTime);
        LOG.log(Level.FINE, "RESPONSE DATA:\n{0}", responseString);
        return responseString;
    }

    public Requester(String srvUrl, String srvPort, String srvPath, String userDbPath) {
        // An empty port adds no colon: host h with port 8080 yields h:8080 after the scheme, while
        // port "" yields just h.
        if (srvPort.equals("")) {
            uriPrefix = "http://" + srvUrl;
        } else {
            uriPrefix = "http://" + srvUrl + ":" + srvPort;
        }
        LOG.log(Level.INFO, "CHECKING AVAILABILITY OF SERVER {0}", uriPrefix);
        // The check runs on scheme, host and port only; the path is appended once the server
        // answers.
        if (WebRequester.urlExists(uriPrefix)) {
            uriPrefix += srvPath;
            connected = true;
        } else { // if user-provided server is down, try local host
            LOG.info("SERVER NOT AVAILABLE. TRYING FALLBACK SERVER: localhost");
            // The fallback keeps the given port and path, and uriPrefix points at localhost even
            // when that check fails too.
            uriPrefix = "http://localhost:" + srvPort + srvPath;
            connected = WebRequester.urlExists(uriPrefix);
        }
        if(isCacheAllowed) {
            // Reassigns the shared static cache with the caller's database path, which also
            // affects every other instance.
            cache = Cache.getInstance(userDbPath, AppData.getCacheName());
        }
    }

    public boolean isConnected() {
        return connected;
    }

    public void emptyCache() {
        // Does nothing when caching is switched off.
        if(isCacheAllowed) {
            cache.clear();
        }
    }

    public int getCacheSize() {
        return isCacheAllowed ? cache.getSize() : 0;
    }

    public boolean reqAdminOn() throws IOException {
        LOG.info("TURNING ADMIN MODE ON");
        CorestSerializer serializer = new CorestSerializer();
        // Admin calls skip the cache lookup and use plain XML; the reply is parsed as a boolean.
        String xml = getXmlServerResponse(uriPrefix + RequestFunction.ADMIN_ON, new ReqArgSet(), defaultTransferMode, false);
        return serializer.toBoolean(xml);
    }

    public boolean reqAdminOff() throws IOException {
        LOG.info("TURNING ADMIN MODE OFF");
        CorestSerializer serializer = new CorestSerializer();
        String xml = getXmlServerResponse(uriPrefix + RequestFunction.ADMIN_OFF, new ReqArgSet(), defaultTransferMode, false);
        return serializer.toBoolean(xml);
    }

    public boolean reqAdminMode() throws IOException {
        LOG.info("ASKING FOR ADMIN MODE STATE");
        CorestSerializer serializer = new CorestSerializer();
        String xml = getXmlServerResponse(uriPrefix + RequestFunction.ADMIN_MODE, new ReqArgSet(), defaultTransferMode, false);
        return serializer.toBoolean(xml);
    }

    public String reqServerInfo() throws IOException {
        LOG.info("REQUESTING SERVER INFO");
        CorestSerializer serializer = new CorestSerializer();
        // The serializer extracts the reply text.
        String xml = getXmlServerResponse(uriPrefix + RequestFunction.SRV_INFO, new ReqArgSet(), defaultTransferMode, false);
        return serializer.toString(xml);
    }

    public Corpora reqCorpusList() throws IOException {
        LOG.info("REQUESTING CORPUS LIST");
        CorestSerializer serializer = new CorestSerializer();
        String xml = getXmlServerResponse(uriPrefix + RequestFunction.SRV_CORPLIST, new ReqArgSet(), defaultTransferMode, false);
        return serializer.toCorpusList(xml);
    }

    public void reqConcordance(ReqArgSet reqArg) throws IOException {
        LOG.info("REQUESTING CONCORDANCE");
        // Reset before the request, so if the request or parsing throws, fetchConcordance returns
        // an empty Concordance rather than the previous result.
        concordance = new Concordance();
        CorestSerializer serializer = new CorestSerializer();
        // Compressed and cache-enabled, so a repeated identical argument set can be answered from
        // the cache without a network call.
        String xml = getXmlServerResponse(uriPrefix + RequestFunction.CORP_CONC, reqArg, compressedTransferMode, true);
        concordance = serializer.toConcordance(xml);
    }

    /**
     * Returns the result of the latest reqConcordance call, or null if none was made.
     */
    public Concordance fetchConcordance() {
        return concordance;
    }

    public DistriMatches reqDistribution(ReqArgSet reqArg) throws IOException {
        LOG.info("REQUESTING DISTRIBUTION");
        CorestSerializer serializer = new CorestSerializer();
        // Plain XML with no cache lookup, so each call reaches the server.
        String xml = getXmlServerResponse(uriPrefix + RequestFunction.CORP_DIST, reqArg, defaultTransferMode, false);
        return serializer.toDistriMatches(xml);
    }

    public PositionMap reqPositionMap(PosMapReqArg reqArg) throws IOException {
        LOG.info("REQUESTING POSITION MAP");
        CorestSerializer serializer = new CorestSerializer();
        // Compressed, yet never looked up in the cache.
        String xml = getXmlServerResponse(uriPrefix + RequestFunction.CORP_POSMAP, reqArg, compressedTransferMode, false);
        return serializer.toPositionMap(xml);
    }

    public FilterList reqTextFilters(ReqArgSet reqArg) throws IOException {
        LOG.info("REQUESTING FILTER-ATTRIB LIST");
        CorestSerializer serializer = new CorestSerializer();
        String xml = getXmlServerResponse(uriPrefix + RequestFunction.CORP_FILTERS, reqArg, defaultTransferMode, false);
        return serializer.toFilterList(xml);
    }

    public FreqList reqLists(ReqArgSet reqArg) throws IOException {
        LOG.info("REQUESTING SALIENT WORDS");
        CorestSerializer serializer = new CorestSerializer();
        // Compressed and cache-enabled, parsed into a frequency list like reqContextFreqs.
        String xml = getXmlServerResponse(uriPrefix + RequestFunction.CORP_LISTS, reqArg, compressedTransferMode, true);
        return serializer.toFreqList(xml);
    }

    public StringList reqSublists(ReqArgSet reqArg) throws IOException {
        LOG.info("REQUESTING LIST OF SALIENCE FEATURES");
        CorestSerializer serializer = new CorestSerializer();
        // Plain XML but still cache-enabled, unlike the other plain-mode calls.
        String xml = getXmlServerResponse(uriPrefix + RequestFunction.CORP_SUBLISTS, reqArg, defaultTransferMode, true);
        return serializer.toStringList(xml);
    }

    public ConcPage reqConcPage(ConcPageReqArg reqArg) throws IOException {
        LOG.info("REQUESTING CONCORDANCE PAGE");
        CorestSerializer serializer = new CorestSerializer();
        // This and the three calls below are all compressed and cache-enabled.
        String xml = getXmlServerResponse(uriPrefix + RequestFunction.CONC_PAGE, reqArg, compressedTransferMode, true);
        return serializer.toConcPage(xml);
    }

    public KwicTokenLine reqContext(ContextReqArg reqArg) throws IOException {
        LOG.info("REQUESTING KWIC LINE CONTEXT");
        CorestSerializer serializer = new CorestSerializer();
        // reqContext and reqSentence take the same argument type but call different functions and
        // parse different result types.
        String xml = getXmlServerResponse(uriPrefix + RequestFunction.CONC_CTX, reqArg, compressedTransferMode, true);
        return serializer.toKwicTokenLine(xml);
    }

    public AttribTokens reqSentence(ContextReqArg reqArg) throws IOException {
        LOG.info("REQUESTING SENTENCE WITH ATTRIBUTES");
        CorestSerializer serializer = new CorestSerializer();
        String xml = getXmlServerResponse(uriPrefix + RequestFunction.CONC_SENT, reqArg, compressedTransferMode, true);
        return serializer.toAttribTokens(xml);
    }

    public FreqList reqContextFreqs(ReqArgSet reqArg) throws IOException {
        LOG.info("REQUESTING CONTEXT WORD COUNTS");
        CorestSerializer serializer = new CorestSerializer();
        String xml = getXmlServerResponse(uriPrefix + RequestFunction.CONC_FREQS, reqArg, compressedTransferMode, true);
        return serializer.toFreqList(xml);
    }

    public TextMetaDataStr reqMetadata(ReqArgSet reqArg) throws IOException {
        LOG.info("REQUESTING TEXT METADATA");
        // This timing covers the round trip plus parsing, unlike the time logged inside
        // getXmlServerResponse, and is logged at FINER.
        long startTime = System.currentTimeMillis();
        CorestSerializer serializer = new CorestSerializer();
        String xml = getXmlServerResponse(uriPrefix + RequestFunction.CONC_META, reqArg, compressedTransferMode, true);
        TextMetaDataStr md = serializer.toTextMetaDataString(xml);
        long responseTime = System.currentTimeMillis();
        LOG.log(Level.FINER, "RESPONSE TIME FOR METADADTA: {0}", responseTime - startTime);
        return md;
    }

    ////////////////////////////// SEMAFOR METHODS ///////////////////////////////////////
    public boolean reqSemafor() throws IOException {
        LOG.info("CHECKING IF SEMAFOR BASE IS AVAILABLE");
        CorestSerializer serializer = new CorestSerializer();
        // All semafor calls skip the cache lookup, though their replies are still stored while
        // caching is switched on.
        String xml = getXmlServerResponse(uriPrefix + RequestFunction.SEMA_EXISTS, new ReqArgSet(), defaultTransferMode, false);
        return serializer.toBoolean(xml);
    }

    public StringItemList reqSemaforEditors() throws IOException {
        CorestSerializer serializer = new CorestSerializer();
        // No log line is written for this request, apart from those inside getXmlServerResponse.
        String xml = getXmlServerResponse(uriPrefix + RequestFunction.SEMA_EDITORS, new ReqArgSet(), defaultTransferMode, false);
        return serializer.toStringItemList(xml);
    }

    public StringItemList reqSemaforLists() throws IOException {
        CorestSerializer serializer = new CorestSerializer();
        String xml = getXmlServerResponse(uriPrefix + RequestFunction.SEMA_LISTS, new ReqArgSet(), defaultTransferMode, false);
        return serializer.toStringItemList(xml);
    }

    public StringItemList reqSemaforSublists(ReqArgSet reqArg) throws IOException {
        CorestSerializer serializer = new CorestSerializer();
        // Same plain, uncached path as the two calls above, but with a caller-supplied argument
        // set.
        String xml = getXmlServerResponse(uriPrefix + RequestFunction.SEMA_SUBLISTS, reqArg, defaultTransferMode, false);
        return serializer.toStringItemList(xml);
    }

    public WordTable reqSemaforData(ReqArgSet reqArg) throws IOException {
        LOG.info("REQUESTING DATA FROM SEMAFOR BASE");
        CorestSerializer serializer = new CorestSerializer();
        // Data and search are the only semafor calls in compressed mode; the rest use plain XML.
        String xml = getXmlServerResponse(uriPrefix + RequestFunction.SEMA_DATA, reqArg, compressedTransferMode, false);
        return serializer.toWordTable(xml);
    }

    public WordInfo reqSemaforWordInfo(ReqArgSet reqArg) throws IOException {
        CorestSerializer serializer = new CorestSerializer();
        String xml = getXmlServerResponse(uriPrefix + RequestFunction.SEMA_WORDINFO, reqArg, defaultTransferMode, false);
        return serializer.toWordInfo(xml);
    }

    public String reqSemaforAssign(ReqArgSet reqArg) throws IOException {
        LOG.info("ASSIGNING SEMAFOR WORD TO EDITOR");
        CorestSerializer serializer = new CorestSerializer();
        String xml = getXmlServerResponse(uriPrefix + RequestFunction.SEMA_ASSIGN, reqArg, defaultTransferMode, false);
        // The reply is parsed as a string, as in reqSemaforAdd.
        return serializer.toString(xml);
    }

    public WordTable reqSemaforSearch(ReqArgSet reqArg) throws IOException {
        LOG.info("SEARCHING STRING IN WHOLE SEMAFOR BASE");
        CorestSerializer serializer = new CorestSerializer();
        String xml = getXmlServerResponse(uriPrefix + RequestFunction.SEMA_SEARCH, reqArg, compressedTransferMode, false);
        return serializer.toWordTable(xml);
    }

    public String reqSemaforAdd(ReqArgSet reqArg) throws IOException {
        CorestSerializer serializer = new CorestSerializer();
        String xml = getXmlServerResponse(uriPrefix + RequestFunction.SEMA_ADD, reqArg, defaultTransferMode, false);
        return serializer.toString(xml);
    }

    public boolean reqSemaforRemove(ReqArgSet reqArg) throws IOException {
        LOG.info("REQUESTING SERVER TO DELETE SEMAFOR WORD");
        CorestSerializer serializer = new CorestSerializer();
        // The server's reply is parsed as a boolean.
        String xml = getXmlServerResponse(uriPrefix + RequestFunction.SEMA_DEL, reqArg, defaultTransferMode, false);
        return serializer.toBoolean(xml);
    }
}
