package zennenia;

import javafx.application.Application;

public class CoREST extends Application{
}
