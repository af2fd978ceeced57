/*
 * Writes a saved session into a new home before the program starts. The single test checks that
 * the window opens with that corpus, query, tab, bounds and style. It then closes the window and
 * reads back what the program saved.
 */
package zennenia;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import cmrs.corest.data.Settings;

import java.nio.file.Files;

import javafx.scene.control.TabPane;
import javafx.stage.WindowEvent;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import standin.CorpusServer;

/** Job #25: the window and the settings are kept from one start to the next. */
class KeptWindowTest extends CorestFixture {

    @BeforeAll
    static void start() throws Exception {
        newHome();
        Files.createDirectories(home.resolve(".CoREST"));
        // The server info file goes into the program's folder before the start, next to the
        // settings.
        Files.writeString(home.resolve(".CoREST/server-S.txt"), CorpusServer.INFO);
        // what the last session saved when it closed
        Settings last = new Settings(home + "/.CoREST", "settings-2021-S");
        last.setCorpus("NYHEDER", "");
        last.setSimpleQuery("fjorden");
        last.setSelectedWordListTab(2);
        last.setWindowLeft(30);
        last.setWindowUpper(20);
        last.setWindowWidth(1000);
        last.setWindowHeight(600);
        last.setLookAndFeel("2017");
        last.save();
        // startProgram keeps this home, because newHome has already set one.
        startProgram();
    }

    private static TabPane listTabs() {
        // The list tabs are the tab pane whose first tab is Searches.
        return node(".tab-pane", TabPane.class, p -> p.getTabs().get(0).getText().equals("Searches"));
    }

    @Test
    void opensAsItWasClosedAndSavesItsStateOnClosing() {
        assertEquals("NYHEDER", corpusSelector().getValue());
        assertEquals("fjorden", queryField().getText());
        assertEquals(2, listTabs().getSelectionModel().getSelectedIndex());
        assertEquals(30, stage.getX());
        assertEquals(20, stage.getY());
        assertEquals(1000, stage.getWidth());
        assertEquals(600, stage.getHeight());
        // The saved look and feel decides the first stylesheet of the scene.
        assertTrue(stage.getScene().getStylesheets().get(0).endsWith("corest-2017.css"));

        runQuery("broen");
        waitFor(() -> matchCount().matches("\\d+ match(es)?"));
        robot.interact(() -> {
            stage.setX(40);
            listTabs().getSelectionModel().select(0);
            // Firing the close request on the FX thread runs the program's closing handler; the x
            // of 40 and tab 0 must then be saved in place of 30 and 2.
            stage.fireEvent(new WindowEvent(stage, WindowEvent.WINDOW_CLOSE_REQUEST));
        });
        Settings saved = new Settings(home + "/.CoREST", "settings-2021-S");
        assertEquals("NYHEDER", saved.getMainCorpus());
        assertEquals("broen", saved.getSimpleQuery());
        // The simple query broen is saved together with its CQP form, a word constraint followed
        // by a space.
        assertEquals("[word=\"broen\"] ", saved.getCqpQuery());
        assertEquals(0, saved.getSelectedWordListTab());
        assertEquals(40, saved.getWindowLeft());
        assertEquals(1000, saved.getWindowWidth());
    }
}
