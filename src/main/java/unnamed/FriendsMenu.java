/*
 * Shows the player's friends in a ChatBox menu and routes choices to chat, user-page or purchase
 * flows. loadFriends shows a wait dialog and stores the session request in pending.
 * processResponse then dispatches on the response depth: 10 for the friends list or an error code,
 * and 14 for a purchase result. Dialog answers arrive in processEvent, told apart by the dialog's
 * title string. The asset being bought is kept in shop between the question and the purchase
 * result.
 */
package unnamed;

public final class FriendsMenu extends PurchaseScreen implements ActionListener, EventListener {

	private String selectedName = null;
    private boolean canBuy;

    /**
     * These dialog titles identify which question a DialogBox answer belongs to.
     */
    private String inviteId = "18";
    private String buyFriendId = "BuyMyFriendsQuestion";
    private String buyUseDaysId = "BuyUseDaysQuestion";

    private ChatBox menu;

    /**
     * When canBuy is false, choosing a friend whose connection value is non-zero shows the info
     * dialog instead of opening a chat.
     */
    public FriendsMenu(boolean canBuy) {
        this.canBuy = canBuy;

        String str = GameCore.getMessage("66");

        menu = new ChatBox(str);
        menu.setListener(this);
        menu.setBackground("/Background.png", 0xCFCFCFCF);
        // Whether the background is drawn follows option 0 of the canvas options.
        menu.backgroundEnabled = canvas.options.getOption(0);
        menu.addCommand(CommandSet.cmdSelect);

        screenStack.push(this);

        menu.addCommand(CommandSet.cmdMenu);

        setFocus(menu);
        repaintFocus();
        // The list is filled in later, when the response to this request arrives.
        loadFriends();
    }

    /**
     * Only DialogBox answers are matched by title, where cmdUpdate confirms and cmdBack cancels.
     * For any other widget, cmdSelect leaves the screen and cmdMenu reloads the list.
     */
    public final void processEvent(Action event, Widget listenerComp) {
        String str;
        if ((listenerComp instanceof DialogBox)) {
            if ((str = listenerComp.title) != null) {
                if (str.equals(inviteId)) {
                    if (event == CommandSet.cmdUpdate) {
                        if (selectedName != null) {
                            new ChatScreen(selectedName);
                        }
                    } else if (event == CommandSet.cmdBack) {
                        repaintFocus();
                    }
                } else if ((str.equals(buyFriendId)) || (str.equals(buyUseDaysId))) {
                    if (event == CommandSet.cmdUpdate) {
                        super.startBuy();
                    } else if (event == CommandSet.cmdBack) {
                        // Leaving a buy question turns multi-select off again before redrawing.
                        menu.setMultiSelect(false);
                        repaintFocus();
                    }
                }
            }
            return;
        }
        if (event == CommandSet.cmdSelect) {
            popScreen();
        } else if (event == CommandSet.cmdMenu) {
            loadFriends();
        }
    }

    public final void onItemEvent(Action command, Component comp) {
        if ((comp instanceof TextItem)) {
            if (command == ChoiceList.selectEvent) {
                // The TextItem hint holds the friend key stored by buildList. A connection value
                // of 0 offers the use-days purchase at that asset's price. shop is set here so a
                // later confirm can start the purchase.
                selectedName = comp.hint;
                canvas.session.clearPendingRequest();
                int i = canvas.connection.getValue(selectedName);
                int j = canvas.chatConfig.getAsset(selectedName).getPrice().firstIndex;
                int k = canvas.chatConfig.getAsset(selectedName).getPrice().secondIndex;
                shop = canvas.chatConfig.getAsset(selectedName);

                if (i == 0) {
                    super.showItemMessage(buyUseDaysId, j, k);
                } else if (!canBuy) {
                    DialogBox dialog = createInfo(inviteId);
                    GameCore.gameView.show(dialog);
                } else {
                    new ChatScreen(selectedName);
                }
            }
        } else if (((comp instanceof ChoiceItem)) && (command == ChoiceList.selectEvent)) {
            // Entries in the online and offline groups open the chosen user's page.
            showMessage((ChoiceItem) comp);
        }
    }

    private static void showMessage(ChoiceItem choice) {
        int i = choice.getSelectedIndex();
        String str = choice.getLabel(i);
        new UserPage(str);
    }

    public final void processResponse(Element response)
            throws Exception {
        // Depth 10 carries the list request result and 14 a purchase result; other depths are
        // ignored.
        int i = response.depth;
        if (i == 10) {
            processErrorResponse(response);
        } else if (i == 14) {
            showResponseMessage(response);
        }
    }

