package zennenia;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import javafx.scene.control.Button;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;

import zennenia.components.WordListGUI;

/** Jobs #14-#16: search history, search lists and word list export. */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class HistoryAndListJobsTest extends CorestFixture {

    @BeforeAll
    static void start() throws Exception {
        startProgram();
    }

    private static List<String> words(WordListGUI list) {
        return list.tableData.stream().map(r -> r.getWord() + " " + r.getFreq()).collect(Collectors.toList());
    }

    /** The queries of a corpus in the history database. */
    private static List<String> storedHistory(String corpus) throws Exception {
        List<String> queries = new ArrayList<>();
        try (Connection db = DriverManager.getConnection("jdbc:sqlite:" + home.resolve(".CoREST/db-S/user-history.sqlite"));
             ResultSet rows = db.createStatement().executeQuery(
                 "SELECT query FROM history WHERE corpus='" + corpus + "' ORDER BY query")) {
            while (rows.next()) {
                queries.add(rows.getString(1));
            }
        }
        return queries;
    }

    @Test
    @Order(1)
    void keepsTheQueriesOfACorpusRunsThemAgainAndClearsThem() throws Exception {
        runQuery("og");
        waitFor(() -> matchCount().equals("132 matches"));
        runQuery("huset");
        waitFor(() -> matchCount().equals("5 matches"));
        WordListGUI searches = wordList("Searches");
        assertEquals(List.of("huset 1", "og 1"), words(searches));
        assertEquals(List.of("huset", "og"), storedHistory("DANSK"));

        activate(searches, 1);
        waitFor(() -> matchCount().equals("132 matches"));
        assertEquals("og", queryField().getText());

        robot.clickOn(settingsButton());
        robot.clickOn("Clear HISTORY");
        waitFor(() -> searches.tableData.isEmpty());
        assertEquals(List.of(), storedHistory("DANSK"));
        robot.clickOn(node("#glyphButton", Button.class, b -> b.getParent().getChildrenUnmodifiable().size() == 1));
        waitFor(() -> corpusSelector().getParent().isVisible() && concordance().isVisible());
    }

    @Test
    @Order(2)
    void searchListsShowTheWordsOfEachSubListAndRunThem() {
        WordListGUI searches = wordList("Searches");
        choose("Keywords");
        waitFor(() -> words(searches).contains("dejlig 512"));
        assertEquals("blog", choice("sport").getValue());
        assertEquals(List.of("blog", "debat", "nyhed", "opskrift", "roman", "sport"), choice("sport").getItems());
        choose("sport");
        waitFor(() -> words(searches).contains("kamp 1156"));
        activate(searches, words(searches).indexOf("kamp 1156"));
        waitFor(() -> matchCount().equals("9 matches"));
        assertEquals("%kamp", queryField().getText());
    }

    @Test
    @Order(3)
    void exportsAWordListAsWordTabCount() throws Exception {
        WordListGUI searches = wordList("Searches");
        Path file = home.resolve("words.txt");
        Method export = WordListGUI.class.getDeclaredMethod("exportList", File.class);
        export.setAccessible(true);
        robot.interact(() -> {
            try {
                export.invoke(searches, file.toFile());
            } catch (ReflectiveOperationException ex) {
                throw new IllegalStateException(ex);
            }
        });
        List<String> lines = Files.readAllLines(file);
        assertEquals(words(searches).stream().map(w -> w.replace(" ", "\t")).collect(Collectors.toList()), lines);
        assertTrue(lines.contains("kamp\t1156"));
    }
}
