/*
 * Shows how a search expression's frequencies spread over subcorpora, inside a tab pane whose tabs
 * sit on the right side. The Distribution tab stacks a line chart and a pie chart in one pane and
 * makes only one of them visible, while the Variation tab holds a second line chart.
 * displayDistribution picks the view from the list size: under five items it fills the pie and
 * disables the Variation tab, otherwise it adds one series per expression to each line chart. A
 * shared list of charted expressions keeps displayDistribution from plotting the same expression
 * twice, and both clear buttons and clearCharts empty that list.
 */
package zennenia.components;

import cmrs.corest.data.AppData;
import cmrs.corpus.FreqList;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.geometry.Pos;
import javafx.geometry.Side;
import javafx.scene.Node;
import javafx.scene.chart.CategoryAxis;
import javafx.scene.chart.LineChart;
import javafx.scene.chart.NumberAxis;
import javafx.scene.chart.PieChart;
import javafx.scene.chart.XYChart;
import javafx.scene.control.Button;
import javafx.scene.control.Tab;
import javafx.scene.control.TabPane;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Priority;
import javafx.scene.layout.StackPane;

/**
 * A tab pane containing line charts (and a pie chart for small lists) that
 * display the distribution of frequencies across the corpus.
 */
public class GUIDistributionChart extends TabPane {

    /* the X-axis: subcorpora
     * the Y-axis: frequency
     */
    private final LineChart<String, Number> chrtDistribution;
    private final LineChart<String, Number> chrtVariation;
    private final CategoryAxis xAxisDistr;
    private final CategoryAxis xAxisVar;
    private final NumberAxis yAxisDistr;
    private final NumberAxis yAxisVar;
    private final Button btnClearDistr;
    private final Button btnClearVar;
    /**
     * Expressions currently plotted as line series; displayDistribution skips any expression
     * already here, and each clear action empties it so expressions can be added again.
     */
    private List<String> displayItems;
    /**
     * Backing list of the pie; pie.getData() in displayDistribution and clearCharts reaches this
     * same list because the pie is built on it.
     */
    private final ObservableList<PieChart.Data> pieData = FXCollections.observableArrayList();
    PieChart pie = new PieChart(pieData);
    Tab tabVariation = new Tab("Variation");

    public GUIDistributionChart() {

        xAxisDistr = new CategoryAxis();
        yAxisDistr = new NumberAxis();
        xAxisVar = new CategoryAxis();
        yAxisVar = new NumberAxis();
        chrtDistribution = new LineChart<>(xAxisDistr, yAxisDistr);
        chrtVariation = new LineChart<>(xAxisVar, yAxisVar);

        // disable chart animation
        chrtDistribution.setAnimated(false);
        chrtVariation.setAnimated(false);

        displayItems = new ArrayList<>();
        btnClearDistr = new GlyphButton(GlyphButton.DELETE, 15);
        btnClearDistr.setFocusTraversable(false);
        // Both clear buttons empty the whole shared displayItems list, not only the expressions of
        // their own chart.
        btnClearDistr.setOnAction(event -> {
            chrtDistribution.getData().clear();
            displayItems.clear();
        });
        btnClearVar = new GlyphButton(GlyphButton.DELETE, 15);
        btnClearVar.setFocusTraversable(false);
        btnClearVar.setOnAction(event -> {
            chrtVariation.getData().clear();
            displayItems.clear();
        });

        chrtDistribution.setTitle("Relative frequencies");
        xAxisDistr.setLabel("Subcorpus");
        yAxisDistr.setLabel("Occs. per 10M tokens");
        chrtVariation.setTitle("Variation around mean frequency");
        xAxisVar.setLabel("Subcorpus");
        yAxisVar.setLabel("Distance to mean frequency");
        pie.setTitle("Distribution across subcorpora");
        pie.setLabelsVisible(true);
        pie.setAnimated(false);
        
        // The pie starts hidden, so the distribution line chart is the first view shown.
        pie.setVisible(false);
        setTabClosingPolicy(TabClosingPolicy.UNAVAILABLE);
        getStyleClass().add("floating");
        setFocusTraversable(false);
        setSide(Side.RIGHT);

        // -- HBox 1 for distribution chart
        Tab tabDistribution = new Tab(AppData.STR_DISTRIBUTION);
        HBox boxDistribution = new HBox();
        boxDistribution.setStyle("-fx-background-color: white;");
        HBox.setHgrow(chrtDistribution, Priority.ALWAYS);
        btnClearDistr.setAlignment(Pos.BASELINE_RIGHT);
        btnClearDistr.setTranslateY(10);
        // The pie is added last so it lies over the line chart; displayDistribution toggles the
        // visibility of the two to choose which one shows.
        StackPane chartPane = new StackPane(chrtDistribution, pie);
        HBox.setHgrow(chartPane, Priority.ALWAYS);

        boxDistribution.getChildren().addAll(chartPane, btnClearDistr);
        tabDistribution.setContent(boxDistribution);

        // -- HBox 2 for variation chart
        HBox boxVariation = new HBox();
        boxVariation.setStyle("-fx-background-color: white;");
        HBox.setHgrow(chrtVariation, Priority.ALWAYS);
        btnClearVar.setAlignment(Pos.BASELINE_RIGHT);
        btnClearVar.setTranslateY(10);

        boxVariation.getChildren().addAll(chrtVariation, btnClearVar);
        tabVariation.setContent(boxVariation);

        getTabs().addAll(tabDistribution, tabVariation);
    }

