/*
 * Stand-in for the MonologFX dialog library, which no registry serves:
 * a modal message dialog over JavaFX's own Alert, with only the members
 * that zennenia.Messenger calls.
 */
package monologfx;

import java.util.List;
import java.util.concurrent.CountDownLatch;

import javafx.application.Platform;
import javafx.scene.control.Alert;
import javafx.scene.control.ButtonType;
import javafx.stage.Window;

public class MonologFX {

    public enum Type { INFO, ERROR }

    public enum ButtonAlignment { CENTER }

    String message = "";
    Type type = Type.INFO;
    MonologFXButton button;
    private double x = Double.NaN;
    private double y = Double.NaN;

    public void setPos(double x, double y) {
        this.x = x;
        this.y = y;
    }

    /** Shows the dialog and returns when it is closed with its button. */
    public void show() {
        if (Platform.isFxApplicationThread()) {
            showAndWait();
            return;
        }
        CountDownLatch closed = new CountDownLatch(1);
        Platform.runLater(() -> {
            try {
                showAndWait();
            } finally {
                closed.countDown();
            }
        });
        try {
            closed.await();
        } catch (InterruptedException ex) {
            Thread.currentThread().interrupt();
        }
    }

    private void showAndWait() {
        Alert alert = new Alert(type == Type.ERROR ? Alert.AlertType.ERROR : Alert.AlertType.INFORMATION,
                message, ButtonType.OK);
        alert.setTitle("CoREST");
        alert.setHeaderText(null);
        List<Window> windows = Window.getWindows();
        windows.stream().filter(Window::isFocused).findFirst()
                .or(() -> windows.stream().filter(Window::isShowing).findFirst())
                .ifPresent(alert::initOwner);
        if (button != null) {
            ((javafx.scene.control.Button) alert.getDialogPane().lookupButton(ButtonType.OK))
                    .setDefaultButton(button.defaultButton);
        }
        if (!Double.isNaN(x)) {
            alert.setX(x);
            alert.setY(y);
        }
        alert.showAndWait();
    }
}
