/*
 * Runs MotionFruit in a headless MicroEmulator and steers it with raw key codes, reading screens
 * and the model back through their fields. press sends a key and settle waits for the display's
 * queue to drain, while waitFor and pressUntil poll for what the game's own timing changes. All
 * jobs share one MIDlet and its menu selection, each starting where the last one left off, so the
 * order by name matters.
 */
import static org.junit.Assert.*;

import java.nio.file.Files;
import java.util.function.BooleanSupplier;

import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Image;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;
import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/**
 * The jobs, in order, as a player does them: MotionFruit runs in MicroEmulator and is driven by
 * its keys. The record store lives in a fresh folder, so the second start reads what the first
 * one saved.
 */
@FixMethodOrder (MethodSorters.NAME_ASCENDING)
public class MotionFruitTest
{
	// SOFT_LEFT and SOFT_RIGHT are the -6 and -7 that BaseCanvas maps to its first and second
	// command.
	static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5, SOFT_LEFT = -6, SOFT_RIGHT = -7;

	static MotionFruit midlet;
	static DisplayAccess display;

	@BeforeClass
	public static void start () throws Exception
	{
		// Must come before launch, so that the file record store opens under the fresh folder.
		System.setProperty ("user.home", Files.createTempDirectory ("motionfruit").toString ());
		launch ();
	}

	static void launch () throws Exception
	{
		// The system class loader makes the MIDlet's classes the test's own, so the casts to
		// MotionFruit, Board and the screen classes hold.
		Headless.main (new String[] {"--rms", "file", "--appclassloader", "system", "MotionFruit"});
		midlet = (MotionFruit)MIDletBridge.getCurrentMIDlet ();
		display = MIDletBridge.getMIDletAccess (midlet).getDisplayAccess ();
		settle ();
	}

	/** Waits until the display has handled every event queued so far, twice over. */
	static void settle () throws Exception
	{
		for (int i = 0; i < 2; i++)
		{
			final Object done = new Object ();
			// done is locked before the task is posted, and the task needs that lock to notify, so
			// the notify cannot come before wait starts; after 2000 ms the wait gives up anyway.
			synchronized (done)
			{
				midlet.display.callSerially (() ->
				{
					synchronized (done)
					{
						done.notify ();
					}
				});
				done.wait (2000);
			}
		}
	}

	static void press (int... keys) throws Exception
	{
		for (int key : keys)
		{
			display.keyPressed (key);
			display.keyReleased (key);
			settle ();
		}
	}

	static Displayable current ()
	{
		return display.getCurrent ();
	}

	static String label (MenuCanvas screen, int row)
	{
		MenuItem item = (MenuItem)screen.menu.items.elementAt (row);
		return item.labels[item.selected];
	}

	static void waitFor (String what, BooleanSupplier condition) throws Exception
	{
		// Polls every 50 ms for up to 1200 rounds, about a minute, then asserts once more.
		for (int i = 0; i < 1200 && !condition.getAsBoolean (); i++)
			Thread.sleep (50);
		assertTrue (what, condition.getAsBoolean ());
	}

	/** Presses key again while done is not reached: the game's key timer can drop a quick tap. */
	static void pressUntil (int key, String what, BooleanSupplier done) throws Exception
	{
		for (int i = 0; i < 100 && !done.getAsBoolean (); i++)
		{
			// Presses on rounds 0, 20, 40, 60 and 80, so at most five taps, a second apart, within
			// about five seconds.
			if (i % 20 == 0)
				press (key);
			Thread.sleep (50);
		}
		assertTrue (what, done.getAsBoolean ());
	}

	static Board model ()
	{
		return (Board)midlet.storage;
	}

	@Test
	public void job1SplashLeadsToMenu () throws Exception
	{
		SplashScreen splash = (SplashScreen)current ();
		// The splash rows joined back give the first intro string whole, so wrapping only split
		// it.
		assertEquals ("水果来了V1.0.1", splash.title);
		String text = "";
		for (int i = 0; i < splash.menu.items.size (); i++)
			text += label (splash, i);
		assertEquals (midlet.getIntroText ()[0], text);

		press (LEFT);
		assertSame (midlet.menuScreen, current ());
	}

