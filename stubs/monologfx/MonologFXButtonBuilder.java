/*
 * Stand-in for the MonologFX dialog library (see MonologFX.java):
 * builds a MonologFXButton.
 */
package monologfx;

public class MonologFXButtonBuilder {

    private final MonologFXButton button = new MonologFXButton();

    public static MonologFXButtonBuilder create() {
        return new MonologFXButtonBuilder();
    }

    public MonologFXButtonBuilder defaultButton(boolean isDefault) {
        button.defaultButton = isDefault;
        return this;
    }

    public MonologFXButtonBuilder type(MonologFXButton.Type type) {
        return this;
    }

    public MonologFXButton build() {
        return button;
    }
}
