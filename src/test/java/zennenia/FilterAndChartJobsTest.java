/*
 * Drives the running program through its filter panel, its subcorpora and its distribution charts.
 * The test methods run in their declared order against one program started once for the class, so
 * the second test begins in the state the first one leaves. The first test opens the filter panel
 * and checks the match counts for a value and for its negation. The second switches corpus, reads
 * the subcorpus choice box, and then clears the frequency chart and the variation chart.
 */
package zennenia;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import cmrs.corest.data.AppData;

import java.util.List;
import java.util.stream.Collectors;

import javafx.scene.chart.LineChart;
import javafx.scene.control.CheckBox;
import javafx.scene.control.ChoiceBox;
import javafx.scene.control.ComboBox;
import javafx.scene.control.Label;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;

/** Jobs #12 and #13: filters, subcorpora and the distribution chart. */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class FilterAndChartJobsTest extends CorestFixture {

    @BeforeAll
    static void start() throws Exception {
        // startProgram returns only once the corpus selector has a value and the first filter
        // field has items, so the tests can type and click at once.
        startProgram();
    }

    private static CheckBox checkBox(String text) {
        // Returns null when no check box on the main scene has exactly this text, and callers
        // click on the result at once.
        return node(".check-box", CheckBox.class, c -> c.getText().equals(text));
    }

    /** Types a value into a filter field and runs the query once with the search button. */
    private static void filter(int field, String value) {
        // Fields come in lookup order, which the first test checks against the caption list; index
        // 0 is the Medium field.
        ComboBox<String> box = filterFields().get(field);
        robot.clickOn(box.getEditor());
        // Waits for focus so that robot.write types into this editor and not into whatever held
        // the focus before the click.
        waitFor(() -> box.getEditor().isFocused());
        // Clearing on the FX thread keeps an older value such as avis from being prefixed to the
        // new one.
        robot.interact(() -> box.getEditor().clear());
        robot.write(value);
        // The second child of the selector's parent is cast to the button wrapper, and clicking
        // its inner button runs the query with the current filter values.
        robot.clickOn(((zennenia.components.ActionButton) corpusSelector().getParent()
            .getChildrenUnmodifiable().get(1)).button);
    }

    @Test
    @Order(1)
    void filtersRestrictAndExcludeTexts() {
        runQuery("og");
        // 132 is the unfiltered count for og in the first corpus; the two filtered counts below
        // add back up to it, 50 with avis plus 82 with -avis.
        waitFor(() -> matchCount().equals("132 matches"));
        robot.clickOn(checkBox("Filter"));
        // The field's grandparent is the panel that the check box shows and hides.
        waitFor(() -> filterFields().get(0).getParent().getParent().isVisible());
        // Each caption is the first child of the field's parent, the label beside the field.
        List<String> captions = filterFields().stream()
            .map(f -> ((Label) f.getParent().getChildrenUnmodifiable().get(0)).getText()).collect(Collectors.toList());
        assertEquals(List.of("Medium", "Genre", "Year", "Author", "Publisher", "Region"), captions);
        assertTrue(filterFields().get(3).getItems().contains("karen_holm"));
        filter(0, "avis");
        waitFor(() -> matchCount().equals("50 matches"));
        // A leading minus excludes the value, leaving the 82 matches outside avis texts.
        filter(0, "-avis");
        waitFor(() -> matchCount().equals("82 matches"));
        // The saved state keeps the raw value for field 0, with its minus sign.
        assertEquals("-avis", AppData.saved.getFilterValues().get(0));
        robot.clickOn(checkBox("Filter"));
        // Unticking the check box drops the filters, so the count returns to the full 132.
        waitFor(() -> matchCount().equals("132 matches"));
        assertFalse(filterFields().get(0).getParent().getParent().isVisible());
    }

    @SuppressWarnings("unchecked")
    private static ChoiceBox<String> subcorpora() {
        // The subcorpus box is recognised by an item starting with NY-; String.valueOf lets the
        // check run on items of any type.
        return node(".choice-box", ChoiceBox.class, c -> c.getItems().stream().anyMatch(i -> String.valueOf(i).startsWith("NY-")));
    }

    @SuppressWarnings("unchecked")
    private static LineChart<String, Number> chart(String title) {
        // Matching on the title tells the frequency chart from the variation chart, since both are
        // line charts found through the same style class.
        return (LineChart<String, Number>) node(".chart", javafx.scene.Node.class,
            c -> c instanceof LineChart && ((LineChart<?, ?>) c).getTitle().equals(title));
    }

    private static LineChart<String, Number> chart() {
        return chart("Relative frequencies");
    }

    @Test
    @Order(2)
    void subcorporaGetAChartAndTheirOwnConcordances() {
        choose("NYHEDER");
        // The radio value belongs to the Medium field of the second corpus, so its appearance
        // shows that the corpus switch has loaded.
        waitFor(() -> filterFields().get(0).getItems().contains("radio"));
        runQuery("færgen");
        // Waits until the query has filled the subcorpus box and selected an item in it.
        waitFor(() -> subcorpora() != null && subcorpora().getValue() != null);
        assertFalse(tab("Charts").isDisabled());
        // Items carry a count after the name, so only the first space-separated word is compared.
        assertEquals(List.of("NY-AVIS", "NY-NET", "NY-BLAD"), subcorpora().getItems().stream()
            .map(i -> i.split(" ")[0]).collect(Collectors.toList()));
        // The preselected item is NY-BLAD, followed by spaces and 263.158, where the dot in the
        // pattern matches any character.
        assertTrue(subcorpora().getValue().matches("NY-BLAD +263.158"), subcorpora().getValue());
        waitFor(() -> matchCount().equals("3 matches"));
        assertTrue(line(0).contains("| færgen"), line(0));
        // Choosing the first item, NY-AVIS, narrows the concordance to that subcorpus: the count
        // falls from 3 to 2, and the saved corpus becomes that name.
        choose(subcorpora().getItems().get(0));
        waitFor(() -> matchCount().equals("2 matches"));
        assertEquals("NY-AVIS", AppData.saved.getCorpus());
        robot.clickOn(checkBox("Totals"));
        // With Totals ticked the items show absolute counts; %-15s pads NY-NET to 15 characters,
        // so the expected item is the name, nine spaces and 3.
        waitFor(() -> subcorpora().getItems().contains(String.format("%-15s3", "NY-NET")));

        selectTab("Charts");
        assertEquals(List.of("færgen"), chart().getData().stream().map(s -> s.getName()).collect(Collectors.toList()));
        assertEquals(5, chart().getData().get(0).getData().size());
        runQuery("fjorden");
        // A second query adds a series beside the first one instead of replacing it.
        waitFor(() -> chart().getData().size() == 2);
        // The glyph button two levels above the frequency chart clears all of its series.
        robot.clickOn(chart().getParent().getParent().lookup("#glyphButton"));
        waitFor(() -> chart().getData().isEmpty());
        selectTab("Variation");
        LineChart<String, Number> variation = chart("Variation around mean frequency");
        assertEquals(2, variation.getData().size());
        // The clear button of the variation chart sits one level up, not two.
        robot.clickOn(variation.getParent().lookup("#glyphButton"));
        waitFor(() -> variation.getData().isEmpty());
    }
}
