/*
 * Holds fixed HTML fragments for building a page that shows a two-column table, plus two helpers
 * that change the body font size. A page is built in this order: HTML_PREFIX (or getHtmlPrefix),
 * TABLE_PREFIX, then for each row ROW_PREFIX, label, ROW_INFIX, value and ROW_SUFFIX, then
 * TABLE_SUFFIX and HTML_SUFFIX.
 */
package cmrs.basics;

/**
 * Encapsulates standard HTML strings.
 */
public class Html {
    
    private Html() {
        // Private: Prevent instantiation
    }
    
    public static final String ROW_PREFIX = "<tr><td><b>";
    public static final String ROW_INFIX = "</b></td><td>";
    public static final String ROW_SUFFIX = "</td></tr>\n";
    public static final String TABLE_PREFIX = "<div><table width=\"100%\">\n";
    public static final String TABLE_SUFFIX = "</table></div>\n";
    public static final String HTML_SUFFIX = "</body></html>";
    
    public static final String HTML_PREFIX = "<!DOCTYPE html>\n" +
        "<html>\n" +
        "  <head>\n" +
        "    <meta content=\"text/html; charset=utf-8\" http-equiv=\"content-type\">\n" +
        "    <script src=\"https://ajax.googleapis.com/ajax/libs/jquery/3.2.1/jquery.min.js\"> </script>\n" +
        "    <title>Text</title>\n" +
        "    <style type=\"text/css\">\n" +
        "      <!--\n" +
        "        body{font-family: verdana; font-size: 12pt;}\n" +
        "      --->\n" +
        "    </style>\n" +
        "  </head>\n" +
        "  <body>\n";
    
    public static String getHtmlPrefix(double fontSize) {
        // String.replace swaps every "12pt"; the double is printed by its toString, so 14 becomes
        // "14.0pt".
        return HTML_PREFIX.replace("12pt", fontSize + "pt");
    }
    
    /**
     * Only works while the text still contains "12pt", so after one change to "14.0pt" a second
     * call leaves the text unchanged.
     */
    public static String setFontSize(String html, double fontSize) {
        return html.replace("12pt", fontSize + "pt");
    }
}
