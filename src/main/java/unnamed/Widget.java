/*
 * Base for on-screen panels. It holds the command list, the listener that receives fired commands,
 * the view size used by the command bar, and shared font metrics. ScreenCanvas calls handleKey
 * with a one-bit mask and then layoutContent. On a redraw it calls paint followed by
 * paintCommandBar, which asks measureContent whether and how to draw the bar.
 */
package unnamed;

import java.util.Calendar;
import java.util.Vector;

import javax.microedition.lcdui.Image;

public abstract class Widget {
	public Vector commands 			= new Vector(1, 1);
	private EventListener listener 	= null;
	/**
	 * Gets onStart when the widget becomes active and onFinish when it stops.
	 */
	public ActivationListener animation 		= null;

	public boolean visible 			= false;
	public int x;
	public int y;
	public int width;
	public int height;
	private int viewWidth 			= 0;
	private int viewHeight 			= 0;
	public String title;
	public String displayTitle;
	public Image icon 				= null;
	public TextFont font			= TextFont.getInstance();
	/**
	 * The height of one text line, which the command bar and getScrollRange both use.
	 */
	public int fontHeight 			= ( font.getHeight() + font.lineSpacing );
	public int digitWidth 			= font.getCharWidth('0');
	public int padding 				= digitWidth;
	public boolean backgroundEnabled 		= true;
	
	/**
	 * Shared by all widgets; getTime rebuilds the text at most once every ten seconds.
	 */
	private static StringBuffer timeBuffer = new StringBuffer(8);
	private static String timeText 		   = "";
	private static long lastTimeMillis 	   = 0;

	public void addCommand(final Action command) {
		commands.addElement(command);
		}

	public void removeCommand(final Action command) {
		commands.removeElement(command);
		}

	public void setListener(final EventListener listener) {
		this.listener = listener;
		}

	public final void setActive(final boolean active) {
		this.visible = active;

		if (animation != null) {
			if (active) {
				animation.onStart();
				} 
			else {
				animation.onFinish();
			}
		}
	}
	
	public static String getTime() {
		// The first call always computes, since lastTimeMillis starts at 0.
		if (lastTimeMillis + 10000 < System.currentTimeMillis())   {
			lastTimeMillis = System.currentTimeMillis();
			final Calendar cl = Calendar.getInstance();
			int curHour 	  = cl.get(Calendar.HOUR);
			final int curMinute 	  = cl.get(Calendar.MINUTE);
			final int timeOfTheDay 	  = cl.get(Calendar.AM_PM);
			timeBuffer.delete(0, timeBuffer.length());
			// Example: 3:07 PM reads HOUR 3 and AM_PM 1 and gives "15:07"; 9:05 AM gives "09:05";
			// noon's HOUR 0 becomes 12.
			if(timeOfTheDay == 1)
		  		curHour += 12;
			if(curHour<10)
				timeBuffer.append('0');
			timeBuffer.append(curHour);
			timeBuffer.append(':');
			if(curMinute<10)timeBuffer.append('0');
			timeBuffer.append(curMinute);
			timeText = timeBuffer.toString().trim();
		}
		return timeText;
	}

	public final void setTitle(final String title) {
		this.title 			= title;
		this.displayTitle 	= title;
	}

	public abstract void paint(final ScreenCanvas canvas);

	public final void paintCommandBar(final TextRenderer renderer) {
		final int layoutFlags;
		// Bit 2 of the result suppresses the bar and bit 1 drops its background box, and no
		// commands means nothing is drawn. For example, 1 draws labels without the box, while 3
		// draws nothing.
		if (((layoutFlags = measureContent(renderer)) & 2) == 0 && commands.size() > 0)
			paintCommands(renderer, commands, (layoutFlags & 1) == 0);
		}

	public final void handleKey(final int keyCode) {
		if(listener != null) {
			Action command;
		// Bits follow ScreenCanvas's keyCodes indices. 0x3800 covers indices 11 to 13 ('#' and the
		// -7 entries) and fires kind 7, falling back to kind 2. 0x700 covers indices 8 to 10 and
		// fires kind 4. When takesRightKey() is true, a right-side key fires nothing here.
		if((keyCode & 0x3800) > 0 && !takesRightKey()) {
			if ((command = findCommand(7)) != null)
				listener.handleEvent(command, this);			
			else if ((command = findCommand(2)) != null)
				listener.handleEvent(command, this);
		} else {
			if((keyCode & 0x700) > 0
				&& (command = findCommand(4)) != null)
            listener.handleEvent(command, this);
		}
	}
	
		// Runs for every key, even with no listener and after a command has fired.
		onKeyChanged(keyCode, listener);
	}

