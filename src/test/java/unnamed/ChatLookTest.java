package unnamed;

import static org.junit.Assert.assertEquals;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;

import org.junit.Test;

public class ChatLookTest {
    static Account me;

    @Test
    public void setsColoursMessagesNickAndSexAfterBuyingEachService() throws Exception {
        Phone.start();
        new Account("Taken");
        me = new Account("Anna").storeOnPhone();
        Phone.server.creditCoins("Anna", 500);
        Account.choose(GameCore.getMessage("25"));
        awaitForm(GameScreen.class);
        Phone.press(Phone.RIGHT_SOFT);
        Account.choose(GameCore.getMessage("21"));
        awaitForm(ChatNickForm.class);
        assertEquals(6, ((ChatBox) Phone.widget()).size());
        assertEquals("10 " + GameCore.getMessage("88"), ((ChatBox) Phone.widget()).getComponent(0).text);

        Account.choose(GameCore.getMessage("88"));                      // nick colour: the picker, then buy it
        Account.choose(NamedColor.RED.colorName);
        buy();
        assertEquals(NamedColor.RED.colorRgb, profile().accountStatus);
        assertEquals(NamedColor.RED.colorName, shown(0));
        Account.choose(GameCore.getMessage("89"));
        Account.choose(NamedColor.GREEN.colorName);
        buy();
        assertEquals(NamedColor.GREEN.colorRgb, profile().accountType);
        type(GameCore.getMessage("90"), "hello all");
        buy();
        assertEquals("hello all", profile().nickname);
        type(GameCore.getMessage("91"), "bye all");
        buy();
        assertEquals("bye all", profile().avatarUrl);
        assertEquals("bye all", shown(3));
        type(GameCore.getMessage("92"), "Taken");                       // a taken nick: alert "34"
        Phone.awaitDialog("BuyServiceQuestion");
        Phone.press(Phone.LEFT_SOFT);
        Phone.awaitDialog("34");
        Phone.press(Phone.LEFT_SOFT);                                   // OK reopens the nick editor
        Phone.type("");                                                 // an empty nick is not sent
        awaitForm(ChatNickForm.class);
        assertEquals("Anna", shown(4));
        type(GameCore.getMessage("92"), "Anya");
        awaitForm(ChatNickForm.class);
        assertEquals("Anya", profile().profile.name);
        Account.choose(GameCore.getMessage("37"));                      // sex: girl
        buy();
        assertEquals("Cl/B/S/G", profile().profile.properties.name);
        assertEquals(500 - 10 - 10 - 15 - 15 - 30 - 20, Phone.server.getCoins("Anya"));
        Phone.press(Phone.RIGHT_SOFT);                                  // close: "My" is built anew
        awaitForm(GameScreen.class);
    }

    /** The buy question of a paid setting: Yes; the setting is then sent again. */
    static void buy() throws Exception {
        Phone.awaitDialog("BuyServiceQuestion");
        Phone.press(Phone.LEFT_SOFT);
        awaitForm(ChatNickForm.class);
    }

    static void type(String item, String text) throws Exception {
        Account.choose(item);
        Phone.type(text);
    }

    static void awaitForm(final Class screen) throws Exception {
        Phone.await(screen.getName(), new Phone.Check() {
            public boolean ok() {
                return screen.isInstance(Phone.screen()) && Phone.widget() == Phone.screen().focus;
            }
        });
    }

    static String shown(int item) {
        return ((TextItem) ((ChatBox) Phone.widget()).getComponent(item)).defaultListener();
    }

    static LoginReply profile() throws Exception {
        byte[] bytes = (byte[]) me.request(TokenStack.TOKEN_1014, new Object[0]);
        return new LoginReply(new DataInputStream(new ByteArrayInputStream(bytes)));
    }
}
