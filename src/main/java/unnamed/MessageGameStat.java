package unnamed;

public final class MessageGameStat extends GameStat {

    public MessageGameStat(ItemList game, ChatScreen view) {
        super(game, view);
    }

    public final void onMessage(Message message) {
        int type = GameCore.randomInt(5, 6);
        BaseScreen.canvas.counter.setValue(type);

        int color = NamedColor.AQUAMARINE.colorRgb;

        TextMessage2 textMessage = (TextMessage2) message;
        if (textMessage.getType() == 21 || textMessage.getType() == 23) {
            color = NamedColor.RUDDY.colorRgb;
        }

        String currentTime = GameCore.getTimeStamp();
        TextItem messageItem = new TextItem(currentTime, textMessage.toDisplayString());
        messageItem.flags = 0xFF;
        messageItem.setIndex(color);

        int rows = view.chatBox.getLineCount();
        if (rows > 150) {
            view.chatBox.removeLine(0);
        }

        view.chatBox.addLine(messageItem);
    }
}
