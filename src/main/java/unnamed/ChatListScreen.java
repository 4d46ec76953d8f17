/*
 * Screen that lists chat rooms and leads into chatting, buying access, friends or the fame rating.
 * Construction shows mainForm, pushes itself on screenStack and queues an open request; the reply
 * comes back through processResponse, where showChatList fills the form with a leader map and a
 * ChoiceItem of rooms. Choosing a room goes through onItemEvent to handleListSelection, which
 * opens the chat, asks to buy, or shows an info dialog. A purchase reply with status 0 updates the
 * asset flags and opens the chat. The pending request is kept so that restoreState can resend the
 * right step when the user retries.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.IOException;

import javax.microedition.lcdui.Image;

public final class ChatListScreen extends PurchaseScreen
    implements ActionListener, ActivationListener {
    private ChatBox mainForm;
    /**
     * Fired by kind 8, the centre key, on the leader map, and answered in onItemEvent by opening a
     * UserPage for the item's hint.
     */
    public static Action infoCommand = new Action(GameCore.getMessage("23"), 8,
                                                  1);
    public boolean purchaseAllowed;
    public ChoiceList rateDialog;
    private String titleKey = "18";
    private String buyQuestionKey = "BuyUseDaysQuestion";
    private String selectedName;

    public ChatListScreen(boolean isPurchaseAllowed) {
        purchaseAllowed = isPurchaseAllowed;
        String mainMenuTitle = GameCore.getMessage("8");
        mainForm = new ChatBox(mainMenuTitle);
        mainForm.setListener(this);
        // The box draws this image only while the options entry 0 is on, since backgroundEnabled
        // mirrors it.
        mainForm.setBackground("/Background.png", -808464433);
        mainForm.backgroundEnabled = canvas.options.getOption(0);
        mainForm.addCommand(CommandSet.cmdExit);
        mainForm.animation = this;
        // The form is shown before openMainMenu so that, once the dialog closes, the view has a
        // form to return to.
        setFocus(mainForm);
        screenStack.push(this);
        mainForm.addCommand(CommandSet.cmdMenu);
        GameCore.gameView.show(mainForm);
        openMainMenu();
    }

    public final void processEvent(Action cmd, Widget d) {
        if (d instanceof ChoiceList) {
            // Both the select event and cmdHelp from the rate menu mean that an entry was chosen.
            if ((cmd == ChoiceList.selectEvent) || (cmd == CommandSet.cmdHelp)) {
                handleRateChoice((ChoiceList) d);
            } else if (cmd == CommandSet.cmdCancel) {
                GameCore.gameView.show(mainForm);
            }
        } else if (d instanceof DialogBox) {
            // Dialogs are told apart by their title, which holds the message key they were created
            // with.
            String info = d.title;
            if (info != null) {
                if (info.equals(titleKey)) {
                    if (cmd == CommandSet.cmdUpdate) { // show chat screen
                        new ChatScreen(selectedName);
                        return;
                    } else if (cmd == CommandSet.cmdBack) {
                        GameCore.gameView.show(((BaseScreen)screenStack.peek()).focus);
                        return;
                    }
                } else if (info.equals(buyQuestionKey)) {
                    if (cmd == CommandSet.cmdUpdate) {
                        // Confirming the buy question starts the purchase in PurchaseScreen, whose
                        // reply arrives as a type 14 packet.
                        super.startBuy();
                        return;
                    } else if (cmd == CommandSet.cmdBack) {
                        mainForm.setMultiSelect(false);
                        GameCore.gameView.show(mainForm);
                    }
                }
            }
        } else {
            // Commands from mainForm: the menu command reloads the list and exit opens the rate
            // menu.
            if (cmd == CommandSet.cmdMenu) {
                openMainMenu();
            } else if (cmd == CommandSet.cmdExit) {
                showRateDialog();
            }
        }
    }

    public final void onItemEvent(Action a, Component item) {
        if (a == CommandSet.cmdHelp) {
            if (item instanceof ChoiceItem) {
                handleListSelection((ChoiceItem) item);
            }
        } else if (a == infoCommand) { // show chat info
            new UserPage(item.hint);
        }
    }

    private void handleListSelection(ChoiceItem listItem) {
        // The scan runs from the last option down and acts on the first selected one, so when
        // several are selected the highest index wins.
        final int chatCount = listItem.size() - 1;

        for (int i = chatCount; i > -1; i--) {
            if (listItem.isSelected(i)) {
                // The chat's name and cost are read from canvas.connection at the same index, so
                // the RoomList must match the ChoiceItem built from its names.
                selectedName = canvas.connection.keyAt(i);
                canvas.session.clearPendingRequest();
                int iCost = canvas.connection.intAt(i);
                // The price indices are read before the branch because the buy question needs
                // them, and shop is set so that a later buy or retry uses this asset.
                int x = canvas.chatConfig.getAsset(selectedName).getPrice().firstIndex;
                int y = canvas.chatConfig.getAsset(selectedName).getPrice().secondIndex;
                shop = canvas.chatConfig.getAsset(selectedName);
                // A cost of 0 leads to the buy question; any other cost opens the chat when
                // purchases are allowed and shows the info dialog otherwise.
                if (iCost == 0) {
                    super.showItemMessage(buyQuestionKey, x, y);
                } else if (purchaseAllowed) {
                    new ChatScreen(selectedName);
                } else {
                    DialogBox dialog = createInfo(this.titleKey);
                    GameCore.gameView.show(dialog);
                }
                return;
            }
        }
    }

    private void handleRateChoice(ChoiceList menu) {
        final int rateItemCount = menu.itemCount - 1;

        for (int i = rateItemCount; i > -1; i--) {
            if (menu.isSelected(i)) {
                String label = menu.getLabel(i);
                // Entries are matched by their localised label, so each test must use the same key
                // that showRateDialog used to build the menu.
                if (label.equals(GameCore.getMessage("7"))) { //close menu
                    popScreen();
                } else if (label.equals(GameCore.getMessage("66"))) {
                    new FriendsMenu(purchaseAllowed);
                } else if (label.equals(GameCore.getMessage("67"))) {
                    // no action for this entry
                } else if (label.equals(GameCore.getMessage("YoursRate"))) {
                    new FameRateScreen();
                }
            }
        }
    }

    public final void processResponse(Element packet) throws Exception {
        int packetType = packet.depth;
        // Type 2 answers the open request from openMainMenu and type 14 answers a purchase; any
        // other type is ignored.
        if (packetType == 2) {
            showChatList(packet);
        }
        else if (packetType == 14) {
            handleBuyResponse(packet);
        }
    }

    private void restoreState() {
        // pending.depth records which request failed, so a retry resends it: a purchase is
        // restarted only while the asset still has flag 512.
        if (pending.depth == 14) {
            if (!shop.hasFlag(512)) {
                super.startBuy();
            }
            else
            {
                GameCore.gameView.show(mainForm);
            }
        }
        else if (pending.depth == 2) {
            openMainMenu();
        }
        else
        {
            GameCore.gameView.show(mainForm);
        }
    }

    public final void openMainMenu() {
        DialogBox dialog = createDialog(cmdClose);
        GameCore.gameView.show(dialog);
        // The open request is queued only after the dialog is shown; its reply replaces the form
        // content in showChatList.
        pending = canvas.session.addOpenRequest(this);
    }

    private void showChatList(Element packet) throws Exception {
        byte[] picData = null;
        String chatName[];
        // Clearing first means each reload rebuilds the form rather than appending to it.
        mainForm.removeAll();

        // The target is a two-element array filled by ChatSession.handleEnterRoom: element 0 holds
        // the leader bytes and element 1 the room names.
        picData = (byte[]) ((Object[])packet.target)[0];
        loadPackedData(picData);
        chatName = (String[]) ((Object[])packet.target)[1];

        // The new RoomList replaces the shared connection, which handleListSelection reads by
        // option index.
        canvas.connection = new RoomList(canvas, chatName);

// chat menu
        Component info;
        String[] listNames = canvas.connection.getNames();
        Image[] listImages = canvas.connection.getImages();
        if ((listNames == null) || (listNames.length == 0)) {
            info = new TextItem(null, GameCore.getAlert("65"));
        } else {
            // Swapping selectEvent for cmdHelp routes a selection to onItemEvent and from there to
            // handleListSelection.
            info = new ChoiceItem(null, 3, listNames, listImages);
            info.parent = this;
            info.removeListener(ChoiceList.selectEvent);
            info.addListener(CommandSet.cmdHelp);
        }
        // The room list is added after the leader map, so it sits below it in the form.
        mainForm.addItem(info);
        String tempMsg = GameCore.getMessage("8") + " " +
            canvas.connection.getTotals();
        mainForm.setTitle(tempMsg);

        GameCore.gameView.show(mainForm);
    }

    private void handleBuyResponse(Element packet) throws ClassCastException {
        // handleBuyResult interprets the Integer reply; only status 0 changes the asset flags and
        // opens the chat.
        int status = super.handleBuyResult(((Integer) packet.target).intValue());
        if (status == 0) {
            shop.setFlag(512, false);
            shop.setFlag(4096, true);
            mainForm.setMultiSelect(false);
            new ChatScreen(shop.getPrimaryPath());
            // The chat opens under the asset's primary path, and the same path's value is then
            // updated in the room list.
            canvas.connection.updateValue(shop.getPrimaryPath());
        }
    }

    public final void onCommand(Action command) {
        if (command == CommandSet.cmdUpdate) {
            GameCore.gameView.show(mainForm);
            // The screen is shown first and restoreState then resends whichever request was
            // pending.
            restoreState();
        } else if (command == CommandSet.cmdBack) {
            new MainMenuScreen(false, true);
        }
    }

    public final void onActivate() {
        GameCore.gameView.show(mainForm);
    }

    public final void onStart() {
    }

    public final void onFinish() {
    }

    public final void onRetry() {
        mainForm.setMultiSelect(false);
        GameCore.gameView.show(mainForm);
    }

    private void loadPackedData(byte[] data) throws IOException {
        TileMap map = null;
        // No leader data means no map, and the room list becomes the first item.
        if (data != null) {
            RecordHeader header = new RecordHeader(data);
            map = buildMap(header, this);
            mainForm.addItem(map);
        }
    }

    public static TileMap buildMap(RecordHeader header, ActionListener parent) throws
        IOException {
        TileMap map = null;
        // The three cells are a fixed caption, the leader's label with the crown image, and the
        // fame line built from header.size, each with its own colour.
        String[] cellLabels = new String[3];
        cellLabels[0] = GameCore.getMessage("TsarHeap");
        cellLabels[1] = header.label;
        cellLabels[2] = GameCore.getMessage("Fame") + String.valueOf(header.size);
        Image[] cellImages = new Image[3];
        cellImages[0] = null;
        cellImages[1] = GameCore.crownImage;
        cellImages[2] = null;

        int[] colors = new int[3];
        colors[0] = NamedColor.BLUE.colorRgb;
        colors[1] = NamedColor.BLACK.colorRgb;
        colors[2] = NamedColor.DARK_GREEN.colorRgb;
        Image mapImage = null;
        try {
            mapImage = Image.createImage("/LeaderTiles.png");
        } catch (IOException e) {
            e.printStackTrace();
        }
        DataInputStream is = canvas.openResource("/sys.dat");
        byte[] sData = (byte[]) GameCore.readSection(is, "plate");
        is.close();

        // four header bytes, followed by the cell indices
        final byte columnCount = sData[2], rowCount = sData[3], mapCell = sData[0],
            mapExCell = sData[1];
        byte[] cellIndex = new byte[sData.length - 4];
        System.arraycopy(sData, 4, cellIndex, 0, cellIndex.length);

        map = new TileMap(null, cellLabels, cellImages, mapCell, mapExCell,
                          mapImage, columnCount, rowCount);
        map.hint = header.label;
        map.setCells(cellIndex);
        map.cellValues = colors;
        // Kind 3 centres the map and its labels in the ChatBox.
        map.kind = 3;
        map.parent = parent;
        // The map fires infoCommand, which onItemEvent answers with a UserPage for map.hint, the
        // leader's label.
        map.addListener(infoCommand);
    return map;
}

    private void showRateDialog() {
        String[] rateItems = {
                             GameCore.getMessage("7"),
                             GameCore.getMessage("YoursRate"),
                             GameCore.getMessage("66")
        };
        rateDialog = new ChoiceList(GameCore.getMessage("10"), 3,
                                    rateItems, null);
        rateDialog.setBackground(GameCore.whiteCorners, 2969966,
                                   13099496, 16777215);
        rateDialog.flags = 2;
        rateDialog.addCommand(CommandSet.cmdCancel);
        rateDialog.setListener(this);
        // The first entry is preselected, so confirming at once closes the screen.
        rateDialog.setSelected(0, true);
        GameCore.gameView.show(rateDialog);
    }
}
