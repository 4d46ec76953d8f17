/*
 * Puts Ann in the main hall with Bob, Cat and Dan after storing on the server that Bob is her
 * friend and Cat is ignored. It then checks the people count and the who-is-here screen, which
 * should show three groups in order: friends with Bob, others with Dan, ignored with Cat. FIRE on
 * the first group opens Bob's page.
 */
package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class WhoIsInTest {
    @Test
    public void countsThePeopleAndListsFriendsOthersAndIgnored() throws Exception {
        Phone.start("Ann");
        ChatClient bob = new ChatClient("Bob"), cat = new ChatClient("Cat"), dan = new ChatClient("Dan");
        Integer ann = Phone.server.userId("Ann");                  // Ann's lists, kept on the server
        // Adds to Ann's lists: Bob with type 1, a friend, and Cat with type 2, ignored.
        bob.send(ProtocolTokenSet.CMD_ADD, ann, "Bob", (byte) 1, true);
        bob.send(ProtocolTokenSet.CMD_ADD, ann, "Cat", (byte) 2, true);
        bob.enter("main");
        cat.enter("main");
        dan.enter("main");
        Phone.openChatList();
        Phone.press(Phone.FIRE);                                   // Main hall
        // The count excludes Ann, so the three others give "(3/50) ".
        Phone.await("the room and the three", () -> Phone.screen() instanceof ChatScreen
            && Phone.widget() == Phone.screen().focus && "(3/50) ".equals(((ChatBox) Phone.widget()).getItem(0).name));

        Phone.press(Phone.RIGHT_SOFT);                             // the chat menu
        assertEquals(GameCore.getMessage("11"), ((ChoiceList) Phone.widget()).getLabel(0));
        Phone.press(Phone.FIRE);                                   // Who is here
        Phone.await("the contacts", () -> Phone.screen() instanceof WhoIsHereScreen);
        ChatBox who = (ChatBox) Phone.widget();
        String[] titles = {GameCore.getMessage("59"), GameCore.getMessage("58"), GameCore.getMessage("60")};
        // Dan is on neither list, so he falls in the middle group.
        String[][] names = {{"Bob"}, {"Dan"}, {"Cat"}};
        assertEquals(3, who.size());
        for (int i = 0; i < 3; i++) {
            ChoiceItem list = (ChoiceItem) who.getComponent(i);
            assertEquals(titles[i], list.text);
            assertArrayEquals(names[i], list.labels);
        }
        // Focus starts on the first group, so FIRE opens Bob's page.
        Phone.press(Phone.FIRE);                                   // Bob's page
        Phone.await("Bob's page", () -> Phone.screen() instanceof UserPage);
    }
}
