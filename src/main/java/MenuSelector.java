/*
 * Turns game actions into a change of the selected row or of a row's choice; navigation never
 * lands on a plain row.
 */
import java.util.Vector;

import javax.microedition.lcdui.Canvas;

/**
 * The rows of a menu and which one is selected; each row carries the id it was given, or -1.
 */
class MenuSelector
{
	Vector items = new Vector ();
	int selected;

	public void addItem (MenuItem item)
	{
		items.addElement (item);
	}

	public int getSelectedId ()
	{
		// selected must index an existing row; on an empty menu elementAt throws.
		return ((MenuItem)items.elementAt (selected)).id;
	}

	/**
	 * UP and DOWN move to the previous or next row that is not plain; LEFT and RIGHT step the
	 * selected bracketed row's choice. Returns true when something changed.
	 */
	public boolean navigate (int gameAction)
	{
		if (gameAction == Canvas.LEFT || gameAction == Canvas.RIGHT)
		{
			MenuItem item = (MenuItem)items.elementAt (selected);
			if (item.style != MenuItem.STYLE_BRACKETED)
				return false;

			// Returns true even when setSelected leaves the choice where it was.
			item.setSelected (item.selected + (gameAction == Canvas.LEFT ? -1 : 1));
			return true;
		}

		int step = 0;
		if (gameAction == Canvas.UP)
			step = -1;
		else if (gameAction == Canvas.DOWN)
			step = 1;

		// Scans from the neighbour in step's direction to the first row that is not plain, without
		// wrapping: with rows title, A and B and A selected, UP meets only the title and returns
		// false. Other actions leave step at 0 and skip the loop.
		for (int i = selected + step; step != 0 && i >= 0 && i < items.size (); i += step)
		{
			if (((MenuItem)items.elementAt (i)).style != MenuItem.STYLE_PLAIN)
			{
				selected = i;
				return true;
			}
		}
		return false;
	}
}
