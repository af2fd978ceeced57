/*
 * Part of the stand-in for the CoREST corpus server (see CorpusServer.java):
 * one sample corpus, read from a plain vertical file in stubs/corpora.
 */
package standin;

import cmrs.basics.Chars;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeSet;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * A corpus in the vertical format: a {@code <corpus>} element with the name,
 * version, the six filter attributes and the search lists, then
 * {@code <text>} elements with their metadata, {@code <s>} elements, and one
 * token a line: form TAB lemma TAB part of speech TAB extended tag.
 * A file NAME.N.vrt holds version N: its texts replace those with the same
 * id, and its new texts come first.
 */
public class Corpus {

    /** Token attributes in the order of the client's table. */
    public static final int WORD = 0, ORTHO = 1, BOUND = 2, LEMMA = 3, POS = 4, EPOS = 5;

    private static final Pattern ATTRIBUTE = Pattern.compile("([\\w-]+)=\"([^\"]*)\"");

    /** One text: its metadata and its first and last corpus position. */
    public static class Text {
        public final Map<String, String> meta;
        final List<List<String[]>> sentences = new ArrayList<>();
        public int start, end;

        Text(Map<String, String> meta) {
            this.meta = meta;
        }

        public String get(String name) {
            return name.equals("year") ? meta.get("date").substring(0, 4) : meta.getOrDefault(name, "?");
        }
    }

    public final String name;
    public final String version;
    public final String[] filters;
    /** Search lists: menu name to the metadata attribute whose values are the sub-lists. */
    public final Map<String, String> lists = new LinkedHashMap<>();
    public final List<Text> texts;
    public final List<String[]> tokens = new ArrayList<>();
    public final List<Text> textOf = new ArrayList<>();
    /** Sentence number of each token and first position of each sentence. */
    private final List<Integer> sentenceOf = new ArrayList<>();
    private final List<Integer> sentenceStart = new ArrayList<>();

    private Corpus(Map<String, String> header, List<Text> texts) {
        this.name = header.get("name");
        this.version = header.get("version");
        this.filters = header.get("filters").split(" ");
        for (String list : header.getOrDefault("lists", "").split(" ")) {
            if (!list.isEmpty()) {
                lists.put(list.split(":")[0], list.split(":")[1]);
            }
        }
        this.texts = texts;
        for (Text text : texts) {
            text.start = tokens.size();
            for (List<String[]> sentence : text.sentences) {
                sentenceStart.add(tokens.size());
                for (String[] line : sentence) {
                    String form = line[0];
                    tokens.add(new String[] {Chars.normalizeWord(form).toLowerCase(), form, "_",
                        line[1], line[2], line[3]});
                    textOf.add(text);
                    sentenceOf.add(sentenceStart.size() - 1);
                }
            }
            text.end = tokens.size() - 1;
        }
        // no space before punctuation that closes
        for (int i = 1; i < tokens.size(); i++) {
            if (tokens.get(i)[ORTHO].matches("[.,;:!?)]")) {
                tokens.get(i - 1)[BOUND] = "#";
            }
        }
    }

    private static Map<String, String> attributes(String line) {
        Map<String, String> map = new LinkedHashMap<>();
        Matcher m = ATTRIBUTE.matcher(line);
        while (m.find()) {
            map.put(m.group(1), m.group(2));
        }
        return map;
    }

    private static List<Text> read(Path file, Map<String, String> header) throws IOException {
        List<Text> texts = new ArrayList<>();
        Text text = null;
        for (String line : Files.readAllLines(file, StandardCharsets.UTF_8)) {
            if (line.startsWith("<corpus")) {
                header.putAll(attributes(line));
            } else if (line.startsWith("<text")) {
                text = new Text(attributes(line));
                texts.add(text);
            } else if (line.equals("<s>")) {
                text.sentences.add(new ArrayList<>());
            } else if (!line.startsWith("<") && !line.isEmpty()) {
                text.sentences.get(text.sentences.size() - 1).add(line.split("\t"));
            }
        }
        return texts;
    }

    /**
     * Reads NAME.vrt and, up to the given version, each NAME.N.vrt.
     */
    public static Corpus load(Path dir, String name, int upToVersion) throws IOException {
        Map<String, String> header = new LinkedHashMap<>();
        List<Text> texts = read(dir.resolve(name + ".vrt"), header);
        for (int v = 2; v <= upToVersion && Files.exists(dir.resolve(name + "." + v + ".vrt")); v++) {
            List<Text> newer = read(dir.resolve(name + "." + v + ".vrt"), header);
            int first = 0;
            for (Text text : newer) {
                int i = indexOf(texts, text.meta.get("id"));
                if (i >= 0) {
                    texts.set(i, text);
                } else {
                    texts.add(first++, text);
                }
            }
        }
        return new Corpus(header, texts);
    }

    private static int indexOf(List<Text> texts, String id) {
        for (int i = 0; i < texts.size(); i++) {
            if (texts.get(i).meta.get("id").equals(id)) {
                return i;
            }
        }
        return -1;
    }

    public Text text(String id) {
        int i = indexOf(texts, id);
        return i < 0 ? null : texts.get(i);
    }

    public int size() {
        return tokens.size();
    }

    /** The names of the subcorpora, in the order of their first text. */
    public List<String> subcorpora() {
        List<String> names = new ArrayList<>();
        for (Text text : texts) {
            String sub = text.meta.get("subcorpus");
            if (sub != null && !names.contains(sub)) {
                names.add(sub);
            }
        }
        return names;
    }

    public int size(String subcorpus) {
        int size = 0;
        for (Text text : texts) {
            if (subcorpus.equals(text.meta.get("subcorpus"))) {
                size += text.end - text.start + 1;
            }
        }
        return size;
    }

    /** The value of a filter attribute as the client writes it. */
    public static String filterValue(String value) {
        return Chars.normalizeWord(value.trim().toLowerCase().replace(" ", "_"));
    }

    /** Token attribute by its query name: word, ortho, lemma, pos, epos or att0 to att5. */
    public String attribute(int cpos, String attribute) {
        switch (attribute) {
            case "word": return tokens.get(cpos)[WORD];
            case "ortho": return tokens.get(cpos)[ORTHO];
            case "lemma": return tokens.get(cpos)[LEMMA];
            case "pos": return tokens.get(cpos)[POS];
            case "epos": return tokens.get(cpos)[EPOS];
            default:
                if (attribute.matches("att[0-5]")) {
                    return filterValue(textOf.get(cpos).get(filters[attribute.charAt(3) - '0']));
                }
                throw new IllegalArgumentException("unknown attribute " + attribute);
        }
    }

    /** The distinct values of a metadata attribute, sorted. */
    public TreeSet<String> values(String attribute) {
        TreeSet<String> values = new TreeSet<>();
        for (Text text : texts) {
            values.add(text.get(attribute));
        }
        return values;
    }

    public int sentenceStart(int cpos, int offset) {
        int s = Math.max(sentenceOf.get(cpos) + offset, sentenceOf.get(textOf.get(cpos).start));
        return sentenceStart.get(s);
    }

    public int sentenceEnd(int cpos, int offset) {
        int s = Math.min(sentenceOf.get(cpos) + offset, sentenceOf.get(textOf.get(cpos).end));
        return s + 1 < sentenceStart.size() ? sentenceStart.get(s + 1) - 1 : tokens.size() - 1;
    }
}
