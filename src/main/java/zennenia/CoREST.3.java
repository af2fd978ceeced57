package zennenia;
import cmrs.corest.client.History;
import cmrs.corest.client.Requester;
import cmrs.corest.data.AppData;
import zennenia.components.ActionButton;
import zennenia.components.AnnotationGUI;
import zennenia.components.FilterFieldArea;
import zennenia.components.GUIDistributionChart;
import zennenia.components.GlyphButton;
import zennenia.components.InfoViewerGUI;
import zennenia.components.InfoboxGUI;
import zennenia.components.SettingsAndLogGUI;
import zennenia.components.UIConcordance;
import zennenia.components.UISemafor;
import zennenia.components.UIWebTab;
import zennenia.components.UIWord2DictWeb;
import zennenia.components.WordListGUI;
import java.io.IOException;
import java.util.logging.LogManager;
import java.util.logging.Logger;

import javafx.application.Application;
import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.event.ActionEvent;
import javafx.event.EventHandler;
import javafx.geometry.Insets;
import javafx.geometry.Orientation;
import javafx.scene.Scene;
import javafx.scene.control.CheckBox;
import javafx.scene.control.ChoiceBox;
import javafx.scene.control.Label;
import javafx.scene.control.SplitPane;
import javafx.scene.control.Tab;
import javafx.scene.control.TabPane;
import javafx.scene.control.TextField;
import javafx.scene.input.KeyEvent;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Priority;
import javafx.scene.layout.StackPane;
import javafx.scene.layout.VBox;
import javafx.stage.Screen;
import javafx.stage.Stage;
import javafx.stage.WindowEvent;

public class CoREST extends Application {

    private static final Logger LOG = Logger.getLogger(CoREST.class.getName());
    private static final AppData.Edition APP_EDITION = AppData.Edition.STANDARD;
    private static final AppData.Server APP_SERVER = AppData.Server.PUBLIC;
    private static final AppData.Type APP_STATUS = AppData.Type.PRODUCTION;
    private boolean isRequesting = true;
    private static History history;
    private static Requester requester;
    private Scene scene;
    private ActionButton searchButton;
    private CheckBox useFilterCheck;
    private ChoiceBox<String> corpusSelector;
    private FilterFieldArea filterControls;
    private SplitPane concModePane, kwicSplitPane, kwicOverviewSplitPane;
    private StackPane kwicInfoStackPane;
    private TabPane tabsLists, tabsConcAndMore;
    private TextField cqpQueryField;
    private VBox applicationArea;
    private InfoViewerGUI multiInfoBox;
    private InfoboxGUI uiMetadata, uiContext, uiAttribs;
    private WordListGUI uiSearchList, uiResultList, uiTagList;
    private UISemafor uiSemafor;
    private UIConcordance uiConcordance;
    private UIWord2DictWeb uiWord2Dict;
    private UIWebTab uiDDOWeb;
    private GUIDistributionChart uiChart;
    private Tab concTab, distributionTab, word2DictTab, ddoWebTab, dictTab;
    private SettingsAndLogGUI uiSettings;
    private Tab matchTab;
    private AnnotationGUI annotationView;


