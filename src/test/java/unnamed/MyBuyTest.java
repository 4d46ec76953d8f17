/*
 * Checks wearing, buying and an unconfirmed buy in My. An owned item or a free item is worn
 * straight away. A priced item asks to be bought, and the coins drop on both the server and the
 * screen. A purchase refused for a changed price marks the item until reopening it re-checks with
 * the server. A price above the balance leads to the SMS payment page.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.assertFalse;

import org.junit.Test;

public class MyBuyTest {
    @Test
    public void wearsOwnedAndFreeItemsBuysAPricedOneAndReChecksAnUnconfirmedOne() throws Exception {
        Phone.start();
        ChatClient dan = MyPhone.login("dan");
        // CMD_CHECK records Cap 2 as bought for 20 coins, so My opens with 95 - 20 = 75.
        Phone.server.creditCoins("dan", 95);
        dan.request(ProtocolTokenSet.CMD_CHECK, "Cl/B/H/Caps/Cap2", 20, 30, 30);
        MyPhone.openLoggedIn("dan");
        Avatar doll = BaseScreen.canvas.avatar;
        RoomScene room = (RoomScene) Phone.widget();
        assertEquals(" 75", room.getItem(0).name);

        Phone.press(Phone.RIGHT_SOFT);
        Phone.choose(GameCore.getMessage("40"));
        Phone.choose("Hat");
        Phone.choose("Caps");
        Phone.choose("Cap 2");                                      // owned: worn at once
        assertEquals("Cl/B/H/Caps/Cap2", doll.slotItems[0]);
        Phone.choose("Caps");
        Phone.choose("Cap 1");                                      // free
        assertEquals("Cl/B/H/Caps/Cap1", doll.slotItems[0]);
        Phone.press(Phone.RIGHT_SOFT);

        Phone.choose("Top");
        Phone.choose("Shirts");
        // Priced, unowned items carry their price as a label prefix; owned or free ones like "Cap
        // 2" do not.
        Phone.choose("30 Shirt 2");
        assertEquals("Buy it for 30 coins for 30 days?", Phone.text(Phone.awaitDialog("93")));
        Phone.press(Phone.LEFT_SOFT);
        Phone.await("the purchase", new Phone.Check() {
            public boolean ok() {
                return "Cl/B/T/Shirts/Shirt2".equals(BaseScreen.canvas.avatar.slotItems[1]);
            }
        });
        // 75 - 30 for the shirt leaves 45, shown with a leading space like the opening balance.
        assertEquals(45, Phone.server.getCoins("dan"));
        assertEquals(" 45", room.getItem(0).name);
        assertTrue(BaseScreen.canvas.settings.getAsset("Cl/B/T/Shirts/Shirt2").hasFlag(4096));

        String boy = Phone.resource("/PrBoy.xml");                  // the price changes on the server
        Phone.server.offerCatalogue("PrBoy", boy.replace("<c>40</c>", "<c>45</c>").getBytes("UTF-8"), "2");
        Phone.press(Phone.RIGHT_SOFT);
        Phone.choose("Legs");
        Phone.choose("Jeans");
        Phone.choose("40 Jeans 2");
        Phone.press(Phone.LEFT_SOFT);
        assertEquals("The price has changed.", Phone.text(Phone.awaitDialog("ErrBuy")));
        Phone.press(Phone.LEFT_SOFT);
        final ImageAsset jeans = BaseScreen.canvas.settings.getAsset("Cl/B/L/Jeans/Jeans2");
        assertTrue(jeans.hasFlag(512));                             // shown with a red question mark
        // Dan's client records the jeans as bought at 45, taking the 45 coins left; reopening the
        // item on the phone then finds it owned and the balance 0.
        dan.request(ProtocolTokenSet.CMD_CHECK, "Cl/B/L/Jeans/Jeans2", 45, 30, 30);   // it went through after all
        Phone.press(Phone.RIGHT_SOFT);
        Phone.choose(GameCore.getMessage("40"));
        Phone.choose("Legs");
        Phone.choose("Jeans");
        Phone.choose("Jeans 2");
        Phone.await("the re-check", new Phone.Check() {
            public boolean ok() {
                return jeans.hasFlag(4096) && "Jeans".equals(Phone.widget().title);
            }
        });
        assertEquals(0, BaseScreen.canvas.contactManager.current.coins);
        assertFalse(jeans.hasFlag(512));
        assertEquals("Jeans 2", Phone.current());
        Phone.press(Phone.RIGHT_SOFT);
        Phone.press(Phone.RIGHT_SOFT);
        Phone.choose("Face");
        Phone.choose("Faces");
        Phone.choose("60 Face 2");
        // Face 2 costs 60 against a balance of 0.
        assertEquals("Not enough coins: you need 60.", Phone.text(Phone.awaitDialog("92")));
        Phone.press(Phone.RIGHT_SOFT);
        assertTrue(Phone.screen() instanceof SmsPayPage);
    }
}
