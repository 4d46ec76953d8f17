package unnamed;

public final class LoginScreen extends EventScreen implements ActionListener, EventListener {
	private String loginOkKey = "91";
	private String nickBusyKey = "34";
	private String nickErrKey = "IncorrectNickname";
	private String passErrKey = "IncorrectPassword";

	private int minNickLength = 1;
	private int maxNickLength = 12;
	private int minPassLength = 1;
	private int maxPassLength = 12;

	private String nickname;
	private String password;

	private ChatBox menu;

	public LoginScreen() {
		final Component[] listItems = new Component[2];
		listItems[0] = createButton(GameCore.getMessage("15"));
		listItems[1] = createButton(GameCore.getMessage("82"));

		menu = new ChatBox(GameCore.getMessage("43"), listItems);
		menu.setBackground("/Background.png", 0xCFCFCFCF);
		menu.focusable = canvas.networkManager.getOption(0);
		menu.setListener(this);

		menu.addCommand(CommandSet.cmdSelect);
		menu.addCommand(CommandSet.cmdAbout);

		setFocus(menu);
		screenStack.push(this);
		repaintFocus();
	}

	public final void handleEvent2(final Action action, final BaseScreen2 source) {
		if (source instanceof TextBox2) {
			final String type;
			if ((type = source.title) != null && (type.equals(loginOkKey) || type.equals(nickBusyKey)
					|| type.equals(nickErrKey) || type.equals(passErrKey))) {
				GameCore.gameView.show(menu);
			}
		} else if (action == CommandSet.cmdSelect || action == CommandSet.cmdCancel) {
			popScreen();
		} else if (action == CommandSet.cmdAbout) {
			validateInput();
		}
	}

	public final void onItemEvent(final Action event, final Component source) {
		if ((event == ChoiceList.selectEvent) && (source instanceof TextItem)) {
			if (source.text.equals(GameCore.getMessage("15")))
				new TextInputScreen(source.text, (TextItem)source, maxNickLength, 0);
			else
				new TextInputScreen(source.text, (TextItem)source, maxPassLength, 0);
		}
	}

	public final void onCommand(final Action kind) {
		if (kind == CommandSet.cmdUpdate) {
			GameCore.gameView.show(menu);
			sendLogin();
		} else if (kind == CommandSet.cmdBack) {
			new MainMenuScreen(false, true);
		}
	}

	public final void onActivate() {
		GameCore.gameView.show(menu);
	}

	public final void processResponse(final Element type) throws Exception {
		if (type instanceof LoginCommand) {
			onLoginResponse((LoginCommand) type);
		}
	}

	private void sendLogin() {
		activeButton = createDialog(cmdClose);
		GameCore.gameView.show(activeButton);
		pending = new LoginCommand(this, nickname, password, null);
		canvas.menuManager.enqueue(pending);
	}

	private void onLoginResponse(final LoginCommand loginRequest) throws Exception {
		if (loginRequest.target == null) {
			activeButton = createWarning(nickBusyKey);
			super.showWidgets(menu, activeButton, false, true);
		} else if (((Integer) loginRequest.target).intValue() > -1) {
			GameCore.gotouryStore.saveObjects("login", new Object[]{loginRequest.name, loginRequest.userId});
			canvas.menuManager.setCredentials(loginRequest.name, loginRequest.userId);
			canvas.contactManager.replaceItem(loginRequest.session);
			canvas.contactManager.clear();
			canvas.networkManager.setOption(1, true);
			EventScreen.replaceScreen(GameCore.getMessage("25"), new GameScreen());
		} else {
			activeButton = createWarning(loginOkKey);
			super.showWidgets(menu, activeButton, false, true);
		}
	}

	private Component createButton(final String text) {
		final Component item = new TextItem(text, "");
		item.parent = this;
		item.addListener(ChoiceList.selectEvent);
		item.setIndex(9200185);
		return item;
	}

	private void validateInput() {
		nickname = GameCore.replaceNewlinesAfter(((TextItem)menu.getComponent(0)).defaultListener(), 0);
		password = ((TextItem)menu.getComponent(1)).defaultListener();

		String text;
		if (nickname.length() < minNickLength) {
			text = StringUtil.replaceAll(GameCore.getAlert(nickErrKey), "$1", String.valueOf(minNickLength));
			activeButton = createWarningText(nickErrKey, StringUtil.replaceAll(text, "$2", String.valueOf(maxNickLength)));
		} else if (password.length() < minPassLength) {
			text = StringUtil.replaceAll(GameCore.getAlert(passErrKey), "$1", String.valueOf(minPassLength));
			activeButton = createWarningText(passErrKey, StringUtil.replaceAll(text, "$2", String.valueOf(maxPassLength)));
		} else {
			sendLogin();
		}
		GameCore.gameView.show(menu);
		GameCore.gameView.show(activeButton);
	}

}
