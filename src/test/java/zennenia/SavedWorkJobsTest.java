/*
 * Drives the running client through saved work: saving and reopening a query with its corpus and
 * filter settings, saving and reopening a concordance, exporting a concordance to text, the
 * settings and log screen, and an export that the server cuts off. The tests share one started
 * program and run in the order @Order gives, so each starts from the screen the last one left. For
 * example, the concordance of 'og' reopened in test 2 is the one that test 3 tags and exports.
 * Test 5 stops the server, so it has to come last.
 */
package zennenia;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import cmrs.corest.data.AppData;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import javafx.scene.Node;
import javafx.scene.control.Button;
import javafx.scene.control.CheckBox;
import javafx.scene.control.Slider;
import javafx.scene.input.KeyCode;
import javafx.scene.layout.HBox;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;

import zennenia.components.SettingsAndLogGUI;
import zennenia.components.UIConcordance;

/**
 * Jobs #20-#23: saved queries and concordances, concordance export, settings
 * and log. Where a file dialog would open, the test hands the file to what
 * the button does with the chosen file.
 */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class SavedWorkJobsTest extends CorestFixture {

    @BeforeAll
    static void start() throws Exception {
        startProgram();
    }

    /**
     * The tests rely on this being the concordance the running program shows, since what they load
     * through it is checked on screen.
     */
    private static UIConcordance uiConcordance() {
        return UIConcordance.getInstance(null, null, null);
    }


    @Test
    @Order(1)
    void savesAndLoadsAQueryWithItsCorpusAndFilters() throws Exception {
        // The filter is turned on before the first filter field is set to 'bog'. With it on,
        // 'huset' gives 4 matches; with it off, 5.
        robot.clickOn(node(".check-box", CheckBox.class, c -> c.getText().equals("Filter")));
        robot.interact(() -> filterFields().get(0).setValue("bog"));
        runQuery("huset");
        waitFor(() -> matchCount().equals("4 matches"));
        Path file = home.resolve("query.cor");
        // Saved while the filter is on and DANSK is chosen, so the file holds both.
        AppData.saved.save(file.toString());

        // Filter off, corpus NYHEDER and another query, so that each value restored by loading
        // differs from what is on screen.
        robot.clickOn(node(".check-box", CheckBox.class, c -> c.getText().equals("Filter")));
        choose("NYHEDER");
        // Waits for NYHEDER's filter values to arrive before the query text is changed.
        waitFor(() -> filterFields().get(0).getItems().contains("radio"));
        robot.interact(() -> queryField().setText("fjorden"));

        // what the open button does with the chosen file
        robot.interact(() -> {
            // Does what the open button does: selects the corpus now recorded in the settings,
            // then loads the file.
            corpusSelector().getSelectionModel().select(AppData.saved.getMainCorpus());
            AppData.saved.load(file.toString());
        });
        // After loading, the application pane is shown again. The wait below checks that DANSK and
        // its filter values have come back.
        call(program, "showApplicationPane", null, null);
        // 'roman' in filter field 1 shows that DANSK's values are loaded, not NYHEDER's.
        waitFor(() -> "DANSK".equals(corpusSelector().getValue()) && filterFields().get(1).getItems().contains("roman"));
        assertEquals("huset", queryField().getText());
        assertEquals("bog", filterFields().get(0).getValue());
        assertTrue(node(".check-box", CheckBox.class, c -> c.getText().equals("Filter")).isSelected());
        // The filter box came back ticked; unticking it must give the unfiltered 5 matches.
        robot.clickOn(node(".check-box", CheckBox.class, c -> c.getText().equals("Filter")));
        waitFor(() -> matchCount().equals("5 matches"));
    }

    @Test
    @Order(2)
    void savesAndLoadsAConcordanceWithItsPages() throws Exception {
        List<Node> controls = corpusSelector().getParent().getChildrenUnmodifiable();
        // The last control beside the corpus selector is the box with the two file buttons.
        HBox fileButtons = (HBox) controls.get(controls.size() - 1);
        assertEquals(2, fileButtons.getChildren().size());
        assertTrue(fileButtons.getChildren().get(0).isVisible() && fileButtons.isVisible());

        runQuery("og");
        waitFor(() -> matchCount().equals("132 matches"));
        Path file = home.resolve("concordance.cor");
        // Run through robot.interact, so it runs on the JavaFX thread like a button press.
        robot.interact(() -> uiConcordance().saveConcordance(file.toString()));
        assertTrue(Files.readString(file).startsWith("<concordance>"));
        // Another query replaces the table, so the load below can be seen to restore it.
        runQuery("huset");
        waitFor(() -> matchCount().equals("5 matches"));

        robot.interact(() -> uiConcordance().loadConcordance(file.toString()));
        waitFor(() -> matchCount().equals("132 matches"));
        assertTrue(line(0).startsWith("Det gamle hus ved havnen er hvidt | og stort."), line(0));
        // Page 2 holds the 32 lines past the first 100 (132 = 100 + 32). Loading again must return
        // to page 1 with 100 lines.
        choose(2);
        waitFor(() -> concordance().getItems().size() == 32);
        robot.interact(() -> uiConcordance().loadConcordance(file.toString()));
        waitFor(() -> concordance().getItems().size() == 100);
        assertTrue(line(0).startsWith("Det gamle hus ved havnen er hvidt | og stort."), line(0));
    }

    @Test
    @Order(3)
    void exportsEveryLineOfTheConcordanceButThoseTaggedDeleted() throws Exception {
        // The left context plus a tab is how that line would begin in the export.
        String deleted = concordance().getItems().get(0).getLeft() + "\t";
        robot.clickOn(row(concordance(), 0));
        // Minus tags the selected line as deleted.
        robot.type(KeyCode.MINUS);
        waitFor(() -> concordance().getItems().get(0).getQuickTag().equals("-"));
        Path file = home.resolve("export.txt");
        call(uiConcordance(), "export", File.class, file.toFile());
        List<String> lines = Files.readAllLines(file);
        // 132 matches less the one line tagged deleted.
        assertEquals(131, lines.size());
        // Each line is left TAB keyword 'og ' TAB right TAB.
        assertTrue(lines.stream().allMatch(l -> l.matches("[^\t]*\tog \t[^\t]*\t")), lines.get(0));
        assertTrue(lines.stream().noneMatch(l -> l.startsWith(deleted)));
    }

    @Test
    @Order(4)
    void settingsAndLogScreen() {
        robot.clickOn(settingsButton());
        // The log area sits four levels inside the settings screen.
        SettingsAndLogGUI settings = (SettingsAndLogGUI) log().getParent().getParent().getParent().getParent();
        waitFor(settings::isVisible);
        String log = log().getText();
        // The log lists the server version, each corpus with its version, and each cached query
        // with the number of items in the cache.
        assertTrue(log.contains("Server version 2020.0#standin-1"), log);
        assertTrue(log.contains(" * DANSK \u2013 version 1"), log);
        assertTrue(log.contains("DANSK: [word=\"og\"]  \u2013 Items in cache: "), log);

        robot.clickOn("Clear CACHE");
        // Clearing adds a line to the log that ends with a count of 0.
        waitFor(() -> log().getText().endsWith("CACHE CLEARED - Items in cache: 0\n"));

        // The only slider on the screen sets the font size. Size 20 reaches the concordance, the
        // query field and the Searches list at once.
        Slider fontSize = node(".slider", Slider.class, s -> true);
        robot.interact(() -> fontSize.setValue(20));
        assertTrue(concordance().getStyle().contains("-fx-font-size: 20"));
        assertTrue(queryField().getStyle().contains("-fx-font-size: 20"));
        assertTrue(wordList("Searches").getChildren().get(1).getStyle().contains("-fx-font-size: 20"));

        // Choosing '2016' is stored in the saved settings as the look and feel.
        choose("2016");
        assertEquals("2016", AppData.saved.getLookAndFeel());

        String noScroll = CoREST.class.getResource("corest-noscroll.css").toExternalForm();
        // One click on the box, then closing with the glyph button that is its parent's only
        // child, puts the no-scroll stylesheet on the scene.
        robot.clickOn("Display all scrollbars");
        robot.clickOn(node("#glyphButton", Button.class, b -> b.getParent().getChildrenUnmodifiable().size() == 1));
        waitFor(() -> !settings.isVisible());
        assertTrue(stage.getScene().getStylesheets().contains(noScroll));

        robot.clickOn(settingsButton());
        waitFor(settings::isVisible);
        // A second click, then closing with Escape, takes the stylesheet off again, so Escape also
        // applies the change.
        robot.clickOn("Display all scrollbars");
        robot.type(KeyCode.ESCAPE);
        waitFor(() -> !settings.isVisible());
        assertFalse(stage.getScene().getStylesheets().contains(noScroll));
        // The font size set earlier survives closing the screen.
        assertTrue(queryField().getStyle().contains("-fx-font-size: 20"), queryField().getStyle());
    }

    @Test
    @Order(5)
    void anExportCutShortByTheServerKeepsTheLinesItHas() throws Exception {
        // With the server stopped, the export fails partway.
        server.stop();
        Path file = home.resolve("cut-short.txt");
        // the export waits for the message to be confirmed, so it runs beside the test
        new Thread(() -> call(uiConcordance(), "export", File.class, file.toFile())).start();
        confirmMessage("Server does not respond properly.\nTry to restart CoREST if the problem persists.");
        // The file keeps the 99 lines written before the failure. An IOException, such as when the
        // file does not exist yet, only means waiting longer.
        waitFor(() -> {
            try {
                return Files.readAllLines(file).size() == 99;
            } catch (java.io.IOException ex) {
                return false;
            }
        });
    }
}
