/**
 * One menu row; bracketed items cycle through several labels.
 */
class MenuItem
{
	public final static int STYLE_PLAIN   = 0;
	public final static int STYLE_BRACKETED  = 1;
	public final static int STYLE_ICON = 2;

	public final static int ALIGN_CENTER = 0;
	public final static int ALIGN_LEFT = 1;
	public final static int ALIGN_RIGHT= 2;

	public String[] labels;
	public int selected;
	public int x;
	public int y;
	public int style;
	public int alignment;
	public int imageColor;
	public int color;

	public MenuItem (String[] labels, int x, int style, int alignment, int y)
	{
		this.labels = labels;
		this.x = x;
		this.style = style;
		this.alignment = alignment;
		this.y = y;
		this.selected = 0;
		// -1 tells drawItem to use the canvas colors.
		this.imageColor = -1;
		this.color = -1;
	}

	public MenuItem (String label, int x, int style, int alignment, int y)
	{
		this.labels = new String[1];
		this.labels[0] = label;
		this.x = x;
		this.style = style;
		this.alignment = alignment;
		this.y = y;
		this.selected = 0;
		this.imageColor = -1;
		this.color = -1;
	}

	public MenuItem (String label, int x, int style, int alignment, int y, int imageColor, int color)
	{
		this.labels = new String[1];
		this.labels[0] = label;
		this.x = x;
		this.style = style;
		this.alignment = alignment;
		this.y = y;
		this.imageColor = imageColor;
		this.color = color;
		this.selected = 0;
	}

	public int getSelected ()
	{
		// Only bracketed items report a selection; others give -1.
		int id = -1;
		if (style == STYLE_BRACKETED)
			id = selected;

		return id;
	}

	public int setSelected (int id)
	{
		int old = -1;
		if (style == STYLE_BRACKETED)
		{
			// Wraps for any id from -length upward: with three labels, -1 gives 2 and 3 gives 0.
			// Returns the new index.
			old = (id + labels.length) % labels.length;
			selected = old;
		}

		return old;
	}
}
