/*
 * Checks that moving the cursor in a clothes or interior list previews the item under it on the
 * doll, and that closing the list restores what was worn. For the interior, the room scene's
 * private slotSprites array is read by reflection to show that the preview replaces the sprite
 * object itself.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;

import java.lang.reflect.Field;

import org.junit.Test;

public class MyBrowseTest {
    @Test
    public void theCursorPreviewsAPartAndClosePutsBackWhatWasWorn() throws Exception {
        Phone.start();
        MyPhone.login("cat");
        MyPhone.openLoggedIn("cat");
        Avatar doll = BaseScreen.canvas.avatar;
        Phone.press(Phone.RIGHT_SOFT);
        Phone.choose(GameCore.getMessage("40"));
        Phone.choose("Hat");
        Phone.choose("Caps");
        // DOWN moves from Cap 1 to Cap 2, and the doll wears Cap 2 at once; closing with
        // RIGHT_SOFT brings Cap 1 back.
        Phone.press(Phone.DOWN);
        assertEquals("Cl/B/H/Caps/Cap2", doll.slotItems[0]);
        Phone.press(Phone.RIGHT_SOFT);
        assertEquals("Cl/B/H/Caps/Cap1", doll.slotItems[0]);
        Phone.press(Phone.RIGHT_SOFT);                              // close Hat, Clothes, the menu
        Phone.press(Phone.RIGHT_SOFT);
        Phone.press(Phone.RIGHT_SOFT);

        Phone.press(Phone.RIGHT_SOFT);
        Phone.choose(GameCore.getMessage("Interior"));
        Phone.choose("View");
        Object before = slot(0);
        Phone.press(Phone.DOWN);
        assertEquals("Int/U/View/View2", doll.itemValues[0]);
        assertNotSame(before, slot(0));
        Phone.press(Phone.RIGHT_SOFT);
        assertEquals("Int/U/View/View1", doll.itemValues[0]);
    }

    /**
     * Phone.screen().focus is the room scene here, so the reflected field belongs to the form
     * showing the doll.
     */
    private static Object slot(int i) throws Exception {
        Field f = RoomScene.class.getDeclaredField("slotSprites");
        f.setAccessible(true);
        return ((Object[]) f.get(Phone.screen().focus))[i];
    }
}
