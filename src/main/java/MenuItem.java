/**
 * Holds one menu row: its label or list of choice labels, its id, y position, style, alignment and
 * colours. Only a bracketed item cycles through its labels; for any other style, getSelected and
 * setSelected return -1 and leave selected unchanged. A colour of -1 tells MenuCanvas to use its
 * own default.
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
	/**
	 * Index into labels of the choice shown; it starts at 0.
	 */
	public int selected;
	public int id;
	public int y;
	public int style;
	public int alignment;
	public int selectedColor;
	public int color;

	public MenuItem (String[] labels, int id, int style, int alignment, int y)
	{
		this.labels = labels;
		this.id = id;
		this.style = style;
		this.alignment = alignment;
		this.y = y;
		this.selected = 0;
		this.selectedColor = -1;
		this.color = -1;
	}

	public MenuItem (String label, int id, int style, int alignment, int y)
	{
		this.labels = new String[1];
		this.labels[0] = label;
		this.id = id;
		this.style = style;
		this.alignment = alignment;
		this.y = y;
		this.selected = 0;
		this.selectedColor = -1;
		this.color = -1;
	}

	/**
	 * In this constructor, selectedColor comes before color.
	 */
	public MenuItem (String label, int id, int style, int alignment, int y, int selectedColor, int color)
	{
		this.labels = new String[1];
		this.labels[0] = label;
		this.id = id;
		this.style = style;
		this.alignment = alignment;
		this.y = y;
		this.selectedColor = selectedColor;
		this.color = color;
		this.selected = 0;
	}

	public int getSelected ()
	{
		int index = -1;
		if (style == STYLE_BRACKETED)
			index = selected;

		return index;
	}

	public int setSelected (int index)
	{
		int wrapped = -1;
		if (style == STYLE_BRACKETED)
		{
			// Wraps for any index from -length upward: with three labels, -1 gives 2 and 3 gives 0.
			// Returns the new index.
			wrapped = (index + labels.length) % labels.length;
			selected = wrapped;
		}

		return wrapped;
	}
}
