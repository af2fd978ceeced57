package zennenia;

import cmrs.corest.client.Requester;
import cmrs.corest.data.AppData;
import cmrs.corpus.AttribTokens;
import cmrs.corpus.CorpusDescriptor;
import cmrs.corpus.FilterList;
import cmrs.corpus.KwicTokenLine;
import cmrs.corpus.MatchRegion;
import cmrs.corpus.StringList;
import cmrs.request.ContextReqArg;
import cmrs.request.ReqArgSet;
import zennenia.components.AnnotationGUI;
import zennenia.components.FilterFieldArea;
import zennenia.components.InfoViewerGUI;
import zennenia.components.InfoboxGUI;
import zennenia.components.SettingsAndLogGUI;
import zennenia.components.UIConcordance;
import zennenia.components.WordListGUI;
import java.io.IOException;
import java.util.logging.Level;
import java.util.logging.Logger;

import javafx.application.Application;
import javafx.scene.Scene;
import javafx.scene.control.CheckBox;
import javafx.scene.control.ChoiceBox;
import javafx.scene.control.SplitPane;
import javafx.scene.control.TextField;
import javafx.scene.layout.StackPane;
import javafx.scene.layout.VBox;

public class CoREST extends Application {

  private final static Logger LOG = Logger.getLogger(CoREST.class.getName());
  private final static AppData.Edition APP_EDITION = AppData.Edition.STANDARD;   // default: standard edition
  private InfoType visibleKwicInfo = InfoType.INFO_OVERVIEW;
  private boolean isRequesting = true;
  private CorpusDescriptor activeCorpusProperties;   // description of the currently selected corpus
  private AttribTokens taggedSentence;
  private final MetaData metadata = new MetaData(); // for the KwicLine-specific meta info
  private static Requester requester;
  private Scene scene;

  // Control panel GUI components
  private CheckBox useFilterCheck;
  private ChoiceBox<String> corpusSelector;
  private FilterFieldArea filterControls;
  private SplitPane kwicOverviewSplitPane;
  private StackPane kwicInfoStackPane;
  private TextField cqpQueryField;
  private VBox applicationArea;
  // Information area GUI components
  private InfoViewerGUI multiInfoBox;              // alternative information view for Full View
  private InfoboxGUI uiMetadata;
  private InfoboxGUI uiContext;
  private InfoboxGUI uiAttribs;
  private WordListGUI uiSearchList;
  private UIConcordance uiConcordance;
  // alternate screens
  private SettingsAndLogGUI uiSettings;
  private AnnotationGUI annotationView;

  private enum ConcordanceState {

    CONCORDANCE_EXISTS,
    NO_CONCORDANCE
  }


  // These values are used to select which type of data is displayed at one time 
  // either for the whole screen, or for a section of the window.
  private enum InfoType {

    INFO_OVERVIEW,
    INFO_DETAILVIEW,
    INFO_FULL_META,
    INFO_FULL_TEXT,
    INFO_FULL_ATTRIBS;
  }

  // Requests a list of filter attributes, and assigns these attributes as 
  // defaults of the filter controls
  private void requestFilterAttributes(String corpus) {

    LOG.log(Level.INFO, "requestProfileAttributes: {0}", corpus);
    if (!requester.isConnected()) {
      serverError(null);
    }
    else {
      isRequesting = true;
      try {
        ReqArgSet req = new ReqArgSet(ReqArgSet.Attrib.CORP_NAME, corpus);
        FilterList filterAttribList = requester.reqTextFilters(req);
        filterControls.setFilterDefaults(filterAttribList);
      }
      catch (IOException ex) {
        serverError(ex);
      }
      isRequesting = false;
    }
  }

  // Assigns any saved filter values to the filter controls.
  private void assignFilterValues() {
    // Filters
    filterControls.setFilterValues(AppData.saved.getFilterValues());
    if (APP_EDITION == AppData.Edition.DSL) {
      useFilterCheck.setSelected(true);
    }
    else {
      useFilterCheck.setSelected(AppData.saved.getUseFilterProp());
    }
  }

