/*
 * Replaces the game view with a platform TextBox carrying OK and Back, and pushes itself on
 * screenStack until one of the two is chosen. OK pops the screen, restores GameCore.gameView, then
 * hands the title and the typed text to the owner. Back pops and restores without reporting. The
 * remaining callbacks do nothing.
 */
package unnamed;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.TextBox;

/** Native text entry that reports owner.putEntry(title, text). */
public final class TextEntryScreen extends EventScreen implements CommandListener {
    private TextBox textBox;
    private PairHandler owner;
    private String title;

    public TextEntryScreen(final PairHandler owner, final String title, final String text, final int maxSize,
            final int constraints, final boolean smileys) {
        this.owner = owner;
        this.title = title;
        this.textBox = new TextBox(title, text, maxSize, constraints);
        this.textBox.setCommandListener(this);
        this.textBox.addCommand(Commands.okCommand);
        this.textBox.addCommand(Commands.backCommand);
        GameCore.display.setCurrent(this.textBox);
        screenStack.push(this);
    }

    public final void commandAction(Command action, Displayable screen) {
        if (action == Commands.okCommand) {
            // The screen is popped and the game view restored before putEntry runs, so whatever
            // the owner shows lands on the game view.
            popScreen();
            GameCore.display.setCurrent(GameCore.gameView);
            this.owner.putEntry(this.title, this.textBox.getString());
        } else if (action == Commands.backCommand) {
            popScreen();
            GameCore.display.setCurrent(GameCore.gameView);
        }
    }

    public final void onActivate() {
    }

    public final void handleScreenEvent(Action event, Widget button) {
    }

    public final void onCommand(Action cmd) {
    }

    public final void processResponse(Element res) throws Exception {
    }
}
