/*
 * Base canvas for text menus. It holds a MenuSelector of MenuItem rows, paints a background
 * colour, an optional centred image and each row, and turns key presses into navigation or the
 * MIDlet's select command. Colours and the image default to BaseCanvas's shared values and can be
 * overridden per canvas. Each item may carry its own colours, with -1 meaning the canvas default.
 * Showing and hiding are passed to subclasses through onVisibilityChanged.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

abstract class MenuCanvas extends BaseCanvas
{
	static final int ALIGN_TOP = 0;
	static final int ALIGN_CENTER = 1;

	String label;
	String title;
	Image icon;
	int alignment;
	MenuSelector menu;
	int backgroundColor;
	int normalColor;
	int selectedColor;
	int imageIndex;

	public MenuCanvas (String title)
	{
		this.title = title;

		backgroundColor = backColor;
		selectedColor = accentColor;
		normalColor = foreColor;
		imageIndex = backImageIndex;

		alignment = MenuCanvas.ALIGN_TOP;

		menu = new MenuSelector ();
	}

	public void setAlignment (int alignment)
	{
		this.alignment = alignment;
	}

	public void setImageIndex (int imageIndex)
	{
		this.imageIndex = imageIndex;
	}

	public void setColors (int backgroundColor, int selectedColor, int normalColor)
	{
		this.backgroundColor = backgroundColor;
		this.selectedColor = selectedColor;
		this.normalColor = normalColor;
	}

	/**
	 * Gives the y of the first row. Centred, with 5 items, panel height 200 and font height 20, it
	 * is 20 + (180 - 100) / 2 = 60; otherwise, or with no items, it is one and a half font
	 * heights.
	 */
	public int computeStartY (int count)
	{
		int result;
		if (count > 0 && alignment == ALIGN_CENTER)
		{
			int height = panelRect.height - fontHeight;

			result = fontHeight + (height - count * fontHeight) / 2;
		}
		else
		{
			result = fontHeight + fontHeight / 2;
		}
		return result;
	}

	public int getSelectedId ()
	{
		return menu.getSelectedId ();
	}

	protected void buildItems ()
	{
		clearItems ();

		// The title uses the seven-argument constructor with selectedColor 0 and color set to the
		// canvas selected colour; being plain, it is always drawn in that colour.
		MenuItem item = new MenuItem (title, 0, MenuItem.STYLE_PLAIN, MenuItem.ALIGN_CENTER, 0, 0, selectedColor);
		menu.addItem (item);
	}

	public void clearItems ()
	{
		menu.items.removeAllElements ();
	}

	protected void drawItem (Graphics g, MenuItem item, boolean selected)
	{

		int x = panelRect.x;
		int y = item.y + panelRect.y;

		int anchor = Graphics.TOP | Graphics.LEFT;

		if (item.style == MenuItem.STYLE_BRACKETED)
			label = "<" + item.labels[item.selected] + ">";
		else
			label = item.labels[item.selected];

		int width = font.stringWidth (label);

		if (item.alignment == MenuItem.ALIGN_RIGHT)
		{
			x = panelRect.x + panelRect.width - width;
		}
		else if (item.alignment == MenuItem.ALIGN_CENTER)
		{
			x = panelRect.x + (panelRect.width - width) / 2;
		}

		// The icon sits 3 pixels left of the text, right-anchored and centred on the text line.
		if (item.style == MenuItem.STYLE_ICON && selected && icon != null)
		{
			g.drawImage (icon, x - 3, y + fontHeight / 2 - 1, Graphics.VCENTER | Graphics.RIGHT);
		}

		int textColor;
		// Plain items are never highlighted, even when selected.
		if (item.style != MenuItem.STYLE_PLAIN && selected)
		{
			if (item.selectedColor == -1)
				textColor = selectedColor;
			else
				textColor = item.selectedColor;
		}
		else
		{
			if (item.color == -1)
				textColor = normalColor;
			else
				textColor = item.color;
		}

		g.setColor (textColor);
		g.drawString (label, x, y, anchor);
	}

	protected void drawItems (Graphics g)
	{
		for (int i = 0; i < menu.items.size (); i++)
		{
			MenuItem item = (MenuItem)menu.items.elementAt (i);

			boolean selected = menu.selected == i;

			drawItem (g, item, selected);
		}
	}

	/**
	 * onVisibilityChanged takes a hidden flag, so showing passes false and hiding passes true.
	 */
	protected void showNotify ()
	{
		onVisibilityChanged (false);
	}

	protected void hideNotify ()
	{
		onVisibilityChanged (true);
	}

	protected void onVisibilityChanged (boolean hidden)
	{
	}

	protected void paint (Graphics g)
	{
		g.setColor (backgroundColor);
		g.fillRect (screenRect.x, screenRect.y, screenRect.width, screenRect.height);

		if (imageIndex >= 0)
			drawImageCentered (g, panelRect, images[imageIndex]);

		if (menu != null)
			drawItems (g);
	}

	protected void keyPressed (int keyCode)
	{
		int action = getGameAction (keyCode);
		// -6 and -7 are the soft keys
		if (keyCode == -6 || keyCode == -7)
		{
			super.keyPressed (keyCode);
		}
		else if (action == FIRE)
		{
			// Fire acts as the select command with this canvas as the source, so commandAction
			// only acts on it when this canvas is the menu or the options screen.
			midlet.commandAction (midlet.selectCommand, this);
		}
		else
		{
			if (menu == null)
				return;

			// navigate reports whether anything changed, and only then is a repaint requested.
			if (menu.navigate (action))
				refresh ();
		}
	}
}