    @Override
    public void start(Stage primaryStage) {

        isRequesting = true;

        // User window size management
        primaryStage.widthProperty().addListener(new ChangeListener<Number>() {
            @Override
            public void changed(ObservableValue<? extends Number> observableValue, Number oldWidth, Number newWidth) {
                AppData.saved.setWindowWidth(newWidth.doubleValue());
            }
        });
        primaryStage.heightProperty().addListener(new ChangeListener<Number>() {
            @Override
            public void changed(ObservableValue<? extends Number> observableValue, Number oldHeight, Number newHeight) {
                AppData.saved.setWindowHeight(newHeight.doubleValue());
            }
        });
        primaryStage.xProperty().addListener(new ChangeListener<Number>() {
            @Override
            public void changed(ObservableValue<? extends Number> observableValue, Number oldX, Number newX) {
                AppData.saved.setWindowLeft(newX.doubleValue());
            }
        });
        primaryStage.yProperty().addListener(new ChangeListener<Number>() {
            @Override
            public void changed(ObservableValue<? extends Number> observableValue, Number oldY, Number newY) {
                AppData.saved.setWindowUpper(newY.doubleValue());
            }
        });

        // Logging
        try {
            LogManager.getLogManager().readConfiguration(CoREST.class.getResourceAsStream("logging.properties"));
        } catch (IOException | SecurityException e) {
            System.err.println("logging.properties missing\n" + e.toString());
        }

        LOG.info("Application starting");

        // Initialise application framework data
        AppData.init(APP_EDITION, APP_SERVER, APP_STATUS, "2021", "2021-03-01", "2020.0", true);

        // Instantiate history and requester
        history = History.getInstance(AppData.getUserDbPath(), AppData.getHistoryName());
        requester = new Requester(AppData.getServerUrl(), AppData.getServerPort(), AppData.getServerPath(), AppData.getUserDbPath());

        // Limit window size
        if (Screen.getPrimary().getVisualBounds().getWidth() < AppData.saved.getWindowWidth()) {
            AppData.saved.setWindowWidth((int) Screen.getPrimary().getVisualBounds().getWidth());
            AppData.saved.setWindowLeft(0.0);
        }
        if (Screen.getPrimary().getVisualBounds().getHeight() < AppData.saved.getWindowHeight()) {
            AppData.saved.setWindowHeight((int) Screen.getPrimary().getVisualBounds().getHeight());
            AppData.saved.setWindowUpper(0.0);
        }

        // BEGIN GUI INIT
        init_searchButton();
        init_corpusSelector();
        initCqpQueryField();

        filterControls = new FilterFieldArea(6);
        filterControls.addEventHandler(ActionEvent.ACTION, e -> _lambda$4(e));

        // Main control panel
        final VBox mainControlPanel = new VBox(0);
        mainControlPanel.setPadding(new Insets(5));

        final GlyphButton showSettingsButton = new GlyphButton("img/glyphicons_136_cogwheel.png", 22);
        showSettingsButton.setMinWidth(30);
        showSettingsButton.setOnAction(a -> _lambda$5(a));

        GlyphButton saveQueryButton;
        saveQueryButton = new GlyphButton("img/glyphicons_414_disk_save.png", 22);
        saveQueryButton.setOnAction(event -> _lambda$6(primaryStage, event));

        GlyphButton loadQueryButton;
        loadQueryButton = new GlyphButton("img/glyphicons_415_disk_open.png", 22);
        loadQueryButton.setOnAction(event -> _lambda$7(primaryStage, event));

        HBox searchControls = new HBox(4);
        HBox.setHgrow(cqpQueryField, Priority.ALWAYS);
        HBox.setHgrow(searchControls, Priority.ALWAYS); // For resizing of textfield

        init_useFilterCheck();
        searchControls.getChildren().addAll(corpusSelector, searchButton, cqpQueryField, useFilterCheck, saveQueryButton, loadQueryButton, showSettingsButton);
        HBox.setHgrow(filterControls, Priority.ALWAYS); // For resizing of filtercontrols
        mainControlPanel.getChildren().addAll(searchControls, filterControls);

        // Info viewers
        uiMetadata = new InfoboxGUI("Text");
        uiMetadata.addEventHandler(ActionEvent.ACTION, e -> _lambda$8(e));

        uiContext = new InfoboxGUI("Context");
        uiContext.addEventHandler(ActionEvent.ACTION, e -> _lambda$9(e));

        uiAttribs = new InfoboxGUI("Tags");
        uiAttribs.addEventHandler(ActionEvent.ACTION, e -> _lambda$10(e));

        // Info navigator panel (concordance side panel)
        kwicOverviewSplitPane = new SplitPane();
        kwicOverviewSplitPane.setId("hiddenSplitter");
        if (APP_EDITION.equals(AppData.Edition.STANDARD)) {
            kwicOverviewSplitPane.setDividerPositions(0.33, 0.66);
        } else {
            kwicOverviewSplitPane.setDividerPositions(0.25, 0.5, 0.75);
        }
        kwicOverviewSplitPane.setStyle("-fx-background-color: transparent;");

        // Annotation view
        annotationView = AnnotationGUI.getInstance();
        annotationView.setId("toolBox");
        VBox.setVgrow(annotationView, Priority.ALWAYS);
        annotationView.addEventHandler(ActionEvent.ACTION, e -> _lambda$11(e));

        // Add info viewers to info navigator panel
        if (APP_EDITION.equals(AppData.Edition.STANDARD)) {
            kwicOverviewSplitPane.getItems().addAll(uiMetadata, uiContext, uiAttribs);
        } else {
            kwicOverviewSplitPane.getItems().addAll(uiMetadata, uiContext, uiAttribs, annotationView);
        }

        // Info viewer
        multiInfoBox = InfoViewerGUI.getInstance();
        multiInfoBox.setOwnerWindow(primaryStage);
        multiInfoBox.btnClose.setOnAction(e -> _lambda$12(e));
        multiInfoBox.btnExportCitation.setOnAction(e -> _lambda$13(e));

        // Container for info navigator panel (concordance side panel) and info viewer
        kwicInfoStackPane = new StackPane();
        kwicInfoStackPane.getChildren().addAll(kwicOverviewSplitPane, multiInfoBox);
        kwicInfoStackPane.setVisible(false);
        kwicInfoStackPane.setStyle("-fx-background-color: transparent;");

        // Export current concordance to a card
        GlyphButton exportToCardButton = new GlyphButton("img/glyphicons_245_chat.png", 22);
        exportToCardButton.setOnAction(event -> _lambda$14(primaryStage, event));

        // Save concordance to file
        GlyphButton saveConcButton = new GlyphButton("img/glyphicons_414_disk_save.png", 22);
        saveConcButton.setOnAction(event -> _lambda$15(primaryStage, event));

        // Load concordance from file
        GlyphButton loadConcButton = new GlyphButton("img/glyphicons_415_disk_open.png", 22);
        loadConcButton.setOnAction(event -> _lambda$16(primaryStage, event));

        HBox fileButtonBox = new HBox();
        fileButtonBox.setPadding(new Insets(2, 0, 0, 0));
        fileButtonBox.getChildren().addAll(saveConcButton, loadConcButton);

        // UIConcordance, the actual concordance view
        uiConcordance = UIConcordance.getInstance(requester, annotationView, primaryStage);
        uiConcordance.setPadding(new Insets(0, 1, 1, 1));
        uiConcordance.addEventHandler(ActionEvent.ACTION, e -> _lambda$17(e));

        HBox chartBox = new HBox();
        Label notImplementedLbl = new Label("Not implemented.");
        chartBox.getChildren().add(notImplementedLbl);

        kwicSplitPane = new SplitPane();
        kwicSplitPane.setId("hiddenSplitter");
        kwicSplitPane.setPadding(new Insets(0));
        kwicSplitPane.getItems().addAll(uiConcordance, kwicInfoStackPane);
        kwicSplitPane.setOrientation(Orientation.VERTICAL);
        kwicSplitPane.setDividerPositions(0.5);

        // Main panel for concordances and results
        concModePane = new SplitPane();
        concModePane.setId("hiddenSplitter");
        concModePane.setDividerPositions(0.25);

        concModePane.setOnKeyPressed(keyEvent -> _lambda$18(keyEvent));

        // TabPane for search histories, semaphor, and annotation in list view
        tabsLists = new TabPane();
        tabsLists.getSelectionModel().selectedItemProperty().addListener(new ChangeListener<Tab>() {
            @Override
            public void changed(ObservableValue<? extends Tab> observable, Tab oldValue, Tab newValue) {
                switch (newValue.getText()) {
                    case "Matches":
                        if (uiResultList.getFunction().equals("Matches")) {
                            uiConcordance.setSortMode("Match sorted");
                        }
                        break;
                    case "Tags":
                        uiTagList.triggerFunction();
                        break;
                    case "Semafor":
                        break;
                }
            }
        });
        tabsLists.setTabClosingPolicy(TabPane.TabClosingPolicy.UNAVAILABLE);
        tabsLists.getStyleClass().add("floating");
        tabsLists.setFocusTraversable(false);

        Tab searchTab, annoTab;
        if (APP_EDITION == AppData.Edition.DSL) {
            dictTab = new Tab("Semafor"); // content is set when semafor is OK
        }
        searchTab = new Tab("Searches");
        matchTab = new Tab("Matches");
        matchTab.setDisable(true);
        annoTab = new Tab("Tags");

        uiResultList = new WordListGUI(primaryStage);
        uiResultList.setColumnNames("Match", "Score");
        uiResultList.addDefaultFunction("Matches");
        uiResultList.addFunction("Collocations");
        uiResultList.addSubfunction("Left");
        uiResultList.addSubfunction("Right");
        uiResultList.addEventHandler(ActionEvent.ACTION, e -> _lambda$19(primaryStage, e));
        matchTab.setContent(uiResultList);

        uiSearchList = new WordListGUI(primaryStage);
        uiSearchList.setColumnNames("Query", "Score");
        uiSearchList.addEventHandler(ActionEvent.ACTION, e -> _lambda$20(e));
        searchTab.setContent(uiSearchList);

        uiTagList = new WordListGUI(primaryStage);
        uiTagList.setColumnNames("Tag", "Count");
        uiTagList.addDefaultFunction("Corpus");
        uiTagList.addFunction("KWIC");
        uiTagList.setDeleteBtnVisible(true);
        uiTagList.addEventHandler(ActionEvent.ACTION, e -> _lambda$21(e));

        boolean isSemaforOk = false;
        if (APP_EDITION == AppData.Edition.DSL) {
            try {
                isSemaforOk = requester.reqSemafor();
            } catch (IOException ex) {
                serverError(ex);
            }
            if (isSemaforOk) {
                uiSemafor = new UISemafor(requester, AppData.saved);
                uiSemafor.addEventHandler(ActionEvent.ACTION, e -> _lambda$22(e));
                dictTab.setContent(uiSemafor);
            } else {
                Messenger.modalMessage(Messenger.MessageType.NO_SEMAFOR_CONNECTION, AppData.saved);
            }
        }

        annoTab.setContent(uiTagList);

        tabsLists.getTabs().addAll(searchTab, matchTab, annoTab);
        if (APP_EDITION == AppData.Edition.DSL && isSemaforOk) {
            tabsLists.getTabs().add(dictTab);
            tabsLists.getSelectionModel().select(dictTab);
        }

        // WEB DICTS
        tabsConcAndMore = new TabPane();
        tabsConcAndMore.setTabClosingPolicy(TabPane.TabClosingPolicy.UNAVAILABLE);
        tabsConcAndMore.getStyleClass().add("floating");
        tabsConcAndMore.setFocusTraversable(false);
        tabsConcAndMore.getSelectionModel().selectedItemProperty().addListener((ObservableValue<? extends Tab> ov, Tab old_t, Tab new_t) -> _lambda$23(ov, old_t, new_t));
        concTab = new Tab("Concordance");
        distributionTab = new Tab("Charts");
        distributionTab.setDisable(true);

        concTab.setContent(kwicSplitPane);
        uiChart = new GUIDistributionChart();
        uiChart.setPadding(new Insets(-2, 0, 0, 0));
        VBox.setVgrow(uiChart, Priority.ALWAYS);
        HBox.setHgrow(uiChart, Priority.ALWAYS);
        distributionTab.setContent(uiChart);

        uiDDOWeb = new UIWebTab("http://ordnet.dk/ddo/ordbog?query=");
        ddoWebTab = new Tab("DDO");
        ddoWebTab.setContent(uiDDOWeb);
        if (APP_EDITION == AppData.Edition.DSL) {
            uiWord2Dict = new UIWord2DictWeb("http://dictionary-test.example:8889/home?query=", uiSemafor, AppData.saved);
            word2DictTab = new Tab("Word2Dict");
            word2DictTab.setContent(uiWord2Dict);
            tabsConcAndMore.getTabs().addAll(concTab, distributionTab, word2DictTab, ddoWebTab);
        } else {
            tabsConcAndMore.getTabs().addAll(concTab, distributionTab, ddoWebTab);
        }

        concModePane.getItems().addAll(tabsLists, tabsConcAndMore);

        // Content area
        StackPane contentArea = new StackPane();
        contentArea.getChildren().add(concModePane);

        // Application area contains main controls and content area
        applicationArea = new VBox();
        applicationArea.getChildren().addAll(mainControlPanel, contentArea);
        VBox.setVgrow(contentArea, Priority.ALWAYS);
        applicationArea.setVisible(false);

        StackPane root = new StackPane();
        root.setId("root");
        // Create log/settings GUI in Singleton and add it to StackPane
        uiSettings = SettingsAndLogGUI.getInstance(AppData.saved);

        // Empty the cache when a new settings file was created or in development
        if (AppData.saved.createdNewSettingsFile() || APP_STATUS.equals(AppData.Type.DEVELOPMENT)) {
            requester.emptyCache();
            uiSettings.console.appendText("CACHE CLEARED - ");
            logCacheSize();
        }

        uiSettings.addEventHandler(ActionEvent.ACTION, e -> _lambda$24(e));

        root.getChildren().addAll(uiSettings, applicationArea);
        HBox.setHgrow(applicationArea, Priority.ALWAYS);
        HBox.setHgrow(uiSettings, Priority.ALWAYS);
        root.setMinWidth(AppData.saved.getWindowWidth());
        root.setMinHeight(AppData.saved.getWindowHeight());
        root.setMaxWidth(AppData.saved.getWindowWidth());
        root.setMaxHeight(AppData.saved.getWindowHeight());
        root.setPrefWidth(AppData.saved.getWindowWidth());
        root.setPrefHeight(AppData.saved.getWindowHeight());
        primaryStage.setX(AppData.saved.getWindowLeft());
        primaryStage.setY(AppData.saved.getWindowUpper());
        // END GUI INIT

        // Look'n'feel
        init_scene(root);
        switch (AppData.saved.getLookAndFeel()) {
            case "2019":
                scene.getStylesheets().add(CoREST.class.getResource("corest-2019.css").toExternalForm());
                break;
            case "2018":
                scene.getStylesheets().add(CoREST.class.getResource("corest-2018.css").toExternalForm());
                break;
            case "2017":
                scene.getStylesheets().add(CoREST.class.getResource("corest-2017.css").toExternalForm());
                break;
            case "2016":
                scene.getStylesheets().add(CoREST.class.getResource("corest-2016.css").toExternalForm());
                break;
            case "Classic":
                scene.getStylesheets().add(CoREST.class.getResource("corest-mini.css").toExternalForm());
                break;
            default:
        }
        uiSettings.selectLookAndFeel(AppData.saved.getLookAndFeel());

        //######################## Admin mode?
        if (APP_EDITION == AppData.Edition.DSL) {
            try {
                boolean subAdminMode = requester.reqAdminMode();
                AppData.setAdminMode(subAdminMode);
                uiSettings.setAdminCheck(subAdminMode);
                if (subAdminMode) {
                    uiSettings.console.appendText("\n*** ADMIN MODE ENABLED ***\n\n");
                } else {
                    uiSettings.console.appendText("\n*** ADMIN MODE DISABLED ***\n\n");
                }
            } catch (IOException ex) {
                serverError(ex);
            }
        } else {
            uiSettings.hideAdminMode();
        }

        // Keypresses
        scene.setOnKeyPressed(new EventHandler<KeyEvent>() {
            @Override
            public void handle(KeyEvent ke) {
                switch (ke.getCode()) {
                    case ESCAPE:
                        hideSettingsAndLog();
                        break;
                    default:
                        break;
                }
            }
        });

        primaryStage.setScene(scene);
        primaryStage.setTitle("CoREST " + AppData.getVersion() + " \u00b7 " + AppData.getEditionName());

        primaryStage.setOnCloseRequest((WindowEvent windowEvent) -> {
            _lambda$25(windowEvent);
        });

        primaryStage.setOnShown((WindowEvent windowEvent) -> {
            _lambda$26(windowEvent);
        });

        primaryStage.show();

        // Set initial font size
        uiSettings.setFontSize(AppData.saved.getFontSize()); // Change current item in settings
        ui_SetFontSize(AppData.saved.getFontSize()); // Change current item in listboxes
        tabsLists.getSelectionModel().select(AppData.saved.getSelectedWordListTab());
    }

}
