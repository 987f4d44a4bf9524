/*
 * Checks, under Robolectric on the database that BusDatabaseHelper opens, how a stop's line string
 * becomes line codes, how a stop names and matches its lines, that one open read connection
 * outlives other repository calls, and how stop and line searches match text.
 */
package lines;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;

import app.model.ItemGroup;
import app.model.LineItem;
import dravinia.BusDatabaseHelper;
import dravinia.LineRepository;
import dravinia.LinesParser;
import dravinia.StopRepository;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * The rules under the lines screens and the searches, on the shipped database.
 */
@RunWith(RobolectricTestRunner.class)
public class LinesRulesTest {

    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void theLinesOfAStopAreEachLineOnceWhateverTheDirections() {
        assertEquals(Arrays.asList("27", "M1", "501"), LinesParser.parse(" 27/1 27/2  M1/1 501/2 "));
        // A null line string gives an empty list, not an exception.
        assertTrue(LinesParser.parse(null).isEmpty());
    }

    @Test
    public void aStopCarriesItsLinesInTheLinesOrder() {
        ItemGroup cibeles = new StopRepository().loadStopsById(context, "1005").get("1005");
        assertEquals("Cibeles", cibeles.label);
        // The expected text fixes both the ", " separator and the order of the five labels.
        assertEquals("2, 27, N1, N16, 203", cibeles.getNames());
        // An arrival's line is matched on the number, the night line's too.
        assertEquals("501", cibeles.findEntry("N1").code);
    }

    @Test
    public void aConnectionStaysOpenWhileARequestStillUsesIt() throws Exception {
        // A new helper, as at the app's start. While one request reads, two others open and close.
        Field instance = BusDatabaseHelper.class.getDeclaredField("instance");
        // Clearing the private static instance field makes getInstance build a new helper, so the
        // connection is not one left over from earlier tests.
        instance.setAccessible(true);
        instance.set(null, null);
        BusDatabaseHelper helper = BusDatabaseHelper.getInstance(context);
        SQLiteDatabase reading = helper.getReadableDatabase();
        // Both loads go through the same helper while the first reader is still held, so neither
        // may close the shared connection.
        new LineRepository().loadAllLines(context);
        new LineRepository().loadAllLines(context);
        assertTrue(reading.isOpen());
        // Closing the helper at the end releases the connection for the tests that follow.
        helper.close();
    }

    @Test
    public void stopSearchIgnoresCaseAndAccentsAndTakesTheNumber() {
        // The query is in upper case and has no accent, yet exactly one stop, 1002, must match.
        ArrayList<ItemGroup> byName = new StopRepository().searchStops(context, "ARGUELLES");
        assertEquals(1, byName.size());
        assertEquals(1002, byName.get(0).stopId);
        // A query of digits is taken as a stop number: 1108 is Plaza de Castilla.
        assertEquals("Plaza de Castilla", new StopRepository().searchStops(context, "1108").get(0).label);
    }

    @Test
    public void lineSearchMatchesTheNumberOrATerminal() {
        ArrayList<LineItem> lines = new LineRepository().searchLines(context, "Chamartín");
        assertEquals(1, lines.size());
        assertEquals("5", lines.get(0).label);
        // A lower-case number still finds N16; this checks the line's name, where the assertion
        // above checks its label.
        assertEquals("N16", new LineRepository().searchLines(context, "n16").get(0).name);
    }
}
