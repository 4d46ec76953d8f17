package unnamed;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class FriendsTest {
    @Test
    public void buysTheFriendsListAndOpensAFriendsPageAndTheRoomAFriendIsIn() throws Exception {
        Phone.start();
        ChatClient boris = new ChatClient("Boris"), gleb = new ChatClient("Gleb"), dina = new ChatClient("Dina");
        // Vera is only registered, never in a room and never logged out, so she lands in the
        // choice item after the two room entries.
        new ChatClient("Vera");
        ChatClient me = new ChatClient("Anna");
        for (String nick : new String[] {"Boris", "Vera", "Gleb", "Dina"}) {
            // Anna adds all four as friends over her own client before the phone logs in with her
            // stored login.
            me.request(ProtocolTokenSet.CMD_ADD, nick, (byte) 1, true);
        }
        boris.enter("main");                                            // Boris in the main hall
        Phone.server.creditCoins("Dina", 30);                           // Dina in the paid VIP lounge
        dina.request(ProtocolTokenSet.CMD_CHECK, "vip", 30, 30, 30);
        dina.enter("vip");
        gleb.request(ProtocolTokenSet.CMD_LOGOUT);                      // Gleb logged out
        // 90 coins. The friends service takes 50 of them, leaving the 40 checked after the
        // purchase.
        Phone.server.creditCoins("Anna", 90);
        me.storeLogin();
        Phone.openChatList();                                           // the chat list, its menu, "Friends"
        Phone.press(Phone.RIGHT_SOFT);
        Phone.choose(GameCore.getMessage("66"));
        Phone.awaitDialog("BuyMyFriendsQuestion");                      // the service is not bought yet: Yes
        Phone.press(Phone.LEFT_SOFT);
        Phone.awaitForm(FriendsMenu.class);
        assertEquals(40, Phone.server.getCoins("Anna"));
        ChatBox list = (ChatBox) Phone.widget();
        // Four entries: one per room holding a friend (main, vip), then Vera under the OnLine
        // item, then Gleb, who logged out.
        assertEquals(4, list.size());
        assertEquals("main", list.getComponent(0).hint);
        assertEquals("Main hall (1/50)", list.getComponent(0).text);
        // A room entry's hint is the room id, which choose() also matches, and its default
        // listener names the friends inside.
        assertEquals("Boris", ((TextItem) list.getComponent(0)).defaultListener());
        assertEquals("30 VIP lounge (1/20)", list.getComponent(1).text);
        assertEquals(GameCore.getMessage("OnLine"), list.getComponent(2).text);
        assertEquals("Vera", ((ChoiceItem) list.getComponent(2)).getLabel(0));
        assertEquals("Gleb", ((ChoiceItem) list.getComponent(3)).getLabel(0));

        // Anna has not paid for vip, so choosing it asks to buy. RIGHT_SOFT declines and the
        // friends form must return.
        Phone.choose("vip");                                            // not paid: the entry's buy question; No
        Phone.awaitDialog("BuyUseDaysQuestion");
        Phone.press(Phone.RIGHT_SOFT);
        Phone.awaitForm(FriendsMenu.class);

        Phone.choose("Gleb");                                           // a friend's page
        Phone.await("Gleb's page", new Phone.Check() {
            public boolean ok() {
                return Phone.screen() instanceof UserPage && Phone.screen().focus.title.startsWith("Gleb");
            }
        });
        // Closing the page must lead back to the friends form, not to the chat list.
        Phone.press(Phone.RIGHT_SOFT);                                  // its menu: close
        Phone.choose(GameCore.getMessage("7"));
        Phone.awaitForm(FriendsMenu.class);
        Phone.choose("main");                                           // the room where Boris is
        Phone.await("Anna in the main hall", new Phone.Check() {
            public boolean ok() {
                return "main".equals(Phone.server.roomOf("Anna")) && Phone.screen() instanceof ChatScreen;
            }
        });
    }
}
