package unnamed;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class FriendsTest {
    @Test
    public void buysTheFriendsListAndOpensAFriendsPageAndTheRoomAFriendIsIn() throws Exception {
        Phone.start();
        Account boris = new Account("Boris"), gleb = new Account("Gleb"), dina = new Account("Dina");
        new Account("Vera");
        Account me = new Account("Anna");
        for (String nick : new String[] {"Boris", "Vera", "Gleb", "Dina"}) {
            me.request(ProtocolTokenSet.CMD_ADD, new Object[] {nick, new Byte((byte) 1), Boolean.TRUE});
        }
        boris.request(TokenStack.TOKEN_1008, new Object[] {"main"});      // Boris in the main hall
        Phone.server.creditCoins("Dina", 30);                           // Dina in the paid VIP lounge
        dina.request(ProtocolTokenSet.CMD_CHECK, new Object[] {"vip", new Integer(30), new Integer(30), new Integer(30)});
        dina.request(TokenStack.TOKEN_1008, new Object[] {"vip"});
        gleb.request(ProtocolTokenSet.CMD_WINDOW, new Object[0]);        // Gleb logged out
        Phone.server.creditCoins("Anna", 90);
        me.storeOnPhone();
        Account.choose(GameCore.getMessage("1"));                       // the chat list, its menu, "Friends"
        ChatLookTest.awaitForm(MainMenu.class);
        Phone.press(Phone.RIGHT_SOFT);
        Account.choose(GameCore.getMessage("66"));
        Phone.awaitDialog("BuyMyFriendsQuestion");                      // the service is not bought yet: Yes
        Phone.press(Phone.LEFT_SOFT);
        ChatLookTest.awaitForm(FriendsMenu.class);
        assertEquals(40, Phone.server.getCoins("Anna"));
        ChatBox list = (ChatBox) Phone.widget();
        assertEquals(4, list.size());
        assertEquals("main", list.getComponent(0).hint);
        assertEquals("Main hall (1/50)", list.getComponent(0).text);
        assertEquals("Boris", ((TextItem) list.getComponent(0)).defaultListener());
        assertEquals("30 VIP lounge (1/20)", list.getComponent(1).text);
        assertEquals(GameCore.getMessage("OnLine"), list.getComponent(2).text);
        assertEquals("Vera", ((ChoiceItem) list.getComponent(2)).getLabel(0));
        assertEquals("Gleb", ((ChoiceItem) list.getComponent(3)).getLabel(0));

        Account.choose("vip");                                          // not paid: the entry's buy question; No
        Phone.awaitDialog("BuyUseDaysQuestion");
        Phone.press(Phone.RIGHT_SOFT);
        ChatLookTest.awaitForm(FriendsMenu.class);

        Account.choose("Gleb");                                         // a friend's page
        Phone.await("Gleb's page", new Phone.Check() {
            public boolean ok() {
                return Phone.screen() instanceof RoomPage && Phone.screen().focus.title.startsWith("Gleb");
            }
        });
        Phone.press(Phone.RIGHT_SOFT);                                  // its menu: close
        Account.choose(GameCore.getMessage("7"));
        ChatLookTest.awaitForm(FriendsMenu.class);
        Account.choose("main");                                         // the room where Boris is
        Phone.await("Anna in the main hall", new Phone.Check() {
            public boolean ok() {
                return "main".equals(Phone.server.roomOf("Anna")) && Phone.screen() instanceof ChatScreen;
            }
        });
    }
}
