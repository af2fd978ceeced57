/*
 * Stand-in for the MonologFX dialog library (see MonologFX.java):
 * the description of a dialog button.
 */
package monologfx;

public class MonologFXButton {

    public enum Type { OK }

    boolean defaultButton;
}
