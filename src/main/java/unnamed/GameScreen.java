package unnamed;

import java.io.IOException;
import java.util.Hashtable;

import javax.microedition.lcdui.Image;

public final class GameScreen extends PurchaseScreen implements EventListener, Callback
{
  private Action selectAction = new Action(GameCore.getMessage("43"), 4, 1);
  public static Action viewOffCommand = new Action(GameCore.getMessage("ViewOff"), 4, 1);
  public static Action viewOnCommand = new Action(GameCore.getMessage("ViewOn"), 4, 1);
  private String mainPageId = "m1";
  private ChoiceList currentPanel;
  private LayerStack cardView = null;
  private String selectedKey = "";
  private int selectedIndex = 0;
  private String confirmKey = "41";
  private String cancelKey = "42";
  private String notCreatedKey = "NotCreated";
  private String incorrectAppearanceKey = "IncorrectAppearance";
  private Hashtable pageTable = new Hashtable();
  private RoomScene titleBar;

  public GameScreen()
  {
    initUi();

    if (GameContext.connection.isConnected())
    {
      refreshLayout();
      openLoginScreen();
    }
    else
    {
      refreshPanel(false);
      refreshLayout();
    }
  }

  public final void processEvent(Action action, BaseScreen2 item) {
    if ((item instanceof ChoiceList))
    {
      handleCardCommand(action, item);
      return;
    }
    if ((item instanceof TextBox2))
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
    refreshLayout();
    GameCore.gameView.show(currentPanel);
  }