    /**
     * Creates a line in the line chart for the requested search expression
     * @param searchExpression  the requested expression
     * @param freqList          the frequency list to be displayed
     */
    public void displayDistribution(String searchExpression, FreqList freqList) {
        // Asking again for an expression that is already plotted does nothing.
        if (!displayItems.contains(searchExpression)) {
            displayItems.add(searchExpression);

            // Defaults to the pie view with emptied slices; the else branch below switches back to
            // the line chart but leaves the pie empty.
            chrtDistribution.setVisible(false);
            pie.setVisible(true);
            pie.getData().clear();

            // Sum over all items, zero ones included; it serves both for the pie percentages and,
            // divided by the non-zero count, as the mean for the variation.
            double totFreq = 0;
            for (int i = 0; i < freqList.size(); i++) {
                totFreq += freqList.getItem(i).getFreq();
            }
            // The pattern "#" formats a number rounded to a whole value with no decimals.
            DecimalFormat df = new DecimalFormat("#");

            // Lists under five items go to the pie; the line chart and its existing series stay in
            // place but hidden, and the Variation tab is disabled.
            if (freqList.size() < 5) {
                btnClearDistr.setVisible(false);
                chrtDistribution.setVisible(false);                
                tabVariation.setDisable(true);
                for (int i = 0; i < freqList.size(); i++) {
                    // Each slice label is the match plus its share rounded to a whole percent,
                    // e.g. frequency 30 of a total 120 gives "25%"; the slice value is the raw
                    // frequency.
                    pieData.add(new PieChart.Data(
                            freqList.getItem(i).getMatch() + " "
                            + df.format((freqList.getItem(i).getFreq()
                                    * 100 / totFreq)) + "%",
                            freqList.getItem(i).getFreq()));
                }
                // Removing the expression right after drawing means that asking for the same small
                // list again redraws the pie instead of being skipped.
                displayItems.remove(searchExpression); // the pie shows one expression at a time
                return;
            } else {
                btnClearDistr.setVisible(true); 
                
                XYChart.Series<String, Number> distSeries = new XYChart.Series();
                distSeries.setName(searchExpression);

                XYChart.Series<String, Number> varSeries = new XYChart.Series();
                varSeries.setName(searchExpression);
                
                // Switches back to the line chart and re-enables the Variation tab in case an
                // earlier small list disabled it.
                chrtDistribution.setVisible(true); 
                pie.setVisible(false);
                tabVariation.setDisable(false);
                for (int i = 0; i < freqList.size(); i++) {
                    
                    
                    // One point per item, in list order, with the match as category and the raw
                    // frequency as value.
                    distSeries.getData().add(new XYChart.Data(
                            freqList.getItem(i).getMatch(),
                            freqList.getItem(i).getFreq()));                   
                }
                chrtDistribution.getData().add(distSeries);
                
                // The variation is the logarithmic distance from the mean
                // frequency of the subcorpora with non-zero frequency.
               
                int freqListSize = 0;
                // Counting only non-zero items makes the mean that of the subcorpora where the
                // expression occurs; with no such item no variation series is added.
                for (int i = 0; i < freqList.size(); i++) {
                    if (freqList.getItem(i).getFreq() > 0) {
                        freqListSize++;
                    }
                }
               
                if (freqListSize > 0) { 
                    double meanFreq = totFreq / freqListSize;
                    for (int i = 0; i < freqList.size(); i++) {
                        int f = freqList.getItem(i).getFreq();                  
                        if (f == 0) {                        
                            varSeries.getData().add(new XYChart.Data(
                                freqList.getItem(i).getMatch(), 0));
                        } else {
                            // Ratio to the mean, e.g. frequencies 0, 10, 30, 20, 40 give a total
                            // of 100 over four non-zero items, so the mean is 25 and f=40 gives
                            // v=1.6.
                            double v = f / meanFreq;                

                            // Below the mean the value is the negated log of the inverse ratio,
                            // with 0.001 added to v first: f=10 gives v=0.4, ln(1/0.401)≈0.914, so
                            // -0.914; at or above the mean it is ln(v), e.g. ln(1.6)≈0.470.
                            if (v < 1) { 
                               v = Math.log(1 / (v + 0.001));                            
                               v = v * -1;
                           } else {                           
                               v = Math.log(v);                                                      
                           }
                           // Scaling by ten gives -0.091 and 0.047 in that example; items with
                           // zero frequency plot exactly 0, the same as an item exactly at the
                           // mean.
                           v = v / 10;

                           varSeries.getData().add(new XYChart.Data(
                               freqList.getItem(i).getMatch(), v));
                        }
                    }
                    chrtVariation.getData().add(varSeries);
                }
                
            }

        }
    }

    /**
     * Clears all charts completely
     */
    public void clearCharts() {
        // Unlike the clear buttons, this also empties the pie, and it leaves the chart visibility
        // and the Variation tab's disabled state unchanged.
        chrtDistribution.getData().clear();
        chrtVariation.getData().clear();
        pie.getData().clear();
        displayItems.clear();
    }
}
