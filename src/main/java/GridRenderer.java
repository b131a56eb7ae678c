/*
 * Draws the fruit board on a 176 by 200 layout and passes the board, next-piece, score and level
 * positions and the image indices to GameBoardCanvas. drawPanel repaints only the cells whose
 * value differs from the old cache, then stores the new value there.
 */
import javax.microedition.lcdui.Graphics;

class GridRenderer extends GameBoardCanvas
{
	final static int BOARD_X = 5;
	final static int BOARD_Y = 4;
	final static int NEXT_X = 128;
	final static int NEXT_Y = 118;
	final static int SCORE_X = 116;
	final static int SCORE_Y = 152;
	final static int LEVEL_X = 116;
	final static int LEVEL_Y = 186;
	final static int SCREEN_WIDTH = 176;
	final static int SCREEN_HEIGHT = 200;
	final static int TEXT_GAP = 10;

	final static int CELL_SIZE = 8;
	final static int DIGIT_WIDTH = 8;
	final static int DIGIT_HEIGHT = 8;

	public GridRenderer (BaseMIDlet midlet, FruitBoard data)
	{
		super (midlet, data, CELL_SIZE, SCREEN_WIDTH, SCREEN_HEIGHT,
			   BOARD_X, BOARD_Y, NEXT_X, NEXT_Y, SCORE_X,
			   SCORE_Y, LEVEL_X, LEVEL_Y,
			   DIGIT_WIDTH, DIGIT_HEIGHT,
			   MotionFruit.IMG_MAIN, MotionFruit.IMG_FRUIT, MotionFruit.IMG_PAUSE, MotionFruit.IMG_END, MotionFruit.IMG_NUMBER);
	}

	protected void drawPanel (Graphics g, int gridX, int gridY, int rows, int cols, byte[][] grid, byte[][] old, int startRow)
	{
		g.setColor (backColor);

		counterBounds.width = counterBounds.height = cellSize;
		for (int i = startRow; i < rows; i++)
		{
			// Row startRow is drawn at gridY, so rows above it are not shown.
			counterBounds.y = gridY + (i - startRow) * cellSize;
			for (int j = 0; j < cols; j++)
			{
				counterBounds.x = gridX + j * cellSize;
				if (grid[i][j] == old[i][j])
					continue;

				g.fillRect (counterBounds.x, counterBounds.y, cellSize, cellSize);

				// An empty cell keeps only the background fill; a set value v draws frame v - 1 of
				// the fruit image.
				if (model.isSet (grid[i][j]))
					drawImageClipped (g, images[fruitImageIndex], model.randomRange, grid[i][j] - 1, counterBounds.x, counterBounds.y);

				old[i][j] = grid[i][j];
			}
		}
	}
}
