/*
 * Starts the midlet against a server that offers a program update and newer clothes catalogues. On
 * an unforced update, refusing leads to a manual-update note with Ok and start-up goes on. It
 * stores the newer boy catalogue, which adds a cap, and the girl catalogue, which has no hats, so
 * a girl doll keeps a boy's cap. Then it answers the sound question. A second start with a forced
 * update leaves Exit as the only command.
 */
package unnamed;

import static org.junit.Assert.*;

import org.junit.Test;

/** Start-up: the version check offers an update, then the catalogue update, then the sound question. */
public class UpdateTest {
    @Test
    public void offersTheUpdateThenStoresNewerCataloguesThenAsksForSound() throws Exception {
        Phone.startServer();
        // The offer is tab-separated, and its last field false makes the update optional, so Ok
        // appears on "al5".
        Phone.server.offerUpdate("http://127.0.0.1/tc.jad\t1.0.0\t1.1.0\t1.0.0\t1.1.0\tfalse");
        Phone.server.offerCatalogue("PrBoy", newerBoyCatalogue(), null);
        // Raises the girl catalogue's version from 1 to 2 and strips every hat item.
        Phone.server.offerCatalogue("PrGirl", Phone.resource("/PrGirl.xml").replace("<ver>1</ver>", "<ver>2</ver>")
            .replaceAll("<I><id>Cl/G/H/.*</I>\n", "").getBytes("UTF-8"), null);   // no hats for girls
        // The jad built here carries both the socket port and the HTTP port of the test server.
        Phone.startMidlet(Phone.jad(Phone.server.getSocketPort(), Phone.server.getHttpPort()));

        DialogBox offer = Phone.awaitDialog("al4");
        assertEquals("Version 1.1.0 is available (you have 1.0.0). Update?", Phone.text(offer));
        Phone.press(Phone.RIGHT_SOFT);                  // No
        DialogBox manual = Phone.awaitDialog("al5");
        assertEquals("Version 1.1.0 is available (you have 1.0.0). Please update.", Phone.text(manual));
        assertTrue(manual.commands.contains(CommandSet.cmdOk));
        Phone.press(Phone.LEFT_SOFT);                   // Ok: not forced, go on
        Phone.awaitDialog("44");
        assertNotNull(GameCore.gotouryPriceStore.loadStream("PrBoy"));
        // Cap3 exists only in the newer boy catalogue, so its asset shows that the catalogue was
        // applied.
        assertNotNull(BaseScreen.canvas.settings.getAsset("Cl/B/H/Caps/Cap3"));
        Avatar doll = BaseScreen.canvas.avatar;
        // Slot 1 takes the girl's shirt, while slot 0 keeps the boy's cap, since the girl
        // catalogue has no hats.
        doll.applyItem("Cl/B/S/G");                    // a girl keeps the boy's cap, as she has none
        assertEquals("Cl/G/T/Shirts/Shirt1", doll.slotItems[1]);
        assertEquals("Cl/B/H/Caps/Cap1", doll.slotItems[0]);
        Phone.press(Phone.LEFT_SOFT);                   // sound: Yes
        assertTrue(BaseScreen.canvas.midiPlayer.soundEnabled);
        // Answering Yes turns sound on, and the test expects sound number 7 to be current.
        assertEquals(7, BaseScreen.canvas.midiPlayer.currentSound);

        // Now the last field is true, so the update is forced.
        Phone.server.offerUpdate("http://127.0.0.1/tc.jad\t1.0.0\t1.1.0\t1.0.0\t1.1.0\ttrue");
        new MainMenuScreen(true, true);                 // the next start (GameCore.showGame)
        Phone.awaitDialog("al4");
        Phone.press(Phone.RIGHT_SOFT);
        DialogBox forced = Phone.awaitDialog("al5");
        assertFalse(forced.commands.contains(CommandSet.cmdOk));      // forced: Exit is the only way
        // The forced dialog ends with the command named by message "3".
        assertEquals(GameCore.getMessage("3"), ((Action) forced.commands.lastElement()).name);
    }

    private static byte[] newerBoyCatalogue() throws Exception {
        return Phone.resource("/PrBoy.xml").replace("<ver>1</ver>", "<ver>2</ver>").replace("</price>",
            "<I><id>Cl/B/H/Caps/Cap3</id><n>Clothes/Boy/Hat/Caps/Cap 3</n><p>Cap 3</p><im>bH2</im>"
            + "<Pr><c>25</c><t>0</t><d>0</d></Pr></I></price>").getBytes("UTF-8");
    }
}
