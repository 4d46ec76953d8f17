/*
 * Checks that switching Sex rewrites the doll's body type and the paths of the worn items, and
 * that the preview command swaps the item list for the room scene and back.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class MyLookTest {
    @Test
    public void switchesBetweenBoyAndGirlAndTurnsTheViewModeOnAndOff() throws Exception {
        Phone.start();
        MyPhone.open();
        Avatar doll = BaseScreen.canvas.avatar;
        Phone.press(Phone.RIGHT_SOFT);
        Phone.choose(GameCore.getMessage("39"));
        Phone.choose("Sex");
        // Choosing Girl sets bodyType to "G" and moves slot 0 from the Cl/B tree to Cl/G, while
        // resourcePath is still "Cl/B/S/G".
        Phone.choose("Girl");
        assertEquals("G", doll.bodyType);
        assertEquals("Cl/B/S/G", doll.resourcePath);
        assertEquals("Cl/G/H/Caps/Cap1", doll.slotItems[0]);
        assertTrue(Phone.widget() instanceof RoomScene);

        Phone.press(Phone.RIGHT_SOFT);
        Phone.choose(GameCore.getMessage("39"));
        Phone.choose("Sex");
        Phone.choose("Boy");
        assertEquals("B", doll.bodyType);
        assertEquals("Cl/B/H/Caps/Cap1", doll.slotItems[0]);

        Phone.press(Phone.RIGHT_SOFT);
        Phone.choose(GameCore.getMessage("39"));
        Phone.choose("Hat");
        Widget list = Phone.widget();
        // While previewing, the room scene holds only viewOffCommand; pressing it again restores
        // the same list object and two commands.
        Phone.press(Phone.LEFT_SOFT);                               // Preview: the list hides
        RoomScene room = (RoomScene) Phone.widget();
        assertEquals(1, room.commands.size());
        assertSame(MyScreen.viewOffCommand, room.commands.elementAt(0));
        Phone.press(Phone.LEFT_SOFT);                               // Hide preview: the list comes back
        assertSame(list, Phone.widget());
        assertEquals(2, room.commands.size());
    }
}
