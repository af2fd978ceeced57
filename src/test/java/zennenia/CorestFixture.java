package zennenia;

import java.lang.reflect.Method;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;
import java.util.function.Predicate;
import java.util.stream.Collectors;

import javafx.application.Platform;
import javafx.scene.Node;
import javafx.scene.control.Button;
import javafx.scene.control.ChoiceBox;
import javafx.scene.control.ComboBox;
import javafx.scene.control.Label;
import javafx.scene.control.Tab;
import javafx.scene.control.TabPane;
import javafx.scene.control.TableRow;
import javafx.scene.control.TableView;
import javafx.scene.control.TextArea;
import javafx.scene.control.TextField;
import javafx.scene.input.KeyCode;
import javafx.stage.Stage;

import org.testfx.api.FxRobot;
import org.testfx.api.FxToolkit;
import org.testfx.util.WaitForAsyncUtils;

import cmrs.corest.data.ConcTableRow;
import standin.CorpusServer;
import zennenia.components.WordListGUI;

/**
 * Starts the corpus server stand-in and the program once per test class
 * (each test class runs in its own JVM), with a new user home, and finds
 * the controls of the real window.
 */
public abstract class CorestFixture {

    /**
     * One robot serves every test; it finds and drives nodes of any window, so lookups below
     * narrow results to the main window's scene.
     */
    protected static final FxRobot robot = new FxRobot();
    protected static Path home;
    protected static Stage stage;
    protected static CoREST program;
    protected static CorpusServer server;

    /** A new, empty user home; files put there before the start are read by the program. */
    protected static Path newHome() throws Exception {
        // Each test class gets a directory of its own, so settings and databases never carry over
        // from another class.
        home = Files.createTempDirectory("corest-home");
        // Code that reads user.home after this resolves its paths under the new directory, so this
        // must happen before the program starts.
        System.setProperty("user.home", home.toString());
        return home;
    }

    protected static void startProgram(boolean newVersions) throws Exception {
        // A class that put files into its own home before the start keeps that home; only
        // otherwise is a new one made here.
        if (home == null) {
            newHome();
        }
        // The server is running before the program starts, so the program's first requests can
        // reach it.
        server = new CorpusServer(Paths.get("stubs/corpora"), newVersions);
        server.start(80);
        stage = FxToolkit.registerPrimaryStage();
        program = new CoREST();
        // start must run on the FX thread; runLater returns at once, so callers wait for the
        // window themselves.
        Platform.runLater(() -> program.start(stage));
    }

    /** Starts both and waits for the main window with its first corpus. */
    protected static void startProgram() throws Exception {
        startProgram(false);
        // Items in the first filter field show that the corpus's filter values have arrived, not
        // just that the window exists.
        waitFor(() -> corpusSelector() != null && corpusSelector().getValue() != null
            && !filterFields().get(0).getItems().isEmpty());
    }

    protected static void waitFor(BooleanSupplier condition) {
        try {
            // Each poll drains pending FX events first, so the condition sees the effect of the
            // interactions before it.
            WaitForAsyncUtils.waitFor(30, TimeUnit.SECONDS, () -> {
                WaitForAsyncUtils.waitForFxEvents();
                return condition.getAsBoolean();
            });
        } catch (Exception ex) {
            // A timeout becomes a test failure with this message rather than an unexpected
            // exception.
            throw new AssertionError("condition not met in time", ex);
        }
        // A final drain lets updates that follow the met condition settle before the next step.
        WaitForAsyncUtils.waitForFxEvents();
    }

    protected static <T extends Node> List<T> nodes(String query, Class<T> type, Predicate<T> filter) {
        // Only nodes in the main window's scene count; nodes in dialogs and other windows are left
        // out.
        return robot.lookup(query).queryAllAs(type).stream()
            .filter(n -> n.getScene() == stage.getScene() && filter.test(n))
            .collect(Collectors.toList());
    }

