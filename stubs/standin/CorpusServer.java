/*
 * Stand-in for the CoREST corpus server, which can't be had here: a small
 * working server over the sample corpora in stubs/corpora. It answers every
 * request of the Standard edition (see shared/server-contract.md) with the
 * client's own classes, serialized by CorestSerializer; "xmlb" answers are
 * compressed with cmrs.basics.Compressor.
 *
 * Start: mvn -q compile exec:java [-Dexec.args="--new-versions"]
 * Options: --port N (default 80), --data DIR (default stubs/corpora),
 * --new-versions (serve each NAME.N.vrt as a newer version of NAME).
 */
package standin;

import cmrs.basics.Compressor;
import cmrs.corpus.AttribTokens;
import cmrs.corpus.ConcPage;
import cmrs.corpus.Concordance;
import cmrs.corpus.Corpora;
import cmrs.corpus.CorpusDescriptor;
import cmrs.corpus.DistriMatches;
import cmrs.corpus.FilterList;
import cmrs.corpus.FreqList;
import cmrs.corpus.KwicTokenLine;
import cmrs.corpus.MatchRegion;
import cmrs.corpus.MatchRegionList;
import cmrs.corpus.PositionMap;
import cmrs.corpus.StringList;
import cmrs.corpus.TextMetaDataStr;
import cmrs.request.ConcPageReqArg;
import cmrs.request.ContextReqArg;
import cmrs.request.PosMapReqArg;
import cmrs.request.ReqArgSet;
import cmrs.request.ReqArgSet.Attrib;
import cmrs.serializer.CorestSerializer;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.text.Collator;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;
import java.util.function.IntPredicate;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.stream.Collectors;
import java.util.stream.Stream;

public class CorpusServer {

    private static final Logger LOG = Logger.getLogger(CorpusServer.class.getName());

    public static final String PATH = "/CoREST-public/rest/";
    public static final String INFO = "2020.0#standin-1";
    /** Tokens on each side of a KWIC line. */
    private static final int KWIC_WIDTH = 10;

    private final Path dir;
    private final Map<String, Corpus> corpora = new TreeMap<>();
    private final Collator collator = Collator.getInstance(new Locale("da", "DK"));
    private HttpServer http;

    public CorpusServer(Path dir, boolean newVersions) throws IOException {
        this.dir = dir;
        try (Stream<Path> files = Files.list(dir)) {
            for (Path file : files.collect(Collectors.toList())) {
                String name = file.getFileName().toString();
                if (name.matches("[^.]+\\.vrt")) {
                    name = name.replace(".vrt", "");
                    corpora.put(name, Corpus.load(dir, name, newVersions ? Integer.MAX_VALUE : 1));
                }
            }
        }
    }

