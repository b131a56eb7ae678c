/**
 * Pairs of a label row and a row of choices; values holds the chosen index of each pair.
 */
class OptionMenu extends MenuCanvas
{
	int[] values;

	public OptionMenu (String title, BaseMIDlet midlet)
	{
		super (title);
	}

	public void setItems (String[][] items, int[] values)
	{
		// The array is kept, not copied, so the caller's values change when the menu is hidden.
		this.values = values;

		buildItems ();
		int y = computeStartY (items.length);
		// items holds two rows per option, a label row and then its choices, and values one entry
		// per option; each pair takes two font heights.
		for (int k = 0; k < values.length; k++, y += 2 * fontHeight)
		{
			menu.addItem (new MenuItem (items[2 * k][0], -1, MenuItem.STYLE_PLAIN, MenuItem.ALIGN_CENTER, y));

			MenuItem choices = new MenuItem (items[2 * k + 1], -1, MenuItem.STYLE_BRACKETED, MenuItem.ALIGN_CENTER, y + fontHeight);
			choices.setSelected (values[k]);
			menu.addItem (choices);
		}

		// Selects the first choice row; choice rows sit at 2, 4, 6 and so on, the indexes
		// onVisibilityChanged also reads.
		menu.selected = 2;
	}

	/**
	 * On show the midlet fills the rows; on hide the rows' choices go into values and the midlet
	 * stores them.
	 */
	protected void onVisibilityChanged (boolean hidden)
	{
		if (hidden)
		{
			for (int k = 0; k < values.length; k++)
				values[k] = ((MenuItem)menu.items.elementAt (2 + 2 * k)).getSelected ();
		}

		midlet.onOptionsChanged (hidden);
	}
}