	@Test
	public void job2MenuMovesBetweenRowsAndOpensThem () throws Exception
	{
		SelectMenu menu = midlet.menuScreen;
		assertEquals (BaseMIDlet.MENU_START, menu.getSelectedId ());
		// Row 0 is the plain title row, so UP from the first option changes nothing.
		press (UP);
		assertEquals ("the title is no row to select", BaseMIDlet.MENU_START, menu.getSelectedId ());

		MenuItem first = (MenuItem)menu.menu.items.elementAt (1);
		MenuItem last = (MenuItem)menu.menu.items.elementAt (5);
		int above = first.y - BaseCanvas.fontHeight;
		int below = menu.panelRect.height - last.y - BaseCanvas.fontHeight;
		assertTrue ("rows centred below the title", Math.abs (above - below) <= 1);

		// Rows run start, options, scores, help, exit, so three DOWNs from start reach help.
		press (DOWN, DOWN, DOWN);
		assertEquals (BaseMIDlet.MENU_HELP, menu.getSelectedId ());
		press (FIRE);
		assertSame (midlet.helpScreen, current ());
		// Back to the menu and up to start; SOFT_LEFT then opens the game as FIRE does, and
		// SOFT_LEFT in the game returns to the menu.
		press (SOFT_RIGHT, UP, UP, UP, SOFT_LEFT);
		assertSame (midlet.gameScreen, current ());
		press (SOFT_LEFT);
		assertSame (menu, current ());
	}

	@Test
	public void job3PiecesFallMoveTurnMatchAndEndTheGame () throws Exception
	{
		press (FIRE);
		final Board board = model ();
		assertSame (midlet.gameScreen, current ());
		assertTrue (board.playing);
		assertTrue ("a next piece", board.isSet (board.pieceGrid[0][0]));

		pressUntil (LEFT, "moved left", () -> board.oldBlocks[0].x < 7);
		pressUntil (UP, "turned", () -> board.oldBlocks[0].y == board.oldBlocks[3].y);
		int y = board.oldBlocks[0].y;
		waitFor ("falls", () -> board.oldBlocks[0].y > y);

		synchronized (board)
		{
			// Changed under the board's lock; a piece of four 1s is four alike by itself and
			// vanishes when it lands.
			for (int i = 0; i < 4; i++)
				board.pieceGrid[i][0] = 1;
		}
		// Held down, not released, so pieces keep dropping until the column fills and the game
		// ends.
		display.keyPressed (DOWN);
		waitFor ("four alike vanish and score", () -> board.currentScore >= 50);
		waitFor ("a full column ends the game and records the points", () -> !board.playing && board.scores[0] >= 50);
		display.keyReleased (DOWN);
		settle ();

		press (SOFT_RIGHT);
		assertTrue ("重玩 starts a new game", board.playing);
		assertEquals (0, board.currentScore);
		press (SOFT_LEFT);
	}

	@Test
	public void job4PauseAndResume () throws Exception
	{
		press (FIRE);
		final Board board = model ();
		press (SOFT_RIGHT);
		assertTrue (midlet.gameScreen.locked);
		// The first sleep lets a step already under way finish; after that the piece must not move
		// for 700 ms.
		Thread.sleep (400);
		int y = board.oldBlocks[0].y;
		Thread.sleep (700);
		assertEquals ("paused", y, board.oldBlocks[0].y);

		press (SOFT_RIGHT);
		waitFor ("继续 lets it fall", () -> board.oldBlocks[0].y > y);

		// pauseApp must stop the fall in the same way, and startApp must bring back the game
		// screen and the fall.
		MIDletBridge.getMIDletAccess (midlet).pauseApp ();
		Thread.sleep (400);
		int suspended = board.oldBlocks[0].y;
		Thread.sleep (700);
		assertEquals (suspended, board.oldBlocks[0].y);
		MIDletBridge.getMIDletAccess (midlet).startApp ();
		assertSame (midlet.gameScreen, current ());
		waitFor ("startApp resumes", () -> board.oldBlocks[0].y > suspended);
		press (SOFT_LEFT);
	}

	/** The colour at x, y of the image drawn by paint, or of frame frame (8 px wide) of image. */
	static int color (Image image, int frame, int x, int y)
	{
		int[] rgb = new int[1];
		image.getRGB (rgb, 0, 1, frame * 8 + x, y, 1, 1);
		return rgb[0];
	}

