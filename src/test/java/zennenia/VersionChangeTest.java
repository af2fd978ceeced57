/*
 * Writes quick and full tags against version 1 of DANSK into a new home, then starts the client,
 * which finds version 2 and updates them once the two messages are confirmed. The test then checks
 * the stored versions, tag positions and tag table, and the quick tags shown on a 'huset' query.
 */
package zennenia;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import cmrs.corest.data.ConcTableRow;
import cmrs.corpus.MatchRegion;

import java.nio.file.Files;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** Job #19: annotations follow a new corpus version. */
class VersionChangeTest extends CorestFixture {

    @BeforeAll
    static void start() throws Exception {
        newHome();
        // The db-S folder has to exist before UserAnnotations opens its database in it.
        Files.createDirectories(home.resolve(".CoREST/db-S"));
        // tags made on version 1 of DANSK: quick tags on "huset" at 64 and on "venner" at 81 (the shift apart),
        // a full tag on "huset" at 51
        UserAnnotations annotations = new UserAnnotations(home + "/.CoREST/db-S/", "user-annotations.sqlite");
        // Recorded as version 1, so the start meets a newer version of DANSK and updates the tags.
        annotations.setVersion("DANSK", "1");
        annotations.addQuickAnnotation("DANSK", "A", new MatchRegion(64, 64), "[word=\"huset\"] ", "huset");
        annotations.addQuickAnnotation("DANSK", "B", new MatchRegion(81, 81), "[word=\"venner\"] ", "venner");
        annotations.addAnnotation("DANSK", "hus", new MatchRegion(51, 51), "[word=\"huset\"] ", "huset");
        startProgram(true);
        // Both messages must be confirmed before the program goes on to its main screen.
        confirmMessage("New version of 'DANSK'\nYour annotations will be updated.");
        confirmMessage("Finished updating.");
        waitFor(() -> corpusSelector() != null && corpusSelector().getValue() != null);
    }

    @Test
    void mapsTheTagsToTheNewPositionsAndRecordsTheVersion() throws Exception {
        assertTrue(log().getText().contains("DANSK \u2013 version 1 => 2"), log().getText());
        assertEquals(List.of("DANSK 2", "NYHEDER 1"), stored("user-annotations.sqlite", "SELECT corpus, version FROM versions ORDER BY corpus"));
        // version 2 puts a text of 17 tokens first; each tag is moved once
        assertEquals(List.of("A 81", "B 98", "hus 68"), stored("user-annotations.sqlite", "SELECT tag, position FROM annotations ORDER BY tag"));
        // The tags table follows the same shift: 68 for the full tag (id 3), 81 for A (id 1), 98
        // for B (id 2).
        assertEquals(List.of("68 3", "81 1", "98 2"), stored("user-annotations.sqlite", "SELECT position, annotationid FROM tags ORDER BY position"));
        runQuery("huset");
        waitFor(() -> matchCount().equals("5 matches"));
        // On 'huset' the full tag shows as '*', with A on the next line. B sits on 'venner' and so
        // is not in this list.
        assertEquals(List.of("*", "A", "", "", ""), concordance().getItems().stream()
            .map(ConcTableRow::getQuickTag).collect(Collectors.toList()));
    }
}
