import javax.microedition.rms.RecordStore;

/**
 * Keeps rows of scores, sorted in descending order, in a record store.
 */

public final class ScoreTable implements LayoutConstants {
	private GameCanvas2 owner;

	private RecordStore store = null;
	
	public int rowCount = 0;
	public int columnCount = 0;
	public int [][]scores;

	private int extraRowCount = 0;
	public int extraColumnCount = 0;
	public int [][]extraScores;

	public int []summaryScores = null;
	private int summaryLength = 0;

	public boolean firstRun = false;

    /**
     * Allocates the score arrays; the size arguments are not used.
     */
	public ScoreTable(GameCanvas2 owner, int rows, int columns, int extraRows, int extraColumns, int summaryLength) 
	{
		this.owner = owner;
		// Sizes are fixed: 6 rows of 5, 4 extra rows of 4, and 9 summary values.
		rowCount = 6;
		columnCount = 5;
		scores = new int[rowCount][columnCount];

		extraRowCount = 4;
		extraColumnCount = 4;
		extraScores = new int[extraRowCount][4];

		this.summaryLength = 9;
		this.summaryScores = new int[this.summaryLength];
	}

    /**
     * insert a score into a row if it beats the lowest one, sort and save the row
     * 
     * @param row
     *            row index
     * @param value
     *            score
     */
	public final void insertScore(int row, int value)
	{
		try {
			System.out.println("start to add Record..." + row + " score:" + value);
				// Rows stay sorted descending, so the last column is the lowest; a value must beat
				// it strictly, and ties are dropped. For example, {50,40,30,20,10} with 25 becomes
				// {50,40,30,25,20}.
				if (value > this.scores[row][this.columnCount - 1]) {

					System.out.println("adding Record...");
					this.scores[row][this.columnCount - 1] = value;
					this.scores[row] = sortDescending(this.scores[row]);

					// Record ids start at 1, so the row's record id is row + 1.
					saveRow(row + 1, this.scores[row]);
				}
		} catch (Exception e) {
			;
		}
	}

    /**
     * 
     * sort the array in descending order, in place
     * 
     * @param score
     *            array
     */
	private final static int[] sortDescending(int[] score)
	{
		int i, j;
		// Each element is swapped with any smaller earlier one, leaving the array sorted
		// descending; the same array is returned.
		for (i = 0; i < score.length; i++) {
			for (j = 0; j < i; j++) {

				if (score[i] > score[j]) {

					int swap = score[i];
					score[i] = score[j];
					score[j] = swap;
				}
			}
		}

		return score;
	}

    /**
     *	open the record store, create zeroed records on first run and read all rows
	 */
	public final void loadScores()
	{
		try {
			this.store = RecordStore.openRecordStore("3in1NightM",true);
			String s= "0";
			int numRecords;
                        
			// Records get ids 1 to 11 in creation order: 1-6 score rows, 7-10 extra rows, 11
			// summary; readRow and saveRow rely on this layout. firstRun is set only when the
			// store starts empty.
			if ((numRecords = this.store.getNumRecords()) == 0) {
				firstRun = true;
				for (int col = 0; col < this.columnCount - 1; col++) {
					s += ",0";
				}

				for (int row = 0; row < this.rowCount; row++) {
					this.store.addRecord(s.getBytes(), 0, s.getBytes().length);
				}

				String ss = "0";
				for (int col = 0; col < this.extraColumnCount - 1; col++) {
					ss += ",0";
				}
				for (int row = 0; row <	this.extraRowCount; row++) {
					this.store.addRecord(ss.getBytes(), 0, ss.getBytes().length);
				}

				ss = "0";
				for (int col = 0; col < this.summaryLength - 1; col++) {
					ss += ",0";
				}
				this.store.addRecord(ss.getBytes(), 0, ss.getBytes().length);
			}

			for (int row = 0; row < this.rowCount; row++) {
				// A row that cannot be read is stored as null.
				this.scores[row] = readRow(row + 1);
			}
			for (int row = 0;  row < this.extraRowCount;  row++) {
				this.extraScores[row] = readRow(this.rowCount + row + 1);
			}

			this.summaryScores = readRow(this.rowCount + this.extraRowCount + 1);
		} catch (Exception e) {
			;
		}
	}
	
    /**
     * close the record store
	 */
	public final void closeStore()
	{
		try {
			this.store.closeRecordStore();
			// Cleared only when closing succeeds.
			this.store = null;
		} catch (Exception e) {
			;
		}
	}

    /**
     *	write the values as a comma separated record
     * 
     * @param recordId
     *            id 
     * @param values
     *            array
     * 
	 */
	public final void saveRow(int recordId, int []values)
	{
		try {
			// values[0] is read first, so an empty array throws and the record is left unchanged.
			String strValues = "" + values[0];
			for (int col = 1;  col < values.length;  col++) {
				strValues += "," + values[col];
			}

			this.store.setRecord(recordId, strValues.getBytes(), 0, strValues.getBytes().length);
		} catch (Exception e) {
			;
		}
	}

    /**
     * 
     * @param recordId
     *            id of the record to be read
     * @return the values of the record, or null if it cannot be read
	 */
	private final int[] readRow(int recordId)
	{
		int []values = null;
		byte []data = null;
		String text = null;
		String[] strValues = null;

		try {
			data = this.store.getRecord(recordId);
			text = new String(data);

			strValues = GameCanvas2.splitCsv(text);
			values = GameCanvas2.parseIntArray(strValues);

		} catch (Exception e) {
		}

		return values;
	}

	public final void setSummaryValue(int index, int value) {
		try {
			this.summaryScores[index] = value;
			// The whole summary row is rewritten to record 11; an out-of-range index throws before
			// any write.
			this.saveRow(this.rowCount + this.extraRowCount + 1, this.summaryScores);
		} catch (Exception e) {
			;
		}
	}

}
