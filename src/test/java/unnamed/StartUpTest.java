/*
 * Starts the phone and checks that loading reaches 100 and that the main menu holds five image
 * buttons whose image names are the captions "1", "25", "Wap", "2" and "3" in that order.
 */
package unnamed;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class StartUpTest {
    @Test
    public void loadsAndShowsTheMainMenuWithItsFiveItems() throws Exception {
        Phone.start();
        assertEquals(100, BaseScreen.canvas.loadProgress);
        ChatBox menu = (ChatBox) Phone.screen().focus;
        String[] captions = {GameCore.getMessage("1"), GameCore.getMessage("25"), GameCore.getMessage("Wap"),
            GameCore.getMessage("2"), GameCore.getMessage("3")};
        int found = 0;
        // Counts only image buttons, skipping other components, so found matches each caption in
        // turn.
        for (int i = 0; i < menu.size(); i++) {
            if (menu.getComponent(i) instanceof ImageButton) {
                assertEquals(captions[found++], ((ImageButton) menu.getComponent(i)).imageName);
            }
        }
        assertEquals(5, found);
    }
}