    public void start(int port) throws IOException {
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        http.createContext(PATH, exchange -> {
            int status = 200;
            byte[] body;
            try {
                if (exchange.getRequestMethod().equals("GET")) {
                    body = "CoREST corpus server stand-in\n".getBytes(StandardCharsets.UTF_8);
                } else {
                    String path = exchange.getRequestURI().getPath().substring(PATH.length());
                    String function = path.substring(0, path.lastIndexOf('/'));
                    String request = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
                    CorestSerializer serializer = new CorestSerializer();
                    String xml = serializer.toXml(answer(function, (ReqArgSet) serializer.toObj(request)));
                    body = path.endsWith("/xmlb") ? Compressor.compress(xml) : xml.getBytes(StandardCharsets.UTF_8);
                }
            } catch (RuntimeException | IOException ex) {
                LOG.log(Level.WARNING, "request failed", ex);
                status = 500;
                body = ex.toString().getBytes(StandardCharsets.UTF_8);
            }
            exchange.sendResponseHeaders(status, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        http.start();
    }

    public void stop() {
        http.stop(0);
    }

    public static void main(String[] args) throws IOException {
        int port = 80;
        String data = "stubs/corpora";
        boolean newVersions = false;
        for (int i = 0; i < args.length; i++) {
            switch (args[i]) {
                case "--port": port = Integer.parseInt(args[++i]); break;
                case "--data": data = args[++i]; break;
                case "--new-versions": newVersions = true; break;
                default: throw new IllegalArgumentException("unknown option " + args[i]);
            }
        }
        CorpusServer server = new CorpusServer(Paths.get(data), newVersions);
        server.start(port);
        for (Corpus corpus : server.corpora.values()) {
            System.out.println(corpus.name + " version " + corpus.version + ", " + corpus.size() + " tokens");
        }
        System.out.println("CoREST stand-in listening on http://localhost:" + port + PATH);
    }

    /** The answer to a function of the Standard edition. */
    Object answer(String function, ReqArgSet req) throws IOException {
        switch (function) {
            case "server/info": return INFO;
            case "server/corpuslist": return corpusList();
            case "corpus/filters": return filters(corpus(req.get(Attrib.CORP_NAME)));
            case "corpus/conc": return concordance(req);
            case "corpus/distrib": return distribution(req);
            case "corpus/positionmap": return positionMap((PosMapReqArg) req);
            case "corpus/sublistnames": return sublistNames(req);
            case "corpus/lists": return list(req);
            case "conc/page": return page((ConcPageReqArg) req);
            case "conc/context": return context((ContextReqArg) req);
            case "conc/sentence": return sentence((ContextReqArg) req);
            case "conc/freqlist": return collocations(req);
            case "conc/metadata": return metadata(req);
            default: throw new IllegalArgumentException("unknown function " + function);
        }
    }

    /** The corpus of a corpus or subcorpus name. */
    private Corpus corpus(String name) {
        for (Corpus corpus : corpora.values()) {
            if (corpus.name.equals(name) || corpus.subcorpora().contains(name)) {
                return corpus;
            }
        }
        throw new IllegalArgumentException("unknown corpus " + name);
    }

    /** Which texts of its corpus a corpus or subcorpus name covers. */
    private IntPredicate texts(String name) {
        Corpus corpus = corpus(name);
        return t -> corpus.name.equals(name) || name.equals(corpus.texts.get(t).meta.get("subcorpus"));
    }

    private Corpora corpusList() {
        Corpora list = new Corpora();
        for (Corpus corpus : corpora.values()) {
            CorpusDescriptor desc = new CorpusDescriptor(corpus.name);
            desc.setHasSubcorpus(!corpus.subcorpora().isEmpty());
            desc.setSizeInTokens(corpus.size());
            desc.setIsActive("S");
            desc.setHasCardView("");
            desc.setMayShowFullText("S");
            desc.setMayShowCitBtn("S");
            desc.setHasSimpleOrtho(true);
            desc.setVersion(corpus.version);
            desc.setPosTagPosition(Corpus.POS);
            for (Map.Entry<String, String> searchList : corpus.lists.entrySet()) {
                desc.addSearchListFunction(searchList.getKey(), searchList.getValue(), "S");
            }
            list.addItem(desc);
        }
        return list;
    }

    private static String caption(String attribute) {
        return attribute.substring(0, 1).toUpperCase() + attribute.substring(1);
    }

    private FilterList filters(Corpus corpus) {
        FilterList filters = new FilterList();
        for (int i = 0; i < corpus.filters.length; i++) {
            filters.addElement("att" + i, caption(corpus.filters[i]));
            for (String value : corpus.values(corpus.filters[i])) {
                filters.addDefaultItem(i, Corpus.filterValue(value));
            }
        }
        return filters;
    }

    /** The words of positions from to to, each "ortho/bound" ("·/#" for none). */
    private static String tokens(Corpus corpus, int from, int to) {
        StringBuilder text = new StringBuilder();
        for (int p = from; p <= to; p++) {
            String[] token = corpus.tokens.get(p);
            text.append(text.length() == 0 ? "" : " ").append(token[Corpus.ORTHO]).append('/').append(token[Corpus.BOUND]);
        }
        return text.length() == 0 ? "\u00b7/#" : text.toString();
    }

    /** A line in CQP's KWIC form, from which KwicTokenLine and ConcPage are made. */
    private static String kwic(Corpus corpus, int b, int e, int from, int to) {
        return tokens(corpus, from, b - 1) + " <" + tokens(corpus, b, e) + "> " + tokens(corpus, e + 1, to);
    }

    private static String kwic(Corpus corpus, int b, int e) {
        Corpus.Text text = corpus.textOf.get(b);
        return kwic(corpus, b, e, Math.max(text.start, b - KWIC_WIDTH), Math.min(text.end, e + KWIC_WIDTH));
    }

    private static String words(Corpus corpus, int from, int to) {
        List<String> words = new ArrayList<>();
        for (int p = from; p <= to; p++) {
            words.add(corpus.tokens.get(p)[Corpus.WORD]);
        }
        return String.join(" ", words);
    }

    /** The sort key of a match: its words, or those on its left (nearest first) or right. */
    private static String sortKey(Corpus corpus, int[] m, String sort) {
        Corpus.Text text = corpus.textOf.get(m[0]);
        switch (sort) {
            case "match": return words(corpus, m[0], m[1]);
            case "left":
                List<String> left = new ArrayList<>();
                for (int p = m[0] - 1; p >= text.start && p >= m[0] - KWIC_WIDTH; p--) {
                    left.add(corpus.tokens.get(p)[Corpus.WORD]);
                }
                return String.join(" ", left);
            case "right": return words(corpus, m[1] + 1, Math.min(text.end, m[1] + KWIC_WIDTH));
            default: return "";
        }
    }

    private List<int[]> sorted(Corpus corpus, List<int[]> matches, String sort) {
        List<int[]> lines = new ArrayList<>(matches);
        lines.sort(Comparator.<int[], String>comparing(m -> sortKey(corpus, m, sort), collator)
            .thenComparingInt(m -> m[0]));
        return lines;
    }

    private Concordance concordance(ReqArgSet req) {
        String name = req.get(Attrib.CORP_NAME);
        Corpus corpus = corpus(name);
        Concordance conc = new Concordance();
        List<int[]> matches;
        try {
            matches = new CqpQuery(req.get(Attrib.CORP_QUERY)).find(corpus, texts(name));
        } catch (IllegalArgumentException ex) {
            conc.setErrorMessage(ex.getMessage());
            return conc;
        }
        int maxLines = Integer.parseInt(req.get(Attrib.CONC_MAXLINES).replace(ReqArgSet.UNDEFINED, "0"));
        if (maxLines > 0 && matches.size() > maxLines) {
            matches = matches.subList(0, maxLines);
        }
        conc.setSize(String.valueOf(matches.size()));
        if (matches.isEmpty()) {
            return conc;
        }
        List<int[]> lines = sorted(corpus, matches, req.get(Attrib.CONC_SORT));
        lines = lines.subList(0, Math.min(lines.size(), Concordance.MAX_SIZE));
        MatchRegionList dump = new MatchRegionList();
        List<String> page = new ArrayList<>();
        for (int[] m : lines) {
            dump.addMatchRegion(new MatchRegion(m[0], m[1]));
            if (page.size() < Concordance.PAGE_SIZE) {
                page.add(kwic(corpus, m[0], m[1]));
            }
        }
        conc.setCqpMatchDump(dump);
        conc.setCqpPage(String.join("\n", page), 1);
        if (req.get(Attrib.CONC_INCLUDEFREQ).equals(ReqArgSet.INCLUDEFREQ_YES)) {
            // each match form with its count and its first and last line in match order
            Map<String, int[]> forms = new LinkedHashMap<>();
            List<int[]> byMatch = sorted(corpus, matches, "match");
            for (int i = 0; i < byMatch.size(); i++) {
                String form = words(corpus, byMatch.get(i)[0], byMatch.get(i)[1]);
                forms.computeIfAbsent(form, f -> new int[3]);
                int[] count = forms.get(form);
                count[1] = count[0] == 0 ? i : count[1];
                count[2] = i;
                count[0]++;
            }
            conc.setCqpFreqList(forms.entrySet().stream()
                .sorted((a, b) -> b.getValue()[0] - a.getValue()[0])
                .map(f -> f.getValue()[0] + "\t" + f.getKey() + "\t[#" + f.getValue()[1] + "-#" + f.getValue()[2] + "]")
                .collect(Collectors.joining("\n")));
        }
        return conc;
    }

    /** A frequency list of "count TAB match" lines, in the given order. */
    private static FreqList freqList(List<String> lines) {
        FreqList list = new FreqList();
        list.setFreq(lines.stream().map(l -> l + "\t[#0-#0]").collect(Collectors.joining("\n")));
        return list;
    }

    /** The matches of a query in a corpus or subcorpus; none where the query is not valid. */
    private List<int[]> matches(String query, Corpus corpus, String name) {
        try {
            return new CqpQuery(query).find(corpus, texts(name));
        } catch (IllegalArgumentException ex) {
            return new ArrayList<>();
        }
    }

    private DistriMatches distribution(ReqArgSet req) {
        Corpus corpus = corpus(req.get(Attrib.CORP_NAME));
        List<String> counts = new ArrayList<>();
        for (String sub : corpus.subcorpora()) {
            counts.add(matches(req.get(Attrib.CORP_QUERY), corpus, sub).size() + "\t" + sub);
        }
        DistriMatches distri = new DistriMatches();
        distri.totalMatchList = freqList(counts);
        distri.distributionList = freqList(counts);
        for (int i = 0; i < counts.size(); i++) {
            String sub = corpus.subcorpora().get(i);
            distri.distributionList.getItem(i).setScore(
                distri.totalMatchList.getItem(i).getFreq() * 1e7f / corpus.size(sub));
        }
        return distri;
    }

    private FreqList collocations(ReqArgSet req) {
        String name = req.get(Attrib.CORP_NAME);
        Corpus corpus = corpus(name);
        boolean left = req.get(Attrib.WORD_LISTTYPE).equals(ReqArgSet.LISTTYPE_FRQ_L);
        Map<String, Integer> counts = new HashMap<>();
        if (left || req.get(Attrib.WORD_LISTTYPE).equals(ReqArgSet.LISTTYPE_FRQ_R)) {
            for (int[] m : matches(req.get(Attrib.CORP_QUERY), corpus, name)) {
                for (int d = 1; d <= 2; d++) {
                    int p = left ? m[0] - d : m[1] + d;
                    if (p >= 0 && p < corpus.size() && corpus.textOf.get(p) == corpus.textOf.get(m[0])
                            && !corpus.tokens.get(p)[Corpus.POS].equals("PUNCT")) {
                        counts.merge(corpus.tokens.get(p)[Corpus.WORD], 1, Integer::sum);
                    }
                }
            }
        }
        return freqList(ranked(counts));
    }

    /** "count TAB word" lines, most frequent first. */
    private List<String> ranked(Map<String, Integer> counts) {
        return counts.entrySet().stream()
            .sorted(Comparator.<Map.Entry<String, Integer>>comparingInt(e -> -e.getValue())
                .thenComparing(Map.Entry::getKey, collator))
            .map(e -> e.getValue() + "\t" + e.getKey())
            .collect(Collectors.toList());
    }

    private StringList sublistNames(ReqArgSet req) {
        Corpus corpus = corpus(req.get(Attrib.CORP_NAME));
        String attribute = corpus.lists.get(req.get(Attrib.WORD_LISTNAME));
        StringList names = new StringList(req.get(Attrib.WORD_LISTNAME), caption(attribute));
        corpus.values(attribute).forEach(names::addItem);
        return names;
    }

    /**
     * The lemmas most typical of the texts with one value of the list's
     * attribute: their relative frequency there against the whole corpus,
     * times 100, for lemmas seen at least twice there.
     */
    private FreqList list(ReqArgSet req) {
        Corpus corpus = corpus(req.get(Attrib.CORP_NAME));
        String attribute = corpus.lists.get(req.get(Attrib.WORD_LISTNAME));
        String value = req.get(Attrib.WORD_SUBLISTNAME);
        Map<String, Integer> inside = new HashMap<>(), all = new HashMap<>();
        int insideSize = 0;
        for (int p = 0; p < corpus.size(); p++) {
            String[] token = corpus.tokens.get(p);
            boolean in = corpus.textOf.get(p).get(attribute).equals(value);
            insideSize += in ? 1 : 0;
            if (token[Corpus.POS].matches("N|V|ADJ")) {
                all.merge(token[Corpus.LEMMA], 1, Integer::sum);
                if (in) {
                    inside.merge(token[Corpus.LEMMA], 1, Integer::sum);
                }
            }
        }
        Map<String, Integer> scores = new HashMap<>();
        for (Map.Entry<String, Integer> lemma : inside.entrySet()) {
            if (lemma.getValue() >= 2) {
                scores.put(lemma.getKey(), Math.round(100f * lemma.getValue() / insideSize
                    / ((float) all.get(lemma.getKey()) / corpus.size())));
            }
        }
        List<String> lines = ranked(scores);
        return freqList(lines.subList(0, Math.min(25, lines.size())));
    }

    private ConcPage page(ConcPageReqArg req) {
        Corpus corpus = corpus(req.get(Attrib.CORP_NAME));
        List<String> lines = new ArrayList<>();
        String[] dump = req.getMatchDump().split("\n");
        for (int i = 1; i < dump.length; i++) {
            String[] region = dump[i].split("\t");
            lines.add(kwic(corpus, Integer.parseInt(region[0]), Integer.parseInt(region[1])));
        }
        ConcPage page = new ConcPage();
        page.setCqpConc(String.join("\n", lines));
        return page;
    }

    private KwicTokenLine context(ContextReqArg req) {
        Corpus corpus = corpus(req.get(Attrib.CORP_NAME));
        int b = (int) req.getMatchPositions().getStartPos(), e = (int) req.getMatchPositions().getStopPos();
        int width = Integer.parseInt(req.get(Attrib.CONC_CTXWIDTH));
        Corpus.Text text = corpus.textOf.get(b);
        switch (req.get(Attrib.CONC_CTXUNIT)) {
            case ReqArgSet.CTXUNIT_TEXT:
                return new KwicTokenLine(kwic(corpus, b, e, text.start, text.end));
            case ReqArgSet.CTXUNIT_SENT:
                return new KwicTokenLine(kwic(corpus, b, e, corpus.sentenceStart(b, 1 - width),
                    corpus.sentenceEnd(e, width - 1)));
            default:
                return new KwicTokenLine(kwic(corpus, b, e, Math.max(text.start, b - width),
                    Math.min(text.end, e + width)));
        }
    }

    private AttribTokens sentence(ContextReqArg req) {
        Corpus corpus = corpus(req.get(Attrib.CORP_NAME));
        int b = (int) req.getMatchPositions().getStartPos();
        List<String> tokens = new ArrayList<>();
        for (int p = corpus.sentenceStart(b, 0); p <= corpus.sentenceEnd(b, 0); p++) {
            tokens.add(String.join("/", corpus.tokens.get(p)) + "/" + corpus.textOf.get(p).meta.get("id"));
        }
        return new AttribTokens(String.join(" ", tokens));
    }

    private TextMetaDataStr metadata(ReqArgSet req) {
        Corpus corpus = corpus(req.get(Attrib.CORP_NAME));
        Corpus.Text text = corpus.textOf.get(Integer.parseInt(req.get(Attrib.CORP_POSITION)));
        String[][] rows = {{"Source", "?"}, {"Title", "title"}, {"Author", "author"}, {"Date", "date"},
            {"Publisher", "publisher"}, {"Genre", "genre"}, {"Medium", "medium"}, {"Region", "region"},
            {"Subcorpus", "subcorpus"}, {"Text id", "id"}};
        int shown;
        switch (req.get(Attrib.CONC_METADATAFMT)) {
            case ReqArgSet.METADATAFMT_SHORT: shown = 5; break;
            case ReqArgSet.METADATAFMT_LONG: shown = rows.length; break;
            default: shown = 7;
        }
        StringBuilder md = new StringBuilder("$TABLE\n");
        for (int i = 0; i < shown; i++) {
            String value = rows[i][1].equals("?") ? "?" : text.meta.get(rows[i][1]);
            if (value != null) {
                md.append(rows[i][0]).append('\t').append(value).append('\n');
            }
        }
        TextMetaDataStr data = new TextMetaDataStr();
        data.ctbId = text.meta.get("id");
        data.mdString = md.append("$EOR").toString();
        return data;
    }

    /**
     * Maps positions of an older version to the current one: the tokens of
     * each text are aligned with those of the text of the same id by their
     * longest common subsequence; positions without a partner are left out.
     */
    private PositionMap positionMap(PosMapReqArg req) throws IOException {
        Corpus now = corpus(req.get(Attrib.CORP_NAME));
        Corpus old = Corpus.load(dir, now.name, Integer.parseInt(req.get(Attrib.CORP_OLDVERSION)));
        PositionMap map = new PositionMap();
        Map<Corpus.Text, Map<Integer, Integer>> aligned = new HashMap<>();
        for (Long position : req.getPositions()) {
            Corpus.Text from = old.textOf.get(position.intValue());
            Corpus.Text to = now.text(from.meta.get("id"));
            if (to != null) {
                Integer moved = aligned.computeIfAbsent(from, t -> align(old, from, now, to)).get(position.intValue());
                if (moved != null) {
                    map.map.put(position, (long) moved);
                }
            }
        }
        return map;
    }

    private static Map<Integer, Integer> align(Corpus a, Corpus.Text ta, Corpus b, Corpus.Text tb) {
        int n = ta.end - ta.start + 1, m = tb.end - tb.start + 1;
        int[][] lcs = new int[n + 1][m + 1];
        for (int i = n - 1; i >= 0; i--) {
            for (int j = m - 1; j >= 0; j--) {
                lcs[i][j] = a.tokens.get(ta.start + i)[Corpus.ORTHO].equals(b.tokens.get(tb.start + j)[Corpus.ORTHO])
                    ? lcs[i + 1][j + 1] + 1 : Math.max(lcs[i + 1][j], lcs[i][j + 1]);
            }
        }
        Map<Integer, Integer> map = new HashMap<>();
        for (int i = 0, j = 0; i < n && j < m; ) {
            if (a.tokens.get(ta.start + i)[Corpus.ORTHO].equals(b.tokens.get(tb.start + j)[Corpus.ORTHO])) {
                map.put(ta.start + i++, tb.start + j++);
            } else if (lcs[i + 1][j] >= lcs[i][j + 1]) {
                i++;
            } else {
                j++;
            }
        }
        return map;
    }
}
