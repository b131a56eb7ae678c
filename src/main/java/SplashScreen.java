/**
 * Shows the title and the intro text; the first key builds the other screens and opens the menu.
 */
class SplashScreen extends WrappedTextMenu
{
	public SplashScreen (BaseMIDlet midlet)
	{
		super (midlet.getTitle ());

		String[] text = midlet.getIntroText ();
		for (int i = 0; i < text.length; i++)
			wrapText (text[i]);
	}

	protected void keyPressed (int keyCode)
	{
		// Any key leaves the splash; the other screens are built only on the first key, while
		// menuScreen is still null.
		if (midlet.menuScreen == null)
			midlet.initScreens ();

		midlet.display.setCurrent (midlet.menuScreen);
	}
}
