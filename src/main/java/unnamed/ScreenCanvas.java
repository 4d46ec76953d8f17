/*
 * Drives a full-screen GameCanvas from a fixed timer. After 200 ms and then every 50 ms, update()
 * passes any queued key to the newest screen on screenStack and lays that screen out. When a
 * redraw has been requested, it also paints and flushes. Key callbacks store the raw code under a
 * lock on keyCodes, and the timer thread turns it into a one-bit mask from its index in that
 * table. show() and requestRedraw() share the canvas monitor with update(), so a screen change
 * cannot land in the middle of a frame.
 */
package unnamed;

import java.io.IOException;
import java.util.Timer;
import java.util.TimerTask;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.GameCanvas;

public final class ScreenCanvas extends GameCanvas {
    public static int viewWidth = 0;
    public static int viewHeight = 0;
    public static int pixelScaleX = 0;
    public static int pixelScaleY = 0;
    /**
     * There are twenty entries, and a code matching entry i becomes the mask 1 << i. So LEFT gives
     * 1, RIGHT gives 4, '*' at index 10 gives 1024 and '#' at index 13 gives 8192. The first match
     * wins, so the repeated -6 at index 9 and -7 at index 12 never produce their own bits.
     */
    private int[] keyCodes = {getKeyCode(LEFT), '4', getKeyCode(RIGHT), '6', getKeyCode(UP), '2', getKeyCode(DOWN), '8', -6, -6, '*', -7, -7, '#', getKeyCode(FIRE), '5', -8, 629145, 629145, 629145};
    public TextRenderer renderer;
    public Vector screenStack = new Vector();
    private boolean needsRedraw = true;
    private Timer timer;
    private TimerTask timerTask;
    private Graphics graphics = getGraphics();
    private int pressedKey = 0;
    private boolean keyPending = false;
    public int defaultMode = 2;
    public Image pageImage;
    private String imagePath = null;
    public static Image[] scrollImages;

