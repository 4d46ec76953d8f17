/*
 * Profile and appearance screen. The constructor builds a RoomScene title bar and, when logged in,
 * sends a list request through openLoginScreen; otherwise it builds the panel from the avatar
 * directly. The type of each request is kept in pending.depth: processResponse routes replies by
 * it, onActivate reacts by it, and handleGameState runs a step for it again on cmdUpdate. Menu
 * pages live in pageTable, keyed by ChoiceList title; buildMainMenu creates the root page,
 * handleChoice opens child pages or acts on items, and closePage returns to the page named by a
 * node's title. Purchases go through the PurchaseScreen helpers using the shop field, and owned
 * items are written to gotouryPriceRestoreStore under ResourceLoader.sourceKey.
 */
package unnamed;

import java.io.IOException;
import java.util.Hashtable;

import javax.microedition.lcdui.Image;

public final class MyScreen extends PurchaseScreen implements EventListener, ActivationListener
{
  private Action selectAction = new Action(GameCore.getMessage("43"), 4, 1);
  /**
   * viewOnCommand sits on child pages; handleCardCommand swaps the focus's cmdAbout and cmdExit
   * for viewOffCommand, and handleMainCommand swaps them back.
   */
  public static Action viewOffCommand = new Action(GameCore.getMessage("ViewOff"), 4, 1);
  public static Action viewOnCommand = new Action(GameCore.getMessage("ViewOn"), 4, 1);
  /**
   * Key of the root page; it has no parent page, so closing it empties pageTable.
   */
  private String mainPageId = "m1";
  private ChoiceList currentPanel;
  private LayerStack cardView = null;
  /**
   * selectedKey and selectedIndex hold the last choice made in handleChoice; handleLoadResult
   * applies that row after a successful purchase, and openPanel points the parent at that row.
   */
  private String selectedKey = "";
  private int selectedIndex = 0;
  /**
   * These keys are dialog titles that handleDialogCommand switches on.
   */
  private String confirmKey = "41";
  private String cancelKey = "42";
  private String notCreatedKey = "NotCreated";
  private String incorrectAppearanceKey = "IncorrectAppearance";
  /**
   * Page key to ListNode; a node's title field holds its parent page's key.
   */
  private Hashtable pageTable = new Hashtable();
  private RoomScene titleBar;

  public MyScreen()
  {
    initUi();

    if (canvas.session.isLoggedIn())
    {
      repaintFocus();
      openLoginScreen();
    }
    else
    {
      refreshPanel(false);
      repaintFocus();
    }
  }

  public final void processEvent(Action action, Widget item) {
    // Pages arrive as ChoiceList, dialogs as DialogBox, and anything else, such as the title bar,
    // is handled as a main command.
    if ((item instanceof ChoiceList))
    {
      handleCardCommand(action, item);
      return;
    }
    if ((item instanceof DialogBox))
    {
      handleDialogCommand(action, item);
      return;
    }
    handleMainCommand(action);
  }

  public final void onStart()
  {
    updateStatBar();
  }

  public final void onFinish()
  {
  }

  public final void onRetry()
  {
    repaintFocus();
    GameCore.gameView.show(currentPanel);
  }

  public final void handleSelection(ChoiceList list)
  {
    // Scans from the last row down; each selected row visible in its page applies its item, so
    // with several selected the lowest row is applied last.
    for (int i = list.itemCount - 1; i > -1; i--)
      if (list.isSelected(i))
      {
        String key = null;
        key = list.title;

        if (pageTable.containsKey(key))
        {
          ListNode node = (ListNode)pageTable.get(key);

          if (node.isVisibleAt(i))
          {
            canvas.avatar.applyItem(node.getItemName(i));
            repaintFocus();
            GameCore.gameView.show(currentPanel);
          }
        }
      }
  }

