/*
 * Walks the chat list screen. It covers the alert shown when not logged in, the leader plate and
 * per-room user counts, and a refresh after Bob changes rooms. It then tries each entry of the
 * list's menu: the rating, the friends' chats purchase prompt and close. Items are picked by
 * pressing DOWN from the first entry, so each count of presses selects by index.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class ChatListTest {
    @Test
    public void showsTheRoomsTheLeaderAndTheTotalThenRefreshesAndOffersItsMenu() throws Exception {
        Phone.start();
        // No login is stored yet, so opening chat shows alert "38" in dialog "al3".
        Phone.press(Phone.FIRE);                                   // Chat, not logged in
        assertEquals(ChatClient.alert("38"), Phone.text(Phone.awaitDialog("al3")));
        Phone.press(Phone.FIRE);

        // Storing Ann's login lets the next openChatList go through.
        new ChatClient("Ann").storeLogin();
        ChatClient bob = new ChatClient("Bob");
        bob.enter("flirt");
        Phone.server.setFame("Bob", 7);
        Phone.openChatList();
        ChatBox list = (ChatBox) Phone.widget();
        assertEquals(GameCore.getMessage("8") + " (1/100)", list.title);
        TileMap plate = (TileMap) list.getComponent(0);
        // Bob, with fame 7, is the leader shown on the plate.
        assertEquals("Bob", plate.hint);
        assertEquals(GameCore.getMessage("Fame") + "7", plate.labels[2]);
        ChoiceItem rooms = (ChoiceItem) list.getComponent(1);
        assertEquals("Main hall (0/50)", rooms.getLabel(0));
        // Bob being in flirt makes its count 1 while the main hall stays at 0.
        assertEquals("Flirt (1/30)", rooms.getLabel(1));
        assertEquals("30 VIP lounge (0/20)", rooms.getLabel(2));

        bob.enter("main");
        Phone.press(Phone.LEFT_SOFT);                              // Refresh
        // The count changes only once the refreshed list replaces the widget, so the check reads
        // Phone.widget again on each try.
        Phone.await("the refreshed list", () -> ((ChoiceItem) ((ChatBox) Phone.widget()).getComponent(1))
            .getLabel(0).equals("Main hall (1/50)"));

        Phone.press(Phone.RIGHT_SOFT);                             // the list's menu
        ChoiceList menu = (ChoiceList) Phone.widget();
        assertEquals(GameCore.getMessage("10"), menu.title);
        assertEquals(GameCore.getMessage("YoursRate"), menu.getLabel(1));
        assertEquals(GameCore.getMessage("66"), menu.getLabel(2));
        Phone.press(Phone.DOWN);
        Phone.press(Phone.FIRE);                                   // the rating
        Phone.await("the rating", () -> Phone.screen() instanceof FameRateScreen);
        Phone.press(Phone.RIGHT_SOFT);
        Phone.choose(GameCore.getMessage("7"));                    // its menu: close
        Phone.awaitForm(ChatListScreen.class);
        Phone.press(Phone.RIGHT_SOFT);
        Phone.press(Phone.DOWN);
        Phone.press(Phone.DOWN);
        // Index 2 is friends' chats. Ann has no coins and has not bought it, so dialog "92"
        // appears.
        Phone.press(Phone.FIRE);                                   // friends' chats: not bought, coins 0
        Phone.await("friends' chats", () -> Phone.screen() instanceof FriendsMenu);
        Phone.awaitDialog("92");
        Phone.press(Phone.LEFT_SOFT);
        Phone.press(Phone.RIGHT_SOFT);
        Phone.awaitForm(ChatListScreen.class);
        Phone.press(Phone.RIGHT_SOFT);
        // The first menu item closes the list and returns to the main menu, with the widget
        // focused.
        Phone.press(Phone.FIRE);                                   // close
        Phone.await("the main menu", () -> Phone.screen() instanceof MainMenuScreen);
        assertTrue(Phone.widget() == Phone.screen().focus);
    }
}
