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
        MyPhone.awaitMainMenu();

        ChatClient eve = MyPhone.login("eve");
        Phone.server.creditCoins("eve", 35);
        eve.send(ProtocolTokenSet.CMD_CHECK, eve.id, "Cl/B/H/Caps/Cap2", 20, 30, 30);
        eve.send(ProtocolTokenSet.CMD_CHECK, eve.id, "Int/U/View/View2", 15, 30, 30);
        MyPhone.openLoggedIn("eve");
        Phone.press(Phone.RIGHT_SOFT);
        Account.choose(GameCore.getMessage("40"));
        Account.choose("Hat");
        Account.choose("Caps");
        Account.choose("Cap 2");
        Phone.press(Phone.RIGHT_SOFT);
        Phone.press(Phone.RIGHT_SOFT);
        Account.choose(GameCore.getMessage("Interior"));
        Account.choose("View");
        Account.choose("View 2");
        Phone.press(Phone.RIGHT_SOFT);
        Phone.press(Phone.RIGHT_SOFT);
        Phone.press(Phone.LEFT_SOFT);                               // save
        MyPhone.awaitMainMenu();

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