  // Prepare feature list for the requested function
  private void requestSalienceFeatures(String funct, String corpus) {

    if (!isRequesting) {
      if (!requester.isConnected()) {
        serverError(null);
      }
      else {
        isRequesting = true;
        try {
          ReqArgSet args = new ReqArgSet(ReqArgSet.Attrib.CORP_NAME, corpus);
          args.add(ReqArgSet.Attrib.WORD_LISTNAME, funct);
          StringList featureList = requester.reqSublists(args);
          String feature;
          LOG.log(Level.INFO, "Size of feature list: {0}", featureList.size());
          uiSearchList.clearSubfunctions();
          for (int i = 0; i < featureList.size(); i++) {
            feature = featureList.getItem(i);
            LOG.log(Level.INFO, "ADDING feature {0}", feature);
            uiSearchList.addSubfunction(feature);
          }
          if (featureList.size() > 0) {
            LOG.log(Level.INFO, "SELECTED FEATURE = 0");
            uiSearchList.selectSubfunction(0);
          }
          else {
            LOG.log(Level.INFO, "SELECTED FEATURE = None");
          }
        }
        catch (java.io.IOException ex) {
          serverError(ex);
        }
        isRequesting = false;
      }
    }
  }

  // This function switches between the various kwic info panes
  private void switchKwicLineInfoView(InfoType viewType) {

    switch (viewType) {
      case INFO_OVERVIEW:
        kwicOverviewSplitPane.toFront();
        kwicOverviewSplitPane.setVisible(true);
        multiInfoBox.setVisible(false);
        break;
      case INFO_DETAILVIEW:
        multiInfoBox.toFront();
        multiInfoBox.setVisible(true);
        kwicOverviewSplitPane.setVisible(false);
        break;
    }
  }

  // Updates the context display for the given concordance line
  private void showContext(int inx) {

    MatchRegion mi = uiConcordance.getContext(inx);
    KwicTokenLine contextFull = null;
    KwicTokenLine contextSlip = null;
    switch (visibleKwicInfo) {
      case INFO_OVERVIEW:
        // display a context of 50 words around the match
        try {
          contextFull = requester.reqContext(
              new ContextReqArg(AppData.saved.getCorpus(), mi, metadata.getCtbId(), "50", "words"));
        }
        catch (java.io.IOException ex) {
          serverError(ex);
        }
        if (contextFull != null) {
          String ctx = new StringBuilder("<html><head><meta content=\"text/html; charset=utf-8\" http-equiv=\"content-type\"></head><body ")
              .append("style=\"font-size: ").append(AppData.saved.getFontSize()).append("; font-family: verdana\">")
              .append(contextFull.getLeft()).append(" <span id=\"Match\" ")
              .append("style=\"background-color:#a8d6e6; font-weight:bold\">")
              .append(contextFull.getMatch()).append(" </span> ")
              .append(contextFull.getRight()).append("</body></html>").toString();
          ctx = ctx.replace("\u00b6", "<br>");
          uiContext.setContent(ctx);
        }

        break;
      case INFO_FULL_TEXT:
        // display short metadata, the full text and, where the corpus has a card view, a KWIC slip
        try {
          ReqArgSet reqArgs = new ReqArgSet(ReqArgSet.Attrib.CORP_NAME, AppData.saved.getMainCorpus());
          reqArgs.add(ReqArgSet.Attrib.CONC_METADB, AppData.saved.getCorpus());
          reqArgs.add(ReqArgSet.Attrib.CORP_POSITION, String.valueOf(uiConcordance.getCqpPosition(inx)));
          reqArgs.add(ReqArgSet.Attrib.CONC_METADATAFMT, "short");                                    // METADATA FORMAT
          metadata.setMetaData(requester.reqMetadata(reqArgs), "short");
        }
        catch (IOException ex) {
          LOG.info(ex.getMessage());
        }
        String metadataHtml = metadata.getHtml("short");
        try {
          contextFull = requester.reqContext(
              new ContextReqArg(AppData.saved.getCorpus(), mi, metadata.getCtbId(), "1", "text"));
          if (activeCorpusProperties.getHasCardView(AppData.getEdition())) {     // only where a card view exists
            contextSlip = requester.reqContext(
                new ContextReqArg(AppData.saved.getCorpus(), mi, metadata.getCtbId(), "3", "s"));
          }
        }
        catch (java.io.IOException ex) {
          serverError(ex);
        }
        if (contextFull != null) {
          multiInfoBox.showContent(InfoViewerGUI.ContentType.CONTEXT, metadata.getCtbId(),
              metadataHtml, contextFull, contextSlip);
          multiInfoBox.setSpecialInfo(metadata.getDdoTextInfo());
        }
        break;
      default:
        break;
    }
  }

