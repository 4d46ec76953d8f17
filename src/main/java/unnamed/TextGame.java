/*
 * Turns each incoming game text message into a time-stamped chat row. It plays a sound, gives
 * message types 21 and 23 a different colour, and appends the row to the chat box.
 */
package unnamed;

public final class TextGame extends ChatGame {

    public TextGame(ItemList game, ChatScreen view) {
        super(game, view);
    }

    public final void onMessage(Message message) {
        int type = GameCore.randomInt(5, 6);
        BaseScreen.canvas.midiPlayer.playSound(type);

        int color = NamedColor.AQUAMARINE.colorRgb;

        GameTextMessage textMessage = (GameTextMessage) message;
        if (textMessage.getMessageType() == 21 || textMessage.getMessageType() == 23) {
            color = NamedColor.RUDDY.colorRgb;
        }

        String currentTime = GameCore.getTimeStamp();
        TextItem messageItem = new TextItem(currentTime, textMessage.toDisplayString());
        messageItem.flags = 0xFF;
        messageItem.setIndex(color);

        int rows = view.chatBox.size();
        // Trimming happens only when more than 150 rows exist before the add, so the box settles
        // at 151: at 151 one row goes and the new one restores 151.
        if (rows > 150) {
            view.chatBox.removeItem(0);
        }

        view.chatBox.addItem(messageItem);
    }
}