  public final void updateTitle() {
    String nickname;

    // With no current reply the nickname is empty; e.g. nickname "nick" gives message 25 followed
    // by " (nick)".
    if (canvas.contactManager.current != null)
    {
      updateStatBar();
      nickname = canvas.contactManager.getCurrentName();
    }
    else
    {
      nickname = "";
    }

    String _title = GameCore.getMessage("25");
    focus.setTitle(_title + " (" + nickname + ")");
    // displayTitle keeps the text without the nickname.
    focus.displayTitle = _title;
  }

  public static void restoreSavedState() {
    // Needs contactManager.current and its profile; copies the stored names, nickname and parts
    // into the avatar.
    String[] appearanceArr = canvas.contactManager.current.profile.extension.names;
    canvas.avatar.setItems(appearanceArr);

    String currentNickname = canvas.contactManager.current.profile.properties.name;
    String[] nicknameHistoryArr = canvas.contactManager.current.profile.properties.parts;
    canvas.avatar.applyItem(currentNickname);
    canvas.avatar.setSlots(nicknameHistoryArr);
  }

  public final void processResponse(Element pending)
    throws Exception
  {
    // depth identifies the request and the shape of its target: 14 carries an Integer, 17 a
    // Boolean, 3 an Object pair, 12 a LoginReply and 16 a String array of asset keys.
    int ps = pending.depth;

    if (ps == 14)
    {
      handleLoadResult(pending);
    }
    else if (ps == 17)
    {
      handleToggle(pending);
    }
    else if (ps == 3)
    {
      handleStatusUpdate(pending);
    }
    else if (ps == 12)
    {
      processErrorResponse(pending);
    }
    else if (ps == 16)
      showResponseMessage(pending);
  }

  public final void onCommand(Action action)
  {
    if (action == CommandSet.cmdUpdate)
    {
      repaintFocus();
      handleGameState();
    }
    else if (action == CommandSet.cmdBack)
    {
      new MainMenuScreen(false, true);
    }
  }

  public final void onActivate()
  {
    // The last request's type decides: 14 restores the nickname and drops all pages, 17 drops
    // pages, 3 repaints, and 12, 22 and 16 call popScreen.
    Element element = pending;

    if (element.depth == 14)
    {
      String nickname = canvas.contactManager.current.profile.properties.name;
      String[] nicknameHistoryArr = canvas.contactManager.current.profile.properties.parts;
      canvas.avatar.applyItem(nickname);
      canvas.avatar.setSlots(nicknameHistoryArr);
      clearPages();
    }
    else if (element.depth == 17)
    {
      clearPages();
    }
    else if (element.depth == 3)
    {
      repaintFocus();
    }
    else if (element.depth == 12)
    {
      popScreen();
    }
    else if (element.depth == 22)
    {
      popScreen();
    }
    else if (element.depth == 16)
      popScreen();
  }

  private void handleDialogCommand(Action action, Widget item)
  {
    String screenId = item.title;

    // Dialogs without a title are ignored. okType is the purchase confirmation: cmdUpdate starts
    // the buy, cmdBack just redraws.
    if (screenId != null)
      if (screenId.equals(okType))
      {
        if (action == CommandSet.cmdUpdate)
        {
          GameCore.gameView.show(focus);
          GameCore.gameView.show(currentPanel);
          startBuy();
        }
        else if (action == CommandSet.cmdBack)
        {
          GameCore.gameView.show(focus);
          GameCore.gameView.show(currentPanel);
        }
      }
      else if (screenId.equals(notCreatedKey))
      {
        // For the not-created warning cmdUpdate clears the contact data and leaves the screen; any
        // other action redraws.
        if (action == CommandSet.cmdUpdate)
        {
          canvas.contactManager.clear();
          popScreen();
        }
        else
        {
          GameCore.gameView.show(focus);
        }
      }
      else if (screenId.equals(incorrectAppearanceKey))
      {
        if (action == CommandSet.cmdUpdate)
        {
          popScreen();
        }
        else
        {
          GameCore.gameView.show(focus);
        }
      }
      else if (screenId.equals(confirmKey))
      {
        // The "Reg" chain: selectAction in the confirm dialog opens the cancelKey dialog, whose
        // cmdUpdate opens RegisterScreen.
        if (action == selectAction)
        {
          DialogBox d = createInfo(cancelKey);
          GameCore.gameView.show(focus);
          GameCore.gameView.show(d);
        }
      }
      else if (screenId.equals(cancelKey))
        if (action == CommandSet.cmdUpdate)
        {
          GameCore.gameView.show(focus);
          new RegisterScreen();
        }
        else if (action == CommandSet.cmdBack)
          GameCore.gameView.show(focus);
  }