	@Test
	public void job5BackEndsTheGameAndRecordsTheShownPoints () throws Exception
	{
		press (FIRE);
		final Board board = model ();
		final Image shot = Image.createImage (176, 220);
		final int[] next = new int[1];
		// Score, level and painting are done on the display's thread under the board's lock, so
		// the picture matches the values set.
		midlet.display.callSerially (() ->
		{
			synchronized (board)
			{
				board.currentScore = 4321;
				board.currentLevel = 7;
				next[0] = board.pieceGrid[0][0];
				((GameBoardCanvas)midlet.gameScreen).paint (shot.getGraphics ());
			}
		});
		settle ();

		Image digits = BaseCanvas.images[MotionFruit.IMG_NUMBER];
		for (int i = 0; i < 4; i++)
			assertEquals ("points", color (digits, 4 - i, 4, 4), color (shot, 0, 124 + 8 * i, 166));
		assertEquals ("level", color (digits, 7, 4, 4), color (shot, 0, 136, 200));
		assertEquals ("next fruit", color (BaseCanvas.images[MotionFruit.IMG_FRUIT], next[0] - 1, 4, 4), color (shot, 0, 132, 132));
		// Leaving ends the game and records the points shown, which become the best score.
		press (SOFT_LEFT);
		assertSame (midlet.menuScreen, current ());
		assertFalse (board.playing);
		assertEquals (4321, board.scores[0]);
	}

	@Test
	public void job6OptionsAreStoredAndUsedByTheNextGame () throws Exception
	{
		press (DOWN, SOFT_LEFT);
		assertSame (midlet.optionsForm, current ());
		assertEquals ("旋转", label (midlet.optionsForm, 2));
		// RIGHT sets turn mode 1; DOWN skips the plain label row to the level choices; two RIGHTs
		// set level 2; SOFT_LEFT closes the menu and the chosen values reach the board.
		press (RIGHT, DOWN, RIGHT, RIGHT, SOFT_LEFT);
		assertSame (midlet.menuScreen, current ());
		Board board = model ();
		assertEquals (1, board.turnMode);
		assertEquals (2, board.startLevel);

		press (UP, FIRE);
		assertEquals (2, board.currentLevel);
		int[] kinds = new int[4];
		synchronized (board)
		{
			for (int i = 0; i < 4; i++)
				kinds[i] = board.oldBlocks[i].kind;
			board.tryMove (3);
			for (int i = 0; i < 4; i++)
			{
				assertEquals ("平转 keeps the column", 7, board.oldBlocks[i].x);
				assertEquals (kinds[(i + 1) % 4], board.oldBlocks[i].kind);
			}
		}
		press (SOFT_LEFT);
	}

	@Test
	public void job7ScoresBestFirst () throws Exception
	{
		// The last job left the selection on start, so two DOWNs reach scores.
		press (DOWN, DOWN, SOFT_LEFT);
		ScoreBoard scores = midlet.scoreScreen;
		assertSame (scores, current ());
		assertEquals ("积分榜", label (scores, 0));
		assertEquals ("4321", label (scores, 1));
		for (int i = 2; i < scores.menu.items.size (); i++)
			assertTrue (Integer.parseInt (label (scores, i - 1)) >= Integer.parseInt (label (scores, i)));
		press (SOFT_RIGHT);
		assertSame (midlet.menuScreen, current ());
	}

	@Test
	public void job8HelpWrapsItsText () throws Exception
	{
		press (DOWN, SOFT_LEFT);
		WrappedTextMenu help = (WrappedTextMenu)midlet.helpScreen;
		assertSame (help, current ());
		String text = "";
		for (int i = 0; i < help.menu.items.size (); i++)
		{
			assertTrue (BaseCanvas.font.stringWidth (label (help, i)) <= help.screenRect.width);
			text += label (help, i);
		}
		assertTrue (text.startsWith ("1. 使用左、右方向键移动水果，向上方向键旋转水果2. "));
		press (SOFT_RIGHT);
		assertSame (midlet.menuScreen, current ());
	}

	@Test
	public void job9ExitSavesOptionsAndScores () throws Exception
	{
		press (DOWN, SOFT_LEFT);
		assertNotSame ("退出 ends the MIDlet", midlet, MIDletBridge.getCurrentMIDlet ());

		launch ();
		// FIRE leaves the new splash and the menu is back on start, so DOWN and SOFT_LEFT open the
		// options, whose values must come from the stored record.
		press (FIRE, DOWN, SOFT_LEFT);
		assertArrayEquals (new int[] {1, 2}, midlet.optionsForm.values);
		assertEquals (4321, midlet.storage.scores[0]);
	}
}
