/*
 * Runs and draws a falling-block game on top of a board model. enterGame stops any earlier loop
 * thread, resets the model and starts run on a new low-priority thread, which ticks the model and
 * repaints at the pace computeDelay gives until the model stops playing. Key presses become a
 * direction plus a java.util.Timer task that keeps moving the falling piece while the key is held.
 * The timer task and the loop both lock the model, so a move never overlaps a tick. paint layers
 * background, preview panel, board and counters, through an offscreen image when the platform does
 * not double buffer, and the subclass's drawPanel draws the grid cells.
 */
import java.util.Timer;
import java.util.TimerTask;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

abstract class GameBoardCanvas extends ControlCanvas implements Runnable {
    static final int maxDisplayValue = 99999;
    /**
     * Repeat periods in milliseconds used by keyPressed: slow for direction 3 (UP), fast for
     * whatever isRepeatKey accepts (direction 4, DOWN, by default), and medium for the rest.
     */
    static final int slowRepeatDelay = 400;
    static final int mediumRepeatDelay = 200;
    static final int fastRepeatDelay = 100;

    protected int fruitImageIndex;
    protected Board model;
    protected Graphics currentGraphics;
    protected Image backBuffer;
    protected int cellSize;
    protected int digitWidth;
    protected int counterHeight;
    /**
     * Move code for the pressed key: 1 left, 2 right, 3 up, 4 down, and 0 when no arrow was
     * mapped. RepeatTask reads it and passes it to tryMove.
     */
    protected int direction;
    protected Rect counterBounds;

    private Thread loopThread;
    private Rect boardRect;
    private Rect sideRect;
    /**
     * keyHeld tracks whether a key is down. actionPending is set on each press and cleared by
     * RepeatTask after its first run, so a quick tap still gives one move even if the key is
     * released before the timer fires.
     */
    private boolean keyHeld;
    private boolean actionPending;
    private Timer repeatTimer;
    private RepeatTask repeatTask;
    private Image boardImage;
    private Graphics boardGraphics;
    /**
     * Set while the loop idles paused, so the first frame after resuming resets the flag arrays
     * before ticking.
     */
    private boolean wasPaused;
    /**
     * Guards creating, scheduling and cancelling repeatTimer, which the key handlers on the UI
     * thread and leaveGame on the loop thread both touch.
     */
    private Object timerLock;
    private int backgroundIndex;
    private int pauseImageIndex;
    private int endImageIndex;
    private int digitImageIndex;
    private int boardOffsetX;
    private int boardOffsetY;
    private int scoreCounterX;
    private int scoreCounterY;
    private int sidePanelX;
    private int sidePanelY;
    private int levelCounterX;
    private int levelCounterY;

    public GameBoardCanvas(BaseMIDlet midlet, Board model, int cellSize, int panelWidth, int panelHeight, int gridOriginX, int gridOriginY,
            int nextX, int nextY, int scoreCounterPosX, int scoreCounterPosY, int levelCounterPosX, int levelCounterPosY, int digitWidth, int counterHeight,
            int backgroundIndex, int fruitImageIndex, int pauseImageIndex, int endImageIndex, int digitImageIndex) {
        super(midlet, panelWidth, panelHeight);
        this.cellSize = cellSize;
        this.boardOffsetX = gridOriginX;
        this.boardOffsetY = gridOriginY;
        this.sidePanelX = nextX;
        this.sidePanelY = nextY;
        this.scoreCounterX = scoreCounterPosX;
        this.scoreCounterY = scoreCounterPosY;
        this.levelCounterX = levelCounterPosX;
        this.levelCounterY = levelCounterPosY;
        this.digitWidth = digitWidth;
        this.counterHeight = counterHeight;
        this.backgroundIndex = backgroundIndex;
        this.fruitImageIndex = fruitImageIndex;
        this.pauseImageIndex = pauseImageIndex;
        this.endImageIndex = endImageIndex;
        this.digitImageIndex = digitImageIndex;
        this.wasPaused = false;
        this.timerLock = new Object();
        bindModel(model);
    }

