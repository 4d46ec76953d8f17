/*
 * Buys each chat-look service for Anna from the nick form reached through the My screen. After
 * each purchase it checks the stored profile with a direct server request. A second registered
 * nick, Taken, makes one rename fail. The helpers share the static client me, so profile reads
 * Anna's own profile.
 */
package unnamed;

import static org.junit.Assert.assertEquals;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;

import org.junit.Test;

public class ChatLookTest {
    static ChatClient me;

    @Test
    public void setsColoursMessagesNickAndSexAfterBuyingEachService() throws Exception {
        Phone.start();
        // Only registers the nick, so a later rename to it is refused.
        new ChatClient("Taken");
        me = new ChatClient("Anna").storeLogin();
        Phone.server.creditCoins("Anna", 500);
        MyPhone.open();
        Phone.press(Phone.RIGHT_SOFT);
        Phone.choose(GameCore.getMessage("21"));
        Phone.awaitForm(ChatNickForm.class);
        assertEquals(6, ((ChatBox) Phone.widget()).size());
        // The item text starts with 10, the coins the nick colour costs.
        assertEquals("10 " + GameCore.getMessage("88"), ((ChatBox) Phone.widget()).getComponent(0).text);

        Phone.choose(GameCore.getMessage("88"));                        // nick colour: the picker, then buy it
        Phone.choose(NamedColor.RED.colorName);
        buy();
        assertEquals(NamedColor.RED.colorRgb, profile().nickColor);
        assertEquals(NamedColor.RED.colorName, shown(0));
        Phone.choose(GameCore.getMessage("89"));
        Phone.choose(NamedColor.GREEN.colorName);
        buy();
        assertEquals(NamedColor.GREEN.colorRgb, profile().fontColor);
        type(GameCore.getMessage("90"), "hello all");
        buy();
        assertEquals("hello all", profile().entryMessage);
        type(GameCore.getMessage("91"), "bye all");
        buy();
        assertEquals("bye all", profile().exitMessage);
        assertEquals("bye all", shown(3));
        // The rename is confirmed at the buy question, but the server refuses the taken nick with
        // alert "34".
        type(GameCore.getMessage("92"), "Taken");                       // a taken nick: alert "34"
        Phone.awaitDialog("BuyServiceQuestion");
        Phone.press(Phone.LEFT_SOFT);
        Phone.awaitDialog("34");
        Phone.press(Phone.LEFT_SOFT);                                   // OK reopens the nick editor
        // An empty nick is not sent, so the form returns still showing the old nick.
        Phone.type("");                                                 // an empty nick is not sent
        Phone.awaitForm(ChatNickForm.class);
        assertEquals("Anna", shown(4));
        // This time no buy question appears; the new nick is applied directly.
        type(GameCore.getMessage("92"), "Anya");
        Phone.awaitForm(ChatNickForm.class);
        assertEquals("Anya", profile().profile.name);
        Phone.choose(GameCore.getMessage("37"));                        // sex: girl
        buy();
        assertEquals("Cl/B/S/G", profile().profile.properties.name);
        // Six purchases cost 10+10+15+15+30+20 = 100, leaving 400. The balance is looked up under
        // the new nick Anya.
        assertEquals(500 - 10 - 10 - 15 - 15 - 30 - 20, Phone.server.getCoins("Anya"));
        Phone.press(Phone.RIGHT_SOFT);                                  // close: "My" is built anew
        Phone.awaitForm(MyScreen.class);
    }

    /** The buy question of a paid setting: Yes; the setting is then sent again. */
    static void buy() throws Exception {
        // Yes is the left soft key; the form reappears once the setting has been sent again.
        Phone.awaitDialog("BuyServiceQuestion");
        Phone.press(Phone.LEFT_SOFT);
        Phone.awaitForm(ChatNickForm.class);
    }

    static void type(String item, String text) throws Exception {
        Phone.choose(item);
        Phone.type(text);
    }

    static String shown(int item) {
        return ((TextItem) ((ChatBox) Phone.widget()).getComponent(item)).defaultListener();
    }

    static LoginReply profile() throws Exception {
        // Token 1014 returns the profile as bytes, which are parsed like a login reply.
        byte[] bytes = (byte[]) me.request(TokenStack.TOKEN_1014);
        return new LoginReply(new DataInputStream(new ByteArrayInputStream(bytes)));
    }
}
