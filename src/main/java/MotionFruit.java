/*
 * Configures the base MIDlet for the fruit game. It loads the images listed in IMAGE_PATHS, uses a
 * FruitBoard as storage and a GridRenderer as the game screen, and supplies the options, help and
 * intro text. onOptionsChanged moves the turn mode and start level between the board and the
 * options form.
 */
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Image;

public class MotionFruit extends BaseMIDlet implements CommandListener
{
	static final String[] IMAGE_PATHS =
		{
			"/back.png", "/end.png", "/number.png", "/main.png", "/fruit.png", "/select.png", "/pause.png"
		};

	/**
	 * Each index names a position in IMAGE_PATHS, so reordering the paths means renumbering these.
	 */
	static final int IMG_BACK = 0;
	static final int IMG_END = 1;
	static final int IMG_NUMBER = 2;
	static final int IMG_MAIN = 3;
	static final int IMG_FRUIT = 4;
	static final int IMG_SELECT = 5;
	static final int IMG_PAUSE = 6;

	protected void initGame ()
	{
		BaseCanvas.setup (this, 96,
						  0xE0A030,
						  0xFFFFFF,
						  IMG_BACK,
						  IMAGE_PATHS
				);
	}

	protected Image createIcon ()
	{
		return BaseCanvas.images[IMG_SELECT];
	}

	protected SaveStorage createStorage ()
	{
		return new FruitBoard ();
	}

	protected ControlCanvas createGameScreen ()
	{
		// The cast assumes storage came from createStorage above, so storage must already exist
		// when this runs.
		return new GridRenderer (this, (FruitBoard)storage);
	}

	/**
	 * With modified set, copies the form's choices into the board; otherwise fills the form from
	 * the board. turnMode takes the first option's index and startLevel the second, which is how
	 * planMove and addScore read them.
	 */
	public void onOptionsChanged (boolean modified)
	{
		Board data = (FruitBoard)storage;

		if (modified)
		{
			int[] values = optionsForm.values;

			data.turnMode = values[0];
			data.startLevel = values[1];
		}
		else
		{
			String[][] items =
				{
					{"旋转方式"},
					{"旋转", "平转"},
					{"起始等级"},
					{"0", "1", "2", "3", "4", "5", "6", "7", "8", "9"},
				};

			// Holds one value per choice row, in row order; the level labels run from 0 to 9, so
			// the chosen index equals the level.
			int[] values = new int[2];

			values[0] = data.turnMode;
			values[1] = data.startLevel;

			optionsForm.setItems (items, values);
		}
	}

	protected SplashScreen createSplashCanvas()
	{
		return new SplashScreen (this);
	}

	protected Displayable createHelpScreen()
	{
		WrappedTextMenu help = new WrappedTextMenu ("帮助");

		help.wrapText ("1. 使用左、右方向键移动水果，向上方向键旋转水果");
		help.wrapText ("2. 系统会消除4个或以上相连的同种水果并计分");
		help.wrapText ("3. 每得1000分，游戏等级提高一级。最高为10级");
		help.wrapText ("");
		help.wrapText ("客服信息");
		help.wrapText ("电话：000-00000000");
		help.wrapText ("邮箱：support@mail.example");

		return help;
	}

	protected String getTitle()
	{
		return "水果来了V1.0.1";
	}

	public String[] getIntroText()
	{
		return new String[]
			{
				"可爱的水果仙子又给大家送水果啦。只要你把4个或以上同种水果相连堆积时，这些水果就归你了。"
			};
	}
}
