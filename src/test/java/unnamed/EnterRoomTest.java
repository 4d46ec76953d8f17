/*
 * Drives the chat list through a refused room, a bought room and a free room, then checks that the
 * open room picks up another client's line by polling. awaitList is the sync point after each
 * dialog or catalogue change: it waits until the chat list's own form is on top and its first
 * label reads as given. The server's catalogue is replaced while the list is open, so the client's
 * view and the server's prices differ until the refusal rebuilds the list. Bob's client, in Flirt
 * from the start, supplies the second occupant and the polled line.
 */
package unnamed;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class EnterRoomTest {
    /**
     * The first label of component 0 is the Main hall entry; once the catalogue gives it a price,
     * the label gains that price as a prefix, e.g. "10 Main hall (0/50)" for <c>10</c>.
     */
    static void awaitList(final String firstRoom) throws Exception {
        Phone.await("the chat list", () -> Phone.screen() instanceof ChatListScreen && Phone.widget() == Phone.screen().focus
            && firstRoom.equals(((ChoiceItem) ((ChatBox) Phone.widget()).getComponent(0)).getLabel(0)));
    }

    @Test
    public void roomsAreRefusedBoughtAndEnteredAndTheRoomIsPolled() throws Exception {
        Phone.start("Ann");
        Phone.server.creditCoins("Ann", 30);
        ChatClient bob = new ChatClient("Bob");
        bob.enter("flirt");
        Phone.press(Phone.FIRE);                                   // Chat
        awaitList("Main hall (0/50)");
        // Main hall now costs 10 and VIP lounge 30, while Flirt has no <Pr> element and stays
        // free; the list order is Main hall, Flirt, VIP lounge.
        Phone.server.offerCatalogue("PrChat", ("<price><ver>2</ver><I><id>main</id><n>Main hall</n><p>50</p><im>ChatMain"
            + "</im><Pr><c>10</c><t>30</t><d>30</d></Pr></I><I><id>flirt</id><n>Flirt</n><p>30</p><im>ChatFlirt</im></I>"
            + "<I><id>vip</id><n>VIP lounge</n><p>20</p><im>ChatVip</im><Pr><c>30</c><t>30</t><d>30</d></Pr></I>"
            + "</price>").getBytes("UTF-8"), null);                // Main hall is no longer free
        // The open list was built before the new catalogue, so it still offers Main hall as free;
        // the server refuses, and Ok rebuilds the list with prices.
        Phone.press(Phone.FIRE);                                   // Main hall, free on the list
        assertEquals(ChatClient.alert("NoRights"), Phone.text(Phone.awaitDialog("NoRights")));
        Phone.press(Phone.LEFT_SOFT);                              // Ok: the list again, with the new catalogue
        awaitList("10 Main hall (0/50)");

        // Two DOWNs from Main hall reach VIP lounge, the third entry.
        Phone.press(Phone.DOWN);
        Phone.press(Phone.DOWN);
        Phone.press(Phone.FIRE);                                   // VIP lounge: 30 coins for 30 days
        // Both placeholders are filled with 30, matching the VIP entry's figures in the catalogue.
        assertEquals(ChatClient.alert("BuyUseDaysQuestion").replace("$1", "30").replace("$2", "30"),
            Phone.text(Phone.awaitDialog("BuyUseDaysQuestion")));
        Phone.press(Phone.LEFT_SOFT);                              // buy
        // Waits on the server's record of Ann's room, not on a screen, because the purchase and
        // the entry happen asynchronously.
        Phone.await("the room", () -> "vip".equals(Phone.server.roomOf("Ann")));
        assertEquals(0, Phone.server.getCoins("Ann"));

        // Opens the chat menu; one DOWN selects its second entry, which returns to the room list.
        Phone.press(Phone.RIGHT_SOFT);                             // the chat menu: change room
        Phone.press(Phone.DOWN);
        Phone.press(Phone.FIRE);
        awaitList("10 Main hall (0/50)");
        Phone.press(Phone.FIRE);                                   // Main hall, 10 coins, coins 0
        // Main hall needs 10 coins and Ann holds 30 - 30 = 0, so the dialog names 10.
        assertEquals(ChatClient.alert("92").replace("$1", "10"), Phone.text(Phone.awaitDialog("92")));
        Phone.press(Phone.LEFT_SOFT);                              // Ok
        Phone.press(Phone.DOWN);
        Phone.press(Phone.FIRE);                                   // Flirt, free: leave VIP?
        Phone.awaitDialog("18");
        Phone.press(Phone.LEFT_SOFT);
        // Two entries, one per occupant: Ann and Bob, each followed by message "62".
        Phone.await("the room and who is in", () -> Phone.screen() instanceof ChatScreen
            && Phone.widget() == Phone.screen().focus && ((ChatBox) Phone.widget()).size() == 2);
        final ChatBox chat = ((ChatScreen) Phone.screen()).chatBox;
        assertEquals("flirt", Phone.server.roomOf("Ann"));
        assertEquals("Flirt", chat.title);
        assertEquals("Ann " + GameCore.getMessage("62"), ((TextItem) chat.getComponent(0)).text);
        assertEquals("Bob " + GameCore.getMessage("62"), ((TextItem) chat.getComponent(1)).text);
        // No key is pressed after this, so the third line can only arrive through the client's
        // polling.
        bob.say("flirt", "hello Ann", null);                       // the poll brings it
        Phone.await("Bob's line", () -> chat.size() == 3 && "hello Ann".equals(((TextItem) chat.getComponent(2))
            .defaultListener()));
    }
}
