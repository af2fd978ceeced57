package zennenia;

import javafx.application.Application;

import javax.swing.JOptionPane;

/**
 * The CoREST GUI application.
 *
 */
public class CoREST extends Application {

  /**
   * State of concordance panel.
   */
  private static enum ConcordanceState {
    /** Concordance table not empty. */
    CONCORDANCE_EXISTS,
    /** Concordance table empty. */
    NO_CONCORDANCE;
  }

  /**
   * Type of info to be displayed.
   */
  private static enum InfoType {
    /** Type <code>INFO_OVERVIEW</code>. */
    INFO_OVERVIEW,
    /** Type <code>INFO_DETAILVIEW</code>. */
    INFO_DETAILVIEW,
    /** Type <code>INFO_FULL_META</code>. */
    INFO_FULL_META,
    /** Type <code>INFO_FULL_TEXT</code>. */
    INFO_FULL_TEXT,
    /** Type <code>INFO_FULL_ATTRIBS</code>. */
    INFO_FULL_ATTRIBS;
  }
  
  /**
   * Query mode.
   */
  private static enum QueryAction {
    /** Indicates that a single selected corpus is to be queried. */
    SINGLECORPUS,
    /** Indicates that all corpora are to be queried */
    MULTICORPUS;
  }
  
  /**
   * Check Java version, start framework.
   * 
   * @param args command line arguments
   */
  public static void main(String[] args) {
    String thisVersion = System.getProperty("java.version");
    if (thisVersion.startsWith("1.8")) {
      launch(args);
    } else {
      StringBuilder msg = new StringBuilder();
      msg.append("Sorry, CoREST needs Java 8 (1.8) to run.\n");
      msg.append("Your current Java version is ").append(thisVersion).append("\n");
      msg.append("CoREST will quit now.");
      JOptionPane.showMessageDialog(null, msg.toString());
      System.exit(0);
    }
  }


}
