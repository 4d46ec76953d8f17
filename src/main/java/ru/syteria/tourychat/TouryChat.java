/*
 * Starts the application. The first startApp call builds a GameCore and shows a loading canvas.
 * The canvas's background thread polls the engine's loadProgress every 20 ms and repaints a
 * progress bar, then hands over through GameCore.showGame once progress reaches 100. The static
 * midlet field lets exitMidlet end the application from anywhere after startup, and destroyApp
 * shuts the engine down only on unconditional destruction.
 */
package ru.syteria.tourychat;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;
import javax.microedition.midlet.MIDletStateChangeException;

import unnamed.GameCore;

public class TouryChat extends MIDlet {
	private GameCore engine;
	private Display display;

	public static MIDlet midlet;

	/**
	 * startApp can be called again after a pause, so the null check keeps the engine and loading
	 * screen from being built twice.
	 */
	public void startApp() {
		if (engine == null) {
			// Set first so exitMidlet can reach this instance as soon as startup begins.
			midlet = this;

			display = Display.getDisplay(this);

			LoadingCanvas loading = new LoadingCanvas();

			engine = new GameCore();
			// The polling thread starts before loadResources runs on this thread, so the bar keeps
			// being redrawn while loading blocks here; the thread skips polling while getEngine
			// returns null, which cannot happen here since engine is assigned just above.
			loading.startLoading();

			display.setCurrent(loading);

			engine.loadResources();
		}
	}

	public void pauseApp() {
	}

	public void destroyApp(boolean unconditional) throws MIDletStateChangeException {
		if (unconditional) engine.shutdown();
		display.setCurrent(null);
		notifyDestroyed();
	}

	/**
	 * Requires startApp to have run, because midlet is null until then.
	 */
	public static void exitMidlet() {
		midlet.notifyDestroyed();
	}

	public static GameCore getEngine(TouryChat midlet) {
		return midlet.engine;
	}

	/**
	 * Loading screen in full-screen mode; its layout is computed once in the constructor from the
	 * screen size at that moment.
	 */
	final class LoadingCanvas extends Canvas implements Runnable {
		public int progress;
		public Font font = Font.getFont(Font.FACE_MONOSPACE, Font.STYLE_BOLD, Font.SIZE_SMALL);
		public boolean loading;
		public boolean firstPaint = true;
		public Thread loader;

		public Image splash;

		public int screenWidth;
		public int screenHeight;
		public int textX;
		public int barY;
		public int barHeight;
		public int barWidth;
		public int filledWidth;

		public LoadingCanvas() {
			super();
			screenWidth = 0;
			screenHeight = 0;
			progress = 0;
			textX = 0;
			barY = 0;
			barHeight = 0;
			barWidth = 0;
			filledWidth = 0;

			setFullScreenMode(true);

			screenWidth = getWidth();
			screenHeight = getHeight();

			// Example with a font 6 pixels per digit and 12 high on a 240x320 screen: text starts
			// at x 6, the bar top is at 320-36=284, and the bar is 6 high and 240-12=228 wide.
			textX = font.charWidth('0');
			barY = screenHeight - font.getHeight() * 3;
			barHeight = font.getHeight() / 2;
			barWidth = screenWidth - font.charWidth('0') * 2;
		}

		public final void startLoading() {
			loading = true;
			loader = new Thread(this);
			loader.start();
		}

		/**
		 * Polls until progress reaches 100, then calls showGame, clears loading so the loop ends,
		 * and drops the splash reference.
		 */
		public final void run() {
			while (loading) {
				if (getEngine(TouryChat.this) != null) {
					progress = getEngine(TouryChat.this).loadProgress;
					if (progress >= 100) {
						GameCore.showGame();
						loading = false;
						splash = null;
					} else {
						repaint();
					}
				}
				try {
					// An interrupt only ends the sleep early; the loop then rechecks loading.
					Thread.sleep(20L);
					continue;
				} catch (InterruptedException e) {
				}
			}

		}

		/**
		 * Background, label, outline and splash are drawn on the first paint only; later paints
		 * draw just the filled part of the bar over what is already there.
		 */
		public final void paint(Graphics g) {
			if (firstPaint) {
				g.setFont(font);

				g.setColor(0xffffff);
				g.fillRect(0, 0, getWidth(), getHeight());

				g.setColor(0);
				g.drawString("Loading...", textX, barY - font.getHeight() - 5, Graphics.TOP | Graphics.LEFT);

				g.setColor(0);
				g.drawRect(textX, barY, barWidth, barHeight);

				firstPaint = false;

				if (splash != null) {
					g.drawImage(splash, 0, 0, Graphics.TOP | Graphics.LEFT);
				}
			}

			// Scales the percentage to the bar interior: with barWidth 228 and progress 50 the
			// fill is 50*226/100 = 113 pixels, inset 2 pixels from the outline.
			filledWidth = progress * (barWidth - 2) / 100;

			g.setColor(0);
			g.fillRect(2 + textX, barY + 2, filledWidth, barHeight - 3);
		}
	}

}
