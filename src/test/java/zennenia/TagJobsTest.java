/*
 * Tags concordance lines from the keyboard and checks the Tags list against them, in two ordered
 * tests that share one running program, so tags made in test 1 are still there in test 2. A letter
 * typed on a selected line sets its quick tag, space clears it, and minus marks the line deleted.
 * Tags are kept by corpus position in user-annotations.sqlite, read back through stored. A later
 * query that hits the same position shows the tag again.
 */
package zennenia;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import cmrs.corest.data.ConcTableRow;

import java.util.List;
import java.util.stream.Collectors;

import javafx.scene.control.TableCell;
import javafx.scene.input.KeyCode;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;

import zennenia.components.UIConcordance;
import zennenia.components.WordListGUI;

/** Jobs #17 and #18: quick tags and tag lists. */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class TagJobsTest extends CorestFixture {

    @BeforeAll
    static void start() throws Exception {
        startProgram();
    }

    /** Clicks line i of the concordance and types a key on it. */
    private static void tag(int i, KeyCode key) {
        robot.clickOn(row(concordance(), i));
        robot.type(key);
    }

    private static String quickTag(int i) {
        return concordance().getItems().get(i).getQuickTag();
    }



    @Test
    @Order(1)
    void quickTagsMarkLinesAndAreKeptPerPosition() throws Exception {
        runQuery("huset");
        waitFor(() -> matchCount().equals("5 matches"));
        tag(0, KeyCode.A);
        waitFor(() -> quickTag(0).equals("A"));
        // Only five rows hold lines; cells of the empty rows past them must show no text, so a tag
        // does not show on a row without a line.
        assertTrue(concordance().lookupAll(".table-cell").stream().map(c -> (TableCell<?, ?>) c)
            .filter(c -> c.getIndex() >= 5).allMatch(c -> c.getText() == null || c.getText().isEmpty()));
        tag(1, KeyCode.MINUS);
        waitFor(() -> quickTag(1).equals("-"));
        ConcTableRow deleted = concordance().getItems().get(1);
        // A deleted line's left context begins with LINE_DEL_MARK.
        assertTrue(deleted.getLeft().startsWith(UIConcordance.LINE_DEL_MARK));
        tag(0, KeyCode.SPACE);
        waitFor(() -> quickTag(0).isBlank());
        // Clearing A with space removed its row, so only '-' at position 64 is stored.
        assertEquals(List.of("- 64"), stored("user-annotations.sqlite", "SELECT tag, position FROM annotations WHERE type='Q'"));

        runQuery("%hus");
        waitFor(() -> matchCount().equals("11 matches"));
        // %hus also matches 'huset', so the '-' kept for position 64 shows again, and no other
        // line has a tag.
        assertEquals(List.of("-"), concordance().getItems().stream().map(ConcTableRow::getQuickTag)
            .filter(t -> !t.isEmpty()).collect(Collectors.toList()));
    }

    @Test
    @Order(2)
    void tagListsShowCountsConcordancesAndDeleteCorpusWide() throws Exception {
        tag(0, KeyCode.B);
        waitFor(() -> quickTag(0).equals("B"));
        runQuery("huset");
        waitFor(() -> matchCount().equals("5 matches"));
        tag(3, KeyCode.B);
        waitFor(() -> quickTag(3).equals("B"));

        selectTab("Tags");
        WordListGUI tags = wordList("Tags");
        // Corpus-wide, the list counts B twice, once from each query, and - once, in either order.
        waitFor(() -> words(tags).equals(List.of("B 2", "- 1")) || words(tags).equals(List.of("- 1", "B 2")));
        // Under KWIC only the concordance shown is counted, so B drops to 1.
        choose("KWIC");
        waitFor(() -> words(tags).size() == 2 && words(tags).containsAll(List.of("B 1", "- 1")));
        choose("Corpus");
        waitFor(() -> words(tags).contains("B 2"));
        // Activating 'B 2' shows the lines tagged B, 2 matches.
        activate(tags, words(tags).indexOf("B 2"));
        waitFor(() -> matchCount().equals("2 matches"));
        assertTrue(line(0).contains("| hus ved havnen") || line(1).contains("| hus ved havnen"));

        activate(tags, words(tags).indexOf("B 2"));
        // With 'B 2' selected, the glyph button deletes B across the corpus; only the '-' row
        // stays stored.
        robot.clickOn(tags.lookup("#glyphButton"));
        waitFor(() -> !words(tags).contains("B 2"));
        assertEquals(List.of("- 64"), stored("user-annotations.sqlite", "SELECT tag, position FROM annotations"));
        resetSort(tags, "Tag");
        assertEquals(List.of("- 1"), words(tags));

        // a tag changed on a line moves its count in the list shown, also in its unsorted order
        runQuery("huset");
        waitFor(() -> matchCount().equals("5 matches") && quickTag(1).equals("-"));
        // Retagging the '-' line as C moves its count from - to C.
        tag(1, KeyCode.C);
        waitFor(() -> words(tags).equals(List.of("C 1")));
        resetSort(tags, "Tag");
        assertEquals(List.of("C 1"), words(tags));

        // the list emptied by deleting, then filled again, can be deleted from again
        activate(tags, 0);
        robot.clickOn(tags.lookup("#glyphButton"));
        waitFor(() -> words(tags).isEmpty());
        runQuery("huset");
        waitFor(() -> matchCount().equals("5 matches"));
        tag(0, KeyCode.D);
        waitFor(() -> words(tags).contains("D 1"));
        assertFalse(tags.lookup("#glyphButton").isDisabled());
    }
}
