package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class ChatGamesTest {
    private ChatBox chat;

    @Test
    public void hostLinesInTheirColoursThenAMafiaGameWithRoundsActionsDeathResultAndAGameCommand() throws Exception {
        Phone.start("Ann");
        // Five coins, exactly the price of the paid Join command, so the balance ends at 0.
        Phone.server.creditCoins("Ann", 5);
        ChatClient bob = new ChatClient("Bob");
        bob.enter("main");
        Phone.openChatList();
        Phone.choose("Main hall (1/50)");
        Phone.awaitForm(ChatScreen.class);
        chat = (ChatBox) Phone.widget();

        Phone.server.command("game main 1 Answer|42||false");      // what the stand-in's standard input runs
        Phone.server.command("host main 20 Question one");
        Phone.server.command("host main 21 Right: Bob");
        awaitLine("Right: Bob");
        // Code 20 host lines show in aquamarine and code 21 in ruddy. The question is second to
        // last because the answer followed it.
        assertLine(-2, "Question one", NamedColor.AQUAMARINE.colorRgb);
        assertLine(-1, "Right: Bob", NamedColor.RUDDY.colorRgb);

        Phone.server.command("game main 2 Join|!join|mafia|false; Kill|!kill||false; Vote|!vote||true");
        Phone.server.command("mafia main 26 1 5");                  // round 5 starts
        // The start of round 5 shows a dialog with 5 substituted, and the chat gets the game icon
        // and a badge item at index 1.
        assertEquals(GameCore.getMessage("LabelMafiaStart").replace("$1", "5"), gameDialog());
        assertSame(GameCore.gameImage, chat.icon);
        assertEquals("game", chat.getItem(1).id);                   // the red/green badge
        Phone.server.command("mafia main 17 Ann I vote Bob");
        Phone.server.command("mafia main 18 Bob no");
        Phone.server.command("mafia main 19 Bob");                  // Bob dies
        Phone.server.command("mafia main 25 Ann 3 10 12");
        // The 3 and 10 from the result command appear in the win alert as $1 and $2.
        assertEquals(GameCore.getAlert("YouWinMafia2").replace("$1", "3").replace("$2", "10"), gameDialog());
        // Counted from the end: two player lines in colour 0, the result heading in 255, then Bob
        // and Ann.
        assertLine(-5, "I vote Bob", 0);
        assertLine(-4, "no", 0);
        assertLine(-3, GameCore.getMessage("LabelMafiaResult"), 255);
        assertLine(-2, "Bob", 0);
        assertLine(-1, "Ann", 0);
        Phone.server.command("mafia main 26 3 5");                  // the round ends
        Phone.server.command("mafia main 19 Ann");
        assertEquals(GameCore.getAlert("YouDeadMafia"), gameDialog());
        assertLine(-3, GameCore.getMessage("LabelMafiaEnd").replace("$1", "5"), 0);
        assertLine(-1, "Ann", 0);

        // Drains Bob's earlier events, so the next poll holds only what the menu sends.
        bob.poll("main");
        Phone.press(Phone.RIGHT_SOFT);                              // the chat menu offers the last game command
        Phone.choose("Vote");
        // The chosen command goes out as Ann's own line, and Bob receives the same text as a
        // NamedEntry.
        awaitLine("Ann: !vote");                                    // addressed to me, as the entry says
        byte[][] heard = bob.poll("main");
        assertEquals("Ann: !vote", ((NamedEntry) Message.parse(heard[heard.length - 1])).label);

        Phone.choose("Bob");                                        // Bob's page lists all game commands
        Phone.awaitForm(UserPage.class);
        Phone.press(Phone.LEFT_SOFT);
        Phone.choose("Join");                                       // a paid one: asked the first time
        assertEquals(GameCore.getAlert("BuyUseTimesQuestion").replace("$1", "5").replace("$2", "1"),
            Phone.text(Phone.awaitDialog("BuyUseTimesQuestion")));
        Phone.press(Phone.LEFT_SOFT);                               // buy
        awaitLine("!join");
        assertEquals(0, Phone.server.getCoins("Ann"));

        Phone.server.command("mafia main 26 1 6");                  // dead, Ann is out of the next round
        // Ann died in the previous round, so the new round shows MyTouryDead, and after leaving
        // she is in no room on the server.
        assertEquals(GameCore.getAlert("MyTouryDead"), Phone.text(Phone.awaitDialog("MyTouryDead")));
        Phone.openChatList();
        assertNull(Phone.server.roomOf("Ann"));
    }

    /** The game dialog's text; FIRE (Ok) returns to the chat. */
    private String gameDialog() throws Exception {
        // Waits for the game dialog, confirms it with FIRE and checks that focus is back on the
        // same chat box.
        String text = Phone.text(Phone.awaitDialog(ChatGame.titleKey));
        Phone.press(Phone.FIRE);
        assertSame(chat, Phone.widget());
        return text;
    }

    private void awaitLine(final String text) throws Exception {
        // String.valueOf keeps a line with no text from throwing while the wait repeats.
        Phone.await(text, () -> String.valueOf(((TextItem) chat.getComponent(chat.size() - 1)).defaultListener()).contains(text));
    }

    private void assertLine(int fromEnd, String text, int colour) {
        // fromEnd is negative: -1 is the last item and -2 the one before it.
        TextItem line = (TextItem) chat.getComponent(chat.size() + fromEnd);
        assertTrue(line.defaultListener() + " has " + text, line.defaultListener().contains(text));
        assertEquals(colour, line.index);
    }
}
