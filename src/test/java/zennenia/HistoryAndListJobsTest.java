/*
 * Checks the per-corpus search history, the search lists and word list export. The three tests run
 * in order on one program, so the later tests use the Searches tab as the earlier ones leave it.
 * The history is checked both on screen and in the SQLite file that the program keeps under the
 * temporary home.
 */
package zennenia;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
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



    @Test
    @Order(1)
    void keepsTheQueriesOfACorpusRunsThemAgainAndClearsThem() throws Exception {
        runQuery("og");
        waitFor(() -> matchCount().equals("132 matches"));
        runQuery("huset");
        waitFor(() -> matchCount().equals("5 matches"));
        WordListGUI searches = wordList("Searches");
        // Rows show the word and its count; before any query is run again, the newer query comes
        // first.
        assertEquals(List.of("huset 1", "og 1"), words(searches));
        // ORDER BY makes the comparison independent of the order in which the rows were stored for
        // DANSK.
        assertEquals(List.of("huset", "og"), stored("user-history.sqlite", "SELECT query FROM history WHERE corpus='DANSK' ORDER BY query"));

        // Row 1 is og; activating it runs that query again, puts it back in the query field and
        // raises its count to 2, which moves it to the top.
        activate(searches, 1);
        waitFor(() -> matchCount().equals("132 matches"));
        assertEquals("og", queryField().getText());
        waitFor(() -> words(searches).equals(List.of("og 2", "huset 1")));
        // Three header clicks return to the list's own order, which must still put the most used
        // query first.
        resetSort(searches, "Query");
        assertEquals(List.of("og 2", "huset 1"), words(searches));

        robot.clickOn(settingsButton());
        robot.clickOn("Clear HISTORY");
        // Clearing empties both the list and the stored rows for the corpus.
        waitFor(() -> searches.tableData.isEmpty());
        assertEquals(List.of(), stored("user-history.sqlite", "SELECT query FROM history WHERE corpus='DANSK' ORDER BY query"));
        // The settings screen is closed by the glyph button that is the only child of its parent,
        // and the selector and the concordance then reappear.
        robot.clickOn(node("#glyphButton", Button.class, b -> b.getParent().getChildrenUnmodifiable().size() == 1));
        waitFor(() -> corpusSelector().getParent().isVisible() && concordance().isVisible());
    }

    @Test
    @Order(2)
    void searchListsShowTheWordsOfEachSubListAndRunThem() {
        WordListGUI searches = wordList("Searches");
        choose("Keywords");
        // Choosing the Keywords list fills the Searches tab with the words of the preselected
        // sub-list, blog.
        waitFor(() -> words(searches).contains("dejlig 512"));
        assertEquals("blog", choice("sport").getValue());
        assertEquals(List.of("blog", "debat", "nyhed", "opskrift", "roman", "sport"), choice("sport").getItems());
        choose("sport");
        waitFor(() -> words(searches).contains("kamp 1156"));
        // Activating a search-list word runs it as a query prefixed with %, here %kamp, giving 9
        // matches.
        activate(searches, words(searches).indexOf("kamp 1156"));
        waitFor(() -> matchCount().equals("9 matches"));
        assertEquals("%kamp", queryField().getText());
    }

    @Test
    @Order(3)
    void exportsAWordListAsWordTabCount() throws Exception {
        WordListGUI searches = wordList("Searches");
        Path file = home.resolve("words.txt");
        // exportList is invoked directly with the target file, so no file dialog opens.
        call(searches, "exportList", File.class, file.toFile());
        List<String> lines = Files.readAllLines(file);
        // Each exported line is a shown row in the same order, with its space turned into a tab.
        assertEquals(words(searches).stream().map(w -> w.replace(" ", "\t")).collect(Collectors.toList()), lines);
        assertTrue(lines.contains("kamp\t1156"));
    }
}