  // Updates the metadata display for the given concordance line
  private void showMetadata(int inx) {

    switch (visibleKwicInfo) {
      case INFO_OVERVIEW:
        long cqpPos = uiConcordance.getCqpPosition(inx);
        LOG.log(Level.INFO, "MATCH POSITION TO LOOK UP IN META-DB: {0}", cqpPos);
        try {
          ReqArgSet reqArgs = new ReqArgSet(ReqArgSet.Attrib.CORP_NAME, AppData.saved.getMainCorpus());
          reqArgs.add(ReqArgSet.Attrib.CONC_METADB, AppData.saved.getCorpus());
          reqArgs.add(ReqArgSet.Attrib.CORP_POSITION, String.valueOf(cqpPos));
          reqArgs.add(ReqArgSet.Attrib.CONC_METADATAFMT, "default");                                      // METADATA FORMAT
          metadata.setMetaData(requester.reqMetadata(reqArgs), "default");
        }
        catch (java.io.IOException ex) {
          LOG.warning(ex.getMessage());
        }
        uiMetadata.setContent(metadata.getHtml("long"));
        break;
      case INFO_FULL_META:
        try {
          ReqArgSet reqArgs = new ReqArgSet(ReqArgSet.Attrib.CORP_NAME, AppData.saved.getMainCorpus());
          reqArgs.add(ReqArgSet.Attrib.CONC_METADB, AppData.saved.getCorpus());
          reqArgs.add(ReqArgSet.Attrib.CORP_POSITION, String.valueOf(uiConcordance.getCqpPosition(inx)));
          reqArgs.add(ReqArgSet.Attrib.CONC_METADATAFMT, "long");                                     // METADATA FORMAT
          metadata.setMetaData(requester.reqMetadata(reqArgs), "long");
        }
        catch (java.io.IOException ex) {
          LOG.warning(ex.getMessage());
        }

        multiInfoBox.showContent(InfoViewerGUI.ContentType.METADATA, metadata.getCtbId(),
            metadata.getHtml("long"), metadata.getHtml("short"), "Text Metadata");
        break;
      default:
        break;
    }
  }

  // In the overview, this updates the display with a POS-tagged sentence context. In the 
  // attribute detail view, it displays the position-attribute values of the sentence.
  private void showAttributes(int inx) {

    MatchRegion mi = uiConcordance.getContext(inx);
    switch (visibleKwicInfo) {
      case INFO_OVERVIEW:
        // get the sentence view
        taggedSentence = null;
        try {
          taggedSentence = requester.reqSentence(
              new ContextReqArg(AppData.saved.getCorpus(), mi, metadata.getCtbId(), "1", "s"));
        }
        catch (java.io.IOException ex) {
          serverError(ex);
        }
        if (taggedSentence != null) {
          String[][] toks = taggedSentence.getFullTokenTable();
          // build up an HTML string containing the data
          String htmlString = "<html><body><table>";
          for (String[] tok : toks) {
            String word = tok[1];
            if (word.length() > 12) {
              word = word.substring(0, 10) + "...";   // truncate to first 10 chars for display
            }
            htmlString += new StringBuilder("<tr><td style=\"font-size: ").append(AppData.saved.getFontSize() * 0.8)
                .append("; font-family: verdana\">")
                .append(word)
                .append("</td><td style=\"font-size: ").append(AppData.saved.getFontSize() * 0.8)
                .append("; font-family: courier\">")
                .append(tok[activeCorpusProperties.getPosTagPosition()]).append("</td></tr>")
                .toString();
          }
          htmlString += "</table></body></html>";
          uiAttribs.setContent(htmlString);
        }
        break;
      case INFO_FULL_ATTRIBS:
        // get the sentence view
        long cqpPos = uiConcordance.getCqpPosition(inx);
        try {
          ReqArgSet reqArgs = new ReqArgSet(ReqArgSet.Attrib.CORP_NAME, AppData.saved.getMainCorpus());
          reqArgs.add(ReqArgSet.Attrib.CONC_METADB, AppData.saved.getCorpus());
          reqArgs.add(ReqArgSet.Attrib.CORP_POSITION, String.valueOf(cqpPos));
          reqArgs.add(ReqArgSet.Attrib.CONC_METADATAFMT, "short");                                     // METADATA FORMAT
          metadata.setMetaData(requester.reqMetadata(reqArgs), "short");

          taggedSentence = requester.reqSentence(
              new ContextReqArg(AppData.saved.getCorpus(), mi, metadata.getCtbId(), "1", "s"));
        }
        catch (java.io.IOException ex) {
          serverError(ex);
        }
        if (taggedSentence != null) {
          String[][] toks = taggedSentence.getFullTokenTable();
          // build up an HTML string containing the data
          String htmlString = "<!DOCTYPE html>\n<html>\n  <head>\n    <meta content=\"text/html; charset=utf-8\" http-equiv=\"content-type\">\n"
              + "    <title>Text</title>\n  </head>\n  <body "
              + "style=\"font-size: " + (AppData.saved.getFontSize() / 3) + "; font-family: courier\"><table>\n";
          for (String[] tok : toks) {
            htmlString += "<tr><td>" + tok[0] + "</td>"
                + "<td>" + tok[1] + "</td>"
                + "<td>" + tok[2] + "</td>"
                + "<td>" + tok[3] + "</td>"
                + "<td>" + tok[4] + "</td>"
                + "<td>" + tok[5] + "</td>"
                + "</tr>";
          }
          htmlString += "</table></body></html>";
          multiInfoBox.showContent(InfoViewerGUI.ContentType.POSATTRIBS, metadata.getCtbId(),
              htmlString, "", metadata.getHtml("short"));
        }
        break;
      default:
        break;
    }
  }

