/*
 * Checks the rules that the client's jobs rest on, called directly rather than through the screen:
 * how typed queries become CQP, how filter values are merged into a query, how text metadata
 * becomes HTML and citation text, how history and cache keep entries, how frequency lists sum
 * counts, and how text files behave when they cannot be opened. All tests share the static AppData
 * state set up once in init, so a test that changes a saved setting puts it back.
 */
package zennenia;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import cmrs.basics.TextReader;
import cmrs.basics.TextWriter;
import cmrs.corest.client.Cache;
import cmrs.corest.client.History;
import cmrs.corest.data.AppData;
import cmrs.corpus.FreqList;
import cmrs.corpus.FreqListItem;
import cmrs.corpus.QueryConverter;
import cmrs.corpus.TextMetaDataStr;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import zennenia.components.UIConcordance;

/** The rules the jobs rest on: query conversion, filters, metadata, history and cache, frequency lists and text files. */
class RulesTest {

    @BeforeAll
    static void init() throws Exception {
        // Set before AppData.init, so a home path read from user.home after this point is a new,
        // empty temporary directory for this run.
        System.setProperty("user.home", Files.createTempDirectory("corest-home").toString());
        // Every test below reads settings or database paths from AppData, so it is initialised
        // once, before any of them.
        AppData.init(AppData.Edition.STANDARD, AppData.Server.PUBLIC, AppData.Type.PRODUCTION,
            "2021", "2021-03-01", "2020.0", true);
    }

    @Test
    void simpleQueriesBecomeCqp() {
        // A single word becomes one word token in lower case, followed by a space.
        assertEquals("[word=\"huse\"] ", QueryConverter.toCqp("Huse", true));
        // Accents are dropped as well as capitals: é compares as e.
        assertEquals("[word=\"cafe\"] ", QueryConverter.toCqp("Café", true));
        // A leading % searches the lemma, or any form that begins with the word.
        assertEquals("[lemma=\"gå\" | ortho=\"gå.*\"] ", QueryConverter.toCqp("%gå", true));
        // Written as 'stort  hus', up to three tokens may stand between the words; with a leading
        // $, as below, they must be adjacent.
        assertEquals("[word=\"stort\"] []{0,3} [word=\"hus\"] ", QueryConverter.toCqp("stort  hus", true));
        assertEquals("[word=\"stort\"] [word=\"hus\"] ", QueryConverter.toCqp("$stort hus", true));
        // A # between words stands for exactly one token of any kind.
        assertEquals("[word=\"stort\"] [] [word=\"hus\"] ", QueryConverter.toCqp("stort # hus", true));
        // Input already written as CQP passes unchanged, with no trailing space added.
        assertEquals("[lemma=\"hus\" & pos=\"N\"]", QueryConverter.toCqp("[lemma=\"hus\" & pos=\"N\"]", true));
        // Case folding also covers non-ASCII capitals such as Ü.
        assertEquals(QueryConverter.toCqp("müller", true), QueryConverter.toCqp("MÜLLER", true));
    }

    @Test
    void filtersGoIntoTheLastTokenAndADashNegates() {
        // One value per filter attribute, att0 to att5: empty values add nothing, and a leading
        // dash turns = into != for its attribute.
        AppData.saved.setFilterValues(new ArrayList<>(List.of("avis", "", "-1990", "", "", "")));
        AppData.saved.setUseFilterProp(true);
        // The filter conditions go only inside the last token, not into the first token or the
        // gap.
        assertEquals("[word=\"stort\"] []{0,3} [word=\"hus\" &att0=\"avis\" &att2!=\"1990\"] ",
            UIConcordance.applyFilters("[word=\"stort\"] []{0,3} [word=\"hus\"] "));
        // A bare quoted word is first made into a word token, and then the filters are added.
        assertEquals("[word=\"hus\" &att0=\"avis\" &att2!=\"1990\"]", UIConcordance.applyFilters("\"hus\""));
        // With the filter switched off, the query passes through unchanged. Leaving it off keeps
        // the shared setting from reaching other tests.
        AppData.saved.setUseFilterProp(false);
        assertEquals("\"hus\"", UIConcordance.applyFilters("\"hus\""));
    }