  private void handleCardCommand(Action action, Widget item)
  {
    String id = item.title;

    // An id not in pageTable skips straight to showing the focus.
    if (pageTable.containsKey(id))
    {
      if (id.equals(mainPageId))
      {
        if ((action == CommandSet.cmdCancel) || (action == CommandSet.cmdSelect))
          closePage(id);
        else if ((action == ChoiceList.selectEvent) || (action == CommandSet.cmdHelp))
          handleChoice((ChoiceList)item);
        return;
      }

      if (action == CommandSet.cmdSelect)
      {
        // Errors from applyItem are only printed, so the page still closes.
        if (ListNode.currentPath != null) {
          try {
            canvas.avatar.applyItem(ListNode.currentPath);
          }
          catch (Exception e)
          {
            e.printStackTrace();
          }
        }

        closePage(id);
        return;
      }

      if ((action == ChoiceList.selectEvent) || (action == CommandSet.cmdHelp))
      {
        handleChoice((ChoiceList)item);
        return;
      }

      // Other actions return without redrawing; viewOnCommand shows the focus with viewOffCommand
      // in place of cmdAbout and cmdExit.
      if (action != viewOnCommand)
        return;

      focus.removeCommand(CommandSet.cmdAbout);
      focus.removeCommand(CommandSet.cmdExit);
      focus.addCommand(viewOffCommand);
    }

    GameCore.gameView.show(focus);
  }

  private void handleMainCommand(Action action)
  {
    if (action == CommandSet.cmdAbout)
    {
      // Logged out shows the not-created warning; saveProfile returns true only when the profile
      // changed, and then a request is sent, while an unchanged profile leaves the screen.
      if (!canvas.session.isLoggedIn())
      {
        activeButton = createInfo(notCreatedKey);
        GameCore.gameView.show(activeButton);
      }
      else if (saveProfile())
      {
        showStartDialog();
      }
      else
      {
        PurchaseScreen.popScreen();
      }
    }
    else if (action == CommandSet.cmdExit)
    {
      buildMainMenu();
    }
    else if (action == viewOffCommand)
    {
      focus.removeCommand(viewOffCommand);
      focus.addCommand(CommandSet.cmdAbout);
      focus.addCommand(CommandSet.cmdExit);
      GameCore.gameView.show(focus);
      GameCore.gameView.show(currentPanel);
    }
  }

  private void handleGameState()
  {
    // Maps each pending type to the step run again on cmdUpdate: 14 startBuy, 17 openConfirm, 3
    // showStartDialog, 12 openLoginScreen, 16 retryConnection.
    if (pending.depth == 14)
    {
      super.startBuy();
    }
    else if (pending.depth == 17)
    {
      super.openConfirm();
    }
    else if (pending.depth == 3)
    {
      showStartDialog();
    }
    else if (pending.depth == 12)
    {
      openLoginScreen();
    }
    else if (pending.depth == 16)
      retryConnection();
  }

  private void openLoginScreen()
  {
    DialogBox d = createDialog(cmdClose);
    GameCore.gameView.show(d);
    pending = canvas.session.addListRequest(this);
  }

  private void retryConnection() {
    // Option 1 is set by LoginScreen after a login and cleared in showResponseMessage; while set a
    // save request is sent, otherwise the title and panel are rebuilt from saved state.
    if (canvas.options.getOption(1))
    {
      pending = canvas.session.addSaveRequest(this);
    }
    else
    {
      updateTitle();
      refreshPanel(true);
      repaintFocus();
    }
  }