    /**
     * Computes screen rectangles from the panel origin: the board is model.width by model.height
     * cells and the preview is pieceCols by pieceRows cells. Example: cellSize 8 and a 10 by 20
     * board give an 80 by 160 rectangle at the board offset. backBuffer is made only when the
     * platform lacks double buffering, and paint tests it for null.
     */
    private void bindModel(Board model) {
        this.model = model;
        super.locked = false;
        this.boardRect = new Rect();
        this.sideRect = new Rect();
        this.counterBounds = new Rect();
        boardRect.set(super.panelRect.x + boardOffsetX, super.panelRect.y + boardOffsetY,
                cellSize * model.width, cellSize * model.height);
        sideRect.set(super.panelRect.x + sidePanelX, super.panelRect.y + sidePanelY,
                cellSize * model.pieceCols, cellSize * model.pieceRows);
        if (!isDoubleBuffered()) {
            backBuffer = Image.createImage(super.screenRect.width, super.screenRect.height);
        }
    }

    public void enterGame() {
        // Stopping the model ends the previous loop thread's while (model.playing), so the join
        // below waits for it before a new thread is started.
        leaveGame();
        if (loopThread != null) {
            try {
                loopThread.join();
            } catch (Exception ex) {
                System.err.println("Error: " + ex.getMessage());
            }
        }
        // spawnBlocks sits between two randomizeNext calls, so a fresh next value is drawn before
        // the first piece spawns and again for the preview after it.
        model.resetGame();
        super.enterGame();
        model.randomizeNext();
        model.spawnBlocks();
        model.randomizeNext();
        // boardImage is screen sized and reused across games; drawBoard and drawSidePanel render
        // into it at absolute screen positions.
        if (boardImage == null) {
            boardImage = Image.createImage(super.screenRect.width, super.screenRect.height);
            boardGraphics = boardImage.getGraphics();
        }
        boardGraphics.setColor(backColor);
        boardGraphics.fillRect(super.screenRect.x, super.screenRect.y,
                super.screenRect.x + super.screenRect.width, super.screenRect.y + super.screenRect.height);
        refresh();
        loopThread = new Thread(this);
        loopThread.start();
        // Priority is set after start; if the platform rejects it, the exception is ignored and
        // the thread keeps its default priority.
        try {
            loopThread.setPriority(Thread.MIN_PRIORITY);
        } catch (Exception ex) {
        }
    }

    /**
     * stop makes run's while condition false. Cancelling the timer under timerLock keeps a
     * RepeatTask from moving pieces after the game ends. run calls this itself when the model
     * stops playing.
     */
    public void leaveGame() {
        model.stop();
        super.leaveGame();
        synchronized (timerLock) {
            if (repeatTimer != null) {
                repeatTimer.cancel();
            }
        }
    }

    private void drawBackground(Graphics g) {
        g.setColor(backColor);
        g.fillRect(super.screenRect.x, super.screenRect.y,
                super.screenRect.x + super.screenRect.width, super.screenRect.y + super.screenRect.height);
        BaseCanvas.drawImageCentered(g, super.panelRect, BaseCanvas.images[backgroundIndex]);
    }

    /**
     * Draws value centred horizontally in bounds, one digit frame per character. Example: value
     * 123, digitWidth 10, bounds width 50 gives startX = bounds.x + (50 - 30) / 2 = bounds.x + 10,
     * then digits at +10, +20 and +30.
     */
    protected void drawNumber(Graphics g, Rect bounds, int value) {
        String text = String.valueOf(value);
        int len = text.length();
        int startX = bounds.x + (bounds.width - len * digitWidth) / 2;
        for (int index = 0; index < len; index++) {
            int digit = text.charAt(index) - '0';
            // digit strip holds 10 frames, one per digit
            BaseCanvas.drawImageClipped(g, images[digitImageIndex], 10, digit, startX, bounds.y);
            startX += digitWidth;
        }
    }

