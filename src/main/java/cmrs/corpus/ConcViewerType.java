package cmrs.corpus;

/**
 * types of Concordance Viewer to be included in Concordancer
 */
public enum ConcViewerType {

    TABLE, SCROLLPANE
}
