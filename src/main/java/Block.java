/**
 * One cell of the falling piece: its column, row and fruit kind.
 */
class Block
{
	public int x;
	public int y;
	public int kind;

	/**
	 * Used to overwrite existing blocks in place; Board creates its blocks only in its
	 * constructor.
	 */
	public void set (int x, int y, int kind)
	{
		this.x = x;
		this.y = y;
		this.kind = kind;
	}
}
