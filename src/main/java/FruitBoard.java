public class FruitBoard extends Board
{
	final static String RECORD_NAME = "MotionFruit";
	/**
	 * A saved record must fit in 36 bytes to load back.
	 */
	final static int BUFFER_SIZE = 36;

	final static int BLOCK_KINDS = 6;
	final static int BLOCK_COUNT = 4;
	final static int COLS = 14;
	final static int ROWS = 25;
	final static int ROW_STEP = 1;
	final static int MIN_MATCH = 4;
	final static int ZERO_STATE = 0;
	final static int COL_STEP = 1;
	final static int THIRD_STATE = 2;
	final static int FIRST_CELL = 7;
	final static int MARK = 8;
	final static int SPEED_BASE = 300;
	final static int SPEED_STEP = 28;
	final static int POINTS_PER_LEVEL = 1000;
	final static int POINTS_BASE = 50;
	final static int MAX_LEVEL = 10;
	final static int RESTART_DELAY = 4;

	/**
	 * Field initializers run after the super constructor, so the inherited height and width are
	 * already set. This is the scratch copy used for matching.
	 */
	public byte[][] cells = new byte[height][width];
	private int animState;

	public FruitBoard ()
	{
		super (BLOCK_COUNT, FIRST_CELL, ROWS, COLS, ROW_STEP, MIN_MATCH,
				BLOCK_KINDS, RECORD_NAME, BUFFER_SIZE);
	}

	protected int computeDelay()
	{
		// Drops 28 per currentLevel step: 0 gives 300, and the cap of 10 gives 20.
		return SPEED_BASE - currentLevel * SPEED_STEP;
	}

	protected void clearRows (int count)
	{
		return;
	}

	protected void planMove (int direction)
	{
		// 3 turns the piece, 1 and 2 shift it left and right, 4 drops it one row
		if (direction == 3)
		{
			// Turns each block a quarter turn about block 1, so offset (dx, dy) becomes (-dy, dx).
			// Otherwise positions stay, each block takes the next block's kind, and the last block
			// takes block 0's.
			if (turnMode == 0)
			{
				for (int i = 0; i < BLOCK_COUNT; i++)
				{
					int x = oldBlocks[i].x - oldBlocks[COL_STEP].x;
					int y = oldBlocks[i].y - oldBlocks[COL_STEP].y;

					candidate[i].set (oldBlocks[COL_STEP].x - y, oldBlocks[COL_STEP].y + x, oldBlocks[i].kind);
				}
			}
			else
			{
				for (int i = 0; i < BLOCK_COUNT - COL_STEP; i++)
				{
					candidate[i].set (oldBlocks[i].x, oldBlocks[i].y, oldBlocks[i + COL_STEP].kind);
				}

				candidate[BLOCK_COUNT - COL_STEP].set (oldBlocks[BLOCK_COUNT - COL_STEP].x, oldBlocks[BLOCK_COUNT - COL_STEP].y, oldBlocks[0].kind);
			}
		}
		else
		{
			int x = 0;
			int y = 0;

			switch (direction)
			{
				case 1:
					x = -COL_STEP;
					break;
				case 2:
					x = COL_STEP;
					break;
				case 4:
					y = ROW_STEP;
					break;
			}

			for (int i = 0; i < BLOCK_COUNT; i++)
			{
				candidate[i].set (oldBlocks[i].x + x, oldBlocks[i].y + y, oldBlocks[i].kind);
			}
		}
	}

	public void tick()
	{
		if (!playing)
			return;

		// The piece falls until a drop fails, then gaps collapse one cell per tick, then matching
		// runs. A match returns to collapsing; otherwise a new piece spawns, and if its first drop
		// cannot be placed the game ends.
		switch (animState)
		{
			case ZERO_STATE:
				if (!tryMove (4))
                {
					animState = COL_STEP;
                }

				break;
			case COL_STEP:
				if (clearEmptyRows ())
				{
					break;
				}

				// No break: once nothing moves, matching runs in the same tick.
				animState = THIRD_STATE;
			case THIRD_STATE:
				if (markMatches ())
				{
					animState = COL_STEP;
					break;
				}

				spawnBlocks ();
				planMove (4);
				if (canPlace (candidate))
				{
					randomizeNext ();
					animState = ZERO_STATE;
				}
				else
				{
					playing = false;
				}
		}
	}

	protected boolean isPieceFalling ()
	{
		// True only while a piece is falling.
		return (animState == ZERO_STATE);
	}

	/**
	 * Per column, finds the lowest empty cell (row 0 excluded) and, if anything sits above it,
	 * shifts that stack down one. tick repeats this until no column moves.
	 */
	private boolean clearEmptyRows ()
	{
		boolean moved = false;
		for (int x = 0; x < COLS; x += COL_STEP)
		{
			boolean marked = false;

			for (int y = ROWS - 1; y > 0; y--)
			{
				if (grid[y][x] == 0)
				{
					for (int i = y - COL_STEP; i >= 0; i--)
					{
						if (grid[i][x] != 0)
						{
							marked = true;
							moved = true;
						}
					}
					
					if (marked)
					{
						for (int i = y - COL_STEP; i >= 0; i--)
                        {
							grid[i + COL_STEP][x] = grid[i][x];
                        }

						grid[0][x] = 0;
					}
                    
					break;
				}
			}
		}
		return moved;
	}

	private boolean markMatches ()
	{
		int[] total = new int[1];
		int count = 0;

		// Flood fill works on this copy. Every visited cell is zeroed in it whether or not its
		// group is removed, so grid changes only for groups of MIN_MATCH or more.
		copyGrid (cells, grid);

		for (int y = 0; y < ROWS; y += ROW_STEP)
		{
			for (int x = 0; x < COLS; x += COL_STEP)
			{
				if (isSet (cells[y][x]))
				{
					total[0] = 0;
                    boolean ok = false;

					floodMatch (x, y, cells[y][x], total);
                    
					if (total[0] >= MIN_MATCH)
					{
						count += total[0];
                        ok = true;
					}
                    
                    removeMarked (ok);
				}
			}
		}

		if (count > 0)
        {
			addScore (count);
        }

		return (count > 0);
	}

	public void addScore (int count)
	{
		// Threshold example: currentLevel 2 and startLevel 0 give 3000. currentLevel rises at most
		// once per call, up to 10.
		int threshold = POINTS_PER_LEVEL * ((currentLevel - startLevel) + 1);

		// count sums all groups in this pass: 4 cells give 50, 5 give 100, and two groups of 4
		// give 50 << 4 = 800.
		currentScore += POINTS_BASE << (count - MIN_MATCH);
		if (currentScore > threshold && currentLevel < MAX_LEVEL)
        {
			currentLevel++;
        }
	}

	private void floodMatch (int x, int y, byte color, int[] total)
	{
		if (!inBounds (x, y))
			return;

		if (!isSet (cells[y][x]))
			return;

		if (cells[y][x] == color)
		{
			// Marked before recursing, so no cell is counted twice; recursion depth can reach the
			// group size.
			cells[y][x] = MARK;
			total[0]++;

			floodMatch (x - COL_STEP, y, color, total);
			floodMatch (x + COL_STEP, y, color, total);
			floodMatch (x, y - ROW_STEP, color, total);
			floodMatch (x, y + ROW_STEP, color, total);
		}
	}

	private void removeMarked (boolean removing)
	{
		for (int y = 0; y < ROWS; y += ROW_STEP)
		{
			for (int x = 0; x < COLS; x += COL_STEP)
			{
				if (cells[y][x] == MARK)
				{
					cells[y][x] = 0;
                    
                    if (removing)
						grid[y][x] = 0;
				}
			}
		}
	}
}
