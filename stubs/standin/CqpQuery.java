/*
 * Part of the stand-in for the CoREST corpus server (see CorpusServer.java):
 * the subset of the CQP query language that the client sends.
 */
package standin;

import java.util.ArrayList;
import java.util.List;
import java.util.function.IntPredicate;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * A CQP query: a sequence of token patterns, each {@code [cond]} or a bare
 * {@code "re"} (on word), optionally repeated by {@code ?}, {@code *},
 * {@code +} or {@code {m,n}}. Conditions are {@code attr="re"} and
 * {@code attr!="re"} with whole-string regular expressions (flag %c for any
 * case), joined by {@code &} and {@code |} ({@code &} binds closer), with
 * {@code !} and parentheses. {@code []} matches any token.
 */
public class CqpQuery {

    private interface Condition {
        boolean test(Corpus corpus, int cpos);
    }

    private static final Pattern TOKEN = Pattern.compile(
        "\\s*(\"(?:\\\\.|[^\"\\\\])*\"(?:%[cd]+)?|!=|\\{\\d*,?\\d*\\}|[\\[\\]&|!()=?*+]|[\\w]+)");

    private final List<Condition> conditions = new ArrayList<>();
    private final List<int[]> repeats = new ArrayList<>();
    private final List<String> parts = new ArrayList<>();
    private int next;

    public CqpQuery(String query) {
        Matcher m = TOKEN.matcher(query);
        int at = 0;
        while (!query.substring(at).isBlank()) {
            if (!m.find(at) || m.start() != at) {
                throw new IllegalArgumentException("syntax error at " + at + " in " + query);
            }
            parts.add(m.group(1));
            at = m.end();
        }
        while (next < parts.size()) {
            Condition condition;
            if (peek("[")) {
                next++;
                condition = peek("]") ? (c, p) -> true : or();
                expect("]");
            } else {
                condition = match("word", "=", parts.get(next++));
            }
            int[] repeat = {1, 1};
            String quantifier = next < parts.size() ? parts.get(next) : "";
            if (quantifier.equals("?")) {
                repeat = new int[] {0, 1};
            } else if (quantifier.equals("*")) {
                repeat = new int[] {0, Integer.MAX_VALUE};
            } else if (quantifier.equals("+")) {
                repeat = new int[] {1, Integer.MAX_VALUE};
            } else if (quantifier.startsWith("{")) {
                String[] range = quantifier.replaceAll("[{}]", "").split(",", -1);
                repeat = new int[] {range[0].isEmpty() ? 0 : Integer.parseInt(range[0]),
                    range.length == 1 ? Integer.parseInt(range[0])
                        : range[1].isEmpty() ? Integer.MAX_VALUE : Integer.parseInt(range[1])};
            }
            if (quantifier.matches("[?*+]|\\{.*")) {
                next++;
            }
            conditions.add(condition);
            repeats.add(repeat);
        }
    }

    private boolean peek(String part) {
        return next < parts.size() && parts.get(next).equals(part);
    }

    private void expect(String part) {
        if (!peek(part)) {
            throw new IllegalArgumentException("expected " + part);
        }
        next++;
    }

    private Condition or() {
        Condition left = and();
        while (peek("|")) {
            next++;
            Condition a = left, b = and();
            left = (c, p) -> a.test(c, p) || b.test(c, p);
        }
        return left;
    }

    private Condition and() {
        Condition left = peek("&") ? (c, p) -> true : not();
        while (peek("&")) {
            next++;
            Condition a = left, b = not();
            left = (c, p) -> a.test(c, p) && b.test(c, p);
        }
        return left;
    }

    private Condition not() {
        if (peek("!")) {
            next++;
            Condition a = not();
            return (c, p) -> !a.test(c, p);
        }
        if (peek("(")) {
            next++;
            Condition a = or();
            expect(")");
            return a;
        }
        String attribute = parts.get(next++);
        String operator = parts.get(next++);
        return match(attribute, operator, parts.get(next++));
    }

    private static Condition match(String attribute, String operator, String quoted) {
        if (!quoted.startsWith("\"") || !(operator.equals("=") || operator.equals("!="))) {
            throw new IllegalArgumentException("expected attribute=\"value\"");
        }
        int close = quoted.lastIndexOf('"');
        String flags = quoted.substring(close + 1);
        Pattern re = Pattern.compile(quoted.substring(1, close).replace("\\\"", "\""),
            flags.contains("c") ? Pattern.CASE_INSENSITIVE | Pattern.UNICODE_CASE : 0);
        boolean equal = operator.equals("=");
        return (c, p) -> re.matcher(c.attribute(p, attribute)).matches() == equal;
    }

    /**
     * All matches in the texts the filter lets through, in corpus order, as
     * first and last positions; a match stays inside one text and is the
     * shortest one from its start; matches do not overlap.
     */
    public List<int[]> find(Corpus corpus, IntPredicate textFilter) {
        List<int[]> matches = new ArrayList<>();
        for (int t = 0; t < corpus.texts.size(); t++) {
            if (!textFilter.test(t)) {
                continue;
            }
            Corpus.Text text = corpus.texts.get(t);
            for (int start = text.start; start <= text.end; start++) {
                int end = match(corpus, 0, start, text.end);
                if (end > start) {
                    matches.add(new int[] {start, end - 1});
                    start = end - 1;
                }
            }
        }
        return matches;
    }

    /** The position after the shortest match of the elements from i on, or -1. */
    private int match(Corpus corpus, int i, int pos, int last) {
        if (i == conditions.size()) {
            return pos;
        }
        int[] repeat = repeats.get(i);
        int p = pos;
        for (int n = 0; n <= repeat[1]; n++) {
            if (n >= repeat[0]) {
                int end = match(corpus, i + 1, p, last);
                if (end >= 0) {
                    return end;
                }
            }
            if (p > last || !conditions.get(i).test(corpus, p)) {
                return -1;
            }
            p++;
        }
        return -1;
    }
}
