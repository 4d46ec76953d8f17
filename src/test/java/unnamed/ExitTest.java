/*
 * Enters a room, logs in through My, then picks the main-menu entry with message "3" and checks
 * everything the shutdown must undo. The MIDlet must end, the server must show Ann out of the room
 * and "offline", the three record stores must be released and the session's userId must be
 * cleared.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.microemu.MIDletBridge;

import ru.syteria.tourychat.TouryChat;

public class ExitTest {
    @Test
    public void logsOutClosesTheStoresAndEndsTheMidlet() throws Exception {
        Phone.start("Ann").enter("main");
        MyPhone.open();                                                // My logs the phone in
        Phone.press(Phone.LEFT_SOFT);
        assertTrue(Phone.screen() instanceof MainMenuScreen);
        assertEquals("main", Phone.server.roomOf("Ann"));

        Phone.choose(GameCore.getMessage("3"));
        // The MIDlet ends asynchronously after the choice, so the test polls MIDletBridge until
        // the current MIDlet is no longer TouryChat.
        Phone.await("the MIDlet to end", new Phone.Check() {
            public boolean ok() {
                return !(MIDletBridge.getCurrentMIDlet() instanceof TouryChat);
            }
        });
        assertNull(Phone.server.roomOf("Ann"));                         // left the room, then logged out
        // The whole "who" output is also the assertion message, so a failure shows what the server
        // reported.
        assertTrue(Phone.server.command("who"), Phone.server.command("who").contains("Ann offline"));
        assertNull(GameCore.gotouryStore);
        assertNull(GameCore.gotouryPriceStore);
        assertNull(GameCore.gotouryPriceRestoreStore);
        assertNull(BaseScreen.canvas.session.userId);
    }
}
