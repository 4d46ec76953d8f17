package unnamed;

import static org.junit.Assert.*;

import org.junit.Test;

/** My → menu → "87": log in; the login is kept for the next start, and a stale one is refused before a room. */
public class LoginTest {
    @Test
    public void logsInAndTheNextStartLogsInByItself() throws Exception {
        Phone.start();
        new ChatClient("anna");
        MyPhone.open();
        Phone.press(Phone.RIGHT_SOFT);                  // its menu
        Phone.choose(GameCore.getMessage("87"));
        assertTrue(Phone.screen() instanceof LoginScreen);

        // An empty nick is refused before the password is looked at.
        Phone.press(Phone.LEFT_SOFT);                   // nothing typed
        assertEquals("The nick must be 1 to 12 characters.", Phone.text(Phone.awaitDialog("IncorrectNickname")));
        Phone.press(Phone.LEFT_SOFT);
        Phone.press(Phone.FIRE);
        Phone.type("anna");
        Phone.press(Phone.LEFT_SOFT);
        // A nick with no password is refused next.
        Phone.awaitDialog("IncorrectPassword");
        Phone.press(Phone.LEFT_SOFT);

        // DOWN moves from the nick field to the password field.
        Phone.press(Phone.DOWN);
        Phone.press(Phone.FIRE);
        Phone.type("wrong");
        Phone.press(Phone.LEFT_SOFT);
        assertEquals("Wrong nick or password.", Phone.text(Phone.awaitDialog("91")));
        // A refused password leaves the session logged out.
        assertFalse(BaseScreen.canvas.session.isLoggedIn());
        Phone.press(Phone.LEFT_SOFT);

        // The cursor is still on the password field, so FIRE edits the password again.
        Phone.press(Phone.FIRE);
        Phone.type("anna");
        Phone.press(Phone.LEFT_SOFT);
        MyPhone.awaitLoggedIn("anna");
        assertEquals("anna", BaseScreen.canvas.contactManager.getCurrentName());
        Object[] stored = GameCore.gotouryStore.loadObjects("login");
        assertEquals("anna", stored[0]);
        // The "login" record keeps the nick and the password's hash, not the password itself.
        assertEquals(ServerSession.hashString("anna"), stored[1]);

        // Stopped and with its timer cancelled, this second session does nothing in the
        // background. It is logged in only through the stored record.
        ChatSession next = new ChatSession(BaseScreen.canvas);  // what the next start builds
        next.stopped = true;
        next.timer.cancel();
        assertTrue(next.isLoggedIn());
        next.login();
        assertEquals(Phone.server.userId("anna"), next.userId.intValue());

        Phone.press(Phone.LEFT_SOFT);                   // My: save, nothing changed: the main menu
        Phone.choose(GameCore.getMessage("1"));         // Chat: logged in, the rooms
        Phone.awaitForm(ChatListScreen.class);
        Phone.press(Phone.FIRE);
        Phone.awaitForm(ChatScreen.class);
        BaseScreen.canvas.session.disconnect();     // the session drops, as on any network error,
        // A stale hash makes the next login fail.
        BaseScreen.canvas.session.setCredentials("anna", ServerSession.hashString("old"));  // and the login is stale
        Phone.press(Phone.RIGHT_SOFT);                  // a broadcast: refused before the room is re-entered
        Phone.choose(GameCore.getMessage("18"));
        Phone.type("back again");
        assertEquals("Login failed.", Phone.text(Phone.awaitDialog("88")));
        // A refused login deletes the stored record, so the next start does not try it again.
        assertNull(GameCore.gotouryStore.loadObjects("login"));
        assertFalse(BaseScreen.canvas.session.isLoggedIn());
    }
}
