/*
 * Builds printable HTML index cards from a fixed table template and collects them into one shared
 * stack document. Each instance fills its own template through the insert methods, which replace
 * the markers @1 and @2 and the empty strong element. addToStack then resolves marker @0 and
 * appends the card to static stack state shared by every instance. The stack adds a page break
 * before the third, fifth and later odd cards, so two cards share a page, and clearStack resets
 * that shared state.
 */
package cmrs.omo;

import java.util.regex.Matcher;

public class IndexCard {
    private String cardHtml = "    <table style=\"width: 130mm; height: 86mm; @0\" border=\"0\">\n" +
            "      <tbody>\n" +
            "        <tr style=\"height: 10px\">\n" +
            "          <td style=\"text-align: left; vertical-align: top;\"><span style=\"font-family: monospace;\">+            </span></td>\n" +
            "          <td><br>\n" +
            "          </td>\n" +
            "          <td><br>\n" +
            "          </td>\n" +
            "          <td style=\"text-align: right; vertical-align: top;\"><span style=\"font-family: monospace;\">+            </span></td>\n" +
            "        </tr>\n" +
            "        <tr>\n" +
            "          <td><br>\n" +
            "          </td>\n" +
            "          <td style=\"text-align: left; vertical-align: top;\"><span style=\"font-family: monospace; font-size: large\">\n" +
            "<strong></strong></span></td>\n" +
            "          <td style=\"text-align: right; vertical-align: top; height: 90px;\">\n" +
            "              <span style=\"font-family: monospace; font-size: small;\">@1              </span></td>\n" +
            "          <td><br>\n" +
            "          </td>\n" +
            "        </tr>\n" +
            "        <tr>\n" +
            "          <td><br>\n" +
            "          </td>\n" +
            "          <td style=\"text-align: left; vertical-align: top;\" colspan=\"2\" rowspan=\"1\">\n" +
            "              <span style=\"font-family: monospace; color: black; font-size: small; font-style: normal; font-variant: normal; font-weight: normal; letter-spacing: normal; line-height: normal; text-align: start; text-indent: 0px; text-transform: none; white-space: normal; word-spacing: 0px; display: inline ! important; float: none;\">@2              </span></td>\n" +
            "          <td><br>\n" +
            "          </td>\n" +
            "        </tr>\n" +
            "        <tr>\n" +
            "          <td style=\"text-align: left; vertical-align: bottom;\"><span style=\"font-family: monospace;\">+</span></td>\n" +
            "          <td><br>\n" +
            "          </td>\n" +
            "          <td><br>\n" +
            "          </td>\n" +
            "          <td style=\"text-align: right; vertical-align: bottom;\"><span style=\"font-family: monospace;\">+</span></td>\n" +
            "        </tr></tbody></table>\n";
    /**
     * Static, so every instance appends to and counts against the same stack until clearStack
     * runs.
     */
    private static String stackHtml = "";
    private static int cardCounter = 0;

    private static final String htmlPrefix = "<!DOCTYPE html>\n" +
            "<html>\n" +
            "  <head>\n" +
            "    <meta content=\"text/html; charset=utf-8\" http-equiv=\"content-type\">\n" +
            "    <title>Index Card</title>\n" +
            "  </head>\n" +
            "  <body>\n";
    private static final String htmlSuffix = "</body></html>";
    private static final String pageBreak = "page-break-before: always;";

    public String getCardHtml() {
        return htmlPrefix + cardHtml + htmlSuffix;
    }

    public void insertMetadata(String meta) {
        // Literal replacement of every @1; once replaced, a later call finds no marker and changes
        // nothing.
        cardHtml = cardHtml.replace("@1", meta);
    }

    public void insertContext(String context) {
        cardHtml = cardHtml.replace("@2", context);
    }

    public void insertHeadword(String hw) {
        hw = hw.trim();
        hw = hw.replace(" ", "&nbsp;");
        // The lazy pattern matches the first strong element with its current text, so a repeat
        // call swaps the headword; quoteReplacement keeps any $ or backslash in hw literal.
        cardHtml = cardHtml.replaceFirst("<strong>.*?</strong>", "<strong>"
                + Matcher.quoteReplacement(hw) + "</strong>");
    }

    public int addToStack() {
        // Both resolved forms are built so a card already stacked with either @0 variant counts as
        // a duplicate. After stacking, @0 is gone, so calling again on the same instance is
        // skipped.
        String content1 = cardHtml.replaceFirst("@0", pageBreak);
        String content2 = cardHtml.replaceFirst("@0", "");
        if (!stackHtml.contains(content1) && !stackHtml.contains(content2)) {
            // Counter values 0 and 1 add no break; at 2 the third card gets page-break-before,
            // then again at 4 and 6.
            if (cardCounter > 0 && cardCounter % 2 == 0) {
                cardHtml = cardHtml.replaceFirst("@0", pageBreak);
            } else {
                cardHtml = cardHtml.replaceFirst("@0", "");
            }
            ++cardCounter;
            stackHtml += cardHtml;
        }

        // The total is returned even when the card was skipped.
        return cardCounter;
    }

    public void clearStack() {
        stackHtml = "";
        cardCounter = 0;
    }

    public String getStackHtml() {
        return htmlPrefix + stackHtml + htmlSuffix;
    }
}
