/*
 * Provides the shared MIDlet shell for a menu-driven game. A subclass supplies the canvases,
 * storage and icon through the abstract factory methods, and this class wires them to one set of
 * commands and routes every command through commandAction. The constructor runs initGame and
 * builds the splash screen. initScreens then loads storage before building the options form, menu,
 * game, score and help screens, each listening to this MIDlet. Ids picked in the menu go to
 * switchScreen, which changes the current Displayable. The lifecycle methods toggle the static
 * ControlCanvas.suspended flag, and destroyApp saves storage.
 */
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;
import javax.microedition.midlet.MIDletStateChangeException;

public abstract class BaseMIDlet extends MIDlet implements CommandListener
{
	public Display display;

	/**
	 * Menu ids matched by switchScreen; createMenu pairs them with its five labels in this same
	 * order.
	 */
	static final int MENU_START = 0;
	static final int MENU_OPTIONS = 1;
	static final int MENU_SCORES = 2;
	static final int MENU_HELP = 3;
	static final int MENU_EXIT = 4;

	protected Command exitCommand;
	protected Command backCommand;
	protected Command selectCommand;
	protected Command pauseCommand;
	protected Command resumeCommand;
	protected Command restartCommand;
	/**
	 * nullCommand has an empty label and no branch in commandAction, so choosing it on the score
	 * or help screen does nothing.
	 */
	protected Command nullCommand;

	static final int MODE_A = 0;
	static final int MODE_B = 1;
	static final int MODE_C = 2;
	static final int MODE_D = 3;

	protected SaveStorage storage;

	protected OptionMenu optionsForm;

	protected Displayable helpScreen;

	protected ScoreBoard scoreScreen;

	protected ControlCanvas gameScreen;

	public SelectMenu menuScreen;

	protected SplashScreen splashCanvas;

	/**
	 * Set on the first startApp, so a resume after pauseApp keeps the current screen instead of
	 * going back to the splash.
	 */
	protected boolean started;
    
	public BaseMIDlet ()
	{
		display = Display.getDisplay (this);

		// initGame runs before createSplashCanvas, so the subclass's shared setup is already done
		// when the splash is built.
		initGame ();

		splashCanvas = createSplashCanvas ();
		splashCanvas.setCommandListener (this);

		started = false;
	}

	protected void startApp () throws MIDletStateChangeException
	{
		if (!started)
		{
			display.setCurrent (splashCanvas);
			started = true;
		}

		// Cleared on every start or resume and set by pauseApp; being static, it reaches every
		// ControlCanvas at once.
		ControlCanvas.suspended = false;
	}

	protected void pauseApp ()
	{
		ControlCanvas.suspended = true;
	}

	protected void destroyApp (boolean unconditional)
	{
		closeStorage ();
	}

	protected void initScreens ()
	{
		// Storage is created and loaded first because createGameScreen may read it; the
		// MotionFruit version casts it to FruitBoard.
		storage = createStorage ();
		storage.load ();

		exitCommand = new Command ("退出", Command.EXIT, 2);
		backCommand = new Command ("后退", Command.BACK, 2);
		selectCommand = new Command ("选择", Command.OK, 1);
		pauseCommand = new Command ("暂停", Command.SCREEN, 1);
		resumeCommand = new Command ("继续", Command.SCREEN, 1);
		restartCommand = new Command ("重玩", Command.SCREEN, 1);
		nullCommand = new Command ("", Command.SCREEN, 1);

		optionsForm = new OptionMenu ("选项", this);
		optionsForm.addCommand (selectCommand);
		optionsForm.addCommand (backCommand);
		optionsForm.setCommandListener (this);

		menuScreen = createMenu ();
		menuScreen.addCommand (selectCommand);
		menuScreen.addCommand (exitCommand);
		menuScreen.setCommandListener (this);

		gameScreen = createGameScreen ();
		gameScreen.addCommand (backCommand);
		gameScreen.addCommand (pauseCommand);
		gameScreen.setCommandListener (this);

		scoreScreen = new ScoreBoard ();
		scoreScreen.addCommand (nullCommand);
		scoreScreen.addCommand (backCommand);
		scoreScreen.setCommandListener (this);

		helpScreen = createHelpScreen ();
		helpScreen.addCommand (nullCommand);
		helpScreen.addCommand (backCommand);
		helpScreen.setCommandListener (this);
	}