    protected static <T extends Node> T node(String query, Class<T> type, Predicate<T> filter) {
        List<T> all = nodes(query, type, filter);
        // Returns null when nothing matches, so callers can poll for a node that is not shown yet.
        return all.isEmpty() ? null : all.get(0);
    }

    @SuppressWarnings("unchecked")
    protected static ChoiceBox<String> corpusSelector() {
        // The corpus selector is the choice box that offers DANSK.
        return node(".choice-box", ChoiceBox.class, c -> c.getItems().contains("DANSK"));
    }

    protected static TextField queryField() {
        // get() throws when the selector's row holds no text field.
        return (TextField) corpusSelector().getParent().getChildrenUnmodifiable().stream()
            .filter(n -> n instanceof TextField).findFirst().get();
    }

    /** The cogwheel that opens the settings and log screen. */
    protected static Node settingsButton() {
        List<Node> controls = corpusSelector().getParent().getChildrenUnmodifiable();
        // Relies on the cogwheel being the next-to-last control in the selector's row; a control
        // added after it changes which node this returns.
        return controls.get(controls.size() - 2);
    }

    @SuppressWarnings("unchecked")
    protected static List<ComboBox<String>> filterFields() {
        return nodes(".combo-box", ComboBox.class, c -> true).stream()
            .map(c -> (ComboBox<String>) c).collect(Collectors.toList());
    }

    protected static TextArea log() {
        return node("#translucent", TextArea.class, t -> true);
    }

    /** The label with the number of matches, e.g. "132 matches". */
    protected static String matchCount() {
        // Accepts grouping separators and the singular, e.g. "1 match" or "1,024 matches".
        Label count = node(".label", Label.class, l -> l.getText().matches("[\\d,.]+ match(es)?"));
        // An empty string while no count is shown, so equality checks keep waiting instead of
        // failing on null.
        return count == null ? "" : count.getText();
    }

    /** Types a query into the query field and runs it with Enter. */
    protected static void runQuery(String query) {
        // The text is set on the FX thread instead of being typed, so the field receives no key
        // events for it.
        robot.interact(() -> queryField().setText(query));
        robot.clickOn(queryField());
        // Enter reaches the query only once the field has focus.
        waitFor(() -> queryField().isFocused());
        robot.type(KeyCode.ENTER);
    }

    @SuppressWarnings("unchecked")
    protected static TableView<ConcTableRow> concordance() {
        // The concordance is recognised as the table with exactly three columns.
        return node(".table-view", TableView.class, t -> t.getColumns().size() == 3);
    }

    /** Line i of the concordance page shown, as "left | match and right" with single spaces. */
    protected static String line(int i) {
        ConcTableRow row = concordance().getItems().get(i);
        // e.g. left "Det gamle  hus" and match "og\tstort." give "Det gamle hus | og stort.".
        return (row.getLeft() + " | " + row.getMatchAndRight()).replaceAll("\\s+", " ").trim();
    }

    /** The choice box that offers the given item. */
    @SuppressWarnings("unchecked")
    protected static ChoiceBox<Object> choice(Object item) {
        return node(".choice-box", ChoiceBox.class, c -> c.getItems().contains(item));
    }

    protected static void choose(Object item) {
        ChoiceBox<Object> box = choice(item);
        // Selects through the selection model on the FX thread rather than opening the popup; a
        // null box fails inside the interaction.
        robot.interact(() -> box.getSelectionModel().select(item));
    }

    protected static Tab tab(String text) {
        // Searches the tabs of every tab pane in the main window; the first tab with that text
        // wins, and get() throws if there is none.
        return nodes(".tab-pane", TabPane.class, p -> true).stream().flatMap(p -> p.getTabs().stream())
            .filter(t -> t.getText().equals(text)).findFirst().get();
    }

    protected static void selectTab(String text) {
        robot.clickOn(node(".tab-label", Label.class, l -> l.getText().equals(text)));
    }