    @Test
    void metadataMakesTablesAndCitationInfo() {
        TextMetaDataStr data = new TextMetaDataStr();
        data.ctbId = "1000000001";
        // Rows between $TABLE and $EOR are name TAB value; the Source row has the value '?'.
        data.mdString = "$TABLE\nSource\t?\nTitle\tDet gamle hus\nDate\t2018-03-12\nPublisher\tLindberg\n"
            + "Link\thttps://corpus.example/1\n$EOR";
        MetaData metadata = new MetaData();
        metadata.setMetaData(data, "long");
        // The short form joins the values with &nbsp; and has no entry for the Source row.
        assertEquals("&nbsp;Det gamle hus&nbsp;2018-03-12&nbsp;Lindberg&nbsp;https://corpus.example/1&nbsp;<br>\n",
            metadata.getHtml("short"));
        // In the long form, the Link value becomes an anchor inside the table row.
        assertTrue(metadata.getHtml("long").contains("<tr><td><b>Link</b></td><td><a href=\"https://corpus.example/1\">"));
        // Citation info is the title, then the publisher and the four-digit year taken from the
        // date.
        assertEquals("Det gamle hus; Lindberg 2018", metadata.getDdoTextInfo());
    }

    @Test
    void historyCountsQueriesPerCorpusAndClearsOneCorpus() {
        History history = History.getInstance(AppData.getUserDbPath(), AppData.getHistoryName());
        // The same query twice in one corpus is kept as one entry with frequency 2, as the
        // assertion below reads it.
        history.addItem("DANSK", "hus");
        history.addItem("DANSK", "hus");
        // A word with an apostrophe has to come back unchanged from the database.
        history.addItem("NYHEDER", "bro's");
        assertEquals(List.of("hus 2"), history.getHistory("DANSK").stream()
            .map(r -> r.getWord() + " " + r.getFreq()).collect(Collectors.toList()));
        // deleteAll clears only the named corpus; the NYHEDER entry stays.
        history.deleteAll("DANSK");
        assertTrue(history.getHistory("DANSK").isEmpty());
        assertEquals("bro's", history.getHistory("NYHEDER").get(0).getWord());
        // asked for again, as each part of the program does, it keeps its database
        assertEquals("bro's", History.getInstance(AppData.getUserDbPath(), AppData.getHistoryName())
            .getHistory("NYHEDER").get(0).getWord());
        // The cache is reached the same way and keeps a value from one getInstance call to the
        // next.
        Cache.getInstance(AppData.getUserDbPath(), AppData.getCacheName()).setData("request", "answer");
        assertEquals("answer", Cache.getInstance(AppData.getUserDbPath(), AppData.getCacheName()).getData("request"));
    }

    @Test
    void frequencyListsCountEachLineAndEachLoad() {
        // The count is the leading number of a count TAB word TAB ... line.
        assertEquals(3, new FreqListItem("3\thus\t[#5-#5]").getFreq());
        FreqList list = new FreqList();
        list.setFreq("3\thus\t[#5-#5]");
        assertEquals(3, list.getSumOfFreqs());
        // A second load replaces the sum instead of adding to it: 3 after the first load, then 4 +
        // 2 = 6, not 9.
        list.setFreq("4\thus\t[#5-#5]\n2\thuse\t[#9-#9]");
        assertEquals(6, list.getSumOfFreqs());
    }

    @Test
    void textFilesThatCannotBeOpenedReadEmptyAndTakeNoWrites() throws Exception {
        // The folder 'missing' does not exist, so the file can be opened neither for reading nor
        // for writing.
        Path missing = Files.createTempDirectory("corest").resolve("missing/settings.cor");
        TextReader reader = new TextReader(missing.toString());
        // Reading gives an empty text, and readln gives null, with no exception.
        assertEquals("", reader.readText());
        assertNull(reader.readln());
        TextWriter writer = new TextWriter(missing.toString());
        // Writing and closing throw nothing and create no file.
        writer.writeLine("hus");
        writer.close();
        assertFalse(Files.exists(missing));
    }
}