  private void showStartDialog() {
    activeButton = createDialog(cmdClose);
    activeButton.removeCommand(CommandSet.cmdNext);
    GameCore.gameView.show(activeButton);
    pending = canvas.session.addRemoveRequest(this);
  }

  private void processErrorResponse(Element pending) throws Exception
  {
    // target must be a LoginReply; it becomes the current contact before the next step.
    LoginReply loginReply = (LoginReply)pending.target;
    canvas.contactManager.replaceItem(loginReply);
    retryConnection();
  }

  private void showResponseMessage(Element pending) throws Exception {
    String[] set = (String[])pending.target;
    // The store is reset and refilled: each key in set that getAsset finds gets flag 4096 and is
    // saved, and unknown keys are skipped.
    GameCore.gotouryPriceRestoreStore.reset();

    for (int i = 0; i < set.length; i++)
    {
      ImageAsset item = canvas.settings.getAsset(set[i]);

      if (item != null)
      {
        item.setFlag(4096, true);
        GameCore.gotouryPriceRestoreStore.saveBytesWithSubKey(ResourceLoader.sourceKey, item.getPrimaryPath(), item.serialize());
      }
    }

    // Clearing option 1 makes the next retryConnection rebuild the panel instead of requesting
    // again.
    canvas.options.setOption(1, false);
    updateTitle();
    refreshPanel(true);
    repaintFocus();
  }

  private void handleLoadResult(Element pending) throws Exception
  {
    int code = super.handleBuyResult(((Integer)pending.target).intValue());

    if (code == 0)
    {
      // The flags net to 4096 set with 256 and 512 clear: 4352 is 4096 plus 256, and 256 is
      // cleared again below. 4096 is the flag handleItemAction treats as applying without
      // purchase.
      shop.setFlag(512, false);
      shop.setFlag(4352, true);
      updateStatBar();

      shop.setFlag(256, false);
      storeItem(shop);

      ListNode node = (ListNode)this.pageTable.get(selectedKey);

      // Without a page for selectedKey, goBack redraws the current page instead.
      if (node != null)
      {
        String path = node.selectPath(selectedIndex);
        canvas.avatar.applyItem(path);
        closePage(selectedKey);
      }
      else
      {
        goBack();
      }
    }

    // The shop item is stored whatever code is returned.
    storeItem(shop);
  }

  private void handleToggle(Element pending) throws Exception {
    shop.setFlag(512, false);

    // true keeps the item stored with 4352 set; false removes it from the store.
    if(((Boolean)pending.target).booleanValue())
    {
      shop.setFlag(4352, true);
      storeItem(shop);
    }
    else
    {
      removeItem(shop);
    }

    updateStatBar();
    goBack();
  }

  private void handleStatusUpdate(Element pending) throws Exception {
    Object[] objectSet = (Object[])pending.target;

    int imgCount = 0;
    int nicknameHistoryCount = 0;

    // A null entry leaves its count at 0; only the first element of the Integer array is read.
    if (objectSet[0] != null)
    {
      Integer[] imgIds = (Integer[])objectSet[0];
      imgCount = imgIds[0].intValue();

      if (imgCount == 0)
        canvas.contactManager.current.profile.properties.clearChanged();
    }

    if (objectSet[1] != null)
    {
      nicknameHistoryCount = ((Integer)objectSet[1]).intValue();

      if (nicknameHistoryCount == 0)
        canvas.contactManager.current.profile.extension.resetChanged();
    }

    // Both counts zero leaves the screen; any nonzero count shows the incorrect-appearance dialog.
    if ((imgCount == 0) && (nicknameHistoryCount == 0))
    {
      popScreen();
    }
    else
    {
      activeButton = super.createInfo(incorrectAppearanceKey);
      GameCore.gameView.show(activeButton);
    }
  }

