/*
 * Login form: a ChatBox with two TextItems whose captions come from messages 15 and 82, for
 * nickname and password. Selecting an item opens a TextInputScreen capped at that field's maximum
 * length; cmdAbout runs validateInput, which reads both fields by caption, checks minimum lengths
 * and either shows a warning or calls sendLogin. sendLogin shows a wait dialog and enqueues the
 * command built by request(); its RegisterCommand reply reaches onLoginResponse, which either
 * stores the login and replaces this screen with MyScreen or shows a failure warning over the
 * menu.
 */
package unnamed;

public class LoginScreen extends EventScreen implements ActionListener, EventListener {
	/**
	 * These keys are used as dialog titles, so handleScreenEvent can tell which warning a
	 * DialogBox event came from.
	 */
	String failureKey = "91";
	private String nickErrKey = "IncorrectNickname";
	private String passErrKey = "IncorrectPassword";

	/**
	 * validateInput checks only the minimums; the maximums cap the TextInputScreen and fill the $2
	 * slot of the warnings.
	 */
	private int minNickLength = 1;
	private int maxNickLength = 12;
	private int minPassLength = 1;
	private int maxPassLength = 12;

	private String nickname;
	private String password;

	ChatBox menu;

	public LoginScreen() {
		final Component[] listItems = new Component[2];
		listItems[0] = createButton(GameCore.getMessage("15"), "");
		listItems[1] = createButton(GameCore.getMessage("82"), "");

		menu = new ChatBox(GameCore.getMessage("87"), listItems);
		menu.setBackground("/Background.png", 0xCFCFCFCF);
		menu.backgroundEnabled = canvas.options.getOption(0);
		menu.setListener(this);

		menu.addCommand(CommandSet.cmdSelect);
		menu.addCommand(CommandSet.cmdAbout);

		setFocus(menu);
		screenStack.push(this);
		repaintFocus();
	}

	public final void handleScreenEvent(final Action action, final Widget source) {
	  	if (source instanceof DialogBox) {
      		final String type;
			if ((type = source.title) != null) { 
				if (type.equals(failureKey)) {
					GameCore.gameView.show(menu);
				} else if (type.equals(nickErrKey)) {
					GameCore.gameView.show(menu);
				} else if (type.equals(passErrKey)) {
					GameCore.gameView.show(menu);
					}
			  	} 
			} else {
				if (action == CommandSet.cmdSelect || action == CommandSet.cmdCancel) {
					popScreen();
				} else if (action == CommandSet.cmdAbout) validateInput();
			}
	  	}

	public final void onItemEvent(final Action event, final Component source) {
	  	if ((event == ChoiceList.selectEvent) && (source instanceof TextItem)) {
	  		onItemSelected((TextItem)source);
	  	}
	}
	  
   	private void onItemSelected(final TextItem choiceItem) {
   		final String caption;
		if ((caption = choiceItem.text) != null) {
   			if(caption.equals(GameCore.getMessage("15"))) 
   				new TextInputScreen(GameCore.getMessage("15"), choiceItem, maxNickLength, 0);
   			else if(caption.equals(GameCore.getMessage("82"))) 
   				new TextInputScreen(GameCore.getMessage("82"), choiceItem, maxPassLength, 0);
   			else if(caption.equals(GameCore.getMessage("85"))) {
   				GameCore.replaceNewlinesAfter(((TextItem)menu.getComponent(0)).defaultListener(), 0);
   				}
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
		if (type instanceof RegisterCommand) {
			onLoginResponse((RegisterCommand) type);
		}
    }

	private void sendLogin() {
		activeButton = createDialog(cmdClose);
		GameCore.gameView.show(activeButton);
		pending = request(nickname, password);
		canvas.session.enqueue(pending);
	  }

	/** The request the form sends: a login. */
	RegisterCommand request(final String nick, final String pass) {
		return new LoginCommand(this, nick, pass, null);
	}

	private void onLoginResponse(final RegisterCommand loginRequest) throws Exception   {
		// A null or negative target counts as failure; e.g. -1 shows the warning and 0 logs in.
		if (loginRequest.target !=  null && ((Integer) loginRequest.target).intValue() > -1) {
			GameCore.gotouryStore.saveObjects("login", new Object[]{loginRequest.name, loginRequest.userId});
			canvas.session.setCredentials(loginRequest.name, loginRequest.userId);
			canvas.contactManager.replaceItem(loginRequest.session);
			canvas.contactManager.clear();
        	// Option 1 marks a fresh login: MyScreen.retryConnection sends a save request while it
        	// is set, and MyScreen.showResponseMessage clears it.
        	canvas.options.setOption(1, true);
        	EventScreen.replaceScreen(GameCore.getMessage("25"), new MyScreen());
		} else {
			activeButton = createWarning(failureKey);
			super.showWidgets(menu, activeButton, false, true);
		}
	}

	private Component createButton(final String text, final String value) {
		final Component item = new TextItem(text, value);
		item.parent = this;
		item.addListener(ChoiceList.selectEvent);
		item.setIndex(9200185);
		return item;
	}

    private void validateInput(){
      for (int i = 0; i<menu.size(); i++){
    	  final TextItem choiceItem;
        // Fields are matched by caption, not position; every menu component must be a TextItem
        // with non-null text.
        if ((choiceItem = (TextItem)menu.getComponent(i)).text.equals(GameCore.getMessage("15"))){
          final String inputText = choiceItem.defaultListener();
          // Only the nickname passes through replaceNewlinesAfter; the password is kept exactly as
          // entered.
          nickname = GameCore.replaceNewlinesAfter(inputText, 0);
          } else if (choiceItem.text.equals(GameCore.getMessage("82"))) {
        	final String inputText = choiceItem.defaultListener();
        	password = inputText;
        }
      }

      if(nickname.length() <  minNickLength) {
		String text;
		text = GameCore.getAlert(nickErrKey);
		// E.g. with minNickLength 1 and maxNickLength 12, each $1 in the alert becomes "1" and
		// each $2 becomes "12".
		text = StringUtil.replaceAll(text, "$1", String.valueOf(minNickLength));
        text = StringUtil.replaceAll(text, "$2", String.valueOf(maxNickLength));
        activeButton = createWarningText(nickErrKey, text);
      } else if(password.length() < minPassLength) {
    	String text;
      	text = GameCore.getAlert(passErrKey);
    	text = StringUtil.replaceAll(text, "$1", String.valueOf(minPassLength));
        text = StringUtil.replaceAll(text, "$2", String.valueOf(maxPassLength));
        activeButton = createWarningText(passErrKey, text);
      } else {
    	sendLogin();
        }
      // The menu is shown first and activeButton over it; activeButton is the warning, or the wait
      // dialog set by sendLogin.
      GameCore.gameView.show(menu);
      GameCore.gameView.show(activeButton);
    }

}
