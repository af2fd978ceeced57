/*
 * Gives click feedback by growing a node by 30% and shrinking it back.
 */
package zennenia.components;

import javafx.animation.ScaleTransition;
import javafx.scene.Node;
import javafx.util.Duration;

/**
 * Short animations that give feedback on a click.
 */
public class Animations {

    public static void bounce(Node node) {
        ScaleTransition bounce = new ScaleTransition(Duration.millis(100), node);
        bounce.setFromX(1.0);
        bounce.setFromY(1.0);
        bounce.setToX(1.3);
        bounce.setToY(1.3);
        bounce.setAutoReverse(true);
        // Two cycles with auto-reverse run 1.0 to 1.3, then 1.3 to 1.0, 200 ms in total.
        bounce.setCycleCount(2);
        bounce.play();
    }
}