  private void initUi()
  {
    titleBar = new RoomScene("");
    titleBar.displayTitle = GameCore.getMessage("25");
    titleBar.animation = this;
    titleBar.setListener(this);
    titleBar.addCommand(CommandSet.cmdAbout);
    BaseScreen.screenStack.push(this);
    titleBar.addCommand(CommandSet.cmdExit);
    setFocus(titleBar);
    canvas.avatar.selected = titleBar;
  }

  private void refreshPanel(boolean restore) {
    if (restore)
      restoreSavedState();
    // The title bar draws the avatar's own LayerStack object, not a copy.
    cardView = canvas.avatar.layers;
    titleBar.layerStack = cardView;
  }

  private static void storeItem(ImageAsset item) {
    GameCore.gotouryPriceRestoreStore.saveBytesWithSubKey(ResourceLoader.sourceKey, item.getPrimaryPath(), item.serialize());
  }

  private static void removeItem(ImageAsset item) {
    GameCore.gotouryPriceRestoreStore.removeByKeyPair(ResourceLoader.sourceKey, item.getPrimaryPath());
  }

  private static RangeSetting createRangeSetting() {
    RangeSetting rangeSetting = new RangeSetting();

    if (!canvas.session.isLoggedIn()) {
      // Logged-out pages get the range -100 to -1; logged-in pages keep RangeSetting's default
      // range.
      rangeSetting.setRange(-100, -1);
    }
    rangeSetting.setEnabled(true);
    return rangeSetting;
  }

  private static boolean saveProfile() {
    Profile profile = canvas.contactManager.current.profile;
    // Copies the avatar's state into the current profile and reports whether that changed it.
    profile.properties.name = canvas.avatar.resourcePath;
    profile.properties.setParts(canvas.avatar.slotItems);
    profile.extension.updateNames(canvas.avatar.itemValues);
    return canvas.contactManager.current.profile.isModified();
  }

  private void buildMainMenu()
  {
    String[] iconList;
    String[] labelList;
    // Logged in gives four root entries, logged out two; every entry is a string with one "/"
    // separator, e.g. labelList[0] is "Cl/" followed by the body type.
    if (canvas.session.isLoggedIn())
    {
      iconList = new String[4];
      iconList[0] = GameCore.getMessage("40") + "/" + GameCore.getMessage("40");
      iconList[1] = GameCore.getMessage("Interior") + "/" + GameCore.getMessage("Interior");
      iconList[2] = GameCore.getMessage("21") + "/" + GameCore.getMessage("21");
      iconList[3] = GameCore.getMessage("BuyCoins") + "/" + GameCore.getMessage("BuyCoins");

      labelList = new String[4];
      labelList[0] = "Cl/" + canvas.avatar.bodyType;
      labelList[1] = "Int/U";
      labelList[2] = GameCore.getMessage("21") + "/" + GameCore.getMessage("21");
      labelList[3] = GameCore.getMessage("BuyCoins") + "/" + GameCore.getMessage("BuyCoins");
    }
    else
    {
      iconList = new String[2];
      iconList[0] = GameCore.getMessage("39") + "/" + GameCore.getMessage("39");
      iconList[1] = GameCore.getMessage("87") + "/" + GameCore.getMessage("87");

      labelList = new String[2];
      labelList[0] = "Cl/" + canvas.avatar.bodyType;
      labelList[1] = GameCore.getMessage("87") + "/" + GameCore.getMessage("87");
    }

    ListNode node = new ListNode(canvas, mainPageId, labelList, iconList);
    this.pageTable.put(mainPageId, node);
    currentPanel = node.screen;
    currentPanel.setListener(this);
    repaintFocus();
    GameCore.gameView.show(currentPanel);
  }

