/*
 * Builds the main menu as a ChatBox of a spacer and five image buttons, and drives the startup
 * exchange with the server session. connect queues a query request, and processResponse routes
 * each reply by its depth: 15 may offer an update or move on to mergeResources, 22 stores the
 * received data and shows a notice, and 4 shuts the canvas down. Dialog outcomes arrive in
 * handleScreenEvent, keyed by dialog title. The pending field holds the request currently in
 * flight, and onCommand and onActivate inspect it to choose between shutting down and returning to
 * the menu.
 */
package unnamed;

import javax.microedition.io.ConnectionNotFoundException;

import ru.syteria.tourychat.TouryChat;

public final class MainMenuScreen extends EventScreen
                                     implements PacketListener,
                                                EventListener,
                                                ActionListener,
                                                ActivationListener {

    /**
     * Dialog identifier of the notice shown after the service data is stored
     */
    private String httpAction = "44";

    /**
     * Dialog identifier of the login notice
     */
    private String helpAction = "al3";

    /**
     * Dialog identifier of the update offer
     */
    private String updateAction = "al4";

    /**
     * Dialog identifier of the manual update message
     */
    private String exitAction = "al5";

    /**
     * Dialog identifier of the connection progress
     */
    private String retryAction = "al6";

    /**
     * URL to deliver the update
     */
    private String gatewayUrl;

    /**
     * Text put in place of $2 in the manual update message
     */
    private String userName;

    /**
     * Text put in place of $1 in the manual update message
     */
    private String userId;

    /**
     * Whether the manual update message offers the default command
     */
    private boolean autoUpdate;

    /**
     * Shared by the connection dialog and the manual update dialog; handleScreenEvent recognises
     * it by identity. Its caption uses the same message key as the fifth menu button.
     */
    private Action defaultCommand = new Action(GameCore.getMessage("3"), 2, 1);

    /**
     * The menu list; most dialogs return here by showing it again.
     */
    private ChatBox mainList;

    /**
     * autoStart begins the server exchange at once instead of playing the menu sound. simpleMenu
     * also shows the list immediately; otherwise the screen is only pushed on the stack.
     */
    public MainMenuScreen(final boolean autoStart, final boolean simpleMenu) {
        super();

        // Drops any request left from an earlier screen and empties the stack, so this screen is
        // the only entry after the push below.
        canvas.session.clearPendingRequest();

        screenStack.removeAllElements();

        String[] menuIconText = {
            GameCore.getMessage("1"),
            GameCore.getMessage("25"),
            GameCore.getMessage("Wap"),
            GameCore.getMessage("2"),
            GameCore.getMessage("3")
        };

        // Slot 0 is a spacer. Slots 1 to 5 take their icon, selected icon and caption from index i
        // - 1 of the parallel arrays.
        final Component[] items = new Component[6];

        int i;

        items[0] = new SizedItem(0, 0);

        for (i = 1; i < items.length; i++) {
            items[i] = new ImageButton(null, GameCore.menuIcons[i - 1], 3,
                                        menuIconText[i - 1]);
            ((ImageButton) items[i]).altImage = GameCore.menuIconsSelected[i - 1];
            items[i].parent = this;
        }

        mainList = new ChatBox(null, items);
        mainList.animation = this;
        mainList.scrollable = false;

        // Heights use integer division. With a 240-pixel list the spacer gets 80 and each button
        // 30, filling 230 of 240, since 1/3 + 5 * 1/8 is 23/24.
        final int totalHeight = mainList.height;
        final int totalWidth = mainList.width;

        mainList.getComponent(0).setSize(totalWidth, totalHeight / 3);
        mainList.getComponent(1).setSize(totalWidth, totalHeight / 8);
        mainList.getComponent(2).setSize(totalWidth, totalHeight / 8);
        mainList.getComponent(3).setSize(totalWidth, totalHeight / 8);
        mainList.getComponent(4).setSize(totalWidth, totalHeight / 8);
        mainList.getComponent(5).setSize(totalWidth, totalHeight / 8);

        mainList.setBackground("/Background.png", 0);

        setFocus(mainList);

        screenStack.push(this);

        if (simpleMenu) {
            GameCore.gameView.show(mainList);
        }

        if (autoStart) {
            connect();
        } else {
            canvas.midiPlayer.playSound(7);
        }
    }

    public final void onItemEvent(final Action method,
                                  final Component source) {
        // Only the selection of an ImageButton is routed, so the spacer in slot 0 never triggers
        // an action.
        if ((method == ChoiceList.selectEvent) && (source instanceof ImageButton)) {
            dispatchMenuItem((ImageButton) source);
        }
    }

    public final void handleScreenEvent(final Action method, final Widget screen) {
        String screenId = null;

        // Only DialogBox sources are handled, matched by title against the dialog identifiers; any
        // other title is ignored.
        if (screen instanceof DialogBox) {
            screenId = screen.title;
        }

        if (screenId != null) {
            // Login notice: only cmdOk returns to the menu, and other commands leave the dialog
            // up.
            if (screenId.equals(helpAction)) {
                if (method == CommandSet.cmdOk) {
                    GameCore.gameView.show(mainList);
                }
                return;
            } else if (screenId.equals(httpAction)) {
                if (method == CommandSet.cmdUpdate) {
                    GameCore.gameView.show(mainList);

                    canvas.midiPlayer.setSoundEnabled(true);
                    canvas.midiPlayer.playSound(7);
                } else if (method == CommandSet.cmdBack) {
                    GameCore.gameView.show(mainList);

                    canvas.midiPlayer.setSoundEnabled(false);
                }
                return;
            } else if (screenId.equals("WarnProtocolHttpGen")) {
                activeButton = createInfo(httpAction);
                showWidgets(mainList, activeButton, false, true);
                return;
            } else if (screenId.equals(retryAction)) {
                if (pending != null) {
                    pending.markDirty();
                }

                canvas.shutdown();
                return;
            } else if (screenId.equals(exitAction)) {
                if (method == defaultCommand) {
                    canvas.shutdown();
                } else {
                    activeButton = createDialogWithAction(retryAction, defaultCommand);

                    showWidgets(mainList, activeButton, false, true);
                    mergeResources();
                }
                return;
            } else if (screenId.equals(updateAction)) {
                try {
                    if (method == CommandSet.cmdUpdate) {
                        // Hands the update URL to the platform and quits. If the platform cannot
                        // handle it, the catch below returns to the menu.
                        TouryChat.midlet.platformRequest(gatewayUrl);

                        canvas.shutdown();
                        return;
                    } else if (method == CommandSet.cmdBack) {
                        // Example: with userId "42" and userName "guest", every $1 becomes 42 and
                        // every $2 becomes guest.
                        String message = GameCore.getAlert("ManualUpdateMessage");
                        message = StringUtil.replaceAll(
                                                        message, "$1", userId);
                        message = StringUtil.replaceAll(
                                                        message, "$2", userName);

                        DialogBox dialog;

                        // autoUpdate, parsed from the sixth update field, decides whether the
                        // message offers defaultCommand.
                        if (autoUpdate) {
                            dialog = buildDialog(exitAction, message,
                                    defaultCommand, null);
                        } else {
                            dialog = createWarningText(exitAction, message);
                        }

                        // The menu is shown first so the dialog sits over it.
                        GameCore.gameView.show(mainList);
                        GameCore.gameView.show(dialog);
                    }
                } catch (final ConnectionNotFoundException e) {
                    e.printStackTrace();
                    GameCore.gameView.show(mainList);
                }

                return;
            }
        }
    }

    public final void processResponse(final Element pane) throws Exception {
        // Replies with other depths are ignored. Exceptions from the handlers, such as the one for
        // a short update record, propagate to the caller.
        switch (pane.depth) {
            case 15:

                processErrorResponse(pane);
                return;

            case 22:

                showResponseMessage(pane);
                return;

            case 4:

                closeDialog();
                return;
        }
    }

    public final void onStart() {
        canvas.midiPlayer.playSound(7);
    }

    public final void onFinish() {
        canvas.midiPlayer.pause();
    }

    public final void onCommand(final Action method) {
        // Ok or Back marks the pending request dirty. If that request has depth 15 or 4 the app
        // quits; otherwise the menu returns. cmdUpdate instead reruns the step that matches the
        // pending depth.
        if ((method == CommandSet.cmdOk) || (method == CommandSet.cmdBack)) {
            if (pending != null) {
                pending.markDirty();
            }

            if ((pending != null) && ((pending.depth == 15)
                    || (pending.depth == 4))) {
                canvas.shutdown();
            } else {
                GameCore.gameView.show(mainList);
            }

            return;
        } else if (method == CommandSet.cmdUpdate) {
            GameCore.gameView.show(mainList);
            handleState();
        }
    }

    public final void onActivate() {
        // Applies the same depth 4 rule as onCommand, but without marking the request dirty.
        if ((pending != null) && (pending.depth == 4)) {
            canvas.shutdown();
        } else {
            GameCore.gameView.show(mainList);
        }
    }

    private void showWelcome() {
        canvas.midiPlayer.playSound(4);

        DialogBox dialogWidget = createWarningText(helpAction,
                                        GameCore.getAlert("38"));

        GameCore.gameView.show(dialogWidget);
    }

    private void handleState() {
        // Reads pending.depth, so a request must already be queued. Depths 15 and 22 start over
        // from connect, and depth 4 reopens the dialog through showNextScreen.
        switch (pending.depth) {
            case 15:
            case 22:

                connect();
                return;

            case 4:

                showNextScreen();
                return;
        }
    }

    /**
     * Triggers the connection attempt
     */
    private void connect() {
        // The dialog is shown before the request is queued. pending is overwritten, so only the
        // newest request is tracked.
        activeButton = createDialogWithAction(retryAction, defaultCommand);
        showWidget(activeButton, false);
        pending = canvas.session.addQueryRequest(this);
    }

    private void mergeResources() {
        // Names and values are merged separately, settings first. With 3 settings names and 2
        // service names, authNames holds the settings at 0 to 2 and the services at 3 and 4.
        String[] authNames = new String[canvas.settings.names.length + canvas.servicesConfig.names.length];
        String[] priceNames = new String[canvas.settings.values.length + canvas.servicesConfig.values.length];
        System.arraycopy(canvas.settings.names, 0, authNames, 0, canvas.settings.names.length);
        System.arraycopy(canvas.settings.values, 0, priceNames, 0, canvas.settings.values.length);
        System.arraycopy(canvas.servicesConfig.names, 0, authNames, canvas.settings.names.length,
                canvas.servicesConfig.names.length);
        System.arraycopy(canvas.servicesConfig.values, 0, priceNames, canvas.settings.values.length,
                canvas.servicesConfig.values.length);
        // The reply comes back through processResponse, where depth 22 goes to
        // showResponseMessage.
        pending = canvas.session.addArrayRequest(this, authNames, priceNames);
    }

    /**
     * Shows a dialog and starts the settings request
     */
    private void showNextScreen() {
        activeButton = createDialog(cmdClose);

        GameCore.gameView.show(activeButton);
        // Replacing pending makes onCommand and onActivate act on this request's depth from now
        // on.
        pending = canvas.session.addCancelRequest(this);
    }

    /**
     * If update is available, ask user for confirmation
     *
     * @param pane received packet
     */
    private void processErrorResponse(final Element pane) throws Exception {
        final String result = (String) pane.target;

        // An empty string means no update is offered, and the flow continues with mergeResources.
        if (result.length() > 0) {
            String[] hashInfo = StringUtil.splitString(result, "\t");

            // Six tab-separated fields are required. splitString drops an empty last field, so
            // "a\tb\tc\td\te\t" yields 5 parts and throws.
            if (hashInfo.length < 6) {
                // Protection from malformed update message
                throw new ArrayIndexOutOfBoundsException();
            }

            gatewayUrl = hashInfo[0];
            userName = hashInfo[1];
            userId = hashInfo[2];
            String autoName = hashInfo[3];
            String newData = hashInfo[4];
            // Only the text true, in any letter case, enables autoUpdate.
            autoUpdate = (hashInfo[5]
                    != null) && hashInfo[5].toLowerCase().equals("true");

            String message = GameCore.getAlert("UpdateMessage");

            // Fill the placeholders of the update message
            message = StringUtil.replaceAll(message, "$1", newData);
            message = StringUtil.replaceAll(message, "$2", autoName);

            // The answer to this dialog is handled in handleScreenEvent under updateAction.
            activeButton = createTextDialog(updateAction, message);

            showWidgets(mainList, activeButton, false, true);
            return;
        }

        mergeResources();
    }

    /**
     * Stores the received price data and shows the matching notice
     *
     * @param pane received packet
     */
    private void showResponseMessage(final Element pane) throws Exception {
        final Object[] receivedData = (Object[]) pane.target;

        boolean hasWidget = false;
        boolean hasServices = false;

        // Indexes below avatarPartNames.length are saved under the matching part name, and all
        // later indexes are written in turn to the single "PrServices" key. Entries that are not
        // byte arrays, or are empty, are skipped and cause no reload.
        for (int messageIndex = 0; messageIndex < receivedData.length; messageIndex++) {
            if (messageIndex < AvatarParts.avatarPartNames.length) {
                if (receivedData[messageIndex] instanceof byte[]) {
                    if (((byte[]) receivedData[messageIndex]).length > 0) {
                        GameCore.gotouryPriceStore.saveBytes(AvatarParts.avatarPartNames[messageIndex],
                                (byte[]) receivedData[messageIndex]);
                        hasWidget = true;
                    }
                }
            } else {
                if (receivedData[messageIndex] instanceof byte[]) {
                    if (((byte[]) receivedData[messageIndex]).length > 0) {
                        GameCore.gotouryPriceStore.saveBytes("PrServices",
                                (byte[]) receivedData[messageIndex]);
                        hasServices = true;
                    }
                }
            }
        }

        // Reloads only the stores that received new bytes.
        if (hasWidget) {
            canvas.settings.load(AvatarParts.avatarPartNames);
        }

        if (hasServices) {
            canvas.servicesConfig.load(new String[]{"PrServices"});
        }

        // In connection mode 2 a protocol warning comes first; dismissing it leads to the same
        // notice through handleScreenEvent.
        if (ServerSession.connectionMode == 2) {
            activeButton = createWarning("WarnProtocolHttpGen");
            showWidgets(mainList, activeButton, false, true);
            return;
        }

        activeButton = createInfo(httpAction);
        showWidgets(mainList, activeButton, false, true);
    }

    /**
     * Shuts the application down.
     */
    private static void closeDialog() throws Exception {
        canvas.shutdown();
    }

    /**
     * Opens a new activity associated with the selected menu item
     */
    private void dispatchMenuItem(final ImageButton source) {
        // Matches imageName against the captions for message keys 1, 25, Wap, 2 and 3, the keys
        // used to build the buttons; an unmatched caption does nothing.
        final String caption = source.imageName;

        if (caption.equals(GameCore.getMessage("1"))) {
            // Chat opens only for a logged-in session, with the menu music paused first; otherwise
            // the login notice is shown.
            if (canvas.session.isLoggedIn()) {
                canvas.midiPlayer.pause();

                new ChatListScreen(true);
                return;
            } else {
                showWelcome();
                return;
            }
        } else if (caption.equals(GameCore.getMessage("25"))) {
            new MyScreen();
            return;
        } else if (caption.equals(GameCore.getMessage("Wap"))) {
            new SmsPayPage(null);
            return;
        } else if (caption.equals(GameCore.getMessage("2"))) {
            new OptionsScreen();
            return;
        } else if (caption.equals(GameCore.getMessage("3"))) {
            // The fifth button shares its caption with defaultCommand and runs the same dialog and
            // request as the depth 4 case of handleState.
            showNextScreen();
        }
    }
}