	/** Whether the focused item acts on the right key itself; the widget's own command is then not fired. */
	public boolean takesRightKey() {
		return false;
	}

	public int getViewWidth() {
		return viewWidth;
	}

	public int getViewHeight() {
		return viewHeight;
	}

	public final int getScrollRange() {
		// Example: a 320-pixel view with 16-pixel lines gives 304, the view minus the command-bar
		// line.
		return viewHeight - fontHeight;
	}

	public final void setViewSize(final int width, final int height) {
		viewWidth 	 = width;
	    viewHeight   = height;
	}

	public final void setBounds(final int x, final int y, final int width, final int height)	{
		this.x = x;
		this.y = y;
	    this.width = width;
	    this.height = height;
	}

	public abstract int measureContent(TextRenderer renderer);

	public abstract void layoutContent();

	/** Command kinds: 4 is drawn on the left, 8 in the center, 7 or 2 on the right. */
	public final void paintCommands(final TextRenderer renderer, final Vector commands, final boolean drawBorder) {
		// The bar sits on the view's last text line, measured from the renderer's offset rather
		// than this widget's bounds.
		final int y 		  = renderer.offsetY + viewHeight - fontHeight;
		final int cy 		  = getCenteredX(renderer);
		int curIndex 		  = 0;
		final boolean drawTop = drawBorder;
		int cmdType;
		String title          = null;
		if (drawTop) {
	      renderer.drawBox(renderer.offsetX, y, viewWidth, fontHeight, 3);    
      	}

		// Each slot scans from the end, so the most recently added command of a kind supplies the
		// label. On the right, whichever of kind 7 or 2 was added last wins.
		curIndex = commands.size()-1;

		while(curIndex > -1) {
	    	cmdType = ((Action)commands.elementAt(curIndex)).kind;
	        if(cmdType == 4) {
	        	title = ((Action)commands.elementAt(curIndex)).name;
	          	break;
	          }
	        curIndex--;
		}

		if (title != null) {
			renderer.setFillColor(renderer.getPaletteColor(1));
			final int x  	 = renderer.offsetX + renderer.fontData.letterSpacing;
			renderer.drawString(title, x, y + cy, 1);
      	}

		curIndex = commands.size() - 1;
	
		title 	 = null;
		
		while(curIndex > -1) {
			cmdType = ((Action)commands.elementAt(curIndex)).kind;
			if(cmdType == 8) {
				title = ((Action)commands.elementAt(curIndex)).name;
	          	break;
	          }
	        curIndex--;
		}

		if (title != null) {
		    renderer.setFillColor(renderer.getPaletteColor(1));
			final int x  	 = renderer.offsetX + viewWidth / 2;
			renderer.drawString(title, x, y + cy, 2);
	    }
		
		curIndex = commands.size() - 1;
		
		title = null;

	    while(curIndex > -1) {
	    	cmdType = ((Action)commands.elementAt(curIndex)).kind;
		    if(cmdType == 7) {
	        	title = ((Action)commands.elementAt(curIndex)).name;
	          	break;
	          	}
		    else if(cmdType == 2) {
	            title = ((Action)commands.elementAt(curIndex)).name;
	            break;
	        }
	        curIndex--;
		}

		if (title != null) {
			renderer.setFillColor(renderer.getPaletteColor(1));
			final int x = renderer.offsetX + viewWidth - renderer.fontData.letterSpacing;
			renderer.drawString(title, x, y + cy, 4);
			}
	}

	public final int getCenteredX(final TextRenderer renderer) {
    	// A vertical offset that centres the glyphs in a line: 16-pixel lines with 14-pixel glyphs
    	// give 1.
    	return (fontHeight - renderer.fontData.getHeight()) / 2;
  	}

	public abstract void onKeyChanged(final int keyCode, final EventListener listener);
	  
	private Action findCommand(final int actionType) {
		Action selectedCmd = null;
		int curIndex = 0;
		// Scans from the front, so with several commands of one kind the earliest added is
		// returned, and null when none matches.
		while(curIndex < commands.size()) {
			selectedCmd = (Action)commands.elementAt(curIndex);
			if(selectedCmd.kind == actionType)
				break;
			else {
				selectedCmd = null;
				curIndex++;
			}
		}
		return selectedCmd;
	}

}
