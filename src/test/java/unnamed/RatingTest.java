/*
 * Drives the "Your rating" screen end to end against the test server, with five users whose fame
 * falls in steps of ten so the expected order is known. It checks the general list with its leader
 * plate, a separator and the user's own highlighted row, then a category list without a plate,
 * then a refresh that picks up a changed score, then a fame purchase paid in coins, and last that
 * choosing a row opens that user's page.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class RatingTest {
    @Test
    public void showsTheRatingWithLeaderAndOwnRowCategoriesRefreshPagesAndBuysFame() throws Exception {
        Phone.start();
        String[] nicks = {"Boris", "Vera", "Gleb", "Dina", "Anna"};
        // Ends the loop holding the last client made, Anna, whose login is stored below so the
        // phone runs as the lowest-ranked user.
        ChatClient user = null;
        for (int i = 0; i < nicks.length; i++) {
            user = new ChatClient(nicks[i]);
            // The fame is 50 - 10 * i, giving Boris 50, Vera 40, Gleb 30, Dina 20 and Anna 10, so
            // Anna is fifth.
            Phone.server.setFame(nicks[i], 50 - 10 * i);
        }
        // Anna starts with 25 coins, and the later check for 15 shows that buying fame takes 10.
        Phone.server.creditCoins("Anna", 25);
        user.storeLogin();
        Phone.openChatList();                                           // the chat list, its menu, "Your rating"
        Phone.press(Phone.RIGHT_SOFT);
        Phone.choose(GameCore.getMessage("YoursRate"));
        Phone.awaitForm(FameRateScreen.class);
        ChatBox list = (ChatBox) Phone.widget();
        assertEquals("Boris", ((TileMap) list.getComponent(0)).hint);  // the leader plate, then 2-3, separator, 4-5
        // The six parts are the plate for first place, rows 2 and 3, the separator, and rows 4 and
        // 5.
        assertEquals(6, list.size());
        assertEquals("2. Vera", list.getComponent(1).text);
        assertEquals(GameCore.getMessage("Rate") + " 40", ((TextItem) list.getComponent(1)).defaultListener());
        assertTrue(list.getComponent(3) instanceof ImageButton);
        TextItem own = (TextItem) list.getComponent(5);
        assertEquals("5. Anna", own.text);
        // Only Anna's own row carries a tag, and the next line checks that a neighbouring row has
        // none.
        assertEquals(-1077952577, own.tag.intValue());
        assertTrue(((TextItem) list.getComponent(4)).tag == null);

        Phone.press(Phone.RIGHT_SOFT);                                  // a category: no plate
        Phone.choose("Boys");
        Phone.awaitForm(FameRateScreen.class);
        assertEquals("Boys", Phone.widget().title);
        assertEquals("1. Boris", ((ChatBox) Phone.widget()).getComponent(0).text);

        // The fame changes only on the server, so the list shows Dina first only after the left
        // key reloads it.
        Phone.server.setFame("Dina", 99);                               // refresh
        Phone.press(Phone.LEFT_SOFT);
        Phone.awaitForm(FameRateScreen.class);
        assertEquals("1. Dina", ((ChatBox) Phone.widget()).getComponent(0).text);

        // buy fame: the question, Yes
        Phone.press(Phone.RIGHT_SOFT);
        Phone.choose(GameCore.getMessage("BuyRate"));
        Phone.awaitDialog("BuyFameQuestion");
        Phone.press(Phone.LEFT_SOFT);
        Phone.awaitForm(FameRateScreen.class);
        assertEquals(15, Phone.server.getCoins("Anna"));
        assertEquals(GameCore.getMessage("GeneralRate"), Phone.widget().title);
        assertEquals("Dina", ((TileMap) ((ChatBox) Phone.widget()).getComponent(0)).hint);
        assertEquals("5. Anna", ((ChatBox) Phone.widget()).getComponent(5).text);

        // After Dina's rise Boris ranks second, so his row now reads "2. Boris".
        Phone.choose("2. Boris");                                       // a row opens that user's page
        Phone.await("Boris's page", new Phone.Check() {
            public boolean ok() {
                return Phone.screen() instanceof UserPage && Phone.screen().focus.title.startsWith("Boris");
            }
        });
    }
}
