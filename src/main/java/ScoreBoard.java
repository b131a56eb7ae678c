/**
 * The score table, a row per score.
 */
class ScoreBoard extends MenuCanvas
{
	public ScoreBoard ()
	{
		super ("积分榜");
	}

	public void setScores (int[] scores)
	{
		buildItems ();
		int y = computeStartY (scores.length);
		// One plain row per score, a font height apart, so none of them can be selected.
		for (int i = 0; i < scores.length; i++, y += fontHeight)
			menu.addItem (new MenuItem (String.valueOf (scores[i]), -1, MenuItem.STYLE_PLAIN, MenuItem.ALIGN_CENTER, y));
	}
}
