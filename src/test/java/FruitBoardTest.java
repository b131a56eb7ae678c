/*
 * Tests FruitBoard through its model alone, with no screen. drop places a one-column piece of
 * chosen kinds and ticks until it has settled, and column reads back four cells for the asserts.
 * tryMove directions are 1 left, 2 right, 3 turn and 4 down.
 */
import static org.junit.Assert.*;

import org.junit.Before;
import org.junit.Test;

/**
 * The rules the game rests on, on a board played by its own tick.
 */
public class FruitBoardTest
{
	FruitBoard board;

	@Before
	public void newGame ()
	{
		board = new FruitBoard ();
		board.resetGame ();
		board.playing = true;
	}

	/** Spawns a piece of these kinds, shifts it left, and ticks until it has landed and settled. */
	void drop (int left, int... kinds)
	{
		for (int i = 0; i < kinds.length; i++)
			board.pieceGrid[i][0] = (byte)kinds[i];
		board.spawnBlocks ();
		for (int i = 0; i < left; i++)
			board.tryMove (1);

		while (board.isPieceFalling ())
			board.tick ();
		// Keeps ticking through matching and falling until a new piece falls or the game has
		// ended.
		while (!board.isPieceFalling () && board.playing)
			board.tick ();
	}

	/** Four cells of column x, from row from down. */
	int[] column (int x, int from)
	{
		int[] kinds = new int[4];
		for (int i = 0; i < 4; i++)
			kinds[i] = board.grid[from + i][x];
		return kinds;
	}

	@Test
	public void fourOrMoreAlikeVanishScoreAndLetTheRestFall ()
	{
		drop (0, 2, 1, 1, 1);
		assertArrayEquals ("three alike stay", new int[] {2, 1, 1, 1}, column (7, 21));
		assertEquals (0, board.currentScore);

		// Shifted to column 6, the piece lands in rows 21 to 24; its bottom 1 joins the three 1s
		// of column 7, the four alike vanish for 50, the 2 drops to row 24 and the 4s to rows 22
		// to 24.
		drop (1, 4, 4, 4, 1);
		assertEquals (50, board.currentScore);
		assertArrayEquals ("the 2 falls into the gap", new int[] {0, 0, 0, 2}, column (7, 21));
		assertArrayEquals (new int[] {0, 4, 4, 4}, column (6, 21));

		// In column 5 the two 4s join the three in column 6: five alike, worth 100.
		drop (2, 3, 3, 4, 4);
		assertEquals ("five alike score 100", 150, board.currentScore);
		assertArrayEquals (new int[] {0, 0, 3, 3}, column (5, 21));
		assertArrayEquals (new int[] {0, 0, 0, 0}, column (6, 21));
	}

	@Test
	public void aPieceThatCannotEnterEndsTheGame ()
	{
		for (int i = 0; i < 5; i++)
			drop (0, 1, 2, 1, 2);
		assertTrue (board.playing);
		assertArrayEquals (new int[] {0, 1, 2, 1}, column (7, 4));

		drop (0, 1, 2, 1, 2);
		assertFalse (board.playing);
	}

	@Test
	public void pointsRaiseTheLevelAndTheSpeed ()
	{
		board.startLevel = 8;
		board.resetGame ();
		assertEquals ("the game starts at the chosen level", 8, board.currentLevel);
		// Level 8 gives 300 - 224 = 76; at the top level 10 the same rule gives 20.
		assertEquals (300 - 8 * 28, board.computeDelay ());

		// Each addScore(4) adds 50, as four alike do: 20 calls make 1000, and the 21st makes 1050.
		for (int i = 0; i < 20; i++)
			board.addScore (4);
		assertEquals ("1000 points are not yet more than 1000", 8, board.currentLevel);
		board.addScore (4);
		assertEquals (9, board.currentLevel);

		for (int i = 0; i < 100; i++)
			board.addScore (4);
		assertEquals ("the level stops at 10", 10, board.currentLevel);
		assertEquals (20, board.computeDelay ());
	}

	@Test
	public void movesStopAtWallsAndFruitAndTurnByMode ()
	{
		board.pieceGrid = new byte[][] {{1}, {2}, {3}, {4}};
		board.spawnBlocks ();
		for (int i = 0; i < 5; i++)
			assertTrue (board.tryMove (4));
		assertTrue ("旋转 turns about block 1", board.tryMove (3));
		for (int i = 0; i < 4; i++)
		{
			assertEquals (8 - i, board.oldBlocks[i].x);
			assertEquals (6, board.oldBlocks[i].y);
			assertEquals (i + 1, board.grid[6][8 - i]);
		}
		assertEquals ("the old cells are left", 0, board.grid[5][7]);

		while (board.tryMove (2))
			;
		assertEquals (13, board.oldBlocks[0].x);
		board.grid[7][10] = 5;
		assertFalse ("fruit below stops the drop", board.tryMove (4));

		board.turnMode = 1;
		assertTrue (board.tryMove (3));
		for (int i = 0; i < 4; i++)
		{
			assertEquals ("平转 keeps the places", 13 - i, board.oldBlocks[i].x);
			// Each block takes the next block's kind and the last takes the first's, so kinds 1,
			// 2, 3, 4 become 2, 3, 4, 1.
			assertEquals ((i + 1) % 4 + 1, board.oldBlocks[i].kind);
		}
	}
}
