/*
 * Registers from the My screen. An existing account named "anna" makes the first attempt, "Anna",
 * fail as a taken nick, and the second attempt, "boris", succeeds. The test then checks that the
 * new user is on the server and logged in, and that the stored login holds the nick and the hash
 * of the password.
 */
package unnamed;

import static org.junit.Assert.*;

import org.junit.Test;

/** My → menu → Look → "Register": dialogs "41", "42", then RegisterScreen makes a new account. */
public class RegisterTest {
    @Test
    public void aTakenNickIsRefusedAndANewOneGetsAnAccount() throws Exception {
        Phone.start();
        // Creating this client puts the nick "anna" on the server, and the test expects the
        // differently cased "Anna" to be refused as taken.
        new ChatClient("anna");
        MyPhone.open();
        Phone.press(Phone.RIGHT_SOFT);
        Phone.choose(GameCore.getMessage("39"));
        Phone.choose("Register");
        Phone.awaitDialog("41");
        Phone.press(Phone.LEFT_SOFT);                   // "43" Register
        assertEquals("Register a new nick now?", Phone.text(Phone.awaitDialog("42")));
        Phone.press(Phone.LEFT_SOFT);                   // Yes
        assertTrue(Phone.screen() instanceof RegisterScreen);

        MyPhone.logIn("Anna", "pw");
        assertEquals("This nick is already taken.", Phone.text(Phone.awaitDialog("34")));
        Phone.press(Phone.LEFT_SOFT);

        // Moves back to the nick field to retype it, keeping the password already entered.
        Phone.press(Phone.UP);
        Phone.press(Phone.FIRE);
        Phone.type("boris");
        Phone.press(Phone.LEFT_SOFT);
        MyPhone.awaitLoggedIn("boris");
        assertTrue(Phone.server.userId("boris") > 0);
        assertEquals("boris", BaseScreen.canvas.contactManager.getCurrentName());
        assertTrue(BaseScreen.canvas.session.isLoggedIn());
        Object[] stored = GameCore.gotouryStore.loadObjects("login");
        assertEquals("boris", stored[0]);
        // The store holds the hash of the password, not the password itself.
        assertEquals(ServerSession.hashString("pw"), stored[1]);
    }
}
