/*
 * Checks a user's page as Ann sees it, reached three ways: from the rating plate while in no room,
 * from a line in the room, and from the who-is-here list. The page shows the other user's doll,
 * and its menu changes with the relation. The test changes that relation from the page and asks
 * the server after each step through Bob's client, so the relation is kept on the server and not
 * only on the phone.
 */
package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class RoomPageTest {
    /**
     * An instance field so awaitRelation can query the server through Bob's client.
     */
    private ChatClient bob;

    @Test
    public void showsTheDollFetchesWhoIsNotInTheRoomAndKeepsFriendsAndIgnoredOnTheServer() throws Exception {
        Phone.start("Ann");
        bob = new ChatClient("Bob");
        // Bob's change of sex costs 20 coins, paid through the check request before the setting is
        // sent.
        Phone.server.creditCoins("Bob", 20);                       // Bob turns girl: her doll is not Ann's
        bob.request(ProtocolTokenSet.CMD_CHECK, "sex", 20, 0, 0);
        bob.request(ProtocolTokenSet.CMD_TEXT_SETTING, "sex", "Cl/B/S/G");
        Phone.server.setFame("Bob", 7);
        bob.enter("main");
        Phone.openChatList();

        Phone.choose("Bob");                                        // the leader plate; Ann is in no room
        awaitPage("Bob (" + GameCore.getMessage("NotInRoom") + ")");
        // The page's doll takes Bob's skin part, while its hat part comes from the girl set, so it
        // is not Ann's own doll.
        assertEquals("Cl/B/S/G", BaseScreen.canvas.avatar.getPart("S"));
        assertEquals("Cl/G/H/Caps/Cap1", BaseScreen.canvas.avatar.getPart("H"));
        assertMenu(new String[] {"7", "Interior", "16", "17"});
        Phone.choose(GameCore.getMessage("16"));                    // add to friends
        awaitRelation(1);
        close();

        // The room row shows one person, Bob.
        Phone.choose("Main hall (1/50)");
        Phone.awaitForm(ChatScreen.class);
        bob.say("main", "hi Ann", null);
        // Also waits for the line to be focused, so the FIRE that follows lands on Bob's line.
        Phone.await("Bob's line", () -> lastLine().focused && "hi Ann".equals(lastLine().defaultListener()));
        Phone.press(Phone.FIRE);                                    // on Bob's line
        awaitPage("Bob");
        assertEquals("Cl/B/S/G", BaseScreen.canvas.avatar.getPart("S"));
        // The friend relation set from the plate page holds here, so the menu offers "77" in place
        // of "16" and "17".
        assertMenu(new String[] {"7", "Interior", "77"});          // the friend came back with Bob's entry
        Phone.choose(GameCore.getMessage("77"));
        awaitRelation(3);
        Phone.press(Phone.RIGHT_SOFT);
        Phone.choose(GameCore.getMessage("17"));                    // ignore
        awaitRelation(2);
        close();

        Phone.press(Phone.RIGHT_SOFT);                              // the chat menu: who is here
        Phone.choose(GameCore.getMessage("11"));
        Phone.await("the contacts", () -> Phone.screen() instanceof WhoIsHereScreen);
        // With Bob ignored, the first group heading shown is "60".
        assertEquals(GameCore.getMessage("60"), ((ChatBox) Phone.widget()).getComponent(0).text);
        Phone.choose("Bob");                                        // among the ignored
        awaitPage("Bob");
        assertMenu(new String[] {"7", "Interior", "77"});
        Phone.choose(GameCore.getMessage("77"));
        awaitRelation(3);
    }

    private static void awaitPage(final String title) throws Exception {
        Phone.await("Bob's page", () -> Phone.screen() instanceof UserPage && Phone.widget() == Phone.screen().focus
            && title.equals(Phone.widget().title));
    }

    /**
     * Opens the page menu and compares its labels in order with the keys translated through
     * getMessage. It overwrites the caller's array with the translations, and the key count must
     * equal the menu's item count or the loop or the compare fails.
     */
    private static void assertMenu(String[] keys) throws Exception {
        Phone.press(Phone.RIGHT_SOFT);
        ChoiceList menu = (ChoiceList) Phone.widget();
        String[] labels = new String[menu.itemCount];
        for (int i = 0; i < labels.length; i++) {
            labels[i] = menu.getLabel(i);
            keys[i] = GameCore.getMessage(keys[i]);
        }
        assertArrayEquals(keys, labels);
    }

    /** Ann's relation to Bob as the stand-in keeps it (1 friend, 2 ignored, 3 none). */
    private void awaitRelation(final int relation) throws Exception {
        // Sends the callback request through Bob's client with Ann's id and "Bob", reads the reply
        // bytes as a LoginReply and compares the type of its extras. The wait also needs the
        // current widget to be a ChatBox, so it ends only after the page has settled.
        Phone.await("relation " + relation, () -> new LoginReply((byte[]) bob.send(ProtocolTokenSet.CMD_CALLBACK,
            Phone.server.userId("Ann"), "Bob")).extras.getType() == relation && Phone.widget() instanceof ChatBox);
    }

    private static TextItem lastLine() {
        ChatBox chat = (ChatBox) Phone.widget();
        // Takes the last component, so the box must not be empty.
        return (TextItem) chat.getComponent(chat.size() - 1);
    }

    /**
     * Closes the page through its menu item "7".
     */
    private static void close() throws Exception {
        Phone.press(Phone.RIGHT_SOFT);
        Phone.choose(GameCore.getMessage("7"));
    }
}
