/*
 * Shows Ann the room occupancy changing as Bob leaves, then has Ann leave through the chat menu
 * and checks what Bob's poll reports. The first chat item's name carries the "(n/50) " count that
 * the test waits on.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;

public class LeaveRoomTest {
    @Test
    public void seesOthersLeaveThenLeavesForTheMainMenuAndTheOthersSeeIt() throws Exception {
        Phone.start("Ann");
        ChatClient bob = new ChatClient("Bob");
        bob.enter("main");
        Phone.openChatList();
        Phone.choose("Main hall (1/50)");
        Phone.awaitForm(ChatScreen.class);
        final ChatBox chat = (ChatBox) Phone.widget();
        // Two items: the room header with Bob counted, and the line announcing Bob.
        Phone.await("Bob", () -> chat.size() == 2 && "(1/50) ".equals(chat.getItem(0).name));

        // TOKEN_1009 takes Bob out, so the count drops to 0 and a third line with message "63"
        // appears.
        bob.request(TokenStack.TOKEN_1009);                         // Bob leaves
        Phone.await("Bob leaving", () -> chat.size() == 3 && "(0/50) ".equals(chat.getItem(0).name));
        assertEquals("Bob " + GameCore.getMessage("63"), chat.getComponent(2).text);
        bob.enter("main");
        bob.poll("main");

        Phone.press(Phone.RIGHT_SOFT);                              // the chat menu
        Phone.choose(GameCore.getMessage("4"));
        assertEquals(GameCore.getAlert("21"), Phone.text(Phone.awaitDialog(GameCore.getMessage("4"))));
        Phone.press(Phone.LEFT_SOFT);                               // yes, leave
        Phone.awaitForm(MainMenuScreen.class);
        assertNull(Phone.server.roomOf("Ann"));
        byte[][] seen = bob.poll("main");
        Message left = Message.parse(seen[seen.length - 1]);
        // The last event has type 127, and its sequence equals Ann's user id on the server.
        assertEquals(127, left.getMessageType());
        assertEquals(Phone.server.userId("Ann"), left.sequence.intValue());
    }
}