    protected void drawCounters(Graphics g) {
        // A finished game shows the end image over the board; a paused one shows the pause image
        // centred on the whole screen.
        if (!model.playing) {
            BaseCanvas.drawImageCentered(g, boardRect, BaseCanvas.images[endImageIndex]);
        } else if (super.locked) {
            BaseCanvas.drawImageCentered(g, super.screenRect, BaseCanvas.images[pauseImageIndex]);
        }
        // counterBounds is reused for both counters. Each box is five digits wide, so values up to
        // maxDisplayValue stay centred in it.
        counterBounds.set(super.panelRect.x + scoreCounterX, super.panelRect.y + scoreCounterY, digitWidth * 5, counterHeight);
        drawNumber(g, counterBounds, model.currentScore);
        counterBounds.set(super.panelRect.x + levelCounterX, super.panelRect.y + levelCounterY, digitWidth * 5, counterHeight);
        drawNumber(g, counterBounds, model.currentLevel);
    }

    protected void drawBoard(Graphics g) {
        int clipX = g.getClipX();
        int clipY = g.getClipY();
        int clipWidth = g.getClipWidth();
        int clipHeight = g.getClipHeight();
        // Cells are drawn into boardImage, then only the board area of that image is copied to g.
        // The clip height drops pieceRows rows: height 20, pieceRows 4 and cellSize 8 give 128 of
        // the board's 160 pixels. The caller's clip is restored afterwards.
        drawPanel(boardGraphics, boardRect.x, boardRect.y, model.height, model.width, model.grid, model.gridFlags, model.pieceRows);
        g.setClip(boardRect.x, boardRect.y, model.width * cellSize, (model.height - model.pieceRows) * cellSize);
        g.drawImage(boardImage, 0, 0, Graphics.TOP | Graphics.LEFT);
        g.setClip(clipX, clipY, clipWidth, clipHeight);
    }

    protected void drawSidePanel(Graphics g) {
        int clipX = g.getClipX();
        int clipY = g.getClipY();
        int clipWidth = g.getClipWidth();
        int clipHeight = g.getClipHeight();
        // Same pattern as drawBoard, for the preview grid with no rows skipped.
        drawPanel(boardGraphics, sideRect.x, sideRect.y, model.pieceRows, model.pieceCols, model.pieceGrid, model.pieceFlags, 0);
        g.setClip(sideRect.x, sideRect.y, model.pieceCols * cellSize, model.pieceRows * cellSize);
        g.drawImage(boardImage, 0, 0, Graphics.TOP | Graphics.LEFT);
        g.setClip(clipX, clipY, clipWidth, clipHeight);
    }

    public void run() {
        while (model.playing) {
            if (super.locked || ControlCanvas.suspended) {
                wasPaused = true;
                try {
                    // The loop period from computeDelay doubles as the polling interval while
                    // paused.
                    Thread.sleep(model.computeDelay());
                } catch (Exception ex) {
                }
            } else {
                // After a pause, every entry of both flag arrays, which drawPanel receives along
                // with the grids, is set to -1 before the next tick.
                if (wasPaused) {
                    model.fillGrid(model.gridFlags, model.height, model.width, (byte) -1);
                    model.fillGrid(model.pieceFlags, model.pieceRows, model.pieceCols, (byte) -1);
                    wasPaused = false;
                }
                long frameStart = System.currentTimeMillis();
                // Locks the same model monitor that RepeatTask takes, so a key move cannot run
                // between tick and refresh.
                synchronized (model) {
                    model.tick();
                    refresh();
                }
                if (!model.playing) {
                    leaveGame();
                } else {
                    // Sleeps only the rest of the period: a 500 ms delay and a 120 ms frame give a
                    // 380 ms sleep, and a 600 ms frame gives 0.
                    int elapsed = (int) (System.currentTimeMillis() - frameStart);
                    int delay = model.computeDelay();
                    try {
                        Thread.sleep(elapsed >= delay ? 0 : delay - elapsed);
                    } catch (Exception ex) {
                    }
                }
            }
        }
    }

