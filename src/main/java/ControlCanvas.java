/**
 * Base of the game screen: a panel of the given size centred on the screen, and the game's
 * playing and paused states, which decide the game screen's commands.
 */
abstract class ControlCanvas extends BaseCanvas
{
	static boolean suspended;

	boolean locked;

	public ControlCanvas (BaseMIDlet midlet, int panelWidth, int panelHeight)
	{
		// Centres the panel: a 176-pixel-wide screen and a 160-pixel panel give x = 8.
		panelRect.set ((screenRect.width - panelWidth) / 2, (screenRect.height - panelHeight) / 2, panelWidth, panelHeight);
	}

	public void enterGame ()
	{
		midlet.storage.playing = true;
		locked = false;
		midlet.updateGameCommands ();
	}

	public void leaveGame ()
	{
		midlet.storage.recordScore ();
		midlet.updateGameCommands ();
	}

	/**
	 * Locking leaves playing set but makes isPlaying false; like every state change here, it then
	 * has the midlet update the game commands.
	 */
	public void lockInput ()
	{
		locked = true;
		midlet.updateGameCommands ();
	}

	public void unlockInput ()
	{
		locked = false;
		midlet.updateGameCommands ();
	}

	/**
	 * True only while a game runs and input is not locked.
	 */
	public boolean isPlaying ()
	{
		return midlet.storage.playing && !locked;
	}
}
