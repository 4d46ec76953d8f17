/*
 * Has Bob buy and place a sofa through server requests, then opens his interior from Ann's phone
 * through the chat list's leader plate. It checks the title, the visit count, the sofa sprite,
 * Bob's doll and scrolling with the arrow keys. Private fields of the room scene are read by
 * reflection.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;

import org.junit.Test;

public class ChatRoomScreenTest {
    @Test
    public void showsTheUsersInteriorFromTheServerAndScrollsWithTheArrows() throws Exception {
        Phone.start("Ann");
        ChatClient bob = new ChatClient("Bob");
        String sofa = "Int/U/Furniture1/Furniture12";
        Phone.server.creditCoins("Bob", 50);                        // Bob furnishes his room with a bought sofa
        // The 50 coins pay for the sofa. The save below lists it at index 7, the slot later
        // checked in slotSprites.
        bob.request(ProtocolTokenSet.CMD_CHECK, sofa, 50, 0, 0);
        String[] items = {"Int/U/View/View1", "Int/U/BackL/BackL1", "Int/U/BackR/BackR1", "Int/U/Type/Type1",
            "Int/U/Wall/Wall1", "Int/U/Carpet/Carpet1", "Int/U/Hobby/Hobby1", sofa, "Int/U/Furniture2/Furniture21"};
        // The nine-item room save must reply 0.
        assertEquals(0, bob.request(ProtocolTokenSet.CMD_SAVE_ROOM, (Object) items));
        // Fame 7 puts Bob on the leader plate, which Ann then chooses by name.
        Phone.server.setFame("Bob", 7);
        Phone.openChatList();
        Phone.choose("Bob");                                        // the leader plate
        Phone.awaitForm(UserPage.class);
        Phone.press(Phone.RIGHT_SOFT);
        Phone.choose(GameCore.getMessage("Interior"));

        Phone.await("Bob's room", () -> Phone.screen() instanceof InteriorScreen && Phone.widget() instanceof RoomScene);
        RoomScene room = (RoomScene) Phone.widget();
        assertEquals("Bob", room.title);
        assertEquals("(1)", room.getItem(0).name);                  // visits, counted by the server
        assertEquals(sofa, BaseScreen.canvas.avatar.getPart("Furniture1"));
        assertNotNull(((Object[]) field(room, "slotSprites"))[7]);   // the sofa is drawn in its slot
        assertNotNull(room.layerStack);                             // and Bob's doll
        Viewport view = (Viewport) field(room, "viewport");
        int x = view.offsetX, y = view.offsetY;
        Phone.press(Phone.LEFT);
        Phone.press(Phone.UP);
        // LEFT and UP need to lower only one of the two offsets, while RIGHT and DOWN must raise
        // both.
        assertTrue(view.offsetX < x || view.offsetY < y);
        x = view.offsetX;
        y = view.offsetY;
        Phone.press(Phone.RIGHT);
        Phone.press(Phone.DOWN);
        assertTrue(view.offsetX > x && view.offsetY > y);

        // The right soft key leaves the interior and returns to Bob's page.
        Phone.press(Phone.RIGHT_SOFT);
        Phone.awaitForm(UserPage.class);
    }

    private static Object field(Object o, String name) throws Exception {
        // getDeclaredField sees only fields declared by the runtime class itself, not inherited
        // ones.
        Field f = o.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return f.get(o);
    }
}
