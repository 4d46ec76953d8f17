/*
 * Lists the contact manager's people in up to three sections and opens a UserPage for a picked
 * name. It passes itself so that page can call refreshLists after a successful room call. The
 * constructor builds, fills, pushes and shows the form. Select and Cancel both pop the screen,
 * while Menu rebuilds the lists.
 */
package unnamed;

public final class WhoIsHereScreen extends EventScreen implements EventListener, ActionListener {
	private ChatBox form;

	public WhoIsHereScreen() {
		String title = GameCore.getMessage("11");
		this.form = new ChatBox(title);
		this.refreshLists();
		this.form.setBackground("/Background.png", -808464433);
		this.form.backgroundEnabled = BaseScreen.canvas.options.getOption(0);
		this.form.setListener(this);
		this.form.addCommand(CommandSet.cmdSelect);
		BaseScreen.screenStack.push(this);
		this.form.addCommand(CommandSet.cmdMenu);
		GameCore.gameView.show(this.form);
		this.setFocus(this.form);
	}

	public final void onItemEvent(Action action, Component item) {
		ChoiceItem gameItem;
		String label;
		// Only select events from a ChoiceItem open a page, using the label at the item's selected
		// index as the room name.
		if(action == ChoiceList.selectEvent && (item instanceof ChoiceItem)) {
			gameItem = ((ChoiceItem)item);
			label = gameItem.getLabel(gameItem.getSelectedIndex());
			new UserPage(label, this);
		}

	}

	public final void handleScreenEvent(Action action, Widget screen) {
		if(action != CommandSet.cmdSelect && action != CommandSet.cmdCancel) {
			if(action == CommandSet.cmdMenu) {
				this.refreshLists();
			}

			return;
		}
		popScreen();
	}

	public final void refreshLists() {
		ChoiceItem gameItem;
		String[] names;
		// The form is cleared first, so each refresh rebuilds every section. A kind that returns
		// null or nothing adds no section, and sections appear in the order kind 1, kind 3, kind
		// 2.
		this.form.removeAll();
		if((names = BaseScreen.canvas.contactManager.getNamesByKind(1)) != null && names.length > 0) {
			gameItem = new ChoiceItem(GameCore.getMessage("59"), 3, names, null);
			gameItem.parent = this;
			gameItem.flags = NamedColor.BLACK.colorRgb;
			gameItem.setIndex(BaseScreen.canvas.contactManager.current.friendColor);
			this.form.addItem(gameItem);
		}

		LoginReply[] replies = BaseScreen.canvas.contactManager.getItemsByKind(3);
		if(replies != null && replies.length > 0) {
			String[] labels = new String[replies.length];
			int[] statuses = new int[replies.length];
			// Kind 3 rows get one colour per name from each reply's nickColor, unlike the single
			// colour set for the other sections.
			for(int index = 0; index < replies.length; ++index) {
				labels[index] = replies[index].profile.name;
				statuses[index] = replies[index].nickColor;
			}
			Component listItem = new ChoiceItem(GameCore.getMessage("58"), 3, labels, null, statuses);
			listItem.parent = this;
			listItem.flags = NamedColor.BLACK.colorRgb;
			this.form.addItem(listItem);
		}

		if((names = BaseScreen.canvas.contactManager.getNamesByKind(2)) != null && names.length > 0) {
			gameItem = new ChoiceItem(GameCore.getMessage("60"), 3, names, null);
			gameItem.parent = this;
			gameItem.flags = NamedColor.BLACK.colorRgb;
			gameItem.setIndex(NamedColor.RED.colorRgb);
			this.form.addItem(gameItem);
		}

	}

	public final void processResponse(Element element) throws Exception {
	}

	public final void onCommand(Action action) {
	}

	public final void onActivate() {
	}
}