  // Displays the requested type of information for the selected kwic line
  private void conc_DisplayLineInfo(InfoType typeOfKwicInfo, ConcordanceState scope) {

    LOG.log(Level.INFO, "DISPLAYING KWIC LINE INFO TYPE {0} FOR LINE {1}", new Object[]{typeOfKwicInfo, uiConcordance.getLineInx()});

    switch (scope) {
      case CONCORDANCE_EXISTS:
        // the selected line must lie within the concordance
        if (uiConcordance.getLineInx() + 100 * (uiConcordance.getPageInx() - 1) < uiConcordance.getConcSize()) {
          LOG.info("KWIC LINE INFO - PREPARING");
          kwicInfoStackPane.setVisible(true);
          visibleKwicInfo = typeOfKwicInfo;
          LOG.log(Level.INFO, "visibleKwicInfo={0}", visibleKwicInfo);
          switch (visibleKwicInfo) {
            case INFO_OVERVIEW:
              switchKwicLineInfoView(InfoType.INFO_OVERVIEW);
              showContext(uiConcordance.getLineInx());
              showMetadata(uiConcordance.getLineInx());
              showAttributes(uiConcordance.getLineInx());
              annotationView.showTags();
              break;
            case INFO_FULL_META:
              switchKwicLineInfoView(InfoType.INFO_DETAILVIEW);
              showMetadata(uiConcordance.getLineInx());
              break;
            case INFO_FULL_TEXT:
              switchKwicLineInfoView(InfoType.INFO_DETAILVIEW);
              showContext(uiConcordance.getLineInx());
              break;
            case INFO_FULL_ATTRIBS:
              switchKwicLineInfoView(InfoType.INFO_DETAILVIEW);
              showAttributes(uiConcordance.getLineInx());
              break;
          }
        }
        break;
      case NO_CONCORDANCE:
        kwicInfoStackPane.setVisible(false);
        break;
    }
  }

  private void showSettingsAndLog() {

    uiSettings.update();
    uiSettings.setVisible(true);
    uiSettings.setDisable(false);
    applicationArea.setVisible(false);
  }

  private void hideSettingsAndLog() {

    uiSettings.setVisible(false);
    uiSettings.setDisable(true);
    applicationArea.setVisible(true);
    String noScrollCss = CoREST.class.getResource("corest-noscroll.css").toExternalForm();
    if (AppData.saved.getUseScrollBars()) {
      scene.getStylesheets().remove(noScrollCss);
    }
    else if (!scene.getStylesheets().contains(noScrollCss)) {
      scene.getStylesheets().add(noScrollCss);
    }
    cqpQueryField.requestFocus();
  }

  // Sets the initial state of the GUI elements of the application pane.
  private void showApplicationPane() {

    // Corpus selector
    String myCorpus = AppData.saved.getMainCorpus();
    if (!myCorpus.equals("") && corpusSelector.getItems().contains(myCorpus)) {
      corpusSelector.getSelectionModel().select(AppData.saved.getMainCorpus());
    }
    else {
      corpusSelector.getSelectionModel().select(0);                               // default: 1st corpus in selector
      AppData.saved.setCorpus((String)corpusSelector.getSelectionModel().getSelectedItem().toString(), null);
    }
    // Filters
    assignFilterValues();
    setFiltersVisible(useFilterCheck.isSelected());
    // CQP query field
    cqpQueryField.setText(AppData.saved.getSimpleQuery());
    cqpQueryField.requestFocus();
    cqpQueryField.selectAll();
    // Concordance data
    uiConcordance.setSubCorpusSelectorDisable(true);   // disables until there is a concordance
  }

  private void setFiltersVisible(boolean val) {

    if (val) {
      filterControls.setMinHeight(29.0 + (1.3 * AppData.saved.getFontSize()));
      filterControls.setVisible(true);
    }
    else {
      filterControls.setMinHeight(0);
      filterControls.setMaxHeight(0);
      filterControls.setPrefHeight(0);
      filterControls.setVisible(false);
    }
  }

}
