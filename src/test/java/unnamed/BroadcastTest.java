/*
 * Drives the phone as Ann in the main hall while Bob sits in another room. Ann buys a broadcast at
 * its coin price, and the test checks that it appears in her chat, is charged and reaches Bob.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class BroadcastTest {
    @Test
    public void asksToBuyTheBroadcastThenSendsIt() throws Exception {
        Phone.start("Ann");
        ChatClient bob = new ChatClient("Bob");
        bob.enter("flirt");
        Phone.openChatList();
        Phone.press(Phone.FIRE);                                   // Main hall
        Phone.awaitForm(ChatScreen.class);
        final ChatBox chat = ((ChatScreen) Phone.screen()).chatBox;
        // Seven coins, so the five-coin broadcast leaves 2, as the balance check at the end
        // expects.
        Phone.server.creditCoins("Ann", 7);

        Phone.press(Phone.RIGHT_SOFT);                             // the chat menu
        assertEquals(GameCore.getMessage("18"), ((ChoiceList) Phone.widget()).getLabel(2));
        // Two downs from the first entry reach index 2, the label checked above.
        Phone.press(Phone.DOWN);
        Phone.press(Phone.DOWN);
        Phone.press(Phone.FIRE);                                   // Broadcast
        Phone.type("news");
        assertEquals(ChatClient.alert("BuyBroadcastQuestion").replace("$1", "5"),
            Phone.text(Phone.awaitDialog("BuyBroadcastQuestion")));
        Phone.press(Phone.LEFT_SOFT);                              // buy
        // Waits until the chat holds more than one item and its last line reads "news".
        Phone.await("the broadcast line", () -> chat.size() > 1
            && "news".equals(((TextItem) chat.getComponent(chat.size() - 1)).defaultListener()));
        assertTrue(((TextItem) chat.getComponent(chat.size() - 1)).icon != null);
        assertEquals(2, Phone.server.getCoins("Ann"));
        // Bob is in "flirt", so this proves the broadcast crosses rooms; exactly one event
        // arrives.
        byte[][] got = bob.poll("flirt");                          // Bob, in another room, gets it
        assertEquals(1, got.length);
        assertEquals("news", ((BroadcastMessage) Message.parse(got[0])).label);
    }
}
