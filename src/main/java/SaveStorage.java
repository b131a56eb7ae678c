/*
 * Persists game state in a single RMS record with id 1, while the live score, play flag and
 * high-score table stay in fields. Subclasses define the record layout through writeData and
 * readData and supply loadDefaults and resetGame. load opens the store, reads the record or
 * creates it from defaults, and then resets the game; save writes the record back and closes the
 * store. Store errors are printed, and the method returns false instead of throwing.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.Random;

import javax.microedition.rms.RecordStore;

public abstract class SaveStorage
{
	public boolean playing;
	public int[] scores;
	public int currentScore;
	protected Random random;

	private String recordName;
	private RecordStore recordStore;

	private ByteArrayOutputStream byteOut;
	private DataOutputStream dataOut;
	private ByteArrayInputStream byteIn;
	private DataInputStream dataIn;
	private byte[] buffer;

	/**
	 * Reads always go through the fixed buffer of bufferSize bytes, while writes go to a stream
	 * that grows as needed.
	 */
	public SaveStorage (String recordName, int bufferSize)
	{
		this.recordName = recordName;
		this.random = new Random ();

		this.buffer = new byte[bufferSize];

		this.byteOut = new ByteArrayOutputStream ();
		this.dataOut = new DataOutputStream (byteOut);
		this.byteIn = new ByteArrayInputStream (buffer);
		this.dataIn = new DataInputStream (byteIn);
	}

	public void load ()
	{
		openStore ();
		// With no record, defaults come from loadDefaults and are added as a new record; resetGame
		// runs either way.
		if (!readRecord ())
		{
			loadDefaults ();
			writeRecord (true);
		}

		resetGame ();
	}

	public void save ()
	{
		writeRecord (false);
		closeStore ();
	}

	protected void openStore ()
	{
		if (recordStore == null)
		{
			try
			{
				recordStore = RecordStore.openRecordStore (recordName, true);
			}
			catch (Exception ex)
			{
				System.err.println ("DBOpen_Error: " + ex.getMessage ());
			}
		}
	}

	protected void closeStore ()
	{
		if (recordStore != null)
		{
			try
			{
				recordStore.closeRecordStore ();
				recordStore = null;
			}
			catch (Exception ex)
			{
				System.err.println ("DBClose_Error: " + ex.getMessage ());
			}
		}
	}

	protected boolean readRecord ()
	{
		boolean found = false;
		if (recordStore != null)
		{
			try
			{
				if (recordStore.getNumRecords () > 0)
				{
					// The record is copied into the buffer that dataIn already wraps; reset then
					// rewinds the stream so the next read starts at byte 0.
					recordStore.getRecord (1, buffer, 0);
					readData (dataIn);
					dataIn.reset ();

					found = true;
				}
			}
			catch (Exception ex)
			{
				System.err.println ("DBGet_Error: " + ex.getMessage ());
			}
		}
		return found;
	}

	protected boolean writeRecord (boolean creating)
	{
		boolean saved = false;
		if (recordStore != null)
		{
			try
			{
				writeData (dataOut);
				dataOut.flush ();

				byte[] data = byteOut.toByteArray ();
				if (creating)
					recordStore.addRecord (data, 0, data.length);
				else
					recordStore.setRecord (1, data, 0, data.length);

				saved = true;
			}
			catch (Exception ex)
			{
				System.err.println ("DBPut_Error: " + ex.getMessage ());
			}
			// The output stream is emptied after every attempt, so the next write does not append
			// to old data.
			byteOut.reset ();
		}
		return saved;
	}

	/**
	 * With descending true, the largest score ends up first.
	 */
	public void sortScores (int[] scores, boolean descending)
	{
		for (int i = 0; i < scores.length; i++)
		{
			for (int j = i + 1; j < scores.length; j++)
			{
				if ((descending && scores[j] > scores[i]) || (!descending && scores[j] < scores[i]))
				{
					int temp = scores[j];
					scores[j] = scores[i];
					scores[i] = temp;
				}
			}
		}
	}

	public void recordScore ()
	{
		if (scores != null)
		{
			int length = scores.length;
			// With the table kept in descending order, the last entry is the lowest; a better
			// score replaces it and is sorted into place. Example: [500, 300, 100] with a score of
			// 200 becomes [500, 300, 200].
			if (length > 0 && currentScore > scores[length - 1])
			{
				scores[length - 1] = currentScore;

				sortScores (scores, true);

				currentScore = 0;
			}
		}
	}

	public int randomInt (int max)
	{
		// Returns a value from 0 to max inclusive: max 5 gives one of 0 through 5.
		return (Math.abs (random.nextInt ()) % (max + 1));
	}

	protected abstract void writeData (DataOutputStream out);
	protected abstract void readData (DataInputStream in);
	protected abstract void loadDefaults ();
	public abstract void resetGame ();
}
