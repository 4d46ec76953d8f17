/*
 * Keeps the top-left offset of a view rectangle inside a larger map. The offset moves either by
 * scrolling or by centering on named anchor points registered beforehand, and every successful
 * move ends with clamp.
 */
package unnamed;

import java.util.Hashtable;

public final class Viewport {

	private int viewWidth;
	private int viewHeight;
	private int mapWidth;
	private int mapHeight;

	/** left border of the view */
	public int offsetX = 0;
	/** top border of the view */
	public int offsetY = 0;	

	/**
	 * Maps anchor names to Anchor positions, and adding an existing name replaces the earlier
	 * anchor.
	 */
	private Hashtable anchors;

	private static final class Anchor {
		public int x;
		public int y;
		public int width;

		Anchor(final int x, final int y, final int width) {
			this.x 		= x;
			this.y 		= y;
			this.width 	= width;
		}
	}

	public Viewport(final int viewWidth, final int viewHeight, final int mapWidth, final int mapHeight) {
		/** dimension of viewport */
		this.viewWidth 	= viewWidth;
		this.viewHeight = viewHeight;
		/** dimension of map */
		this.mapWidth 	= mapWidth;
		this.mapHeight 	= mapHeight;

		anchors = new Hashtable();
	}

	public final void addAnchor(final String element, final int x, final int y, final int width, final int height) {
		anchors.put(element, new Anchor(x, y, width));
	}

	public final void scroll(final int deltaX, final int deltaY) {
		offsetX += deltaX;
		offsetY += deltaY;
		clamp();
	}

	public final void centerOn(final String element, final int constraint) {
		final Anchor crs;

		// An unknown name returns at once, leaving the offsets unchanged and not clamped.
		if ((crs = (Anchor)anchors.get(element)) == null) {
			return;
		}

		// A constraint other than 0 or 1 leaves the offsets as they were, apart from re-clamping.
		if (constraint == 0) { /** center the view on the anchor */
			offsetX = crs.x - (viewWidth / 2);
			offsetY = crs.y - (viewHeight / 2);
			} 
		else if (constraint == 1) { /** shift horizontally by half the anchor width */
			offsetX = crs.x - (crs.width / 2);
			offsetY = crs.y - (viewHeight / 2);
		}

		clamp();
	}

	/**
	 * Example: with a map width of 100, a view width of 40 and offsetX 70, the result is 60. The
	 * lower bound is applied first, so a view wider than its map ends with a negative offset.
	 */
	private void clamp()   {
		offsetX = (offsetX < 0) ? 0 : offsetX;
		offsetY = (offsetY < 0) ? 0 : offsetY;
		offsetX = (offsetX + viewWidth > mapWidth) ? mapWidth - viewWidth : offsetX;
		offsetY = (offsetY + viewHeight > mapHeight)? mapHeight- viewHeight : offsetY;		
	}
}