  public final void handleSelection(ChoiceList list)
  {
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
            GameContext.avatar.setValue(node.getItemName(i));
            refreshLayout();
            GameCore.gameView.show(currentPanel);
          }
        }
      }
  }

  public final void updateTitle() {
    String nickname;

    if (GameContext.userSession.loginReply != null)
    {
      updateStatBar();
      nickname = GameContext.userSession.getAvatarUrl();
    }
    else
    {
      nickname = "";
    }

    String _title = GameCore.getMessage("25");
    menu.setText(_title + " (" + nickname + ")");
    menu.focused = _title;
  }

  public static void restoreSavedState() {
    String[] appearanceArr = GameContext.userSession.loginReply.profile.extension.properties;
    GameContext.avatar.setAppearanceItems(appearanceArr);

    String currentNickname = GameContext.userSession.loginReply.profile.properties.nickname;
    String[] nicknameHistoryArr = GameContext.userSession.loginReply.profile.properties.values;
    GameContext.avatar.setNickname(currentNickname);
    GameContext.avatar.setItems(nicknameHistoryArr);
  }

  public final void processResponse(Element pending)
    throws Exception
  {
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
      refreshLayout();
      handleGameState();
    }
    else if (action == CommandSet.cmdBack)
    {
      new Dialog(false, true);
    }
  }

  public final void onActivate()
  {
    Element element = (Element)pending;

    if (element.depth == 14)
    {
      String nickname = GameContext.userSession.loginReply.profile.properties.nickname;
      String[] nicknameHistoryArr = GameContext.userSession.loginReply.profile.properties.values;
      GameContext.avatar.setNickname(nickname);
      GameContext.avatar.setItems(nicknameHistoryArr);
      clearPages();
    }
    else if (element.depth == 17)
    {
      clearPages();
    }
    else if (element.depth == 3)
    {
      refreshLayout();
    }
    else if (element.depth == 12)
    {
      onRetry2();
    }
    else if (element.depth == 22)
    {
      onRetry2();
    }
    else if (element.depth == 16)
      onRetry2();
  }

  private void handleDialogCommand(Action action, BaseScreen2 item)
  {
    String screenId = item.title;

    if (screenId != null)
      if (screenId.equals(title))
      {
        if (action == CommandSet.cmdUpdate)
        {
          GameCore.gameView.show(menu);
          GameCore.gameView.show(currentPanel);
          startBuy();
        }
        else if (action == CommandSet.cmdBack)
        {
          GameCore.gameView.show(menu);
          GameCore.gameView.show(currentPanel);
        }
      }
      else if (screenId.equals(notCreatedKey))
      {
        if (action == CommandSet.cmdUpdate)
        {
          GameContext.userSession.clear();
          onRetry2();
        }
        else
        {
          GameCore.gameView.show(menu);
        }
      }
      else if (screenId.equals(incorrectAppearanceKey))
      {
        if (action == CommandSet.cmdUpdate)
        {
          onRetry2();
        }
        else
        {
          GameCore.gameView.show(menu);
        }
      }
      else if (screenId.equals(confirmKey))
      {
        if (action == selectAction)
        {
          TextBox2 d = createInfo(cancelKey);
          GameCore.gameView.show(menu);
          GameCore.gameView.show(d);
        }
      }
      else if (screenId.equals(cancelKey))
        if (action == CommandSet.cmdUpdate)
        {
          GameCore.gameView.show(menu);
          new LoginScreen();
        }
        else if (action == CommandSet.cmdBack)
          GameCore.gameView.show(menu);
  }

  private void handleCardCommand(Action action, BaseScreen2 item)
  {
    String id = item.title;

    if (pageTable.containsKey(id))
    {
      if (id.equals(mainPageId))
      {
        if ((action == CommandSet.cmdCancel) || (action == CommandSet.cmdSelect))
          closePage(id);
        else if ((action == ChoiceList.cmdCancelKey) || (action == CommandSet.cmdHelp))
          handleChoice((ChoiceList)item);
        return;
      }

      if (action == CommandSet.cmdSelect)
      {
        if (ListNode.currentPath != null) {
          try {
            GameContext.avatar.setValue(ListNode.currentPath);
          }
          catch (Exception e)
          {
            e.printStackTrace();
          }
        }

        closePage(id);
        return;
      }

      if ((action == ChoiceList.cmdCancelKey) || (action == CommandSet.cmdHelp))
      {
        handleChoice((ChoiceList)item);
        return;
      }

      if (action != viewOnCommand)
        return;

      menu.removeCommand(CommandSet.cmdAbout);
      menu.removeCommand(CommandSet.cmdExit);
      menu.addCommand(viewOffCommand);
    }

    GameCore.gameView.show(menu);
  }

  private void handleMainCommand(Action action)
  {
    if (action == CommandSet.cmdAbout)
    {
      if (!GameContext.connection.isConnected())
      {
        dialog = createInfo(notCreatedKey);
        GameCore.gameView.show(dialog);
      }
      else if (saveProfile())
      {
        showStartDialog();
      }
      else
      {
        PurchaseScreen.onRetry2();
      }
    }
    else if (action == CommandSet.cmdExit)
    {
      buildMainMenu();
    }
    else if (action == viewOffCommand)
    {
      menu.removeCommand(viewOffCommand);
      menu.addCommand(CommandSet.cmdAbout);
      menu.addCommand(CommandSet.cmdExit);
      GameCore.gameView.show(menu);
      GameCore.gameView.show(currentPanel);
    }
  }

  private void handleGameState()
  {
    if (((Element)pending).depth == 14)
    {
      super.startBuy();
    }
    else if (((Element)pending).depth == 17)
    {
      super.openConfirm();
    }
    else if (((Element)pending).depth == 3)
    {
      showStartDialog();
    }
    else if (((Element)pending).depth == 12)
    {
      openLoginScreen();
    }
    else if (((Element)pending).depth == 16)
      retryConnection();
  }

  private void openLoginScreen()
  {
    TextBox2 d = createDialog(dialogKey);
    GameCore.gameView.show(d);
    pending = GameContext.connection.requestProfile(this);
  }

  private void retryConnection() {
    if (GameContext.featureFlags.isEnabled(1))
    {
      pending = GameContext.connection.requestRoomList(this);
    }
    else
    {
      updateTitle();
      refreshPanel(true);
      refreshLayout();
    }
  }

  private void showStartDialog() {
    dialog = createDialog(dialogKey);
    dialog.removeCommand(CommandSet.cmdNext);
    GameCore.gameView.show(dialog);
    pending = GameContext.connection.requestItems(this);
  }

  private void processErrorResponse(Element pending) throws Exception
  {
    LoginReply loginReply = (LoginReply)pending.target;
    GameContext.userSession.setLoginReply(loginReply);
    retryConnection();
  }

  private void showResponseMessage(Element pending) throws Exception {
    String[] set = (String[])pending.target;
    GameCore.gotouryPriceRestoreStore.clear();

    for (int i = 0; i < set.length; i++)
    {
      ImageAsset item = GameContext.resources.findByName(set[i]);

      if (item != null)
      {
        item.setFlag(4096, true);
        GameCore.gotouryPriceRestoreStore.add(ResourceLoader.sourceKey, item.getPrimaryPath(), item.serialize());
      }
    }

    GameContext.featureFlags.setEnabled(1, false);
    updateTitle();
    refreshPanel(true);
    refreshLayout();
  }

  private void handleLoadResult(Element pending) throws Exception
  {
    int code = super.handleBuyResult(((Integer)pending.target).intValue());

    if (code == 0)
    {
      super.item.setFlag(512, false);
      super.item.setFlag(4352, true);
      updateStatBar();

      super.item.setFlag(256, false);
      storeItem(super.item);

      ListNode node = (ListNode)this.pageTable.get(selectedKey);

      if (node != null)
      {
        String path = node.selectPath(selectedIndex);
        GameContext.avatar.setValue(path);
        closePage(selectedKey);
      }
      else
      {
        goBack();
      }
    }

    storeItem(super.item);
  }

  private void handleToggle(Element pending) throws Exception {
    super.item.setFlag(512, false);

    if(((Boolean)pending.target).booleanValue())
    {
      super.item.setFlag(4352, true);
      storeItem(super.item);
    }
    else
    {
      removeItem(super.item);
    }

    updateStatBar();
    goBack();
  }

  private void handleStatusUpdate(Element pending) throws Exception {
    Object[] objectSet = (Object[])pending.target;

    int imgCount = 0;
    int nicknameHistoryCount = 0;

    if (objectSet[0] != null)
    {
      Integer[] imgIds = (Integer[])objectSet[0];
      imgCount = imgIds[0].intValue();

      if (imgCount == 0)
        GameContext.userSession.loginReply.profile.properties.clear();
    }

    if (objectSet[1] != null)
    {
      nicknameHistoryCount = ((Integer)objectSet[1]).intValue();

      if (nicknameHistoryCount == 0)
        GameContext.userSession.loginReply.profile.extension.clear();
    }

    if ((imgCount == 0) && (nicknameHistoryCount == 0))
    {
      onRetry2();
    }
    else
    {
      dialog = super.createInfo(incorrectAppearanceKey);
      GameCore.gameView.show(dialog);
    }
  }

  private void initUi()
  {
    titleBar = new RoomScene("");
    titleBar.focused = GameCore.getMessage("25");
    titleBar.parent = this;
    titleBar.setListener(this);
    titleBar.addCommand(CommandSet.cmdAbout);
    BaseScreen.screenStack.push(this);
    titleBar.addCommand(CommandSet.cmdExit);
    setMenu(titleBar);
    GameContext.avatar.panel = titleBar;
  }

  private void refreshPanel(boolean restore) {
    if (restore)
      restoreSavedState();
    cardView = GameContext.avatar.layers;
    titleBar.callback = cardView;
  }

  private static void storeItem(ImageAsset item) {
    GameCore.gotouryPriceRestoreStore.add(ResourceLoader.sourceKey, item.getPrimaryPath(), item.serialize());
  }

  private static void removeItem(ImageAsset item) {
    GameCore.gotouryPriceRestoreStore.remove(ResourceLoader.sourceKey, item.getPrimaryPath());
  }

  private static RangeSetting createRangeSetting() {
    RangeSetting rangeSetting = new RangeSetting();

    if (!GameContext.connection.isConnected()) {
      rangeSetting.setRange(-100, -1);
    }
    rangeSetting.setEnabled(true);
    return rangeSetting;
  }

  private static boolean saveProfile() {
    Packet2 profile = GameContext.userSession.loginReply.profile;
    profile.properties.nickname = GameContext.avatar.nickname;
    profile.properties.setValue(GameContext.avatar.email);
    profile.extension.setValue(GameContext.avatar.password);
    return GameContext.userSession.loginReply.profile.isModified();
  }

  private void buildMainMenu()
  {
    String[] iconList;
    String[] labelList;
    if (GameContext.connection.isConnected())
    {
      iconList = new String[4];
      iconList[0] = GameCore.getMessage("40") + "/" + GameCore.getMessage("40");
      iconList[1] = GameCore.getMessage("Interior") + "/" + GameCore.getMessage("Interior");
      iconList[2] = GameCore.getMessage("21") + "/" + GameCore.getMessage("21");
      iconList[3] = GameCore.getMessage("BuyCoins") + "/" + GameCore.getMessage("BuyCoins");

      labelList = new String[4];
      labelList[0] = "Cl/" + GameContext.avatar.appearance;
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
      labelList[0] = "Cl/" + GameContext.avatar.appearance;
      labelList[1] = GameCore.getMessage("87") + "/" + GameCore.getMessage("87");
    }

    ListNode node = new ListNode(GameContext, mainPageId, labelList, iconList);
    this.pageTable.put(mainPageId, node);
    currentPanel = node.items;
    currentPanel.setListener(this);
    refreshLayout();
    GameCore.gameView.show(currentPanel);
  }

  private void openPanel(String key, ListNode parent)
  {
    if (GameContext.connection.isConnected())
    {
      GameContext.resources.findByName("Cl/B/Reg").setFlag(1024, false);
      GameContext.resources.findByName("Cl/G/Reg").setFlag(1024, false);
      GameContext.resources.findByName("Cl/G/S/B").setFlag(1024, false);
      GameContext.resources.findByName("Cl/B/S/G").setFlag(1024, false);
    }
    else
    {
      GameContext.resources.findByName("Cl/B/Reg").setFlag(1024, true);
      GameContext.resources.findByName("Cl/G/Reg").setFlag(1024, true);
      GameContext.resources.findByName("Cl/G/S/B").setFlag(1024, true);
      GameContext.resources.findByName("Cl/B/S/G").setFlag(1024, true);
    }

    parent.setSelectedIndex(selectedIndex);
    RangeSetting rangeSetting = createRangeSetting();

    ListNode node = new ListNode(GameContext, key, parent, rangeSetting);
    this.pageTable.put(key, node);
    currentPanel = node.items;
    currentPanel.setListener(this);
    refreshLayout();
    GameCore.gameView.show(currentPanel);
  }

  private void openSubPanel(String key, ListNode parent)
  {
    RangeSetting rangeSetting = createRangeSetting();
    ListNode node = new ListNode(GameContext, key, parent, rangeSetting);
    pageTable.put(key, node);
    currentPanel = node.items;

    currentPanel.addCommand(viewOnCommand);
    currentPanel.setListener(this);
    currentPanel.parent = this;
    refreshLayout();
    GameCore.gameView.show(currentPanel);
  }

  private void goBack() {
    if (currentPanel != null)
    {
      ListNode node = (ListNode)this.pageTable.get(currentPanel.title);

      if (node != null)
      {
        node.reload(currentPanel.title);
        currentPanel = node.items;
        currentPanel.addCommand(viewOnCommand);
        currentPanel.setListener(this);
        currentPanel.parent = this;
      }

      refreshLayout();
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
      String label = list.getItemText(i);

      if (key != null)
      {
        selectedKey = key;
        selectedIndex = i;

        if (key.equals(mainPageId))
        {
          ListNode node = (ListNode)pageTable.get(key);

          if (label.equals(GameCore.getMessage("39")))
          {
            cardView.enabled = true;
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
            new RatingScreen();
          }
          else if (label.equals(GameCore.getMessage("21")))
          {
            new MenuScreen(this);
          }
          else if (label.equals(GameCore.getMessage("BuyCoins")))
          {
            new CoinShopScreen(this);
          }
          else if (label.equals(GameCore.getMessage("87")))
          {
            new InfoScreen();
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

    if ((node.isVisibleAt(selected)) && (!ListNode.isPackMode()))
    {
      String itemId = node.getItemLabel(selected);

      if ((!itemId.equals("B")) && (!itemId.equals("G")))
      {
        if (!itemId.equals("Reg"))
        {
          item = node.getListItem(selected);

          if (item != null)
          {
            if (item.hasFlag(512))
            {
              super.openConfirm();
              return;
            }

            IndexTriple indexGroup = item.getPrimarySegment();

            // owned or free items are applied directly, others go through a purchase
            if ((item.hasFlag(4096)) || (indexGroup == null) || (indexGroup.firstIndex <= 0))
            {
              item.setFlag(256, false);
              storeItem(item);

              String path = node.selectPath(selected);
              GameContext.avatar.setValue(path);
              closePage(_id);
              return;
            }

            super.showItemMessage(title, indexGroup.firstIndex, selected);
          }
          else
          {
            closePage(_id);
          }
        }
        else
        {
          TextBox2 box = createDialogActions(confirmKey, selectAction, null);
          refreshLayout();
          GameCore.gameView.show(box);
        }
      }
      else
      {
        GameContext.avatar.setValue(node.selectPath(selected));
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
      String parentKey = node.title;
      this.pageTable.remove(key);

      if ((parentKey != null) && ((node = (ListNode)this.pageTable.get(parentKey)) != null))
      {
        item = node.items;
        refreshLayout();
        GameCore.gameView.show(item);
        currentPanel = item;
      }
    }

    if (item == null)
    {
      refreshLayout();
      this.pageTable.clear();
      currentPanel = null;
    }

    return item;
  }

  private void clearPages()
  {
    this.pageTable.clear();
    refreshLayout();
  }

  public final void updateStatBar() {
    this.titleBar.clear();
    LoginReply pr = GameContext.userSession.loginReply;

    if (pr != null)
    {
      String stats = " " + pr.accountType;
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
            int coins = pr.profile.extension.value;
            item = new SpriteEntry("statBarGen", "(" + coins + ")", image, image.getWidth(), image.getHeight());
            this.titleBar.addItem(item);
          }
          catch (IOException e) {
            // without the eye image the counter is left out
          }
        }
      } else {
        item = this.titleBar.getItem(0);
        item.name = stats;
        item.setSprite(GameCore.coinImage, GameCore.coinImage.getWidth(), GameCore.coinImage.getHeight());
      }
    }
  }
}
