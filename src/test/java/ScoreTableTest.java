/*
 * Checks ScoreTable against the record store the game itself created. It covers the layout of
 * records 1 to 11, how insertScore keeps a sorted row of five, and how saveRow and setSummaryValue
 * each write one record. It also checks that a second table loading the store sees every change.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import javax.microedition.rms.RecordStore;

import org.junit.Test;

/** ScoreTable keeps six ranking rows, four saved games and a summary row in records 1 to 11. */
public class ScoreTableTest {
	/** The record as the store holds it; the store stays open for the game's tables. */
	static String record(int id) throws Exception {
		return new String(RecordStore.openRecordStore("3in1NightM", false).getRecord(id));
	}

	@Test
	public void scoresEnterAboveTheLowestSortedAndRecordsKeepTheirLayout() throws Exception {
		GameCanvas2 canvas = Phone.start();
		// As the asserts read them: 6 ranking rows of 5, 4 saved games of 4 values, and 9 summary
		// values.
		ScoreTable table = new ScoreTable(canvas, 6, 5, 4, 4, 9);
		table.loadScores();
		assertFalse("the game made the records already", table.firstRun);
		assertEquals("6 rankings, 4 games, 1 summary", 11, RecordStore.openRecordStore("3in1NightM", false).getNumRecords());
		assertEquals("0,0,0,0,0", record(1));
		assertEquals("0,0,0,0", record(7));
		assertEquals("0,0,0,0,0,0,0,0,0", record(11));

		// Trace: 30, 50, 10, 40 and 20 fill the row. 25 beats the lowest, 10, and pushes it out.
		// 20 ties the new lowest and stays out, and 5 and 0 fall below it.
		int[] values = {30, 50, 10, 40, 20, 25, 20, 5, 0};
		for (int i = 0; i < values.length; i++) {
			table.insertScore(2, values[i]);
		}
		assertArrayEquals("a score enters only above the lowest, and ties stay out",
				new int[] {50, 40, 30, 25, 20}, table.scores[2]);
		assertEquals("row 2 is record 3", "50,40,30,25,20", record(3));
		table.insertScore(0, 0);
		assertEquals("nothing enters at zero", "0,0,0,0,0", record(1));

		table.extraScores[1][3] = 45;
		// rowCount is 6 here, so 6 + 1 + 1 = 8. Records 7 to 10 hold games 0 to 3, and game index
		// 1 is record 8.
		table.saveRow(table.rowCount + 1 + 1, table.extraScores[1]);
		assertEquals("game 2's saved row is record 8", "0,0,0,45", record(8));
		table.setSummaryValue(4, 1);
		table.setSummaryValue(9, 1);
		assertEquals("the summary row is record 11; an index past it writes nothing", "0,0,0,0,1,0,0,0,0", record(11));

		ScoreTable again = new ScoreTable(canvas, 6, 5, 4, 4, 9);
		again.loadScores();
		assertArrayEquals(table.scores[2], again.scores[2]);
		assertEquals(45, again.extraScores[1][3]);
		assertEquals(1, again.summaryScores[4]);
		// The canvas's own table was loaded from the empty store, so it kept firstRun true, unlike
		// the tables made later.
		assertTrue(canvas.scores.firstRun);
	}
}
