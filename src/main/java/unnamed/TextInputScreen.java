package unnamed;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.TextBox;

/** TextInputScreen -------------------------------------------------
 * a simple user interface in which the user edits the text of an item.
 */
public final class TextInputScreen extends EventScreen implements
		EventListener, CommandListener {

	// The box in which our text is edited.
	private TextBox textBox;

	// The controlling item, if we wish to update
	// text field we call setText2( ) on controller.
	private TextItem controller;

	// This listener is sent the controller when this
	// dialog completes successfully.
	public ItemListener listener;

	/** TextInputScreen(szTitle, control, max, type) ------------------
	 * Simple constructor sets default values.
	 */
	public TextInputScreen(String szTitle, TextItem control, int max, int type) {
		// control must be non-null, because it supplies the box's initial text.
		this.controller = control;

		// create text box, register it and display it.
		this.textBox = new TextBox(szTitle, controller.defaultListener(), max, type);

		this.textBox.setCommandListener(this);
		this.textBox.addCommand(Commands.okCommand);
		this.textBox.addCommand(Commands.backCommand);
		// The box is shown at once, so constructing this screen takes over the display.
		GameCore.display.setCurrent(this.textBox);

		// register with the screen stack.
		screenStack.push(this);
	}

	/** commandAction ------------------------------------------------- */
	public final void commandAction(Command action, Displayable screen) {
		// The listener is told only on OK. Back leaves the controller's text unchanged, and other
		// commands are ignored.
		if (action == Commands.okCommand) {
			// The screen is popped and the game view restored before the controller gets the
			// trimmed text.
			popScreen();
			GameCore.display.setCurrent(GameCore.gameView );
			// OK, update the appropriate text field.
			this.controller.setText2(this.textBox.getString().trim());
			// if we have a listener, let them know we succeeded.
			if (this.listener != null)
				this.listener.onItem(this.controller);
		} else if (action == Commands.backCommand) {
			// remove ourself as the active screen.
			popScreen();
			// return to the main display.
			GameCore.display.setCurrent(GameCore.gameView );
		}
	}

	/** onActivate ----------------------------------------------------
	 * not used.
	 */
	public final void onActivate() {
	}

	/** handleScreenEvent --------------------------------------------------
	* not using any buttons so let them pass.
	*/
	public final void handleScreenEvent(Action event, Widget button) {
	}

	/** onCommand -----------------------------------------------------
	 * not used.
	 */
	public final void onCommand(Action cmd) {
	}

	/** processResponse -----------------------------------------------
	 * not used.
	 */
	public final void processResponse(Element res) throws Exception {
	}

}
