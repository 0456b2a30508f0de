/*
 * Keeps score tables in memory and mirrors each row as one comma-separated text record in a MIDP
 * record store. Record IDs 1 to rowCount hold the score rows, the next extraRowCount IDs hold the
 * extra rows, and the ID after those holds the extraValues list. openStore must run before any
 * read or write, because until then rs is null and every write fails silently; closeStore releases
 * the store again. Storage errors are swallowed, so a failed write leaves memory and store out of
 * step.
 */
import javax.microedition.rms.RecordStore;

public final class ScoreStore implements LayoutConstants{
	
	private RecordStore rs = null;
	Game game;
	public int rowCount = 0; 
	public int columnCount = 0;
	public int[][] scores; 
	public int extraRowCount = 0; 
	public int extraColumnCount = 0; 
	public int[][] extraScores; 
	public int[] extraValues = null;
	public int extraValueCount = 0;
	/**
	 * Set only when openStore finds an empty store and writes the zeroed records.
	 */
	public boolean created = false; 

	public ScoreStore(Game game, int rowCount,int columnCount, int extraRowCount, 
			int extraColumnCount, int extraValueCount){
		this.game = game;
		this.rowCount = rowCount;
		this.columnCount = columnCount;
		scores = new int[this.rowCount][this.columnCount];
		this.extraRowCount = extraRowCount;
		this.extraColumnCount = extraColumnCount;
		extraScores = new int[this.extraRowCount][this.extraColumnCount];
		this.extraValueCount = extraValueCount;
		extraValues = new int[this.extraValueCount];
	}
	
	public final void addScore(int row, int value){	
		try{
			System.out.println("start to add Record..." + row +
					" score:" + value);
			// Only a value above the row's last, lowest entry is kept. With [50,30,10], adding 20
			// replaces 10 and sorting gives [50,30,20]; the row is then written to record row + 1.
			if (value > this.scores[row][columnCount - 1]){
				System.out.println("adding Record...");
				scores[row][columnCount - 1] = value;
				scores[row] = sortDescending(scores[row]);
				writeRow(row + 1, scores[row]);
			}
		}
		catch(Exception e){}
	}

	/**
	 * Sorts in place, high to low, and returns the same array: each element is swapped with every
	 * earlier, smaller one, so [30,10,20] becomes [30,20,10].
	 */
	private final int[] sortDescending(int[] arr){
		for (int i = 0; i < arr.length; i++){
			for (int j = 0; j < i; j++){
				if (arr[i] > arr[j]){
					int tmp = arr[i]; 
					arr[i] = arr[j]; 
					arr[j] = tmp;
				}
			}
		}
		return arr;
	}

	public final void openStore(){
		try
		{
			rs = RecordStore.openRecordStore("3in1NightM", true);
			int numRecords = 0; 
			String str = "0"; 
			numRecords = rs.getNumRecords();
			// first run: fill the store with zeroed comma-separated rows
			if (numRecords == 0){
				this.created = true;
				// With columnCount 3 the row text is 0,0,0; a count of 1 or less gives just 0.
				for (int i = 0; i < columnCount - 1; i++){
					str = str + ",0";
				}
				for (int i = 0; i < rowCount; i++){
					// A new record store numbers records from 1, so these rows take IDs 1 to
					// rowCount, matching readRow(i + 1) below.
					rs.addRecord(str.getBytes(), 0, str.getBytes().length);
				}
				str = "0"; 
				for (int i = 0; i < extraColumnCount - 1; i++){
					str = str + ",0";
				}
				for (int i = 0; i < extraRowCount; i++){
					rs.addRecord(str.getBytes(), 0, str.getBytes().length);
				}
				str = "0"; 
				for (int i = 0; i < extraValueCount - 1; i++){
					str = str + ",0";
				}
				rs.addRecord(str.getBytes(), 0, str.getBytes().length);
			}
			// The arrays built by the constructor are replaced by what readRow returns, which is
			// null for any row it fails to read.
			for (int i = 0; i < rowCount; i++){
				scores[i] = readRow(i + 1);
			}
			for (int i = 0; i < extraRowCount; i++){
				extraScores[i] = readRow(rowCount + i + 1);
			}
			extraValues = readRow(rowCount + extraRowCount + 1);
		}
		catch (Exception rse){ }
	}

	public final void closeStore(){
		try{
			rs.closeRecordStore();
			rs = null;
		}
		catch (Exception rse){ }
	}

	public final void writeRow(int rowID, int[] arr){
		try
		{
			String str = "" + arr[0];
			for (int i = 1; i < arr.length; i++){
				str = str + "," + arr[i];
			}
			// Replaces the whole record; an empty array fails at arr[0] and nothing is written.
			rs.setRecord(rowID, str.getBytes(), 0, str.getBytes().length);
		}
		catch (Exception rse){ }
	}

	public final int[] readRow(int rowID){
		int[] arr = null; String str = null; String[] tempArr = null; byte[] data = null;
		try
		{
			data = rs.getRecord(rowID);
			// Decodes with the platform default charset, the same one getBytes uses when writing.
			str = new String(data);
			tempArr = GameCanvas2.splitCsv(str);
			arr = GameCanvas2.parseIntArray(tempArr);
		}
		catch (Exception rse) { }
		return arr;
	}

	public final void setExtraValue(int record, int value){
		try{
			extraValues[record] = value;
			// The whole extras record is rewritten; an out-of-range index throws before the write,
			// so nothing changes.
			writeRow(rowCount + extraRowCount + 1, extraValues);
		}catch(Exception e){}
	}
}
