/*
 * Base for chat games tied to a tournament, keeping a done flag per tournament id in gotouryStore
 * under "StatChatGames" plus the id. The constructor reads any stored flags, isPending reports
 * whether bit 0 is still clear, and markDone sets the bit and writes it back. Subclasses supply
 * onMessage and may supply badges.
 */
package unnamed;

public abstract class ChatGame {
    /**
     * Bit 0 marks the game as done; it stays 0 when there is no tournament or no stored Integer.
     */
    private int flags = 0;
    public ItemList tournament;
    public static String titleKey = "titleAlerChatGame";
    public ChatScreen view;

    public ChatGame(ItemList tournament, ChatScreen view) {
        this.tournament = tournament;
        this.view = view;

        Object[] data;
        if (this.tournament != null
                && (data = GameCore.gotouryStore.loadObjects("StatChatGames" + String.valueOf(this.tournament.id))) != null
                && data.length > 0
                && data[0] instanceof Integer) {
            flags = ((Integer) data[0]).intValue();
        }
    }

    public abstract void onMessage(Message messageObject);

    public SpriteEntry[] getBadges() {
        return null;
    }

    public final boolean isPending() {
        if ((flags & 0x1) == 0) return true;
        else return false;
    }

    public final void markDone() {
        Object[] data;
        // Only bit 0 is changed; the other stored bits are written back as they were.
        flags |= 0x1;
        data = new Object[1];
        data[0] = new Integer(flags);
        GameCore.gotouryStore.saveObjects("StatChatGames" + String.valueOf(tournament.id), data);
    }
}
