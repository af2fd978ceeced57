/*
 * Stand-in for the MonologFX dialog library (see MonologFX.java):
 * builds a MonologFX dialog.
 */
package monologfx;

public class MonologFXBuilder {

    private final MonologFX dialog = new MonologFX();

    public static MonologFXBuilder create() {
        return new MonologFXBuilder();
    }

    public MonologFXBuilder modal(boolean isModal) {
        return this;
    }

    public MonologFXBuilder message(String message) {
        dialog.message = message;
        return this;
    }

    public MonologFXBuilder type(MonologFX.Type type) {
        dialog.type = type;
        return this;
    }

    public MonologFXBuilder button(MonologFXButton button) {
        dialog.button = button;
        return this;
    }

    public MonologFXBuilder buttonAlignment(MonologFX.ButtonAlignment alignment) {
        return this;
    }

    public MonologFX build() {
        return dialog;
    }
}
