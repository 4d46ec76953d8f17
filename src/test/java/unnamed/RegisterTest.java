package unnamed;

import static org.junit.Assert.*;

import org.junit.Test;

/** My → menu → Look → "Register": dialogs "41", "42", then LoginScreen makes a new account. */
public class RegisterTest {
    @Test
    public void aTakenNickIsRefusedAndANewOneGetsAnAccount() throws Exception {
        Phone.start();
        new Account("anna");
        Phone.press(Phone.DOWN);                        // My
        Phone.press(Phone.FIRE);
        Phone.press(Phone.RIGHT_SOFT);
        Account.choose(GameCore.getMessage("39"));
        Account.choose("Register");
        Phone.awaitDialog("41");
        Phone.press(Phone.LEFT_SOFT);                   // "43" Register
        assertEquals("Register a new nick now?", Phone.text(Phone.awaitDialog("42")));
        Phone.press(Phone.LEFT_SOFT);                   // Yes
        assertTrue(Phone.screen() instanceof LoginScreen);

        Phone.press(Phone.FIRE);
        Phone.type("Anna");
        Phone.press(Phone.DOWN);
        Phone.press(Phone.FIRE);
        Phone.type("pw");
        Phone.press(Phone.LEFT_SOFT);
        assertEquals("This nick is already taken.", Phone.text(Phone.awaitDialog("34")));
        Phone.press(Phone.LEFT_SOFT);

        Phone.press(Phone.UP);
        Phone.press(Phone.FIRE);
        Phone.type("boris");
        Phone.press(Phone.LEFT_SOFT);
        Phone.await("the logged-in My screen", new Phone.Check() {
            public boolean ok() {
                return Phone.screen() instanceof GameScreen && BaseScreen.canvas.contactManager.current != null;
            }
        });
        assertTrue(Phone.server.userId("boris") > 0);
        assertEquals("boris", BaseScreen.canvas.contactManager.getCurrentName());
        assertTrue(BaseScreen.canvas.menuManager.isLoggedIn());
        Object[] stored = GameCore.gotouryStore.loadObjects("login");
        assertEquals("boris", stored[0]);
        assertEquals(ServerSession.hashString("pw"), stored[1]);
    }
}
