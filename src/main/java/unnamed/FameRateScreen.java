package unnamed;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.util.Vector;

import javax.microedition.lcdui.Image;

public final class FameRateScreen
extends BaseScreen
implements CountryListener {
    private ChoiceMenu rateMenu;
    private Vector records = new Vector();
    private String buyQuestionId = "BuyFameQuestion";
    private String[] categories = null;
    private String selectedCategory = null;
    private Form2 form;
    
    public FameRateScreen() {
        String title = Text.get("GeneralRateTitle");
        this.form = new Form2(title);
        this.form.setListener(this);
        this.form.setBackground("/Background.png", -808464433);
        this.form.skin = app.skins.get(0);
        this.form.addCommand(Commands.MENU);
        screenStack.push(this);
        this.form.addCommand(Commands.REFRESH);
        this.setMainForm(this.form);
        this.initialize();
        this.requestRating();
    }

    public final void onItemCommand(Action command, Item2 item) {
        if (item instanceof ChoiceMenu) {
            if (command == ChoiceMenu.CHOOSE || command == Commands.SELECT) {
                this.handleMenuSelection((ChoiceMenu)item);
                return;
            }
            if (command == Commands.BACK) {
                Text.gameContext.show(this.form);
                return;
            }
        } else {
            if (item instanceof Dialog) {
                String id;
                if ((id = item.id) != null && id.equals(this.buyQuestionId)) {
                    if (command == Commands.YES) {
                        super.purchase();
                        return;
                    }
                    if (command == Commands.NO) {
                        this.form.setWaiting(false);
                        Text.gameContext.show(this.form);
                    }
                }
                return;
            }
            if (command == Commands.REFRESH) {
                this.requestRating();
                return;
            }
            if (command == Commands.MENU) {
                this.showMenu();
            }
        }
    }

    public final void onMenuItemCommand(Action command, MenuItem menuItem) {
        if (command == Commands.SELECT) {
            openPage(menuItem);
            return;
        }
        if (command == MainMenu.infoCommand) {
            openPage(menuItem);
        }
    }

    private static void openPage(MenuItem menuItem) {
        String string;
        if ((string = menuItem.tag) != null) new RoomPage(string);
    }

    private void showMenu() {
        String[] items;
        if (this.categories != null && this.categories.length > 0) {
            Vector vector = new Vector();
            vector.addElement(Text.get("BuyRate"));
            vector.addElement(Text.get("GeneralRate"));
            for (int i = 0; i < this.categories.length; ++i) {
                vector.addElement(this.categories[i]);
            }
            vector.addElement(Text.get("7"));
            items = new String[vector.size()];
            vector.copyInto(items);
        } else {
            String[] defaultItems = new String[3];
            defaultItems[0] = Text.get("BuyRate");
            defaultItems[1] = Text.get("GeneralRate");
            defaultItems[2] = Text.get("7");
            items = defaultItems;
        }
        this.rateMenu = new ChoiceMenu(Text.get("10"), 3, items, null);
        this.rateMenu.setStyle(Text.font, 2969966, 13099496, 16777215);
        this.rateMenu.mode = 2;
        this.rateMenu.addCommand(Commands.BACK);
        this.rateMenu.setListener(this);
        this.rateMenu.setSelected(0, true);
        Text.gameContext.show(this.rateMenu);
    }

    private void handleMenuSelection(ChoiceMenu choiceMenu) {
        for (int i = choiceMenu.itemCount - 1; i > -1; --i) {
            View view;
            if (!choiceMenu.isSelected(i)) continue;
            String string = choiceMenu.getString(i);
            if (string.equals(Text.get("7"))) {
                if ((view = getCurrentView()) instanceof MainMenu) {
                    ((MainMenu)view).back();
                    continue;
                }
                if (!(view instanceof GameScreen)) continue;
                GameScreen.returnToGame();
                continue;
            }
            if (string.equals(Text.get("BuyRate"))) {
                this.product = app.shop.getProduct("fame");
                int amount = this.product.getPrice().amount;
                int currency = this.product.getPrice().currency;
                this.product.setFlag(512, false);
                super.askPurchase(this.buyQuestionId, amount, currency);
                continue;
            }
            if (string.equals(Text.get("GeneralRate"))) {
                this.selectedCategory = null;
                this.form.setTitle(string);
                this.requestRating();
                continue;
            }
            this.selectedCategory = string;
            this.form.setTitle(string);
            this.requestRating();
        }
    }

    public final void processResponse(Message message) throws Exception {
        int type;
        if ((type = message.type) == 25) {
            this.onRatingReceived(message);
            return;
        }
        if (type == 14) this.onPurchaseResult(message);
    }

    private void retry() {
        if (((Message)this.pendingRequest).type == 14) {
            if (!this.product.hasFlag(512)) {
                super.purchase();
            } else {
                Text.gameContext.show(this.form);
            }
        } else {
            if (((Message)this.pendingRequest).type == 25) {
                this.requestRating();
                return;
            }
            Text.gameContext.show(this.form);
        }
    }

    private void requestRating() {
        this.waitForm = createWaitForm(loadingText);
        showForm(this.waitForm, false);
        this.pendingRequest = app.network.requestRating(this, this.selectedCategory, true);
    }

    private void onRatingReceived(Message message) throws Exception {
        Object[] data = (Object[])message.data;
        this.parseRecords((byte[])data[0]);
        this.buildList();
        this.categories = (String[])data[1];
        showForm(this.form, false);
    }

    private void onPurchaseResult(Message message) throws Exception {
        int result;
        if ((result = super.checkPurchaseResult(((Integer)message.data).intValue())) == 0) {
            this.product.setFlag(512, false);
            this.product.setFlag(4096, true);
            this.form.setWaiting(false);
            this.selectedCategory = null;
            this.form.setTitle(Text.get("GeneralRate"));
            this.requestRating();
        }
    }

    public final void onAlertCommand(Action command) {
        if (command == Commands.YES) {
            Text.gameContext.show(this.form);
            this.retry();
            return;
        }
        if (command == Commands.NO) {
            new MainMenuScreen(false, true);
        }
    }

    public final void onActivate() {
        Text.gameContext.show(this.form);
    }

    public final void onRetry() {
        this.form.setWaiting(false);
        Text.gameContext.show(this.form);
    }

    private void parseRecords(byte[] data) throws IOException {
        this.records.removeAllElements();
        ByteArrayInputStream byteArrayInputStream = new ByteArrayInputStream(data);
        DataInputStream dataInputStream = new DataInputStream(byteArrayInputStream);
        byte count = dataInputStream.readByte();
        for (int i = 0; i < count; ++i) {
            this.records.addElement(new RecordHeader(dataInputStream));
        }
    }

    private MenuItem createRecordItem(RecordHeader recordHeader) {
        TextItem textItem;
        String caption = new StringBuffer().append(String.valueOf(recordHeader.rank)).append(". ").append(recordHeader.name).toString();
        String ratingText = new StringBuffer().append(" ").append(Text.get("Rate")).append(" ").append(String.valueOf(recordHeader.rating)).toString();
        (textItem = new TextItem(caption, ratingText)).layout = 3;
        textItem.tag = recordHeader.name;
        textItem.addCommand(Commands.SELECT);
        textItem.listener = this;
        if (recordHeader.name.equals(app.profile.getName())) {
            textItem.textColor = app.profile.nameColor.rgb;
            textItem.setBackgroundColor(-1077952577);
            try {
                Image image = Image.createImage("/arrow.png");
                textItem.setIcon(image, image.getWidth(), image.getHeight());
            }
            catch (IOException e) {
                e.printStackTrace();
            }
        } else {
            textItem.textColor = NamedColor.BLUE.colorRgb;
        }
        return textItem;
    }

    private void buildList() throws IOException {
        int i;
        Vector vector = new Vector();
        this.form.clear();
        for (i = 0; i < this.records.size(); ++i) {
            Image image;
            RecordHeader recordHeader = (RecordHeader)this.records.elementAt(i);
            if (i == 0 && this.selectedCategory == null) {
                vector.addElement(MainMenu.buildMap(recordHeader, this));
                continue;
            }
            if (i == 3 && this.records.size() > 3) try {
                image = Image.createImage("/rating.png");
                MenuItem imageItem = new ImageItem2(null, image, 51, "");
                imageItem.unselectable = true;
                imageItem.setSize(-1, image.getHeight() * 2);
                vector.addElement(imageItem);
            }
            catch (IOException e) {
                // the separator image is optional
            }
            vector.addElement(this.createRecordItem(recordHeader));
        }
        MenuItem[] items = new MenuItem[vector.size()];
        vector.copyInto(items);
        this.form.setItems(items);
    }
}
