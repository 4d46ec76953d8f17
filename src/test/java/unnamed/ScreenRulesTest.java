/*
 * Tests lower-level screen rules without walking through menus: text wrapping, focus and checks in
 * a multiple-choice list, building a list node from a path deeper than the selected segments, and
 * the main menu's Ok command. One phone start serves all the tests, since the widgets read the
 * shared canvas.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Vector;

import org.junit.BeforeClass;
import org.junit.Test;

/** The rules under the screens: wrapping, list selection, list building and the main menu's commands. */
public class ScreenRulesTest {
    /**
     * Runs once for the class, so each test below finds the canvas ready.
     */
    @BeforeClass
    public static void start() throws Exception {
        Phone.start();
    }

    @Test
    public void wordsWiderThanALineAreCutWithNoCharacterLostOrEmptyLine() {
        // Words grow from 1 to 59 letters, each tried alone and after "a ", so some are wider than
        // a line and must be cut.
        for (String word = "W"; word.length() < 60; word += "W") {
            for (String text : new String[] {word, "a " + word}) {
                Vector lines = new TextItem(null, text).lines2;
                StringBuffer all = new StringBuffer();
                for (int i = 0; i < lines.size(); i++) {
                    assertTrue(text, ((String) lines.elementAt(i)).length() > 0);
                    all.append(lines.elementAt(i));
                }
                // Spaces are removed from both sides first, since wrapping may drop or move the
                // space at a break while every letter must remain in order.
                assertEquals(text.replace(" ", ""), all.toString().replace(" ", ""));
            }
        }
    }

    @Test
    public void movingThroughAMultipleChoiceListKeepsItsChecks() {
        ChoiceList list = new ChoiceList("t", 2, new String[] {"a", "b", "c"}, null);
        list.setSelected(0, true);
        // After two downs and one up the focus is on "b", index 1, which fire then checks
        // alongside "a".
        list.onKeyChanged(0x40, null);                              // down, down
        list.onKeyChanged(0x40, null);
        list.onKeyChanged(0x10, null);                              // up
        assertTrue(list.isSelected(0));
        assertFalse(list.isSelected(1) || list.isSelected(2));
        list.onKeyChanged(0x4000, null);                            // fire checks b
        assertTrue(list.isSelected(0) && list.isSelected(1));
    }

    @Test
    public void aListDeeperThanTheSelectedPathIsBuilt() {
        // One path segment is set against item ids of three segments, and the node must still
        // build the item.
        ListNode.pathSegments = new String[] {"Int"};
        ListNode node = new ListNode(BaseScreen.canvas, "t", new String[] {"Cl/B/H"}, new String[] {"Cl/B/H"});
        assertEquals(1, node.screen.itemCount);
    }

    @Test
    public void okWithNoRequestPendingShowsTheMenu() throws Exception {
        // Builds the menu directly and sends Ok; the test passes when the main menu form appears.
        MainMenuScreen menu = new MainMenuScreen(false, true);
        menu.onCommand(CommandSet.cmdOk);
        Phone.awaitForm(MainMenuScreen.class);
    }
}
