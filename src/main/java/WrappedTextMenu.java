/*
 * Shows a block of text as a scrollable menu. wrapText breaks the text into lines no wider than
 * the screen and adds each line as a menu item one font height below the last, leaving the top
 * line for the title. Scrolling shifts every item's y by one font height. drawItems draws only
 * items between the title line and the scroll arrows, and paint adds an arrow frame on each side
 * where items lie out of view.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

class WrappedTextMenu extends MenuCanvas {
    private static final String scrollImagePath = "/scroll.png";

    private Image scrollImage;
    private int scrollArrowY;

    public WrappedTextMenu(String text) {
        super(text);
        this.scrollImage = loadImage(scrollImagePath);
        // The arrows sit 2 pixels above the bottom edge, and visible items must end one font
        // height above them.
        this.scrollArrowY = super.screenRect.height - scrollImage.getHeight() - 2;
    }

    /**
     * Grows the substring from index one character at a time. When it gets wider than the screen,
     * the line without its last character is added and count steps back, so that character starts
     * the next line. The final piece is added at the end of the text. With three characters
     * fitting, "abcd" gives "abc" then "d". Empty text adds one empty line.
     */
    public void wrapText(String text) {
       int charCount = text.length();
       int count = 0;
       int index = 0;
       if (charCount > 0) {
        count = 1;
        while (count <= charCount) {
            String segment = text.substring(index, count);
            if (font.stringWidth(segment) > super.screenRect.width || count == text.length()) {
                MenuItem item;
                int yPosition = toPixels(super.menu.items.size() + 1);
                if (font.stringWidth(segment) > super.screenRect.width) {
                    item = new MenuItem(text.substring(index, count - 1), -1, MenuItem.STYLE_PLAIN, MenuItem.ALIGN_LEFT, yPosition, 0, super.normalColor);
                    count--;
                } else {
                    item = new MenuItem(text.substring(index, count), -1, MenuItem.STYLE_PLAIN, MenuItem.ALIGN_LEFT, yPosition, 0, super.normalColor);
                }
                super.menu.addItem(item);
                index = count;
            }
            count++;
        }

       } else {
           int yPosition = toPixels(super.menu.items.size() + 1);
           MenuItem item = new MenuItem("", -1, MenuItem.STYLE_PLAIN, MenuItem.ALIGN_LEFT, yPosition, 0, super.normalColor);
           super.menu.addItem(item);
       }
    }

    private boolean isItemInside(MenuItem item, boolean top) {
        if (top) {
            // The top limit is the line under the title; the bottom limit keeps a line clear of
            // the arrows.
            return item.y >= toPixels(1);
        }
        return item.y <= scrollArrowY - fontHeight;
    }

    private boolean isListAtEdge(boolean top) {
        // An empty list counts as being at both edges, so no arrow is drawn and scrolling stops.
        if (super.menu.items.size() == 0) {
            return true;
        }
        MenuItem item;
        if (top) {
            item = (MenuItem) super.menu.items.elementAt(0);
        } else {
            item = (MenuItem) super.menu.items.elementAt(super.menu.items.size() - 1);
        }
        return isItemInside(item, top);
    }

    protected void drawItems(Graphics g) {
        int offset = 0;
        drawItem(g, new MenuItem(super.title, 0, MenuItem.STYLE_PLAIN, MenuItem.ALIGN_CENTER, 0, 0, super.selectedColor), false);
        while (offset < super.menu.items.size()) {
            MenuItem item = (MenuItem) super.menu.items.elementAt(offset);
            if (isItemInside(item, true) && isItemInside(item, false)) {
                drawItem(g, item, false);
            }
            offset++;
        }
    }

    protected void paint(Graphics g) {
        super.paint(g);
        // Frame 0 is drawn left of centre when items lie above view, and frame 1 right of centre
        // when items lie below.
        if (!isListAtEdge(true)) {
            BaseCanvas.drawImageClipped(g, scrollImage, 2, 0,
                    (super.screenRect.width / 2 + 1) - scrollImage.getWidth() / 2, scrollArrowY);
        }
        if (!isListAtEdge(false)) {
            BaseCanvas.drawImageClipped(g, scrollImage, 2, 1,
                    super.screenRect.width / 2 - 1, scrollArrowY);
        }
    }

    private int toPixels(int lines) {
        return lines * fontHeight;
    }

    private boolean scrollItems(int gameAction) {
        int offset = 0;
        int delta;
        if (super.menu.items.size() == 0) {
            return false;
        }
        // UP moves items down and DOWN moves them up; each stops once the first or last item is
        // inside the visible band. Returns true only when items moved, so keyPressed refreshes
        // only then.
        if (gameAction == UP) {
            if (isListAtEdge(true)) {
                return false;
            }
            delta = fontHeight;
        } else if (gameAction == DOWN) {
            if (isListAtEdge(false)) {
                return false;
            }
            delta = -fontHeight;
        } else {
            return false;
        }
        while (offset < super.menu.items.size()) {
            ((MenuItem) super.menu.items.elementAt(offset)).y += delta;
            offset++;
        }
        return true;
    }

    protected void keyPressed(int keyCode) {
        super.keyPressed(keyCode);
        if (super.menu == null) {
            return;
        }
        if (scrollItems(getGameAction(keyCode))) {
            refresh();
        }
    }
}