    public ScreenCanvas(Image fontSprites, short[] charMap, int charWidth, int charHeight) {
        super(false);
        super.setFullScreenMode(true);
        graphics = getGraphics(); // the full-screen change may give the canvas a new buffer
        // A zero width or height makes the font and the view take the whole canvas size; otherwise
        // the given size is used for both.
        if (charWidth == 0 || charHeight == 0) {
            viewWidth = getWidth();
            viewHeight = getHeight();
            TextFont.init(fontSprites, charMap, viewWidth, viewHeight);
            renderer = new TextRenderer();
        } else {
            TextFont.init(fontSprites, charMap, charWidth, charHeight);
            renderer = new TextRenderer();
            viewWidth = charWidth;
            viewHeight = charHeight;
        }
        renderer.graphics = graphics;
        timer = new Timer();
        timerTask =
                new TimerTask() {
                    private final ScreenCanvas screen = ScreenCanvas.this;
                    public final void run() {
                        try {
                            screen.update();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                };
        // Because the task only logs an Exception, a failing update does not end the timer, and
        // the next tick still runs.
        timer.schedule(timerTask, 200L, 50L);
    }

    public final void setKeyCodes(int[] keys) throws IllegalArgumentException {
        // Null, or any length other than the table's twenty entries, throws
        // IllegalArgumentException and leaves the mapping unchanged.
        if (keys != null && keys.length == keyCodes.length) {
            // 629145 marks an entry that keeps its current key code
            for (int i = 0; i < keys.length; ++i) {
                if (keys[i] != 629145) {
                    keyCodes[i] = keys[i];
                }
            }
            return;
        }
        throw new IllegalArgumentException();
    }

    public final void setTiles(Image image, short[] symbols) {
        renderer.setSymbols(image, symbols);
    }

    // Keeps at most four screens on the stack; the newest one is the active one
    public final synchronized void show(Widget screen) {
        setFullScreenMode(true);
        if (screenStack.size() > 0) {
            if (screen != null) {
                // With four or more screens the oldest is dropped before the push, so the stack
                // peaks at four. A null screen only requests a redraw.
                if (screenStack.size() > 3) {
                    screenStack.removeElementAt(0);
                }
                ((Widget) screenStack.lastElement()).setActive(false);
                screenStack.addElement(screen);
                screen.setActive(true);
            }
        } else if (screen != null) {
            screen.setActive(true);
            screenStack.addElement(screen);
        }
        requestRedraw();
    }

    /**
     * Returns the live table, so writing into the array changes the key mapping directly.
     */
    public final int[] getKeyCodes() {
        return keyCodes;
    }

    /**
     * Once cancelled, update() is no longer scheduled, and nothing on this canvas creates a new
     * timer.
     */
    public final void stopTimer() {
        if (timerTask != null) {
            timerTask.cancel();
        }
        timer.cancel();

    }

    public final void keyPressed(int key) {
        super.keyPressed(key);
        synchronized (keyCodes) {
            // Only the latest code is kept, so a second key before the next tick replaces the
            // first.
            pressedKey = key;
            keyPending = true;
        }
    }

    public final void keyRepeated(int key) {
        super.keyRepeated(key);
        synchronized (keyCodes) {
            pressedKey = key;
            keyPending = true;
        }
    }

    public final void keyReleased(int key) {
        super.keyReleased(key);
    }

    //Runs On Tick From Scheduled Timer task
    public final synchronized void update() {
        if (screenStack != null) {
            if (screenStack.size() > 0) {
                Widget screen = (Widget) screenStack.lastElement();
                handleKey(screen);
                screen.layoutContent();
            }
            if (needsRedraw) {

                // Older screens are painted bottom-up and then removed, so after any redraw only
                // the newest screen is left on the stack.
                while (screenStack.size() > 1) {
                    ((Widget) screenStack.firstElement()).paint(this);
                    screenStack.removeElementAt(0);
                }
                if (screenStack.size() == 1) {
                    ((Widget) screenStack.lastElement()).paint(this);
                    ((Widget) screenStack.lastElement()).paintCommandBar(renderer);
                }

                // Nothing reaches the display until flushGraphics. Clearing the flag afterwards
                // makes later ticks skip painting until a key or requestRedraw sets it again.
                super.flushGraphics();
                needsRedraw = false;
            }

        }
    }

    public final synchronized void requestRedraw() {
        needsRedraw = true;
    }

    private void handleKey(Widget screen) {
        if (keyPending) {
            int key = 0;
            // the key is taken before it is handled, so a key pressed meanwhile waits for the next tick
            synchronized (keyCodes) {
                for (int i = 0; i < keyCodes.length; ++i) {
                    if (pressedKey == keyCodes[i]) {
                        key = 1 << i;
                        break;
                    }
                }
                keyPending = false;
                pressedKey = 0;
            }
            // An unmatched code still reaches the screen as mask 0, and every handled key forces a
            // redraw.
            screen.handleKey(key);
            requestRedraw();
        }
    }

    public final boolean loadImage(String path) {
        if (path != null) {
            // The same path as the last successful load returns true without reloading.
            if (imagePath != null && imagePath.equals(path)) return true;
            try {
                // Both fields are cleared first, so a failed load leaves pageImage and imagePath
                // null and returns false.
                imagePath = null;
                pageImage = null;
                pageImage = Image.createImage(path);
                imagePath = path;
                return true;
            } catch (IOException e) {
            }
        }
        return false;
    }

    static {
        // The images load in order, so an IOException leaves the failing entry and every later one
        // null.
        scrollImages = new Image[4];
        try {
            scrollImages[0] = Image.createImage("/ScrollTop.png");
            scrollImages[1] = Image.createImage("/ScrollBottom.png");
            scrollImages[2] = Image.createImage("/ScrollAnchorTop.png");
            scrollImages[3] = Image.createImage("/ScrollAnchorBottom.png");
        } catch (IOException e) {
        }

    }
}
