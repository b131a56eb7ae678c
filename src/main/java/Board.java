/*
 * Holds the playing field and the moving piece of a falling-block game whose rules come from a
 * subclass through planMove, tick and the other abstract hooks. spawnBlocks copies the next piece
 * into oldBlocks. Each tryMove has planMove fill candidate, checks it with canPlace, then moves
 * the piece's cells in grid and makes candidate the new oldBlocks.
 */
import java.io.DataInputStream;
import java.io.DataOutputStream;

/**
 * A grid of cells with a falling piece and the next piece. Its record holds the two options,
 * turnMode and startLevel, as bytes, then the score table.
 */
public abstract class Board extends SaveStorage
{
	public int width;
	public int height;
	public int pieceCols;
	public int pieceRows;
	public int randomRange;

	public byte[][] grid;
	public byte[][] gridFlags;
	public byte[][] pieceGrid;
	public byte[][] pieceFlags;

	public Block[] candidate;
	public Block[] oldBlocks;

	/**
	 * turnMode and startLevel are the options (0 旋转 or 1 平转, and the level a game starts at);
	 * currentLevel is the level of the game in play.
	 */
	public int turnMode;
	public int startLevel;
	public int currentLevel;

	private int startX;

	public Board (int blockCount, int startX, int height, int width, int pieceCols, int pieceRows, int randomRange, String recordName, int bufferSize)
	{
		super (recordName, bufferSize);

		this.startX = startX;
		this.height = height;
		this.width = width;
		this.pieceCols = pieceCols;
		this.pieceRows = pieceRows;
		this.randomRange = randomRange;

		grid = new byte[height][width];
		gridFlags = new byte[height][width];
		pieceGrid = new byte[pieceRows][pieceCols];
		pieceFlags = new byte[pieceRows][pieceCols];

		// spawnBlocks sets only the first pieceRows * pieceCols blocks, at index i * pieceCols +
		// j, while tryMove and canPlace walk every block and pair candidate with oldBlocks by
		// index.
		candidate = new Block[blockCount];
		oldBlocks = new Block[blockCount];
		for (int i = 0; i < blockCount; i++)
		{
			candidate[i] = new Block ();
			oldBlocks[i] = new Block ();
		}

		// As many scores as fit in the record after the two option bytes.
		scores = new int[(bufferSize - 2) / 4];
	}

	/**
	 * Readies a new game: empty grids, flags that force a full redraw, no points, and the start
	 * level.
	 */
	public void resetGame ()
	{
		fillGrid (grid, height, width, (byte)0);
		fillGrid (gridFlags, height, width, (byte)-1);
		fillGrid (pieceGrid, pieceRows, pieceCols, (byte)0);
		fillGrid (pieceFlags, pieceRows, pieceCols, (byte)-1);

		currentScore = 0;
		currentLevel = startLevel;
	}

	protected void loadDefaults ()
	{
		turnMode = 0;
		startLevel = 0;
		for (int i = 0; i < scores.length; i++)
			scores[i] = 0;
	}

	protected void writeData (DataOutputStream out)
	{
		try
		{
			// readData reads these fields in this same order; each option keeps only its low byte,
			// so it reads back unchanged only from -128 to 127.
			out.writeByte (turnMode);
			out.writeByte (startLevel);
			for (int i = 0; i < scores.length; i++)
				out.writeInt (scores[i]);
		}
		catch (Exception ex)
		{
			System.err.println ("DBWrite_Error: " + ex.getMessage ());
		}
	}

	protected void readData (DataInputStream in)
	{
		try
		{
			// Fields read before a failure keep their new values and the rest keep what they had;
			// the error is only logged.
			turnMode = in.readByte ();
			startLevel = in.readByte ();
			for (int i = 0; i < scores.length; i++)
				scores[i] = in.readInt ();
		}
		catch (Exception ex)
		{
			System.err.println ("DBRead_Error: " + ex.getMessage ());
		}
	}

	public void randomizeNext ()
	{
		for (int i = 0; i < pieceRows; i++)
		{
			for (int j = 0; j < pieceCols; j++)
				pieceGrid[i][j] = (byte)(randomInt (randomRange - 1) + 1);
		}
	}

	/**
	 * The next piece becomes the falling one, in the hidden top rows at column startX. It enters
	 * the grid with its first move.
	 */
	public void spawnBlocks ()
	{
		for (int i = 0; i < pieceRows; i++)
		{
			for (int j = 0; j < pieceCols; j++)
				oldBlocks[i * pieceCols + j].set (startX + j, i, pieceGrid[i][j]);
		}
	}

	public boolean tryMove (int direction)
	{
		// planMove must fill candidate from oldBlocks; when the move is refused, grid and
		// oldBlocks stay as they were.
		planMove (direction);
		if (!canPlace (candidate))
			return false;

		// All old cells are cleared before any new one is written: a moving piece mostly overlaps
		// itself, and clearing afterwards would erase cells it has just moved into.
		for (int i = 0; i < oldBlocks.length; i++)
			grid[oldBlocks[i].y][oldBlocks[i].x] = 0;

		for (int i = 0; i < oldBlocks.length; i++)
		{
			grid[candidate[i].y][candidate[i].x] = (byte)candidate[i].kind;
			oldBlocks[i].set (candidate[i].x, candidate[i].y, candidate[i].kind);
		}
		return true;
	}

	/**
	 * Each block must lie on the board, on an empty cell or on one of the falling piece's own.
	 */
	public boolean canPlace (Block[] blocks)
	{
		for (int i = 0; i < blocks.length; i++)
		{
			int x = blocks[i].x;
			int y = blocks[i].y;

			if (!inBounds (x, y))
				return false;

			// A cell the piece itself holds counts as free, since tryMove clears it first; when a
			// four-row piece moves one row down, three of its four new cells are such.
			boolean own = false;
			for (int j = 0; j < oldBlocks.length; j++)
				own |= (oldBlocks[j].x == x && oldBlocks[j].y == y);

			if (grid[y][x] != 0 && !own)
				return false;
		}
		return true;
	}

	public boolean inBounds (int x, int y)
	{
		return (x >= 0 && x < width && y >= 0 && y < height);
	}

	public boolean isSet (byte value)
	{
		// Only positive values count, so the -1 that resetGame writes into the flag grids is not
		// set.
		return (value > 0);
	}

	public void fillGrid (byte[][] grid, int rows, int cols, byte value)
	{
		for (int i = 0; i < rows; i++)
		{
			for (int j = 0; j < cols; j++)
				grid[i][j] = value;
		}
	}

	public void copyGrid (byte[][] to, byte[][] from)
	{
		// Copies by the shape of from; each row of to must be at least as long.
		for (int i = 0; i < from.length; i++)
			System.arraycopy (from[i], 0, to[i], 0, from[i].length);
	}

	public void stop ()
	{
		playing = false;
	}

	public abstract void tick ();
	protected abstract int computeDelay ();
	protected abstract boolean isPieceFalling ();
	protected abstract void planMove (int direction);
}