	protected void closeStorage ()
	{
        storage.save();
	}

	/**
	 * Commands are compared by identity with the fields above, and most branches also check the
	 * source screen, so one command can mean different things on different screens.
	 */
	public void commandAction (Command command, Displayable displayable)
	{
		if (command == exitCommand)
		{
			destroyApp (false);
			notifyDestroyed ();
		}
		else if (command == selectCommand && displayable == menuScreen)
		{
			switchScreen (menuScreen.getSelectedId ());
		}
		else if (command == selectCommand && displayable == optionsForm)
		{
			// Called with true, the same value hideNotify passes, before the menu is shown again.
			optionsForm.onVisibilityChanged (true);

			display.setCurrent (menuScreen);
		}
		else if (command == pauseCommand && displayable == gameScreen)
		{
			gameScreen.lockInput ();
			gameScreen.refresh ();
		}
		else if (command == resumeCommand && displayable == gameScreen)
		{
			gameScreen.unlockInput ();
			gameScreen.refresh ();
		}
		else if (command == restartCommand && displayable == gameScreen)
		{
			gameScreen.enterGame ();
			gameScreen.refresh ();
		}
		else if (command == backCommand)
		{
			if (displayable == gameScreen)
			{
				// Leaving the game goes through leaveGame first; every other screen simply returns
				// to the menu.
				gameScreen.leaveGame ();
				display.setCurrent (menuScreen);
			}
			else
			{
				display.setCurrent (menuScreen);
			}
		}
	}

	protected SelectMenu createMenu ()
	{
		SelectMenu menu = new SelectMenu ("主菜单", createIcon ());
		menu.setOptions (new String[] {"开始", "选项", "积分榜", "帮助", "退出"}, new int[] {MENU_START, MENU_OPTIONS, MENU_SCORES, MENU_HELP, MENU_EXIT});
		menu.setAlignment (MenuCanvas.ALIGN_CENTER);
		return menu;
	}

	protected void switchScreen (int id)
	{
		if (id == MENU_START)
		{
			gameScreen.enterGame ();
			display.setCurrent (gameScreen);
		}
		else if (id == MENU_OPTIONS)
		{
			display.setCurrent (optionsForm);
		}
		else if (id == MENU_SCORES)
		{
			refreshScores ();
			display.setCurrent (scoreScreen);
		}
		else if (id == MENU_HELP)
		{
			display.setCurrent (helpScreen);
		}
		else if (id == MENU_EXIT)
		{
			// Exit from the menu list reuses the exit command path, so storage is saved just as
			// with the soft key.
			commandAction (exitCommand, menuScreen);
		}
	}

	/**
	 * Removes all three state commands, then adds exactly one: restart when no game is running,
	 * resume when the canvas is locked, otherwise pause. Removing first keeps the screen from ever
	 * showing two of them.
	 */
	protected void updateGameCommands ()
	{
		gameScreen.removeCommand (pauseCommand);
		gameScreen.removeCommand (restartCommand);
		gameScreen.removeCommand (resumeCommand);

		if (!storage.playing)
			gameScreen.addCommand (restartCommand);
		else if (gameScreen.locked)
			gameScreen.addCommand (resumeCommand);
		else
			gameScreen.addCommand (pauseCommand);
	}

	protected void refreshScores ()
	{
		scoreScreen.setScores (storage.scores);
	}

	protected abstract void initGame ();
	public abstract String[] getIntroText ();
	/**
	 * The default title is empty; subclasses override it.
	 */
	protected String getTitle () {return "";};

	protected abstract Image createIcon ();
	protected abstract SaveStorage createStorage ();
	protected abstract ControlCanvas createGameScreen ();
	protected abstract SplashScreen createSplashCanvas ();
	protected abstract Displayable createHelpScreen ();

	public void onOptionsChanged(boolean modified)
	{
	}
}
