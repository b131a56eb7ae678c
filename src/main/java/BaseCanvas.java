/*
 * Holds what every full-screen screen shares: setup puts colours, the default font and the loaded
 * images in static fields that all screens read, so it must run before any screen draws. Each
 * instance measures the full screen into screenRect and starts panelRect as the same area for
 * subclasses to shrink. Commands are not handed to the platform; they sit in two slots that
 * keyPressed maps to the soft keys.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Full-screen base of every screen. The canvas keeps its own commands in two soft-key places,
 * filled in the order they are added: key -6 sends the left one and -7 the right one to the
 * listener.
 */
abstract class BaseCanvas extends Canvas
{
	static BaseMIDlet midlet;
	static int backColor;
	static int accentColor;
	static int foreColor;
	static int backImageIndex;
	static Font font;
	static int fontHeight;
	static Image[] images;

	Rect screenRect;
	Rect panelRect;

	private Command[] commands = new Command[2];
	private CommandListener listener;

	public BaseCanvas ()
	{
		// Called before getWidth and getHeight so the sizes read next are those of the full-screen
		// area.
		setFullScreenMode (true);

		screenRect = new Rect ();
		screenRect.set (0, 0, getWidth (), getHeight ());
		panelRect = new Rect ();
		panelRect.set (0, 0, screenRect.width, screenRect.height);
	}

	static void setup (BaseMIDlet midlet, int backColor, int accentColor, int foreColor, int backImageIndex, String[] imagePaths)
	{
		BaseCanvas.midlet = midlet;
		BaseCanvas.backColor = backColor;
		BaseCanvas.accentColor = accentColor;
		BaseCanvas.foreColor = foreColor;
		BaseCanvas.backImageIndex = backImageIndex;

		font = Font.getDefaultFont ();
		fontHeight = font.getHeight ();

		images = new Image[imagePaths.length];
		// One image per path, in the same order; a path that fails to load leaves null in its slot
		// and is only logged.
		for (int i = 0; i < imagePaths.length; i++)
			images[i] = loadImage (imagePaths[i]);
	}

	static Image loadImage (String path)
	{
		try
		{
			return Image.createImage (path);
		}
		catch (Exception ex)
		{
			System.err.println ("Image_Error: " + path);
			return null;
		}
	}

	static void drawImageCentered (Graphics g, Rect rect, Image image)
	{
		g.drawImage (image, rect.x + rect.width / 2, rect.y + rect.height / 2, Graphics.HCENTER | Graphics.VCENTER);
	}

	/**
	 * Draws frame number frame of a strip of equal frames laid side by side.
	 */
	static void drawImageClipped (Graphics g, Image image, int frames, int frame, int x, int y)
	{
		// Frame width in pixels: an 80-pixel strip of 10 frames gives 8, and frame 3 is then drawn
		// from x - 24 so that its left edge lands on x.
		int width = image.getWidth () / frames;
		int clipX = g.getClipX ();
		int clipY = g.getClipY ();
		int clipWidth = g.getClipWidth ();
		int clipHeight = g.getClipHeight ();

		// clipRect only narrows the current clip, so the old clip is saved first and restored
		// after, and later drawing is not held to this frame.
		g.clipRect (x, y, width, image.getHeight ());
		g.drawImage (image, x - frame * width, y, Graphics.TOP | Graphics.LEFT);
		g.setClip (clipX, clipY, clipWidth, clipHeight);
	}

	public void refresh ()
	{
		repaint ();
	}

	public void addCommand (Command command)
	{
		// A third command finds no empty slot and is dropped without notice.
		for (int i = 0; i < commands.length; i++)
		{
			if (commands[i] == null)
			{
				commands[i] = command;
				return;
			}
		}
	}

	public void removeCommand (Command command)
	{
		for (int i = 0; i < commands.length; i++)
		{
			if (commands[i] == command)
				commands[i] = null;
		}
	}

	public void setCommandListener (CommandListener listener)
	{
		this.listener = listener;
	}

	protected void keyPressed (int keyCode)
	{
		Command command = null;
		if (keyCode == -6)
			command = commands[0];
		else if (keyCode == -7)
			command = commands[1];

		if (command != null && listener != null)
			listener.commandAction (command, this);
	}
}