    /**
     * After a purchase result, the purchase starts again unless shop has flag 512, in which case
     * the menu is shown. After a list result, the list is requested again.
     */
    private void handleBack() {
        if ((pending.depth == 14)) {
            if (!shop.hasFlag(512)) {
                super.startBuy();
            } else {
                GameCore.gameView.show(menu);
            }
        } else if ((pending.depth == 10)) {
            loadFriends();
        } else {
            GameCore.gameView.show(menu);
        }
    }

    /**
     * pending is replaced on each call, so only the newest request drives handleBack.
     */
    private void loadFriends() {
        DialogBox dialog = createDialog(cmdClose);
        GameCore.gameView.show(dialog);
        pending = canvas.session.addDeleteRequest(this);
    }

    /**
     * A String[] rebuilds and shows the list. Integer code 3 offers the MyFriends service purchase
     * after clearing its flag 512, and any other code just redraws. Any other target type raises
     * ClassCastException.
     */
    private void processErrorResponse(Element response) throws Exception {
        if ((response.target instanceof String[])) {
            buildList((String[]) response.target);
            GameCore.gameView.show(menu);
        } else if ((response.target instanceof Integer)) {
            int i;
            if ((i = ((Integer) response.target).intValue()) == 3) {
                shop = canvas.servicesConfig.getAsset("MyFriends");
                int j = shop.getPrice().firstIndex;
                int k = shop.getPrice().secondIndex;
                shop.setFlag(512, false);
                super.showItemMessage(buyFriendId, j, k);
            } else {
                repaintFocus();
            }
        } else {
            throw new ClassCastException();
        }
    }

    private void showResponseMessage(Element message) throws Exception {
        int i = ((Integer) message.target).intValue();

        // Only a result of 0 from handleBuyResult continues. The stat bar is updated with
        // multi-select briefly on, then flag 512 is cleared and 4096 set. The list reloads for
        // MyFriends, or a chat opens for an asset whose path is a known connection.
        if ((i = super.handleBuyResult(i)) == 0) {
            menu.setMultiSelect(true);
            updateStatBar();

            menu.setMultiSelect(false);
            shop.setFlag(512, false);
            shop.setFlag(4096, true);
            if (shop.getPrimaryPath().equals("MyFriends")) {
                loadFriends();
            } else if (canvas.connection.containsKey(shop.getPrimaryPath())) {
                new ChatScreen(shop.getPrimaryPath());
            }
        }
    }

    private void buildList(String[] data) {
        try {
            menu.removeAll();
            RoomList friendList;
            // Replaces canvas.connection with a RoomList built from the data, so later lookups in
            // onItemEvent use this list.
            String[] names = (friendList = canvas.connection = new RoomList(canvas, data)).getNames();

            for (int j = 0; j < names.length; j++) {
                TextItem item;
                // Friends whose intAt value is 0 are shown with the coin image.
                if (friendList.intAt(j) == 0) {
                    item = new TextItem(names[j], null, GameCore.coinImage, GameCore.coinImage.getWidth(), GameCore.coinImage.getHeight());
                } else {
                    item = new TextItem(names[j], null);
                }
                // The key is stored in hint so onItemEvent can look up the friend's connection
                // value and asset.
                item.hint = friendList.keyAt(j);
                item.setIndex(9200185);
                item.setText2(friendList.nameAt(j));
                item.addListener(ChoiceList.selectEvent);
                item.parent = this;
                menu.addItem(item);
            }

            String[] onlineNames;
            // The online and offline groups are added only when RoomList returns them.
            if ((onlineNames = friendList.getChoices()) != null) {
                ChoiceItem onlineChoice = new ChoiceItem(GameCore.getMessage("OnLine"), 3, onlineNames, null);
                Component onlineComponent = onlineChoice;
                onlineChoice.setIndex(9200185);
                onlineComponent.parent = this;
                menu.addItem(onlineComponent);
            }

            String[] offlineNames;
            if ((offlineNames = friendList.getOptions()) != null) {
                ChoiceItem offlineChoice = new ChoiceItem(GameCore.getMessage("OffLine"), 3, offlineNames, null);
                Component offlineComponent = offlineChoice;
                offlineChoice.setIndex(9200185);
                offlineComponent.parent = this;
                menu.addItem(offlineComponent);
            }
        } catch (Exception e) {
            // Any failure is printed and swallowed, which leaves the menu holding whatever items
            // were added before it.
            e.printStackTrace();
        }
    }

    /**
     * cmdUpdate shows the menu and then picks the next step from pending; cmdBack opens a new main
     * menu.
     */
    public final void onCommand(Action command) {
        if (command == CommandSet.cmdUpdate) {
            GameCore.gameView.show(menu);
            handleBack();
        } else if (command == CommandSet.cmdBack) {
            new MainMenuScreen(false, true);
        }
    }

    public final void onActivate() {
        GameCore.gameView.show(menu);
    }

    public final void onRetry() {
        menu.setMultiSelect(false);
        GameCore.gameView.show(menu);
    }
}