  private void openPanel(String key, ListNode parent)
  {
    if (canvas.session.isLoggedIn())
    {
      // Each of these four keys must be known to settings, since the result is dereferenced
      // directly; flag 1024 is cleared when logged in and set when logged out.
      canvas.settings.getAsset("Cl/B/Reg").setFlag(1024, false);
      canvas.settings.getAsset("Cl/G/Reg").setFlag(1024, false);
      canvas.settings.getAsset("Cl/G/S/B").setFlag(1024, false);
      canvas.settings.getAsset("Cl/B/S/G").setFlag(1024, false);
    }
    else
    {
      canvas.settings.getAsset("Cl/B/Reg").setFlag(1024, true);
      canvas.settings.getAsset("Cl/G/Reg").setFlag(1024, true);
      canvas.settings.getAsset("Cl/G/S/B").setFlag(1024, true);
      canvas.settings.getAsset("Cl/B/S/G").setFlag(1024, true);
    }

    // The parent row is fixed before the child node is built from parent.
    parent.setPathAt(selectedIndex);
    RangeSetting rangeSetting = createRangeSetting();

    ListNode node = new ListNode(canvas, key, parent, rangeSetting);
    this.pageTable.put(key, node);
    currentPanel = node.screen;
    currentPanel.setListener(this);
    repaintFocus();
    GameCore.gameView.show(currentPanel);
  }

  private void openSubPanel(String key, ListNode parent)
  {
    RangeSetting rangeSetting = createRangeSetting();
    ListNode node = new ListNode(canvas, key, parent, rangeSetting);
    pageTable.put(key, node);
    currentPanel = node.screen;

    // Unlike openPanel, child pages opened here get viewOnCommand and listener2.
    currentPanel.addCommand(viewOnCommand);
    currentPanel.setListener(this);
    currentPanel.listener2 = this;
    repaintFocus();
    GameCore.gameView.show(currentPanel);
  }

  private void goBack() {
    if (currentPanel != null)
    {
      // Rebuilds the current page under the same title and wires it up as openSubPanel does.
      ListNode node = (ListNode)this.pageTable.get(currentPanel.title);

      if (node != null)
      {
        node.buildScreen(currentPanel.title);
        currentPanel = node.screen;
        currentPanel.addCommand(viewOnCommand);
        currentPanel.setListener(this);
        currentPanel.listener2 = this;
      }

      repaintFocus();
      GameCore.gameView.show(currentPanel);
    }
    else
    {
      clearPages();
    }
  }

  private void handleChoice(ChoiceList list)
  {
    int i = list.itemCount - 1;

    // only the last selected entry is handled
    while (i > -1)
    {
      if (!list.isSelected(i))
      {
        i--;
        continue;
      }

      String key = list.title;
      String label = list.getLabel(i);

      // A null title ends the loop without action.
      if (key != null)
      {
        selectedKey = key;
        selectedIndex = i;

        if (key.equals(mainPageId))
        {
          ListNode node = (ListNode)pageTable.get(key);

          if (label.equals(GameCore.getMessage("39")))
          {
            // Only message 39 makes the card view visible before opening; YoursRate, 21, BuyCoins
            // and 87 open their own screens.
            cardView.visible = true;
            openPanel(label, node);
          }
          else if (label.equals(GameCore.getMessage("40")))
          {
            openPanel(label, node);
          }
          else if (label.equals(GameCore.getMessage("Interior")))
          {
            openPanel(label, node);
          }
          else if (label.equals(GameCore.getMessage("YoursRate")))
          {
            new FameRateScreen();
          }
          else if (label.equals(GameCore.getMessage("21")))
          {
            new ChatNickForm(this);
          }
          else if (label.equals(GameCore.getMessage("BuyCoins")))
          {
            new SmsPayPage(this);
          }
          else if (label.equals(GameCore.getMessage("87")))
          {
            new LoginScreen();
          }
        }
        else if (pageTable.containsKey(key))
        {
          handleItemAction(key, label, i);
          return;
        }
      }
      break;
    }
  }

