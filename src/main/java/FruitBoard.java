/**
 * Runs a falling-block puzzle on a 14 by 25 grid. A four-block piece drops one row per tick, and
 * once it can no longer drop, the board alternates between closing gaps and clearing groups of
 * four or more same-kind cells until nothing changes. It then spawns the next piece. tick drives
 * this as a three-state machine over animState, working on grid and the piece arrays inherited
 * from Board, while cells is a scratch copy that markMatches floods to find groups. Each clear
 * scores 50 doubled for every cell past four, and the level, which shortens computeDelay, rises
 * with the score.
 */
public class FruitBoard extends Board
{
	final static String RECORD_NAME = "MotionFruit";
	final static int BUFFER_SIZE = 36;

	final static int BLOCK_KINDS = 6;
	final static int BLOCK_COUNT = 4;
	final static int COLS = 14;
	final static int ROWS = 25;
	final static int ROW_STEP = 1;
	final static int MIN_MATCH = 4;
	final static int STATE_FALLING = 0;
	final static int COL_STEP = 1;
	final static int STATE_COLLAPSING = 1;
	final static int STATE_MATCHING = 2;
	final static int START_COL = 7;
	final static int PIVOT_BLOCK = 1;
	final static int PIECE_COLS = 1;
	final static int MARK = 8;
	final static int SPEED_BASE = 300;
	final static int SPEED_STEP = 28;
	final static int POINTS_PER_LEVEL = 1000;
	final static int POINTS_BASE = 50;
	final static int MAX_LEVEL = 10;
	final static int RESTART_DELAY = 4;

	/**
	 * Field initializers run after the Board constructor returns, so height and width are read
	 * only after it has run.
	 */
	public byte[][] cells = new byte[height][width];
	/**
	 * Holds STATE_FALLING, STATE_COLLAPSING or STATE_MATCHING; its initial 0 is the falling state.
	 */
	private int animState;

	public FruitBoard ()
	{
		super (BLOCK_COUNT, START_COL, ROWS, COLS, PIECE_COLS, BLOCK_COUNT,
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
			// Mode 0 turns each block 90 degrees about block 1: an offset (x, y) from the pivot
			// becomes (-y, x), so a block one row below the pivot moves to one column left of it.
			if (turnMode == 0)
			{
				for (int i = 0; i < BLOCK_COUNT; i++)
				{
					int x = oldBlocks[i].x - oldBlocks[PIVOT_BLOCK].x;
					int y = oldBlocks[i].y - oldBlocks[PIVOT_BLOCK].y;

					candidate[i].set (oldBlocks[PIVOT_BLOCK].x - y, oldBlocks[PIVOT_BLOCK].y + x, oldBlocks[i].kind);
				}
			}
			else
			{
				// Any other mode keeps every position and rotates the kinds instead: each block
				// takes the next block's kind, and the last takes the first's.
				for (int i = 0; i < BLOCK_COUNT - 1; i++)
				{
					candidate[i].set (oldBlocks[i].x, oldBlocks[i].y, oldBlocks[i + 1].kind);
				}

				candidate[BLOCK_COUNT - 1].set (oldBlocks[BLOCK_COUNT - 1].x, oldBlocks[BLOCK_COUNT - 1].y, oldBlocks[0].kind);
			}
		}
		else
		{
			// An unknown direction leaves both offsets at zero, so the candidate is a plain copy
			// of the piece.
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

		switch (animState)
		{
			case STATE_FALLING:
				// A failed one-row drop ends the fall and starts settling the board.
				if (!tryMove (4))
                {
					animState = STATE_COLLAPSING;
                }

				break;
			case STATE_COLLAPSING:
				// While any column still had to shift, stay in this state so gaps close one row
				// per tick.
				if (collapseGaps ())
				{
					break;
				}

				// No break here: with nothing left to collapse, the match check runs in this same
				// tick.
				animState = STATE_MATCHING;
			case STATE_MATCHING:
				// A clear leaves holes, so collapsing runs again before the next check.
				if (markMatches ())
				{
					animState = STATE_COLLAPSING;
					break;
				}

				// The board has settled, so the next piece is built and tested one row down; if
				// even that position does not fit, the game ends.
				spawnBlocks ();
				planMove (4);
				if (canPlace (candidate))
				{
					randomizeNext ();
					animState = STATE_FALLING;
				}
				else
				{
					playing = false;
				}
		}
	}

	protected boolean isPieceFalling ()
	{
		return (animState == STATE_FALLING);
	}

	/**
	 * Closes at most one gap per column per call. It finds the lowest empty cell scanning upward,
	 * and if any filled cell sits above it, shifts everything above down one row and empties row
	 * 0. Example: a fruit at row 21 over empty rows 22 and 23 lands after two calls, and a third
	 * call returns false.
	 */
	private boolean collapseGaps ()
	{
		boolean moved = false;
		for (int x = 0; x < COLS; x += COL_STEP)
		{
			boolean floating = false;

			for (int y = ROWS - 1; y > 0; y--)
			{
				if (grid[y][x] == 0)
				{
					for (int i = y - ROW_STEP; i >= 0; i--)
					{
						if (grid[i][x] != 0)
						{
							floating = true;
							moved = true;
						}
					}
					
					if (floating)
					{
						for (int i = y - ROW_STEP; i >= 0; i--)
                        {
							grid[i + ROW_STEP][x] = grid[i][x];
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
		// A one-element array lets the recursive floodMatch add to one shared counter.
		int[] total = new int[1];
		int count = 0;

		// Works on a copy, so marking never touches grid until a group is known to be big enough.
		copyGrid (cells, grid);

		for (int y = 0; y < ROWS; y += ROW_STEP)
		{
			for (int x = 0; x < COLS; x += COL_STEP)
			{
				if (isSet (cells[y][x]))
				{
					total[0] = 0;
                    boolean ok = false;

					// Marks the whole same-kind group that contains this cell and counts its size.
					floodMatch (x, y, cells[y][x], total);
                    
					if (total[0] >= MIN_MATCH)
					{
						count += total[0];
                        ok = true;
					}
                    
                    // Clears the marks either way, so a small group is not visited again; only a
                    // group of four or more is also removed from grid.
                    removeMarked (ok);
				}
			}
		}

		if (count > 0)
        {
			// All groups found in one pass are scored together: two groups of four give count 8
			// and 50 << 4 = 800 points, while a single group of 5 gives 50 << 1 = 100.
			addScore (count);
        }

		return (count > 0);
	}

	public void addScore (int count)
	{
		// Threshold example: currentLevel 2 and startLevel 0 give 3000. currentLevel rises at most
		// once per call, up to 10.
		int threshold = POINTS_PER_LEVEL * ((currentLevel - startLevel) + 1);

		currentScore += POINTS_BASE << (count - MIN_MATCH);
		if (currentScore > threshold && currentLevel < MAX_LEVEL)
        {
			currentLevel++;
        }
	}

	/**
	 * Depth-first fill over the four neighbours. Each cell it reaches becomes MARK, so it no
	 * longer equals color and is never counted twice.
	 */
	private void floodMatch (int x, int y, byte color, int[] total)
	{
		if (!inBounds (x, y))
			return;

		if (!isSet (cells[y][x]))
			return;

		if (cells[y][x] == color)
		{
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
