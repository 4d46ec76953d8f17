package unnamed;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class SendLineTest {
    static ChatBox chat;
    static ChatClient bob;

    static TextItem last() {
        return (TextItem) chat.getComponent(chat.size() - 1);
    }

    /** Presses the left key (Send) or FIRE on a menu, types text into the text box and OKs it. */
    static void send(int key, String text) throws Exception {
        Phone.press(key);
        Phone.type(text);
    }

    /** What Bob's next polls bring: type and text of the one line. */
    static String bobGets() throws Exception {
        // This polls 40 times, 50 ms apart, so about 2 s pass before it returns null. An expected
        // null therefore always takes the full wait.
        for (int i = 0; i < 40; i++) {
            byte[][] got = bob.poll("main");
            if (got.length > 0) {
                // Each sent line must arrive as exactly one message.
                assertEquals(1, got.length);
                NamedEntry e = (NamedEntry) Message.parse(got[0]);
                // The result reads like "1 hello all" for a room line or "13 Bob: psst" for a
                // private one.
                return e.getMessageType() + " " + e.label;
            }
            Thread.sleep(50);
        }
        return null;
    }

    @Test
    public void sendsPublicAddressedAndPrivateLinesAndNoEmptyOne() throws Exception {
        Phone.start("Ann");
        bob = new ChatClient("Bob");
        bob.enter("main");
        Phone.openChatList();
        Phone.press(Phone.FIRE);                                   // Main hall
        // Two items mean the room is filled in, so the chat box can be captured.
        Phone.await("the room, Bob in", () -> Phone.screen() instanceof ChatScreen
            && Phone.widget() == Phone.screen().focus && ((ChatBox) Phone.widget()).size() == 2);
        chat = ((ChatScreen) Phone.screen()).chatBox;
        // This drains Ann's entry so that bobGets sees only the next line.
        bob.poll("main");                                          // Ann came in

        send(Phone.LEFT_SOFT, "hello all");
        assertEquals("1 hello all", bobGets());
        assertEquals("hello all", last().defaultListener());       // the echo, grey
        assertEquals(0xBFBFBFBF, last().tag.intValue());
        int lines = chat.size();
        // A line of spaces counts as empty: nothing is sent and nothing is echoed.
        send(Phone.LEFT_SOFT, "  ");                               // an empty line
        assertEquals(null, bobGets());
        assertEquals(lines, chat.size());

        bob.say("main", "hi Ann", null);
        Phone.await("Bob's line", () -> "hi Ann".equals(last().defaultListener()));
        Phone.press(Phone.FIRE);                                   // Bob's page
        Phone.awaitForm(UserPage.class);
        Phone.press(Phone.LEFT_SOFT);                              // Write: private to Bob
        send(Phone.FIRE, "psst");
        assertEquals("13 Bob: psst", bobGets());
        Phone.await("the chat", () -> Phone.widget() == chat && "Bob: psst".equals(last().defaultListener()));
        assertEquals(NamedColor.PURPLE.colorRgb, last().index);

        // After a private line, Send asks whom to address.
        Phone.press(Phone.LEFT_SOFT);                              // to whom?
        ChoiceList whom = (ChoiceList) Phone.widget();
        assertEquals(GameCore.getMessage("80"), whom.getLabel(0));
        assertEquals(GameCore.getMessage("78") + " Bob", whom.getLabel(1));
        assertEquals(GameCore.getMessage("81"), whom.getLabel(3));
        Phone.press(Phone.DOWN);
        // Two DOWN presses pick row 2. That row's line goes to the room with Bob's name in front.
        Phone.press(Phone.DOWN);
        send(Phone.FIRE, "hey");                                   // addressed to Bob, said to the room
        assertEquals("1 Bob: hey", bobGets());
        Phone.await("the echo", () -> "Bob: hey".equals(last().defaultListener()));

        bob.request(TokenStack.TOKEN_1009);                        // Bob leaves, Cat listens
        Phone.await("Bob gone", () -> BaseScreen.canvas.contactManager.findIdByName("Bob") == null);
        // The same field now holds Cat's client, so bobGets polls Cat.
        bob = new ChatClient("Cat");
        bob.enter("main");
        bob.poll("main");                                          // Cat came in
        // With no one left to address, Send goes straight to the room.
        send(Phone.LEFT_SOFT, "anyone?");                          // no one to address: said to the room
        assertEquals("1 anyone?", bobGets());
    }
}