  private void handleItemAction(String _id, String _path, int selected)
  {
    ListNode node = (ListNode)this.pageTable.get(_id);

    // Rows not visible, or pack mode, open a child page named by the row label.
    if ((node.isVisibleAt(selected)) && (!ListNode.isPackMode()))
    {
      String itemId = node.getItemLabel(selected);

      // Labels "B" and "G" apply the path and drop all pages; "Reg" opens the confirm dialog; any
      // other label is a shop item.
      if ((!itemId.equals("B")) && (!itemId.equals("G")))
      {
        if (!itemId.equals("Reg"))
        {
          shop = node.getListItem(selected);

          if (shop != null)
          {
            // Flag 512 sends the item to openConfirm instead of buying.
            if (shop.hasFlag(512))
            {
              super.openConfirm();
              return;
            }

            // E.g. firstIndex 0 applies the item directly; firstIndex 5 without flag 4096 calls
            // showItemMessage with 5 and secondIndex, and cmdUpdate in that dialog calls startBuy.
            IndexTriple indexGroup = shop.getPrice();

            // owned or free items are applied directly, others go through a purchase
            if ((shop.hasFlag(4096)) || (indexGroup == null) || (indexGroup.firstIndex <= 0))
            {
              shop.setFlag(256, false);
              storeItem(shop);

              String path = node.selectPath(selected);
              canvas.avatar.applyItem(path);
              closePage(_id);
              return;
            }

            super.showItemMessage(okType, indexGroup.firstIndex, indexGroup.secondIndex);
          }
          else
          {
            closePage(_id);
          }
        }
        else
        {
          DialogBox box = createDialogActions(confirmKey, selectAction, null);
          repaintFocus();
          GameCore.gameView.show(box);
        }
      }
      else
      {
        canvas.avatar.applyItem(node.selectPath(selected));
        clearPages();
      }
    }
    else
    {
      openSubPanel(_path, node);
    }
  }

  private ChoiceList closePage(String key)
  {
    ChoiceList item = null;
    ListNode node = (ListNode)this.pageTable.get(key);

    if (node != null)
    {
      // node.title is the parent key; when it names a known page, that page becomes current.
      String parentKey = node.title;
      this.pageTable.remove(key);

      if ((parentKey != null) && ((node = (ListNode)this.pageTable.get(parentKey)) != null))
      {
        item = node.screen;
        repaintFocus();
        GameCore.gameView.show(item);
        currentPanel = item;
      }
    }

    // No parent page, as for the root, empties pageTable and clears currentPanel.
    if (item == null)
    {
      repaintFocus();
      this.pageTable.clear();
      currentPanel = null;
    }

    return item;
  }

  private void clearPages()
  {
    this.pageTable.clear();
    repaintFocus();
  }

  public final void updateStatBar() {
    this.titleBar.clearItems();
    LoginReply pr = canvas.contactManager.current;

    if (pr != null)
    {
      // The coin text has a leading space, e.g. 120 coins gives " 120".
      String stats = " " + pr.coins;
      SpriteEntry item = null;

      if (titleBar.getItemCount() == 0)
      {
        item = new SpriteEntry("statBarGen", stats, GameCore.coinImage, GameCore.coinImage.getWidth(), GameCore.coinImage.getHeight());
        this.titleBar.addItem(item);

        if ((pr.profile != null) && (pr.profile.extension != null))
        {
          try
          {
            Image image = Image.createImage("/eye.png");
            // Shows extension.version in parentheses, e.g. 7 becomes "(7)".
            int coins = pr.profile.extension.version;
            item = new SpriteEntry("statBarGen", "(" + coins + ")", image, image.getWidth(), image.getHeight());
            this.titleBar.addItem(item);
          }
          catch (IOException e) {
            // without the eye image the counter is left out
          }
        }
      } else {
        // Otherwise only the first item's text and sprite are updated.
        item = this.titleBar.getItem(0);
        item.name = stats;
        item.setSprite(GameCore.coinImage, GameCore.coinImage.getWidth(), GameCore.coinImage.getHeight());
      }
    }
  }
}