    /**
     * With backBuffer, all layers go to the offscreen image and one drawImage copies it to g;
     * otherwise they draw straight to g. Counters and the pause or end image come last so they sit
     * on top of the board.
     */
    protected void paint(Graphics g) {
        if (backBuffer != null) {
            this.currentGraphics = backBuffer.getGraphics();
        } else {
            this.currentGraphics = g;
        }
        drawBackground(currentGraphics);
        drawSidePanel(currentGraphics);
        drawBoard(currentGraphics);
        drawCounters(currentGraphics);
        if (g != currentGraphics) {
            g.drawImage(backBuffer, 0, 0, Graphics.TOP | Graphics.LEFT);
        }
    }

    protected void keyPressed(int keyCode) {
        // Codes -6 and -7 go only to the superclass handler and never start movement.
        if (keyCode == -6 || keyCode == -7) {
            super.keyPressed(keyCode);
            return;
        }
        if (isPlaying()) {
            keyHeld = true;
            actionPending = true;
            int action = getGameAction(keyCode);
            direction = 0;
            // Any other action leaves the timer untouched.
            switch (action) {
                case UP:
                    direction = 3;
                    break;
                case DOWN:
                    direction = 4;
                    break;
                case RIGHT:
                    direction = 2;
                    break;
                case LEFT:
                    direction = 1;
                    break;
                default:
                    return;
            }
            // Each press replaces the timer and cancels any earlier repeat, since a cancelled
            // java.util.Timer cannot schedule again.
            synchronized (timerLock) {
                if (repeatTimer != null) {
                    repeatTimer.cancel();
                }
                repeatTimer = new Timer();
            }
            repeatTask = new RepeatTask(this);
            int delay;
            if (isRepeatKey(direction)) {
                delay = fastRepeatDelay;
            } else if (direction == 3) {
                delay = slowRepeatDelay;
            } else {
                delay = mediumRepeatDelay;
            }
            synchronized (timerLock) {
                if (repeatTimer != null) {
                    // An initial delay of 0 makes the first move immediate; later moves follow
                    // every delay ms until the timer is cancelled.
                    repeatTimer.schedule(repeatTask, 0L, delay);
                }
            }
        }
    }

    protected void keyReleased(int keyCode) {
        keyHeld = false;
        // The timer is cancelled here only once actionPending is false, that is, after RepeatTask
        // has made its first move. A release before that leaves the cancel to the next press or
        // leaveGame, and later runs do nothing because both flags are then false.
        if (!actionPending) {
            synchronized (timerLock) {
                if (repeatTimer != null) {
                    repeatTimer.cancel();
                }
            }
        }
    }

    /**
     * Subclass hook that draws a rows by cols grid at the given offset from the grid and flag
     * arrays; skipRow is pieceRows for the board and 0 for the preview.
     */
    protected abstract void drawPanel(Graphics g, int offsetX, int offsetY, int rows, int cols, byte[][] grid, byte[][] flags, int skipRow);

    /**
     * Only direction 4 gets the fast repeat here; subclasses can override this to choose other
     * directions.
     */
    protected boolean isRepeatKey(int code) {
        return code == 4;
    }

    private static class RepeatTask extends TimerTask {
        private final GameBoardCanvas owner;

        public void run() {
            // Moves only while a piece is falling and refreshes only when tryMove succeeds;
            // actionPending is cleared even when the move fails.
            if (owner.isPlaying() && (owner.keyHeld || owner.actionPending)) {
                synchronized (owner.model) {
                    if (owner.model.isPieceFalling() && owner.model.tryMove(owner.direction)) {
                        owner.refresh();
                    }
                }
                owner.actionPending = false;
            }
        }

        RepeatTask(GameBoardCanvas owner) {
            this.owner = owner;
        }
    }
}
