/*
 * Holds string constants used as style identifiers, so every place that applies one of these
 * styles refers to the same spelling.
 */
package zennenia;

public class CssId {
 
  public static final String HIDDENSPLITTER = "hiddenSplitter";
  public static final String ROOT = "root";
  public static final String TOOLBOX = "toolBox";
  public static final String HIDDENSCROLLBAR = "hiddenScrollBar";
  public static final String VISIBLESCROLLBAR = "visibleScrollBar";
  public static final String TRANSLUCENT = "translucent";
}
