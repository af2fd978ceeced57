/*
 * Checks the three information panes that follow the selected concordance line, the full viewer
 * that opens from them, and citation export. It uses one program that has run the query huset once
 * for the class. Pane contents are read from their web views by running JavaScript on the FX
 * thread and polling until the body has text. The tests run in order and share the single viewer
 * instance, so each one closes the viewer it opens.
 */
package zennenia;

import static org.junit.jupiter.api.Assertions.assertTrue;

import javafx.scene.control.Button;
import javafx.scene.control.Label;
import javafx.scene.input.Clipboard;
import javafx.scene.input.KeyCode;
import javafx.scene.web.WebView;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;

import zennenia.components.InfoViewerGUI;
import zennenia.components.InfoboxGUI;

/** Jobs #9-#11: information on a concordance line, full views and citations. */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class InfoJobsTest extends CorestFixture {

    @BeforeAll
    static void start() throws Exception {
        startProgram();
        // The tests below expect the text, context and tags of the five lines this query returns.
        runQuery("huset");
        waitFor(() -> matchCount().equals("5 matches"));
    }

    private static InfoboxGUI pane(String title) {
        // A pane is found by its title label, and the label's grandparent is the pane itself.
        return (InfoboxGUI) node(".label", Label.class, l -> l.getText().equals(title)).getParent().getParent();
    }

    private static WebView view(javafx.scene.Parent parent) {
        return (WebView) parent.lookup(".web-view");
    }

    /** The text a web view shows, once it has loaded. */
    private static String text(WebView view) {
        // A one-element array lets the lambda that runs on the FX thread store the text where this
        // method can read it.
        String[] text = {""};
        waitFor(() -> {
            // The script returns an empty string while the page has no body yet, so the loop keeps
            // polling instead of failing.
            robot.interact(() -> text[0] = String.valueOf(view.getEngine().executeScript(
                "document.body ? document.body.innerText : ''")));
            // Blank text means the page has not loaded; waitFor repeats the read until it has
            // loaded, or fails after 30 seconds.
            return !text[0].isBlank();
        });
        return text[0];
    }

    private static Button button(javafx.scene.Parent parent, int i) {
        // Buttons are counted in lookup order; in a pane, the tests use index 0 to open the full
        // view and index 1 to export a citation.
        return (Button) parent.lookupAll("#glyphButton").toArray()[i];
    }

    @Test
    @Order(1)
    void selectingALineShowsItsTextContextAndTags() {
        // After the start the first line is selected, so every pane already shows text for it.
        assertTrue(text(view(pane("Text"))).contains("Det gamle hus ved havnen"));
        waitFor(() -> text(view(pane("Context"))).contains("Hendes far byggede huset , og hendes mor"));
        assertTrue(text(view(pane("Tags"))).contains("byggede\tV"), text(view(pane("Tags"))));
        robot.clickOn(concordance());
        // Selecting row 0 first makes the DOWN key land on row 1, whatever the click selected.
        robot.interact(() -> concordance().getSelectionModel().select(0));
        robot.type(KeyCode.DOWN);
        waitFor(() -> text(view(pane("Context"))).contains("Nu bor hun alene i huset , men hun"));
        // The fifth and last line lies in another text, so the Text pane changes as well as the
        // Context pane.
        robot.clickOn(row(concordance(), 4));
        waitFor(() -> text(view(pane("Context"))).contains("blomster ved huset . Solen"));
        waitFor(() -> text(view(pane("Text"))).contains("Haven om foråret"));
        waitFor(() -> text(view(pane("Tags"))).contains("sået\tV"));
    }

    @Test
    @Order(2)
    void fullViewsOpenAndClose() {
        InfoViewerGUI viewer = InfoViewerGUI.getInstance();
        robot.clickOn(button(pane("Text"), 0));
        waitFor(viewer::isVisible);
        // The full text view adds the metadata as lines of name, tab and value.
        waitFor(() -> text(view(viewer)).contains("Region\tjylland"));
        robot.clickOn(viewer.btnClose);
        waitFor(() -> !viewer.isVisible() && pane("Text").isVisible());

        // With font size 40 the text is taller than the view, so the scroll position can be
        // checked; the size goes back to 13 once the view has loaded.
        cmrs.corest.data.AppData.saved.setFontSize(40); // a text taller than the view
        robot.clickOn(button(pane("Context"), 0));
        waitFor(() -> text(view(viewer)).startsWith("Foråret er kommet"));
        assertTrue(text(view(viewer)).contains("Jeg glæder mig, og jeg vil skrive om det her på siden."));
        cmrs.corest.data.AppData.saved.setFontSize(13);
        double[] top = {0, 0};
        // Scrolling to the end first shows that the page can scroll, and leaves the match out of
        // sight for the viewer's button to bring back.
        robot.interact(() -> view(viewer).getEngine().executeScript("window.scrollTo(0, document.body.scrollHeight)"));
        robot.interact(() -> top[1] = ((Number) view(viewer).getEngine().executeScript("window.scrollY")).doubleValue());
        assertTrue(top[1] > 0);
        // After the fourth glyph button is clicked, the top edge of the second span must lie
        // between 0 and the window height, so the match is in view.
        robot.clickOn(button(viewer, 3));
        robot.interact(() -> {
            top[0] = ((Number) view(viewer).getEngine().executeScript(
                "document.getElementsByTagName('span')[1].getBoundingClientRect().top")).doubleValue();
            top[1] = ((Number) view(viewer).getEngine().executeScript("window.innerHeight")).doubleValue();
        });
        assertTrue(top[0] >= 0 && top[0] < top[1], top[0] + " " + top[1]);
        // One of the viewer's labels holds the title of the text together with its author.
        assertTrue(((Label) viewer.lookupAll(".label").stream().filter(l -> ((Label) l).getText().contains("Haven om foråret"))
            .findFirst().get()).getText().contains("Sofie Berg"));
        robot.clickOn(viewer.btnClose);

        robot.clickOn(button(pane("Tags"), 0));
        // The full tags view lists each token with its columns separated by tabs.
        waitFor(() -> text(view(viewer)).contains("sået\tsået\t_\tså\tV\tV:pp"));
        robot.clickOn(viewer.btnClose);
        waitFor(() -> !viewer.isVisible());
    }

    @Test
    @Order(3)
    void copiesCitationsToTheClipboardAndTheLog() {
        WebView context = view(pane("Context"));
        // Selecting the element with id Match selects the matched word, which the citation then
        // takes as its text.
        robot.interact(() -> context.getEngine().executeScript(
            "window.getSelection().selectAllChildren(document.getElementById('Match'))"));
        robot.clickOn(button(pane("Context"), 1));
        // The log line holds the text id, the corpus and the quoted word.
        waitFor(() -> log().getText().contains("1000000021@DANSK: huset"));
        String[] clip = {""};
        robot.interact(() -> clip[0] = Clipboard.getSystemClipboard().getString());
        // The pattern allows one optional space after the word, and the source element carries the
        // text's metadata and its id twice.
        assertTrue(clip[0].matches("<Citat><txt>huset ?</txt></Citat><Kilde tekstinfo=\"Haven om foråret; Sofies side 2021\">"
            + "<DDOkilde>1000000021</DDOkilde><Kildeid>1000000021</Kildeid></Kilde>"), clip[0]);

        InfoViewerGUI viewer = InfoViewerGUI.getInstance();
        robot.clickOn(button(pane("Context"), 0));
        waitFor(() -> text(view(viewer)).startsWith("Foråret er kommet"));
        robot.interact(() -> view(viewer).getEngine().executeScript(
            "window.getSelection().selectAllChildren(document.body.getElementsByTagName('span')[1])"));
        // Clearing first lets the wait tell the new citation from the one copied above, because
        // getString gives null until the export writes.
        robot.interact(() -> Clipboard.getSystemClipboard().clear());
        robot.clickOn(viewer.btnExportCitation);
        waitFor(() -> {
            robot.interact(() -> clip[0] = Clipboard.getSystemClipboard().getString());
            return clip[0] != null;
        });
        // The viewer's export must give the same citation as the pane's button.
        assertTrue(clip[0].matches("<Citat><txt>huset ?</txt></Citat><Kilde tekstinfo=\"Haven om foråret; Sofies side 2021\">"
            + "<DDOkilde>1000000021</DDOkilde><Kildeid>1000000021</Kildeid></Kilde>"), clip[0]);
    }
}
