/*
 * A square JavaFX button whose only content is an image loaded from the classpath, sized to fit
 * inside the button. The constructor fixes the button's minimum and maximum size to one square
 * value and scales the image to that value minus two, and setGlyph later swaps the image using the
 * same stored size.
 */
package zennenia.components;

import javafx.scene.control.Button;
import javafx.scene.image.Image;
import javafx.scene.image.ImageView;

public class GlyphButton extends Button {

    /**
     * Resource paths without a leading slash, so Class.getResource resolves them relative to this
     * class's package.
     */
    public static final String PLUS         = "img/glyphicons_190_circle_plus.png";
    public static final String MINUS        = "img/glyphicons_191_circle_minus.png";
    public static final String EXPORT_DDO   = "img/glyphicons_245_chat.png";
    public static final String EXPORT       = "img/glyphicons_151_new_window.png";
    public static final String PRINT        = "img/glyphicons_449_fax.png";
    public static final String LEFT         = "img/glyphicons_210_left_arrow.png";
    public static final String RIGHT        = "img/glyphicons_211_right_arrow.png";
    public static final String INFO         = "img/glyphicons_136_cogwheel.png";
    public static final String DOC          = "img/glyphicons_351_book_open.png";
    public static final String DELETE       = "img/glyphicons_207_remove_2.png";
    public static final String SAVE         = "img/glyphicons_414_disk_save.png";
    public static final String LOAD         = "img/glyphicons_415_disk_open.png";
    public static final String SEARCH       = "img/glyphicons_027_search.png";
    public static final String UP           = "img/glyphicons_213_up_arrow.png";
    public static final String DOWN         = "img/glyphicons_212_down_arrow.png";
    public static final String FOCUS        = "img/glyphicons_377_riflescope.png";
    public static final String UNLIKE       = "img/glyphicons_007_user_remove.png";
    public static final String LIKE         = "img/glyphicons_006_user_add.png";
    public static final String BACK         = "img/glyphicons_224_chevron-left.png";
    public static final String CHECK        = "img/glyphicons_152_check.png";
    public static final String CLOSE        = "img/glyphicons_192_circle_remove.png";
    public static final String ADD          = "img/glyphicons_134_inbox_in.png";
    public static final String REFRESH      = "img/glyphicons_081_refresh.png";
    
    /**
     * Side of the square in pixels; the initial 18 is always replaced by the constructor's
     * argument, and the value is kept for setGlyph.
     */
    private int fitSize = 18;

    private ImageView loadButtonImage(String path, int fitWidth) {
        // If the path does not resolve to a resource, getResource returns null and toExternalForm
        // throws a NullPointerException.
        Image img = new Image(this.getClass().getResource(path).toExternalForm());
        ImageView iv = new ImageView(img);
        iv.setFitWidth(fitWidth);
        // Only the width is set; keeping the ratio lets the height follow from the image's own
        // proportions.
        iv.setPreserveRatio(true);
        return iv;
    }

    public GlyphButton(String src, int fitWithin) {
        super("");
        this.fitSize = fitWithin;
        // The two-pixel margin leaves room inside the square, e.g. a size of 15 gives a
        // 13-pixel-wide image in a fixed 15 by 15 button.
        setGraphic(loadButtonImage(src, fitSize - 2));
        // Every instance shares this id, so stylesheets can target all glyph buttons with
        // #glyphButton.
        setId("glyphButton");
        setMaxHeight(fitSize);
        setMaxWidth(fitSize);
        setMinHeight(fitSize);
        setMinWidth(fitSize);
        setFocusTraversable(false);
    }

    public GlyphButton(String src) {
        this(src, 18);
    }
    
    public void setGlyph(String glyph) {
        setGraphic(loadButtonImage(glyph, fitSize - 2));
    }
}