    protected static WordListGUI wordList(String tab) {
        return (WordListGUI) tab(tab).getContent();
    }

    /** Calls a method of the program's own on the FX thread, as the button that opens a file dialog does. */
    protected static void call(Object target, String method, Class<?> type, Object argument) {
        robot.interact(() -> {
            try {
                // A null type means a method without parameters; getDeclaredMethod finds only
                // methods declared on the target's own class, not inherited ones.
                Method m = target.getClass().getDeclaredMethod(method, type == null ? new Class<?>[0] : new Class<?>[] {type});
                // Needed so that private methods can be called.
                m.setAccessible(true);
                m.invoke(target, type == null ? new Object[0] : new Object[] {argument});
            } catch (ReflectiveOperationException ex) {
                // Unchecked, because a checked exception cannot leave the lambda.
                throw new IllegalStateException(ex);
            }
        });
    }

    /** The rows of a word list, as "word count". */
    protected static List<String> words(WordListGUI list) {
        return list.tableData.stream().map(r -> r.getWord() + " " + r.getFreq()).collect(Collectors.toList());
    }

    /** The rows of a query on one of the program's databases, their columns joined by spaces. */
    protected static List<String> stored(String database, String sql) throws Exception {
        List<String> rows = new ArrayList<>();
        // Reads the program's SQLite file under the temporary home directly, so a test checks what
        // was stored and not only what is shown.
        try (Connection db = DriverManager.getConnection("jdbc:sqlite:" + home.resolve(".CoREST/db-S/" + database));
             ResultSet result = db.createStatement().executeQuery(sql)) {
            while (result.next()) {
                List<String> columns = new ArrayList<>();
                // JDBC numbers columns from 1.
                for (int i = 1; i <= result.getMetaData().getColumnCount(); i++) {
                    columns.add(result.getString(i));
                }
                rows.add(String.join(" ", columns));
            }
        }
        return rows;
    }

    /** The row that shows item i of a table. */
    protected static Node row(TableView<?> table, int i) {
        // Only rendered rows are found, so get() throws when item i is scrolled out of view.
        return table.lookupAll(".table-row-cell").stream()
            .filter(r -> ((TableRow<?>) r).getIndex() == i).findFirst().get();
    }

    /** Clicks a column header of a word list three times: up, down, and back to the list's own order. */
    protected static void resetSort(WordListGUI list, String column) {
        Node header = list.lookupAll(".column-header .label").stream()
            .filter(l -> ((Label) l).getText().equals(column)).findFirst().get();
        // The sort cycles ascending, descending, then unsorted, so the third click restores the
        // list's own order.
        for (int i = 0; i < 3; i++) {
            robot.clickOn(header);
        }
    }

    /** Selects row i of a word list and presses Enter on it. */
    protected static void activate(WordListGUI list, int i) {
        // The word list's table is its second child.
        TableView<?> table = (TableView<?>) list.getChildren().get(1);
        // The selection is set before the click, so the table has focus on row i when Enter is
        // pressed.
        robot.interact(() -> table.getSelectionModel().select(i));
        robot.clickOn(row(table, i));
        robot.type(KeyCode.ENTER);
    }

    /**
     * Waits for the program's message and presses its OK button (fired
     * directly: without a window manager, Xvfb places the dialog's content
     * elsewhere than JavaFX computes, so a click misses).
     */
    protected static void confirmMessage(String text) {
        waitFor(() -> robot.lookup(text).tryQuery().isPresent());
        // Fires OK directly instead of clicking; the dialog is found through the scene that holds
        // the message text.
        robot.interact(() -> robot.lookup(text).query().getScene().getRoot().lookupAll(".button").stream()
            .map(b -> (Button) b).filter(b -> b.getText().equals("OK")).forEach(Button::fire));
        // Waiting for the message to disappear keeps the next step from acting while the dialog is
        // still open.
        waitFor(() -> !robot.lookup(text).tryQuery().isPresent());
    }
}
