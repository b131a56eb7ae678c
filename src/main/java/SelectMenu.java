/*
 * Builds a menu whose option rows start at index 1, with row 0 left for the title, and lays those
 * rows out again whenever the alignment changes.
 */
import javax.microedition.lcdui.Image;

/**
 * A title and a column of rows, each carrying an id; the icon marks the selected row.
 */
class SelectMenu extends MenuCanvas
{
	public SelectMenu (String title, Image icon)
	{
		super (title);
		this.icon = icon;
	}

	public void setOptions (String[] labels, int[] ids)
	{
		buildItems ();
		for (int i = 0; i < labels.length; i++)
			menu.addItem (new MenuItem (labels[i], ids[i], MenuItem.STYLE_ICON, MenuItem.ALIGN_CENTER, 0));

		// Row 1 is the first option; rows are added with y 0, and setAlignment with the current
		// alignment gives them their places.
		menu.selected = 1;
		setAlignment (alignment);
	}

	/**
	 * Lays the rows below the title out again for the new alignment.
	 */
	public void setAlignment (int alignment)
	{
		super.setAlignment (alignment);

		int y = computeStartY (menu.items.size () - 1);
		for (int i = 1; i < menu.items.size (); i++, y += fontHeight)
			((MenuItem)menu.items.elementAt (i)).y = y;
	}
}
