/*
 * Walks the coin-buying screen as Ann before any login. It picks a country, which fills the price
 * rows, then sends the price SMS with the printed output captured. Next it enters PINs, where only
 * a PIN the server registered as paid adds coins. Last it logs in through My and tries a 15-coin
 * setting with only 10 coins, which leads from the not-enough-coins dialog to the pay page and on
 * to the nick form.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.junit.Test;

public class SmsPayTest {
    @Test
    public void sendsThePriceSmsCreditsOnlyAPaidPinAndOpensFromNotEnoughCoins() throws Exception {
        Phone.start("Ann");
        // Clears the current user so the screen runs as before any login.
        BaseScreen.canvas.contactManager.current = null;         // as at a start with a stored login: no login yet
        Phone.choose(GameCore.getMessage("Wap"));
        ChatBox form = (ChatBox) Phone.widget();
        assertEquals(GameCore.getMessage("BuyCoins"), form.title);
        // The country choice offers three entries before one is picked.
        assertEquals(3, ((ChoiceItem) form.getComponent(0)).size());
        Phone.choose("Russia");
        Phone.press(Phone.RIGHT_SOFT);
        String[] rows = {"50 coins", "120 coins", "PIN", GameCore.getMessage("SelCountry")};
        String[] values = {"30 RUB", "60 RUB", "", "Russia"};
        for (int i = 0; i < rows.length; i++) {
            assertEquals(rows[i], form.getComponent(i).text);
            assertEquals(values[i], ((TextItem) form.getComponent(i)).defaultListener());
        }

        // The SMS is printed to standard output, so output is captured here and restored in the
        // finally block even if the dialog check fails.
        PrintStream out = System.out;
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        System.setOut(new PrintStream(printed, true));
        try {
            Phone.choose("50 coins");
            assertEquals("SMS sent. Coins arrive with the reply SMS.", Phone.text(Phone.awaitDialog("ReSMS")));
        } finally {
            System.setOut(out);
        }
        assertTrue(printed.toString(), printed.toString().contains("SMS to 4161: TC50 0041006e006e"));   // "Ann" in hex
        Phone.press(Phone.FIRE);

        // A PIN the server never registered is refused, and the balance stays 0.
        assertEquals("Wrong PIN.", pin("1111"));
        assertEquals(0, Phone.server.getCoins("Ann"));
        // Registers a PIN worth 10 coins, so entering it raises Ann's balance from 0 to 10.
        Phone.server.registerPaidPin("2222", 10);
        assertEquals("PIN accepted, coins added.", pin("2222"));
        assertEquals(10, Phone.server.getCoins("Ann"));

        // Moves up until the "50 coins" row is current, so the right key leaves the form from a
        // price row.
        while (!"50 coins".equals(Phone.current())) {                  // leave from a price row
            Phone.press(Phone.UP);
        }
        Phone.press(Phone.RIGHT_SOFT);
        MyPhone.open();                                                // My logs in; a paid setting costs 15 coins
        Phone.press(Phone.RIGHT_SOFT);
        Phone.choose(GameCore.getMessage("21"));
        type(GameCore.getMessage("90"), "hi");
        // With 10 coins against a price of 15, the setting leads to dialog "92", and its right key
        // opens the pay page.
        Phone.awaitDialog("92");
        Phone.press(Phone.RIGHT_SOFT);
        assertTrue(Phone.screen() instanceof SmsPayPage);
        assertEquals("1 USD", ((TextItem) ((ChatBox) Phone.widget()).getComponent(0)).defaultListener());
        Phone.press(Phone.RIGHT_SOFT);
        assertTrue(Phone.screen() instanceof ChatNickForm);
    }

    /** Enters a PIN on the PIN row and returns the text of the answer, then closes it. */
    static String pin(String pin) throws Exception {
        // Uses the "PIN" row and waits for the "RePIN" answer, and FIRE closes it so the next call
        // starts on the form.
        type("PIN", pin);
        String answer = Phone.text(Phone.awaitDialog("RePIN"));
        Phone.press(Phone.FIRE);
        return answer;
    }

    /**
     * Chooses the row, and if that alone did not open the text input, presses the right key to
     * open it before typing.
     */
    static void type(String row, String text) throws Exception {
        Phone.choose(row);
        if (!(Phone.screen() instanceof TextInputScreen)) {
            Phone.press(Phone.RIGHT_SOFT);
        }
        Phone.type(text);
    }
}
