/*
 * Holds one text's metadata record: newline-separated lines, each a label and a tab-separated
 * value or a `$` marker. Renders that record two ways. getHtml builds either a compact values-only
 * run or labelled table rows wrapped in a full HTML document. getDdoTextInfo builds a one-line
 * reference from the Group, Date, Source, Title, Author and Publisher lines. Both methods re-split
 * the stored mdString on every call, so they reflect whatever record setMetaData or the
 * constructor last stored.
 */
package zennenia;

import cmrs.basics.Html;
import cmrs.corest.data.AppData;
import cmrs.corpus.TextMetaDataStr;

public class MetaData {
  private final TextMetaDataStr data = new TextMetaDataStr();
  
  /**
   * Default constructor.
   */
  public MetaData() {
  }
  /**
   * Constructor.
   * @param mdString.
   */
  public MetaData(TextMetaDataStr mdString, String fmt) {
    // A null record leaves the data as first built, and fmt is not used here or in setMetaData.
    if (mdString != null)
      this.data.setMetaData(mdString);
  }
  /**
   * @param md
   */
  public void setMetaData(TextMetaDataStr md, String fmt) {
    this.data.setMetaData(md);
  }
  /**
   * @return cTbId
   */
  public String getCtbId() {
    return this.data.ctbId;
  }
  /**
   * @return HTML
   */
  public String getHtml(String htmlType) {
    String rowPrefix;
    String rowInfix;
    String rowSuffix;
    String tablePrefix;
    String tableSuffix;
    String htmlPrefix;
    String htmlSuffix;
    // Three quarters of the saved font size, floored at 6.0: a saved size of 10 gives 7.5, while 6
    // gives 4.5 and is raised to 6.0.
    double fontSize = AppData.saved.getFontSize() * 0.75;
    if (fontSize < 6.0) 
      fontSize = 6.0;
    // Any htmlType other than "short" selects the full table form.
    if (htmlType.equals("short")) {
      rowPrefix = "";
      rowInfix = "";
      rowSuffix = "&nbsp;";
      tablePrefix = "";
      tableSuffix = "<br>\n";
      htmlPrefix = "";
      htmlSuffix = "";
    } else {
      rowPrefix = Html.ROW_PREFIX;
      rowInfix = Html.ROW_INFIX;
      rowSuffix = Html.ROW_SUFFIX;
      tablePrefix = Html.TABLE_PREFIX;
      tableSuffix = Html.TABLE_SUFFIX;
      htmlPrefix = Html.getHtmlPrefix(fontSize);
      htmlSuffix = Html.HTML_SUFFIX;
    }
    String[] elements = this.data.mdString.split("\n");
    String htmlString = htmlPrefix;
    String tblHeader = "";
    String tblContent = "";
    for (String element : elements) {
      String[] items = element.split("\t");
      switch (items[0]) {
        // A table is written only at `$EOR`, and only when rows were collected. Header and content
        // are not cleared here, so a later `$EOR` with no new `$TABLE` writes the same rows again.
        case "$EOR":
          // End Of Record
          if (!tblContent.equals(""))
            htmlString += tblHeader + tblContent + tableSuffix;
          break;
        case "$TABLE":
          if (htmlType.equals("short"))
            tblHeader = tablePrefix;
          else
            tblHeader = tablePrefix;
          tblContent = "";
          break;
        // Each non-marker line is expected to carry a value after a tab, since items[1] is read
        // directly.
        default:
          if (htmlType.equals("short")) {
            // In the short form an unknown value "?" prints as blank.
            if (items[1].equals("?"))
              items[1] = "";
            tblContent += rowPrefix + items[1] + rowSuffix;    // Values
          } else {
            // Values that are web addresses become clickable links in the table form.
            if (items[1].startsWith("http://") || items[1].startsWith("https://"))
              items[1] = "<a href=\"" + items[1] + "\">" + items[1] + "</a>";
            tblContent += rowPrefix + items[0] + rowInfix + items[1] + rowSuffix;  // Labels and values
          }
          break;
      }
    }
    htmlString += htmlSuffix;
    return htmlString;
  }
  /**
   * @return DDO text info
   */
  public String getDdoTextInfo() {
    String[] elements = this.data.mdString.split("\n");
    String infoString = "";
    String year = "";
    String textType = "";
    String source = "";
    String title = "";
    String publisher = "";
    String author = "";
    int authorCount = 0;
    for (String element : elements) {
      String[] items = element.split("\t");
      switch (items[0]) {
        case "Group" :
          if (items[1].equals("DDOC-SPOKEN")) {
            textType = "Talesprog: ";
          } else {
            // Only the first two letters of the group name select the label; "io" and unknown
            // codes give none.
            textType = items[1].substring(0, 2);
            switch (textType) {
              case "bg" :
                textType = "Blog: ";
                break;
              case "fo" :  // forum
                textType = "Forum: ";
                break;
              case "ma" :
              case "im" :
                textType = "Blad: ";
                break;
              case "ws" :  // webside
                textType = "Hjemmeside: ";
                break;
              case "io" :
              default :
                textType = "";
            }
          }
          break;
        case "Date" :
          // The date value must begin with a four-digit year: "2015-03-01" gives " 2015".
          year = " " + items[1].substring(0, 4);  // yyyy-mm-dd
          break;
        case "Source" :
          source = items[1];
          // A source of "-" or "?" is kept bare so the Title and Author cases can test for it.
          // This relies on Source preceding them in the record.
          if (!items[1].equals("-") && !items[1].equals("?"))
            source = "; " + items[1];
          break;
        case "Title" :
          if ((source.equals("-") || source.equals("?")) && !items[1].equals("-"))
            title = items[1];
          break;          
        case "Author" :
          authorCount++;
          // Authors are added only when the source is "-". A second author replaces the name with
          // "; flere sprogbrugere".
          if (source.equals("-")) {
            if (authorCount > 1)
              author = "; flere sprogbrugere";
            else if (!items[1].equals("?") && !items[1].equals("-"))
              author = "; " + items[1];
          }
          break;
        case "Publisher" :
          publisher = "; " + items[1];
          break;
      }
    }
    infoString = textType + title + source + publisher + year + author;
    // Clean-up:
    infoString = infoString.replaceAll("^; ", "");
    infoString = infoString.replaceAll("^- ", "");
    infoString = infoString.replaceAll("^' ", "");
    // Every "!" and "?" is removed anywhere in the string, not just placeholders.
    infoString = infoString.replace("!", "");
    infoString = infoString.replace("?", "");
    infoString = infoString.replace("; - ", "; ");
    infoString = infoString.replace("'; ", "; ");
    // A dash before a year becomes a separator: "Title - 2015" turns into "Title; 2015".
    infoString = infoString.replaceAll("\\- ([0-9]{4})", "; $1");
    infoString = infoString.replace(" ; ", " ");
    infoString = infoString.replaceAll(", $", "");
    // Double quotes become single quotes.
    infoString = infoString.replace("\"", "'");
    return infoString;
  }
}
