/*
 * Starts the client once and checks its first screen: the server and corpus lines in the log, the
 * two corpora with DANSK chosen, and six filter fields, the first labelled Medium and offering
 * avis, bog and net.
 */
package zennenia;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class StartTest extends CorestFixture {

    @BeforeAll
    static void start() throws Exception {
        startProgram();
    }

    @Test
    void startsAgainstTheServerWithItsCorporaAndTheFirstCorpusSelected() {
        String log = log().getText();
        assertTrue(log.contains("Server version 2020.0#standin-1"), log);
        // The (?s) flag lets .* run across the log's line breaks.
        assertTrue(log.matches("(?s).* \\* DANSK \u2013 version 1 \u2013 2.046 tokens.*"), log);
        assertTrue(log.matches("(?s).* \\* NYHEDER \u2013 version 1 \u2013 652 tokens.*"), log);
        assertEquals(java.util.List.of("DANSK", "NYHEDER"), corpusSelector().getItems());
        assertEquals("DANSK", corpusSelector().getValue());
        assertEquals(6, filterFields().size());
        assertTrue(filterFields().get(0).getItems().containsAll(java.util.List.of("avis", "bog", "net")));
        assertEquals("Medium", ((javafx.scene.control.Label) filterFields().get(0).getParent()
            .getChildrenUnmodifiable().get(0)).getText());
    }
}
