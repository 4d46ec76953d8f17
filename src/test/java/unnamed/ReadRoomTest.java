/*
 * Joins the main hall as Ann and checks how the room screen draws what its polling brings from
 * other clients. It covers join and leave lines, a smiley, a private line, the people count, a
 * paid broadcast, a moderator warning, trimming a long history, a ban that also blocks re-entry,
 * and a kick back to the main menu. The static chat box is shared by the helpers and must be set
 * before they run.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class ReadRoomTest {
    /**
     * Set once the room screen opens, and read by line and awaitLine.
     */
    static ChatBox chat;

    /**
     * A negative index counts from the end, so with 5 lines line(-1) reads component 4 and
     * line(-2) reads component 3.
     */
    static TextItem line(int i) {
        return (TextItem) chat.getComponent(i < 0 ? chat.size() + i : i);
    }

    static void awaitLine(final String text) throws Exception {
        // Waits until the newest line's text matches, and checks the size first so an empty box is
        // never indexed.
        Phone.await("the line " + text, () -> chat.size() > 0 && text.equals(line(-1).text));
    }

    @Test
    public void showsWhatThePollBringsAsTheCodeDrawsIt() throws Exception {
        Phone.start("Ann");
        ChatClient bob = new ChatClient("Bob"), cat = new ChatClient("Cat");
        bob.enter("main");
        Phone.openChatList();
        Phone.press(Phone.FIRE);                                   // Main hall
        Phone.awaitForm(ChatScreen.class);
        // Must come before the first awaitLine, which reads this field.
        chat = ((ChatScreen) Phone.screen()).chatBox;
        awaitLine("Bob " + GameCore.getMessage("62"));

        bob.say("main", "hi :-)", null);
        Phone.await("Bob's line", () -> "hi :-)".equals(line(-1).defaultListener()));
        assertTrue(line(-1).text.startsWith("Bob "));
        Phone.await("the smiley drawn", () -> ChatClient.onScreen(GameCore.emoticonImages[0]));
        bob.say("main", "psst", Phone.server.userId("Ann"));       // private: purple
        Phone.await("the private line", () -> "psst".equals(line(-1).defaultListener()));
        assertEquals(NamedColor.PURPLE.colorRgb, line(-1).index);
        cat.enter("main");
        awaitLine("Cat " + GameCore.getMessage("62"));
        // The header counts the people besides Ann, so Bob and Cat give 2.
        assertEquals("(2/50) ", chat.getItem(0).name);
        cat.request(TokenStack.TOKEN_1009);                        // Cat leaves
        awaitLine("Cat " + GameCore.getMessage("63"));
        assertEquals("(1/50) ", chat.getItem(0).name);
        Phone.server.creditCoins("Bob", 5);
        // Bob is given 5 coins and pays them through the check request before the group request
        // sends the broadcast.
        bob.request(ProtocolTokenSet.CMD_CHECK, "Broadcast", 5, 0, 0);
        bob.request(ProtocolTokenSet.CMD_GET_GROUP, "news");       // a broadcast
        Phone.await("the broadcast", () -> "news".equals(line(-1).defaultListener()));
        assertTrue(line(-1).icon != null);
        Phone.server.warn("Ann");                                   // a moderator's warning
        assertEquals(ChatClient.alert("ModeratorWarning"), Phone.text(Phone.awaitDialog("ModeratorWarning")));
        Phone.press(Phone.LEFT_SOFT);
        Phone.await("the chat", () -> Phone.widget() == chat);

        // Sends 160 lines to push out older ones.
        for (int i = 0; i < 160; i++) {
            bob.say("main", "line " + i, null);
        }
        Phone.await("the last line", () -> "line 159".equals(line(-1).defaultListener()));
        assertEquals(151, chat.size());                           // 150 kept, then the new one
        assertEquals("line 9", line(0).defaultListener());

        Phone.server.ban("Ann", 5, false);
        // The alert text has its $1 placeholder filled with the ban length, 5.
        assertEquals(ChatClient.alert("BannedThisChatroom").replace("$1", "5"),
            Phone.text(Phone.awaitDialog("BannedThisChatroom")));
        Phone.press(Phone.LEFT_SOFT);                              // Ok: back to the chat list
        Phone.awaitForm(ChatListScreen.class);
        Phone.press(Phone.FIRE);                                   // Main hall again: still banned
        assertEquals(ChatClient.alert("BannedThisChatroom").replace("$1", "5"),
            Phone.text(Phone.awaitDialog("BannedThisChatroom")));
        Phone.press(Phone.LEFT_SOFT);
        Phone.awaitForm(ChatListScreen.class);
        Phone.press(Phone.DOWN);
        Phone.press(Phone.FIRE);                                   // Flirt
        Phone.await("the room", () -> "flirt".equals(Phone.server.roomOf("Ann")));
        Phone.server.kick("Ann");
        // The kick shows dialog "47" with the text of alert "53", and Ok from it leads to the main
        // menu.
        assertEquals(ChatClient.alert("53"), Phone.text(Phone.awaitDialog("47")));
        Phone.press(Phone.LEFT_SOFT);                              // Ok: the main menu
        Phone.await("the main menu", () -> Phone.screen() instanceof MainMenuScreen);
    }
}
