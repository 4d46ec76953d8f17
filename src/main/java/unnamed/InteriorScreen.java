/*
 * Shows a room: the constructor builds a RoomScene, pushes this screen, focuses it and calls
 * setupView, which shows a wait dialog and sends a request for the room through addDropRequest. A
 * reply of type 26 is decoded as a NameList; its version becomes a count badge, its names and the
 * LoginReply given at construction are applied to canvas.avatar, and the window is shown.
 * cmdUpdate shows the window and runs refresh, which resends while the pending request is type 26;
 * cmdBack and cmdOk open the main menu.
 */
package unnamed;

public final class InteriorScreen extends EventScreen implements EventListener, ActionListener {
    private RoomScene window;
    private LoginReply roomData;
    private String roomName = null;

    public InteriorScreen(String roomName, LoginReply roomData) {
        this.roomName = roomName;
        this.roomData = roomData;

        window = new RoomScene(roomName);
        window.setListener(this);

        BaseScreen.screenStack.push(this);
        window.addCommand(CommandSet.cmdSelect);
        canvas.avatar.selected = window;
        setFocus(window);
        repaintFocus();

        setupView();
    }

    public final void onItemEvent(Action cmd, Component evtItem) {
    }

    public final void handleScreenEvent(Action cmd, Widget evtItem) {
        if (cmd == CommandSet.cmdSelect || cmd == CommandSet.cmdCancel) {
            popScreen();
        }
    }

    public final void onCommand(Action cmd) {
        if (cmd == CommandSet.cmdUpdate) {

            GameCore.gameView.show(window);
            refresh();
        } else if (cmd == CommandSet.cmdBack || cmd == CommandSet.cmdOk) {
            new MainMenuScreen(false, true);
        }
    }

    public final void onActivate() {
    }

    public final void processResponse(Element e) throws Exception {
        int type;
        type = e.depth;
        switch (type) {
            case 26: // reply carrying the room's name list
                processErrorResponse(e);
                break;
        }
    }

    private void refresh() {
        int type;
        type = pending.depth;
        switch (type) {
            // A pending request of type 26 is sent again from scratch, replacing pending; any
            // other type just leaves the window showing.
            case 26:
                setupView();
                return;
        }
        GameCore.gameView.show(window);
    }

    private void setupView() {
        activeButton = super.createDialog(cmdClose);
        super.showWidget(activeButton, false);
        pending = canvas.session.addDropRequest(this, roomName);
    }

    private void processErrorResponse(Element e) throws Exception {
        byte[] data;
        data = (byte[]) e.target;
        NameList list = new NameList(data);
        int version = list.version;
        // The list's version is shown as the count, e.g. version 5 yields the label "(5)".
        showCount(version);
        applyNames(list);
        applyRoomData(roomData);
        super.showWidget(window, false);
    }

    private void applyRoomData(LoginReply data) {
        String roomName = data.profile.properties.name;
        String[] roomNames = data.profile.properties.parts;
        canvas.avatar.applyItem(roomName);
        canvas.avatar.setSlots(roomNames);
        LayerStack layerStack = canvas.avatar.layers;
        // The window draws the same LayerStack object the avatar holds, not a copy.
        window.layerStack = layerStack;
    }

    private static void applyNames(NameList list) {
        String[] names = list.names;
        canvas.avatar.setItems(names);
    }

    private void showCount(int count) {
        window.setMultiSelect(true);
        String label = "(" + String.valueOf(count) + ")";
        SpriteEntry sprite =
                new SpriteEntry("statBarGen", label, GameCore.peopleImage, GameCore.peopleImage.getWidth(), GameCore.peopleImage.getHeight());

        window.addItem(sprite);
    }
}
