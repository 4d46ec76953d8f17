/*
 * Shows a rating table in a ChatBox form, fetched from the session for either the general rating
 * (selectedCategory null) or one named category. The constructor pushes the screen and calls
 * requestRating, which shows a waiting dialog and keeps the request in pending. processResponse
 * later routes type 25 replies to rebuild the list and type 14 replies to finish a fame purchase.
 * The form's exit command opens a ChoiceList menu whose entries buy fame, switch category or
 * leave. retry uses pending's type to repeat whichever request was sent last.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.util.Vector;

import javax.microedition.lcdui.Image;

public final class FameRateScreen
extends PurchaseScreen
implements ActionListener {
    private ChoiceList rateMenu;
    private Vector records = new Vector();
    /**
     * Title given to the buy question dialog; processEvent compares a DialogBox's title with it to
     * recognise this screen's purchase prompt.
     */
    private String buyQuestionId = "BuyFameQuestion";
    /**
     * Category names from the last rating reply; while null or empty, showMenu offers only the
     * three fixed entries.
     */
    private String[] categories = null;
    /**
     * Category passed with the rating request; null asks for the general rating and also makes
     * buildList show the first record through ChatListScreen.buildMap.
     */
    private String selectedCategory = null;
    private ChatBox form;
    
    public FameRateScreen() {
        String title = GameCore.getMessage("GeneralRateTitle");
        this.form = new ChatBox(title);
        this.form.setListener(this);
        this.form.setBackground("/Background.png", -808464433);
        // Whether the background image is drawn follows user option 0.
        this.form.backgroundEnabled = canvas.options.getOption(0);
        this.form.addCommand(CommandSet.cmdExit);
        screenStack.push(this);
        this.form.addCommand(CommandSet.cmdMenu);
        this.setFocus(this.form);
        this.repaintFocus();
        // Called last, after the form has focus, so its waiting dialog covers the form until the
        // reply arrives.
        this.requestRating();
    }

    public final void processEvent(Action command, Widget item) {
        // Menu events: select or help applies the checked entries, and cancel returns to the form
        // without changing anything.
        if (item instanceof ChoiceList) {
            if (command == ChoiceList.selectEvent || command == CommandSet.cmdHelp) {
                this.handleMenuSelection((ChoiceList)item);
                return;
            }
            if (command == CommandSet.cmdCancel) {
                GameCore.gameView.show(this.form);
                return;
            }
        } else {
            if (item instanceof DialogBox) {
                String id;
                // Only the purchase question built by handleMenuSelection is handled; any other
                // dialog is ignored.
                if ((id = item.title) != null && id.equals(this.buyQuestionId)) {
                    if (command == CommandSet.cmdUpdate) {
                        super.startBuy();
                        return;
                    }
                    if (command == CommandSet.cmdBack) {
                        this.form.setMultiSelect(false);
                        GameCore.gameView.show(this.form);
                    }
                }
                return;
            }
            // Events from the form itself: the menu command reloads the current rating and the
            // exit command opens the choice menu.
            if (command == CommandSet.cmdMenu) {
                this.requestRating();
                return;
            }
            if (command == CommandSet.cmdExit) {
                this.showMenu();
            }
        }
    }

    public final void onItemEvent(Action command, Component menuItem) {
        // Both help and the info command open the user page of the chosen row, whose hint holds
        // the record label set in createRecordItem.
        if (command == CommandSet.cmdHelp) {
            openPage(menuItem);
            return;
        }
        if (command == ChatListScreen.infoCommand) {
            openPage(menuItem);
        }
    }

    private static void openPage(Component menuItem) {
        String string;
        // Items without a hint open nothing.
        if ((string = menuItem.hint) != null) new UserPage(string);
    }

    private void showMenu() {
        String[] items;
        // With categories known the menu reads BuyRate, GeneralRate, each category in reply order,
        // then message 7, so two categories give five entries.
        if (this.categories != null && this.categories.length > 0) {
            Vector vector = new Vector();
            vector.addElement(GameCore.getMessage("BuyRate"));
            vector.addElement(GameCore.getMessage("GeneralRate"));
            for (int i = 0; i < this.categories.length; ++i) {
                vector.addElement(this.categories[i]);
            }
            vector.addElement(GameCore.getMessage("7"));
            items = new String[vector.size()];
            vector.copyInto(items);
        } else {
            String[] defaultItems = new String[3];
            defaultItems[0] = GameCore.getMessage("BuyRate");
            defaultItems[1] = GameCore.getMessage("GeneralRate");
            defaultItems[2] = GameCore.getMessage("7");
            items = defaultItems;
        }
        // The menu is rebuilt on every call, so it reflects the latest categories, and the first
        // entry starts selected.
        this.rateMenu = new ChoiceList(GameCore.getMessage("10"), 3, items, null);
        this.rateMenu.setBackground(GameCore.whiteCorners, 2969966, 13099496, 16777215);
        this.rateMenu.flags = 2;
        this.rateMenu.addCommand(CommandSet.cmdCancel);
        this.rateMenu.setListener(this);
        this.rateMenu.setSelected(0, true);
        GameCore.gameView.show(this.rateMenu);
    }

    private void handleMenuSelection(ChoiceList choiceMenu) {
        // Walks the entries from last to first and acts on each selected one. Labels are compared
        // with the localized messages, so any other label is taken as a category name, and a
        // category whose name equals a fixed entry runs that entry instead.
        for (int i = choiceMenu.itemCount - 1; i > -1; --i) {
            if (!choiceMenu.isSelected(i)) continue;
            String string = choiceMenu.getLabel(i);
            if (string.equals(GameCore.getMessage("7"))) {
                popScreen();
                continue;
            }
            if (string.equals(GameCore.getMessage("BuyRate"))) {
                // The fame offer is stored in the inherited shop field so retry and
                // onPurchaseResult can read it; its price pair gives the amount and then the
                // currency.
                this.shop = canvas.servicesConfig.getAsset("fame");
                int amount = this.shop.getPrice().firstIndex;
                int currency = this.shop.getPrice().secondIndex;
                // Flag 512 is cleared before asking; retry restarts the purchase only while this
                // flag stays clear.
                this.shop.setFlag(512, false);
                super.showItemMessage(this.buyQuestionId, amount, currency);
                continue;
            }
            if (string.equals(GameCore.getMessage("GeneralRate"))) {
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

    /**
     * The reply's depth holds its type: 25 is a rating reply, 14 a purchase result, and any other
     * type is ignored.
     */
    public final void processResponse(Element message) throws Exception {
        int type;
        if ((type = message.depth) == 25) {
            this.onRatingReceived(message);
            return;
        }
        if (type == 14) this.onPurchaseResult(message);
    }

    /**
     * Repeats the request held in pending, judged by its type: a purchase is restarted only if
     * shop lacks flag 512, a rating request is sent again, and anything else just returns to the
     * form.
     */
    private void retry() {
        if (this.pending.depth == 14) {
            if (!this.shop.hasFlag(512)) {
                super.startBuy();
            } else {
                GameCore.gameView.show(this.form);
            }
        } else {
            if (this.pending.depth == 25) {
                this.requestRating();
                return;
            }
            GameCore.gameView.show(this.form);
        }
    }

    private void requestRating() {
        // The dialog with a close command covers the form while the request is out; pending keeps
        // the request so retry can tell what to repeat.
        this.activeButton = createDialog(cmdClose);
        showWidget(this.activeButton, false);
        this.pending = canvas.session.addFlagRequest(this, this.selectedCategory, true);
    }

    private void onRatingReceived(Element message) throws Exception {
        // The payload is an Object array: element 0 holds the encoded records and element 1 the
        // category names. Records are parsed before buildList because it reads the records vector.
        Object[] data = (Object[])message.target;
        this.parseRecords((byte[])data[0]);
        this.buildList();
        this.categories = (String[])data[1];
        showWidget(this.form, false);
    }

    private void onPurchaseResult(Element message) throws Exception {
        int result;
        // When handleBuyResult returns 0, flag 4096 is set, flag 512 cleared, and the screen is
        // reset to the general rating and reloaded; any other result leaves the screen as it is.
        if ((result = super.handleBuyResult(((Integer)message.target).intValue())) == 0) {
            this.shop.setFlag(512, false);
            this.shop.setFlag(4096, true);
            this.form.setMultiSelect(false);
            this.selectedCategory = null;
            this.form.setTitle(GameCore.getMessage("GeneralRate"));
            this.requestRating();
        }
    }

    public final void onCommand(Action command) {
        // The update command shows the form first and then repeats the last request through retry;
        // back leaves to a new main menu screen.
        if (command == CommandSet.cmdUpdate) {
            GameCore.gameView.show(this.form);
            this.retry();
            return;
        }
        if (command == CommandSet.cmdBack) {
            new MainMenuScreen(false, true);
        }
    }

    public final void onActivate() {
        GameCore.gameView.show(this.form);
    }

    public final void onRetry() {
        this.form.setMultiSelect(false);
        GameCore.gameView.show(this.form);
    }

    /**
     * Layout: one signed byte with the record count, then that many RecordHeader entries read in
     * turn from the same stream. Earlier records are always discarded first, and a count above 127
     * reads as negative and leaves the list empty.
     */
    private void parseRecords(byte[] data) throws IOException {
        this.records.removeAllElements();
        ByteArrayInputStream byteArrayInputStream = new ByteArrayInputStream(data);
        DataInputStream dataInputStream = new DataInputStream(byteArrayInputStream);
        byte count = dataInputStream.readByte();
        for (int i = 0; i < count; ++i) {
            this.records.addElement(new RecordHeader(dataInputStream));
        }
    }

    private Component createRecordItem(RecordHeader recordHeader) {
        TextItem textItem;
        // The caption is the record's type, a dot and its label, and the second text is the Rate
        // message with the size: type 3 and size 120 give "3. " plus the label, and " " plus the
        // Rate text plus " 120".
        String caption = new StringBuffer().append(String.valueOf(recordHeader.type)).append(". ").append(recordHeader.label).toString();
        String ratingText = new StringBuffer().append(" ").append(GameCore.getMessage("Rate")).append(" ").append(String.valueOf(recordHeader.size)).toString();
        (textItem = new TextItem(caption, ratingText)).kind = 3;
        textItem.hint = recordHeader.label;
        textItem.addListener(CommandSet.cmdHelp);
        textItem.parent = this;
        // The row whose label matches the current user's name is drawn in that user's nick color
        // with an arrow icon, while every other row is blue. If the arrow image fails to load, the
        // error is printed and the row is still returned, without an icon.
        if (recordHeader.label.equals(canvas.contactManager.getCurrentName())) {
            textItem.flags = canvas.contactManager.current.nickColor;
            textItem.setValue(-1077952577);
            try {
                Image image = Image.createImage("/arrow.png");
                textItem.setIcon(image, image.getWidth(), image.getHeight());
            }
            catch (IOException e) {
                e.printStackTrace();
            }
        } else {
            textItem.flags = NamedColor.BLUE.colorRgb;
        }
        return textItem;
    }

    private void buildList() throws IOException {
        int i;
        Vector vector = new Vector();
        this.form.removeAll();
        for (i = 0; i < this.records.size(); ++i) {
            Image image;
            RecordHeader recordHeader = (RecordHeader)this.records.elementAt(i);
            // In general mode the first record is shown as a map component instead of a text row.
            if (i == 0 && this.selectedCategory == null) {
                vector.addElement(ChatListScreen.buildMap(recordHeader, this));
                continue;
            }
            // When there are more than three records, an image separator goes before the fourth;
            // five general records give map, two rows, separator, two rows, six items in all. If
            // the image fails to load, only the separator is left out.
            if (i == 3 && this.records.size() > 3) try {
                image = Image.createImage("/rating.png");
                Component imageItem = new ImageButton(null, image, 51, "");
                imageItem.removeListener(ChoiceList.selectEvent);
                imageItem.setSize(-1, image.getHeight() * 2);
                vector.addElement(imageItem);
            }
            catch (IOException e) {
                // the separator image is optional
            }
            vector.addElement(this.createRecordItem(recordHeader));
        }
        Component[] items = new Component[vector.size()];
        vector.copyInto(items);
        this.form.setItems(items);
    }
}
