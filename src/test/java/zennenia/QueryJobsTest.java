/*
 * Runs queries on the first corpus and checks what they produce: counts and history, queries with
 * no match or too general ones, paging, sorting and limits, jumps from the word lists,
 * collocations, corpus switching and the dictionary tab. The seven tests run in their declared
 * order on one program started for the class. Each test therefore relies on the corpus, sort order
 * and history that the earlier ones leave.
 */
package zennenia;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import cmrs.corest.data.WordTableRow;

import java.util.List;

import javafx.scene.control.Button;
import javafx.scene.input.KeyCode;
import javafx.scene.web.WebView;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;

import zennenia.components.WordListGUI;

/** Jobs #2-#8 and #24: run a query and work the concordance. */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class QueryJobsTest extends CorestFixture {

    @BeforeAll
    static void start() throws Exception {
        startProgram();
    }


    @Test
    @Order(1)
    void runsAQueryWithCountsMatchesAndHistory() {
        runQuery("og");
        waitFor(() -> matchCount().equals("132 matches"));
        assertEquals(100, concordance().getItems().size());
        assertEquals(0, concordance().getSelectionModel().getSelectedIndex());
        assertTrue(line(0).startsWith("Det gamle hus ved havnen er hvidt | og stort."), line(0));
        // The Matches list counts og 132 times, and the Searches list records that it was run
        // once.
        waitFor(() -> words(wordList("Matches")).contains("og 132"));
        assertTrue(words(wordList("Searches")).contains("og 1"));
    }

    @Test
    @Order(2)
    void marksAQueryWithoutMatchAndRefusesATooGeneralOne() {
        runQuery("zebra");
        // A query with no match is marked only by this colour in the query field's style.
        waitFor(() -> queryField().getStyle().contains("#F69F91"));
        // A pattern starting with .* and a query of blanks both bring up the too-general message,
        // which must be confirmed before the next step.
        runQuery(".*ab");
        confirmMessage("Your query is too general and would take too long time to execute.\n"
            + "Please try to turn your query into a more specific one.");
        runQuery("   ");
        confirmMessage("Your query is too general and would take too long time to execute.\n"
            + "Please try to turn your query into a more specific one.");
    }

    @Test
    @Order(3)
    void pagesWithButtonsSelectorAndArrowKeys() {
        runQuery("og");
        waitFor(() -> matchCount().equals("132 matches"));
        String first = line(0);
        // The paging arrows are the glyph buttons whose parent has exactly two children and sits
        // beside the sort choice box; index 1 moves forward.
        List<Button> arrows = nodes("#glyphButton", Button.class, b -> b.getParent() != null
            && b.getParent().getChildrenUnmodifiable().size() == 2 && b.getParent().getParent() != null
            && b.getParent().getParent().getChildrenUnmodifiable().contains(choice("Match sorted")));
        robot.clickOn(arrows.get(1));
        // 132 matches in pages of 100 leave 32 lines on the second page.
        waitFor(() -> concordance().getItems().size() == 32);
        robot.clickOn(arrows.get(0));
        waitFor(() -> line(0).equals(first));
        // The page selector offers page numbers as Integers, so choose(2) picks page 2.
        choose(2);
        waitFor(() -> concordance().getItems().size() == 32);
        robot.clickOn(concordance());
        // The left and right arrow keys page the concordance back and forward.
        robot.type(KeyCode.LEFT);
        waitFor(() -> line(0).equals(first));
        robot.type(KeyCode.RIGHT);
        waitFor(() -> concordance().getItems().size() == 32);
    }

    @Test
    @Order(4)
    void sortsAndLimitsTheLines() {
        runQuery("huset");
        waitFor(() -> matchCount().equals("5 matches"));
        // Each sort order puts a different one of the five huset lines first: corpus order goes by
        // position, and left and right sorting go by the words on that side.
        choose("Corpus order");
        waitFor(() -> line(0).contains("Hendes far byggede | huset , og hendes mor"));
        choose("Left sorted");
        waitFor(() -> line(0).contains("som før. | Huset står"));
        choose("Right sorted");
        waitFor(() -> line(0).contains("alene i | huset , men hun"));
        choose("Match sorted");
        runQuery("og");
        waitFor(() -> matchCount().equals("132 matches"));
        // A limit of 100 caps the count itself, and All brings back the full 132.
        choose("100");
        waitFor(() -> matchCount().equals("100 matches"));
        choose("All");
        waitFor(() -> matchCount().equals("132 matches"));
    }

    @Test
    @Order(5)
    void jumpsFromTheMatchesListAndRunsCollocations() {
        runQuery("%hus");
        waitFor(() -> matchCount().equals("11 matches"));
        selectTab("Matches");
        WordListGUI matches = wordList("Matches");
        waitFor(() -> words(matches).contains("huset 5"));
        int huset = words(matches).indexOf("huset 5");
        activate(matches, huset);
        // Each row of the Matches list points at a concordance position, and activating the row
        // selects that line.
        WordTableRow row = matches.tableData.get(huset);
        waitFor(() -> concordance().getSelectionModel().getSelectedIndex() == row.getPointer().getStartPos());
        assertTrue(line((int) row.getPointer().getStartPos()).contains("| huset"));
        // END followed by ENTER moves to the last row of the list and activates it.
        robot.type(KeyCode.END, KeyCode.ENTER);
        WordTableRow last = matches.tableData.get(matches.tableData.size() - 1);
        waitFor(() -> concordance().getSelectionModel().getSelectedIndex() == last.getPointer().getStartPos());
        // Activating row 0 afterwards must still leave all 11 matches shown.
        activate(matches, 0);
        waitFor(() -> matchCount().equals("11 matches"));

        // In collocation mode with Right chosen, the list shows words that follow the match;
        // activating ved runs the match followed by ved, which gives 3 lines.
        choose("Collocations");
        choose("Right");
        waitFor(() -> words(matches).contains("ved 3"));
        activate(matches, words(matches).indexOf("ved 3"));
        waitFor(() -> matchCount().equals("3 matches"));
        // The pattern requires a match starting with hus and followed by ved.
        assertTrue(line(0).matches(".*\\| hus\\w* ved .*"), line(0));
    }

    @Test
    @Order(6)
    void choosingACorpusEmptiesTheConcordanceAndShowsItsFiltersAndHistory() {
        // A new corpus empties the concordance and the history list, and shows the Totals check
        // box that the first corpus hides.
        choose("NYHEDER");
        waitFor(() -> filterFields().get(0).getItems().contains("radio"));
        assertTrue(concordance().getItems().isEmpty());
        assertTrue(wordList("Searches").tableData.isEmpty());
        assertTrue(node(".check-box", javafx.scene.control.CheckBox.class,
            c -> c.getText().equals("Totals")).isVisible());
        choose("DANSK");
        waitFor(() -> filterFields().get(0).getItems().contains("bog"));
        // Going back shows the first corpus's history again, including the %hus query from an
        // earlier test.
        assertTrue(words(wordList("Searches")).stream().anyMatch(w -> w.startsWith("%hus ")));
        assertFalse(node(".check-box", javafx.scene.control.CheckBox.class,
            c -> c.getText().equals("Totals")).isVisible());
        // The Charts tab is disabled again for the first corpus.
        assertTrue(tab("Charts").isDisabled());
    }

    @Test
    @Order(7)
    void looksUpTheFirstWordOfEachQueryInTheDdoTab() {
        runQuery("stort hus");
        // The DDO tab holds a web view as the first child of its VBox.
        WebView ddo = (WebView) ((javafx.scene.layout.VBox) tab("DDO").getContent()).getChildren().get(0);
        // Only the first word of the query, stort, goes into the lookup address.
        waitFor(() -> "http://ordnet.dk/ddo/ordbog?query=stort".equals(ddo.getEngine().getLocation()));
    }
}
