package zennenia;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;
import java.util.function.Predicate;
import java.util.stream.Collectors;

import javafx.application.Platform;
import javafx.scene.Node;
import javafx.scene.control.ChoiceBox;
import javafx.scene.control.ComboBox;
import javafx.scene.control.Label;
import javafx.scene.control.TextArea;
import javafx.scene.control.TextField;
import javafx.scene.input.KeyCode;
import javafx.stage.Stage;

import org.testfx.api.FxRobot;
import org.testfx.api.FxToolkit;
import org.testfx.util.WaitForAsyncUtils;

import standin.CorpusServer;

/**
 * Starts the corpus server stand-in and the program once per test class
 * (each test class runs in its own JVM), with a new user home, and finds
 * the controls of the real window.
 */
public abstract class CorestFixture {

    protected static final FxRobot robot = new FxRobot();
    protected static Path home;
    protected static Stage stage;
    private static CorpusServer server;

    /** A new, empty user home; files put there before the start are read by the program. */
    protected static Path newHome() throws Exception {
        home = Files.createTempDirectory("corest-home");
        System.setProperty("user.home", home.toString());
        return home;
    }

    protected static void startProgram(boolean newVersions) throws Exception {
        if (home == null) {
            newHome();
        }
        server = new CorpusServer(Paths.get("stubs/corpora"), newVersions);
        server.start(80);
        stage = FxToolkit.registerPrimaryStage();
        Platform.runLater(() -> new CoREST().start(stage));
    }

    /** Starts both and waits for the main window with its first corpus. */
    protected static void startProgram() throws Exception {
        startProgram(false);
        waitFor(() -> corpusSelector() != null && corpusSelector().getValue() != null
            && !filterFields().get(0).getItems().isEmpty());
    }

    protected static void waitFor(BooleanSupplier condition) {
        try {
            WaitForAsyncUtils.waitFor(30, TimeUnit.SECONDS, () -> {
                WaitForAsyncUtils.waitForFxEvents();
                return condition.getAsBoolean();
            });
        } catch (Exception ex) {
            throw new AssertionError("condition not met in time", ex);
        }
        WaitForAsyncUtils.waitForFxEvents();
    }

    protected static <T extends Node> List<T> nodes(String query, Class<T> type, Predicate<T> filter) {
        return robot.lookup(query).queryAllAs(type).stream()
            .filter(n -> n.getScene() == stage.getScene() && filter.test(n))
            .collect(Collectors.toList());
    }

    protected static <T extends Node> T node(String query, Class<T> type, Predicate<T> filter) {
        List<T> all = nodes(query, type, filter);
        return all.isEmpty() ? null : all.get(0);
    }

    @SuppressWarnings("unchecked")
    protected static ChoiceBox<String> corpusSelector() {
        return node(".choice-box", ChoiceBox.class, c -> c.getItems().contains("DANSK"));
    }

    protected static TextField queryField() {
        return (TextField) corpusSelector().getParent().getChildrenUnmodifiable().stream()
            .filter(n -> n instanceof TextField).findFirst().get();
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
        Label count = node(".label", Label.class, l -> l.getText().matches("[\\d,.]+ match(es)?"));
        return count == null ? "" : count.getText();
    }

    /** Types a query into the query field and runs it with Enter. */
    protected static void runQuery(String query) {
        robot.interact(() -> queryField().setText(query));
        robot.clickOn(queryField());
        robot.type(KeyCode.ENTER);
    }

    /** Clicks the OK button of the program's message dialog. */
    protected static void confirmMessage(String text) {
        waitFor(() -> robot.lookup(text).tryQuery().isPresent());
        robot.clickOn("OK");
    }
}
