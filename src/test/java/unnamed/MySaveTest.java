/*
 * Checks saving in My. Without an account, saving shows "NotCreated" and returns to the main menu.
 * With an account, changed clothes and interior are sent to the server and come back when My is
 * reopened. When nothing has changed, saving leaves at once.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class MySaveTest {
    @Test
    public void savesTheChangedDollAndRoomLeavesAtOnceWhenUnchangedAndNeedsAnAccount() throws Exception {
        Phone.start();
        MyPhone.open();
        Phone.press(Phone.LEFT_SOFT);
        assertEquals(GameCore.getAlert("NotCreated"), Phone.text(Phone.awaitDialog("NotCreated")));
        Phone.press(Phone.LEFT_SOFT);
        Phone.awaitForm(MainMenuScreen.class);

        ChatClient eve = MyPhone.login("eve");
        // 35 coins cover the two recorded purchases, 20 for Cap 2 plus 15 for View 2.
        Phone.server.creditCoins("eve", 35);
        eve.request(ProtocolTokenSet.CMD_CHECK, "Cl/B/H/Caps/Cap2", 20, 30, 30);
        eve.request(ProtocolTokenSet.CMD_CHECK, "Int/U/View/View2", 15, 30, 30);
        MyPhone.openLoggedIn("eve");
        Phone.press(Phone.RIGHT_SOFT);
        Phone.choose(GameCore.getMessage("40"));
        Phone.choose("Hat");
        Phone.choose("Caps");
        Phone.choose("Cap 2");
        Phone.press(Phone.RIGHT_SOFT);
        Phone.press(Phone.RIGHT_SOFT);
        Phone.choose(GameCore.getMessage("Interior"));
        Phone.choose("View");
        Phone.choose("View 2");
        Phone.press(Phone.RIGHT_SOFT);
        Phone.press(Phone.RIGHT_SOFT);
        Phone.press(Phone.LEFT_SOFT);                               // save
        Phone.awaitForm(MainMenuScreen.class);

        // Resetting the local doll to the first items means that Cap 2 and View 2 can only
        // reappear from the profile fetched on reopening.
        BaseScreen.canvas.avatar.applyItem("Cl/B/H/Caps/Cap1");    // what the phone shows now comes from the server
        BaseScreen.canvas.avatar.applyItem("Int/U/View/View1");
        MyPhone.openLoggedIn("eve");
        LoginReply fetched = BaseScreen.canvas.contactManager.current;
        assertEquals("Cl/B/H/Caps/Cap2", fetched.profile.properties.parts[0]);
        assertEquals("Int/U/View/View2", fetched.profile.extension.names[0]);
        assertEquals("Cl/B/H/Caps/Cap2", BaseScreen.canvas.avatar.slotItems[0]);
        assertEquals("Int/U/View/View2", BaseScreen.canvas.avatar.itemValues[0]);
        Phone.press(Phone.LEFT_SOFT);                               // unchanged: leaves at once
        assertTrue(Phone.screen() instanceof MainMenuScreen);
    }
}
