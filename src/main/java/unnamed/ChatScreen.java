/*
 * Runs one chat room screen. The constructor selects a room on the connection, builds a ChatBox
 * that starts with a status-bar sprite, and sends a first request through the session. Each answer
 * comes back through processResponse. The depth of the answer picks its handler, and the same
 * depth drives the retry in returnToPrevious and the check in onActivate. Menus and dialogs report
 * through processEvent, matched by their title key, and typed text comes back through putEntry.
 * Chat lines pile up in the ChatBox and the oldest item is dropped once it holds more than 150.
 * The static target and content handler, broadcastMode and pendingMessage are shared by the send,
 * menu and response paths.
 */
package unnamed;

import java.util.Vector;

public final class ChatScreen extends PurchaseScreen implements PairHandler, PacketListener, ActionListener, EventListener {
	/**
	 * Passed as the length limit to every TextEntryScreen this class opens.
	 */
	public static int maxLineLength = 100;
	
	/**
	 * 0 sends a plain line, 1 sends a line prefixed with targetName to targetId through
	 * addLoadRequest, and 2 sends a prefixed line through addStartRequest. The broadcast menu or
	 * handleExtraMenu sets it, and putEntry reads it for the next line.
	 */
	private int broadcastMode = 0;
	
	/**
	 * Holds the menu shown last, so onRetry can show it again over the chat box.
	 */
	private ChoiceList menuList;
	
	/**
	 * Static, so it outlives one screen; the constructor clears it. In this class it is only
	 * cleared, or swapped for one line in handleExtraMenu. When it is non-null and still in the
	 * contacts, the retry command opens the broadcast menu.
	 */
	public static String targetName = null;
	public static Integer targetId = null;
	
	/**
	 * Used as ChoiceList titles, so processEvent can tell which of the two menus raised an event.
	 */
	private String mainMenuKey = "m1";
	private String broadcastMenuKey = "m2";
	
	/**
	 * Set on the first success status in processErrorResponse, so the chat box and screen stack
	 * are reset only once.
	 */
	private boolean chatJoined = false;
	
	/**
	 * These keys serve as dialog titles, which processEvent matches to decide what closing a
	 * dialog does. They also serve as alert keys in addTargetedWarning.
	 */
	private String buyBroadcastKey = "BuyBroadcastQuestion";
	private String noRightsKey = "NoRights";
	private String moderatorCodeKey = Integer.toString(65);
	private String moderatorWarningKey = "ModeratorWarning";
	private String bannedAnyRoomKey = "BannedAnyChatroom";
	private String bannedThisRoomKey = "BannedThisChatroom";
	private String myTourneyDeadKey = "MyTouryDead";
	
	/**
	 * Text sent by loadTopic. It is set from the topic entry in putEntry or from item 0 of a
	 * depth-13 answer.
	 */
	private String pendingMessage;
	
	/**
	 * Once a StatusReply sets this, it is not cleared here. Every later depth-7 answer then shows
	 * the currentBanKey warning with pendingReplyCode instead of handling its messages.
	 */
	private boolean pendingReply = false;
	private int pendingReplyCode = 0;
	private String currentBanKey = bannedThisRoomKey;
	/**
	 * Read by openModeratorWarning when the reloadPanel answer arrives. True goes straight to the
	 * main menu, and false rebuilds the stack with the chat list on top.
	 */
	private boolean leaveAfterClose = false;
	public ChatBox chatBox;
	
	/**
	 * Set when a removal message names the current user. From then on, depth-7 answers only show
	 * the myTourneyDeadKey warning.
	 */
	public boolean awaitingSelfStatus = false;
	
	/**
	 * Created when a type-24 message arrives, and then given the message types 17 to 23, 25 and
	 * 26.
	 */
	public static ChatGame contentHandler = null;
	
	/**
	 * selectItem must run before getSelectedName and getSelectedExtra, which read the selected
	 * room for the title and background. The screen is pushed and focused before loadLobby so the
	 * waiting dialog and the answer find it on the stack.
	 */
	public ChatScreen(String key) {
		this.targetName = null;
		this.targetId = null;
		contentHandler = null;
		canvas.connection.selectItem(key);
		this.chatBox = new ChatBox(canvas.connection.getSelectedName());
		this.chatBox.iconSet = GameCore.emoticonImages;
		this.chatBox.displayTitle = GameCore.getMessage("10");
		this.chatBox.setListener(this);
		this.chatBox.addCommand(CommandSet.cmdExit);
		this.chatBox.addCommand(CommandSet.cmdRetry);
		createStatusBar();
		String s = canvas.connection.getSelectedExtra();
		
		this.chatBox.setBackground(s, 0xCFCFCFCF);
		
		pushScreen(this);
		setFocus(this.chatBox);
		
		GameCore.gameView.show(this.chatBox);
		
		loadLobby();
	}
	/**
	 * handleMainMenuSelect compares labels by text, so the order here only affects display. With a
	 * content handler, the name of the last tournament item sits just before the leave entry
	 * ("4"). handleExtraMenu receives it because it matches none of the fixed labels.
	 */
	private void showMainMenu() {
		Vector items = new Vector();
		items.addElement(GameCore.getMessage("11"));
		items.addElement(GameCore.getMessage("12"));
		items.addElement(GameCore.getMessage("18"));
		items.addElement(GameCore.getMessage("66"));
		items.addElement(GameCore.getMessage("25"));
		items.addElement(GameCore.getMessage("2"));
		if (this.contentHandler != null) {
			ItemList gi;
			gi = this.contentHandler.tournament;
			String s = (gi.getItem(gi.size() - 1)).name;
			
			items.addElement(s);
		}
		items.addElement(GameCore.getMessage("4"));
		String[] sa = new String[items.size()];
		items.copyInto(sa);
		
		this.menuList = new ChoiceList(this.mainMenuKey, 3, sa, null);
		this.menuList.setBackground(GameCore.whiteCorners, 0x2D516E, 0xC7E1E8, 0xFFFFFF);
		
		this.menuList.flags = 2;
		this.menuList.addCommand(CommandSet.cmdCancel);
		this.menuList.setListener(this);
		this.menuList.setSelected(0, true);
		GameCore.gameView.show(this.menuList);
	}
	
	/**
	 * The two target entries append " " plus targetName. handleBroadcastMenuSelect rebuilds the
	 * same strings to compare, so both formats must match.
	 */
	private void showBroadcastMenu() {
		String[] sa = {
			GameCore.getMessage("80"),
			GameCore.getMessage("78") + " " + this.targetName,
			GameCore.getMessage("79") + " " + this.targetName,
			GameCore.getMessage("81")
		};
		
		this.menuList = new ChoiceList(this.broadcastMenuKey, 3, sa, null);
		this.menuList.setBackground(GameCore.whiteCorners, 0x2D516E, 0xC7E1E8, 0xFFFFFF);
		
		this.menuList.flags = 1;
		this.menuList.addCommand(CommandSet.cmdCancel);
		this.menuList.setListener(this);
		this.menuList.setSelected(0, true);
		
		GameCore.gameView.show(this.menuList);
	}
	
	/**
	 * Dispatches by widget type and then by title. The leave dialog, titled with message "4", sets
	 * leaveAfterClose true on confirm so that the depth-9 answer leads to the main menu. The ban
	 * and self-removed dialogs set it false so the user lands back in the chat list.
	 */
	public final void processEvent(Action d, Widget b) {
		String s = b.title;
		
		if (b instanceof ChoiceList) {
			if (s == null) {
				return;
			}
			if (s.equals(this.mainMenuKey)) {
				if (d == ChoiceList.selectEvent || d == CommandSet.cmdHelp) {
					handleMainMenuSelect((ChoiceList) b);
				} else if (d == CommandSet.cmdCancel) {
					GameCore.gameView.show(this.chatBox);
				}
			} else if (s.equals(this.broadcastMenuKey)) {
				if (d == ChoiceList.selectEvent || d == CommandSet.cmdHelp) {
					handleBroadcastMenuSelect((ChoiceList) b);
				} else if (d == CommandSet.cmdCancel) {
					GameCore.gameView.show(this.chatBox);
				}
			}
		} else if (b instanceof DialogBox) {
			if (s == null) {
				return;
			}
			if (s.equals(this.moderatorCodeKey) || s.equals(this.noRightsKey)) {
				BaseScreen m;
				if ((m = popScreen()) instanceof ChatListScreen) {
					((ChatListScreen) m).openMainMenu();
				}
			} else if (s.equals(GameCore.getMessage("4"))) {
				if (d == CommandSet.cmdUpdate) {
					this.leaveAfterClose = true;
					reloadPanel();
				} else if (d == CommandSet.cmdBack) {
					GameCore.gameView.show(this.chatBox);
				}
			} else if (s.equals(this.buyBroadcastKey)) {
				if (d == CommandSet.cmdUpdate) {
					super.startBuy();
				} else if (d == CommandSet.cmdBack) {
					updateStatusBar();
					GameCore.gameView.show(this.chatBox);
				}
			} else if (s.equals(this.bannedThisRoomKey) || s.equals(this.bannedAnyRoomKey) || s.equals(this.myTourneyDeadKey)) {
				this.leaveAfterClose = false;
				reloadPanel();
			} else if (s.equals(this.moderatorWarningKey)) {
				GameCore.gameView.show(this.chatBox);
			} else if (ChatGame.titleKey != null && s.equals(ChatGame.titleKey)) {
				if (d == CommandSet.cmdUpdate || d == CommandSet.cmdOk) {
					GameCore.gameView.show(this.chatBox);
				} else if (d == CommandSet.cmdBack) {
					this.leaveAfterClose = false;
					reloadPanel();
				}
			}
		} else if (d == CommandSet.cmdExit) {
			showMainMenu();
		} else if (d == CommandSet.cmdRetry) {
			if (this.targetName != null && canvas.contactManager.findIdByName(this.targetName) != null) {
				showBroadcastMenu();
			} else {
				this.targetName = null;
				this.broadcastMode = 0;
				new TextEntryScreen(this, GameCore.getMessage("5"), new String(), maxLineLength, 0, true);
			}
		}
	}
	
	/**
	 * The hint holds the sender name set when the line was built. It is "" for lines whose sender
	 * was not found in the contacts.
	 */
	public final void onItemEvent(Action d, Component a) {
		new UserPage(a.hint);
	}
	/**
	 * cmdUpdate shows the chat box and then reissues the pending request by its depth. Back or OK
	 * leaves to the main menu.
	 */
	public final void onCommand(Action d) {
		if (d == CommandSet.cmdUpdate) {
			GameCore.gameView.show(this.chatBox);
			returnToPrevious();
		} else if (d == CommandSet.cmdBack || d == CommandSet.cmdOk) {
			new MainMenuScreen(false, true);
		}
	}
	
	/**
	 * For pending depth 13 or 14 (topic send or purchase) the chat box stays up. Otherwise the
	 * screen is popped, and an empty stack falls back to the main menu.
	 */
	public final void onActivate() {
		if (pending.depth == 13 || pending.depth == 14) {
			GameCore.gameView.show(this.chatBox);
		} else if (popScreen() == null) {
			new MainMenuScreen(false, true);
		}
	}
	
	public final void onRetry() {
		updateStatusBar();
		GameCore.gameView.show(this.chatBox);
		GameCore.gameView.show(this.menuList);
	}
	
	/**
	 * s1 is the title the entry screen was opened with. Getting message "18" (Integer.toString(18)
	 * is "18") stores trimmed topic text with newlines limited after 2 and sends it. Blank topic
	 * text is ignored. Message "5" sends a chat line, which sendChatLine checks for blank text
	 * itself.
	 */
	public final void putEntry(String s1, String s2) {
		if (s1 == null || s2 == null) {
			return;
		}
		if (s1.equals(GameCore.getMessage(Integer.toString(18)))) {
			String s = s2.trim();
			
			if (s != null && s.length() > 0) {
				this.pendingMessage = GameCore.replaceNewlinesAfter(s, 2);
				loadTopic();
			}
		} else if (s1.equals(GameCore.getMessage("5"))) {
			sendChatLine(s2, null, this.broadcastMode);
		}
	}
	
	/**
	 * The depth of the answer tells which request it belongs to: 14 purchase, 9 panel reload, 7
	 * message batch, 5 join status, 13 topic result.
	 */
	public final void processResponse(Element u) throws Exception {
		int n;
		n = u.depth;
		
		if (n == 14) {
			handleJoinResult(u);
		} else if (n == 9) {
			openModeratorWarning();
		} else if (n == 7) {
			showResponseMessage(u);
		} else if (n == 5) {
			processErrorResponse(u);
		} else if (n == 13) {
			handleBanInfo(u);
		}
	}
	
	/**
	 * Reissues the request behind the stored depth. 14 restarts the purchase, 9 reloads the panel
	 * and 13 resends the topic. Depth 5 or no pending request reloads the room, and any other
	 * depth just shows the chat box.
	 */
	private void returnToPrevious() {
		if (this.pending != null) {
			if (pending.depth == 14) {
				super.startBuy();
				return;
			}
			if (pending.depth != 5) {
				if (pending.depth == 9) {
					reloadPanel();
					return;
				}
				if (pending.depth == 13) {
					loadTopic();
					return;
				}
				GameCore.gameView.show(this.chatBox);
				return;
			}
		}
		loadLobby();
	}
	/**
	 * The close dialog stays up while waiting. The returned pending element is kept for
	 * returnToPrevious and onActivate.
	 */
	private void loadLobby() {
		this.activeButton = createDialog(cmdClose);
		showWidget(this.activeButton, false);
		this.pending = canvas.session.sendRequest(this);
	}
	
	/**
	 * Contacts are cleared before the notify is sent. Its depth-9 answer is handled by
	 * openModeratorWarning.
	 */
	private void reloadPanel() {
		canvas.contactManager.clear();
		
		GameCore.gameView.show(this.chatBox);
		this.activeButton = createDialog(cmdClose);
		showWidget(this.activeButton, false);
		
		this.pending = canvas.session.sendNotify(this);
	}
	
	private void loadTopic() {
		this.activeButton = createDialog(cmdClose);
		showWidget(this.activeButton, false);
		this.pending = canvas.session.addNameRequest(this, this.pendingMessage);
	}
	/**
	 * The target is an Integer array with the status at index 1 and an optional count at index 2.
	 * For example, {x, 8, 30} shows the this-room ban alert with "$1" replaced by "30". Status 0
	 * on the first join clears the chat box and makes this screen the only one on the stack before
	 * echoing the user's own arrival.
	 */
	private void processErrorResponse(Element a) throws Exception {
		Integer[] ia;
		int n;
		int n1;
		ia = (Integer[]) a.target;
		n = ia[1];
		n1 = 0;
		
		if (ia.length > 2) {
			n1 = ia[2];
		}
		if (n == 0) {
			if (!this.chatJoined) {
				this.chatBox.removeAll();
				screenStack.removeAllElements();
				screenStack.push(this);
				this.chatJoined = true;
				echoLastMessage();
			}
			updateStatusBar();
			
			GameCore.gameView.show(this.chatBox);
			return;
		}
		if (n == 3) {
			this.activeButton = createWarning(this.noRightsKey);
			showWidgets(this.chatBox, this.activeButton, false, true);
		} else if (n == 6) {
			this.activeButton = createWarning(this.moderatorCodeKey);
			showWidgets(this.chatBox, this.activeButton, false, true);
		} else if (n == 8) {
			addTargetedWarning(this.bannedThisRoomKey, n1);
		} else if (n == 9) {
			addTargetedWarning(this.bannedAnyRoomKey, n1);
		} else {
			popScreen();
		}
	}
	/**
	 * After clearScreens, the main menu is built first and the chat list second, so the chat list
	 * ends up above it.
	 */
	private void openModeratorWarning() {
		ChatListScreen mm;
		if (this.leaveAfterClose) {
			new MainMenuScreen(false, true);
		} else {
			
			clearScreens();
			new MainMenuScreen(false, false);
			
			mm = new ChatListScreen(true);
		}
	}
	/**
	 * The target is an array of raw messages, parsed and handled in array order. A type-24 message
	 * earlier in a batch is therefore already in place for handler messages later in that batch.
	 * Entries that fail to parse (null) are skipped.
	 */
	private void showResponseMessage(Element a)
	throws Exception {
		if (this.pendingReply) {
			addTargetedWarning(this.currentBanKey, this.pendingReplyCode);
			return;
		}
		if (this.awaitingSelfStatus) {
			this.activeButton = createWarning(this.myTourneyDeadKey);
			showWidgets(this.chatBox, this.activeButton, false, true);
			return;
		}
		byte[][] ba;
		int n;
		Message m;
		
		ba = (byte[][]) a.target;
		n = 0;
		
		while (n < ba.length) {
			m = Message.parse(ba[n]);
			if (m != null) {
				if (m.getMessageType() == 4) {
					addArrivalLine((LoginReply) m);
				} else if (m.getMessageType() == 13) {
					addPrivateLine((NamedEntry) m);
				} else if (m.getMessageType() == 127) {
					IntegerMessage btq;
					btq = (IntegerMessage) m;
					
					handleRemovedMessage(btq);
				} else if (m.getMessageType() == 1) {
					addPublicLine((NamedEntry) m);
				} else if (m.getMessageType() == 14) {
					addBroadcastLine((BroadcastMessage) m);
				} else if (m.getMessageType() == 6) {
					// Type 6 clears the session's pending request before showing alert "53" with a
					// cancel command.
					canvas.session.clearPendingRequest();
					this.activeButton = createWarningText(cmdCancel, GameCore.getAlert("53"));
					showWidgets(this.chatBox, this.activeButton, false, true);
				} else if (m.getMessageType() == 15) {
					this.activeButton = createWarning(this.moderatorWarningKey);
					showWidgets(this.chatBox, this.activeButton, false, true);
				} else if (m.getMessageType() == 16) {
					handleSetRights((StatusReply) m);
				} else if (m.getMessageType() == 20 || m.getMessageType() == 22 || m.getMessageType() == 21 || m.getMessageType() == 23) {
					
					contentHandler.onMessage(m);
				} else if (m.getMessageType() == 19 || m.getMessageType() == 18 || m.getMessageType() == 17 || m.getMessageType() == 25 || m.getMessageType() == 26) {
					
					contentHandler.onMessage(m);
				} else if (m.getMessageType() == 24) {
					ItemList mi;
					mi = (ItemList) m;
					// Id 1 gets a TextGame and keeps the current layout. Id 2 gets a MafiaGame,
					// and any other id gets a handler that ignores messages; both of these rebuild
					// the layout.
					if (mi.id == 1) {
						contentHandler = new TextGame(mi, this);
					} else if (mi.id == 2) {
						contentHandler = new MafiaGame(mi, this);
						
						createLayout();
					} else {
						contentHandler = new ChatGame(mi, this) {
							public final void onMessage(Message i) {
							}
						};
						createLayout();
					}
				}
			}
			n++;
		}
	}
	/**
	 * The reply is stored in the contacts first, so later lookups by sequence and the status-bar
	 * count include it. A line is added only when the sequence is not negative and
	 * extras.isPending() holds. An empty entry message gives a line with no body.
	 */
	private void addArrivalLine(LoginReply bq1) {
		if (bq1 != null) {
			String s;
			String nick;
			TextItem a1;
			int n;
			canvas.contactManager.putItem(bq1);
			s = bq1.profile.name;
			n = colorForMessage(bq1);
			
			if (bq1.sequence.intValue() > -1 && bq1.extras.isPending()) {
				if ((nick = bq1.entryMessage).length() == 0) {
					nick = null;
				}
				a1 = new TextItem(s + " " + GameCore.getMessage("62"), nick);
				
				a1.hint = s;
				
				a1.addListener(ChoiceList.selectEvent);
				a1.parent = this;
				
				a1.flags = n;
				a1.setIndex(n);
				if (this.chatBox.size() > 150) {
					this.chatBox.removeItem(0);
				}
				this.chatBox.addItem(a1);
			}
			updateStatusBar();
		}
	}
	/**
	 * Plays the sound number returned by randomInt(5, 6). The name color comes from
	 * colorForMessage and the text color from the sender's fontColor. An unknown sender gets an
	 * empty name, color 0xFF and dark-gray text.
	 */
	private void addPublicLine(NamedEntry cd) {
		int n;
		LoginReply bq;
		int n1;
		int n2;
		String str1;
		String str2;
		n = GameCore.randomInt(5, 6);
		
		bq = canvas.contactManager.findItemById(cd.sequence);
		
		canvas.midiPlayer.playSound(n);
		if (bq != null) {
			str1 = bq.profile.name;
			n1 = colorForMessage(bq);
			n2 = getMessageCode(bq);
		} else {
			str1 = "";
			n1 = 0xFF;
			n2 = NamedColor.DARK_GRAY.colorRgb;
		}
		str2 = str1 + " " + GameCore.getTimeStamp();
		
		TextItem a;
		a = new TextItem(str2, cd.label);
		a.hint = str1;
		a.addListener(ChoiceList.selectEvent);
		a.parent = this;
		
		a.flags = n1;
		a.setIndex(n2);
		if (this.chatBox.size() > 150) {
			this.chatBox.removeItem(0);
		}
		this.chatBox.addItem(a);
	}
	/**
	 * Same as a public line, except the text is always purple and the device also vibrates.
	 */
	private void addPrivateLine(NamedEntry cd) {
		int n;
		LoginReply bq;
		int n1;
		int n2;
		String s;
		String str;
		n = GameCore.randomInt(5, 6);
		
		bq = canvas.contactManager.findItemById(cd.sequence);
		
		canvas.midiPlayer.playSound(n);
		if (bq != null) {
			str = bq.profile.name;
			n1 = colorForMessage(bq);
		} else {
			str = "";
			n1 = 0xFF;
		}
		n2 = NamedColor.PURPLE.colorRgb;
		
		s = str + " " + GameCore.getTimeStamp();
		
		TextItem a;
		a = new TextItem(s, cd.label);
		a.hint = str;
		canvas.midiPlayer.vibrate();
		a.addListener(ChoiceList.selectEvent);
		a.parent = this;
		
		a.flags = n1;
		a.setIndex(n2);
		if (this.chatBox.size() > 150) {
			this.chatBox.removeItem(0);
		}
		this.chatBox.addItem(a);
	}
	/**
	 * The sender name and color come from the message itself, not the contacts. The broadcast
	 * image marks the line, and no text index is set.
	 */
	private void addBroadcastLine(BroadcastMessage v) {
		int n;
		int n1;
		TextItem a;
		String s;
		n = GameCore.randomInt(5, 6);
		
		canvas.midiPlayer.playSound(n);
		s = v.name;
		n1 = resolveColor(v.flags, v.value);
		
		a = new TextItem(s + " " + GameCore.getTimeStamp(), v.label, GameCore.broadcastImage, GameCore.broadcastImage.getWidth(), GameCore.broadcastImage.getHeight());
		
		a.hint = s;
		a.addListener(ChoiceList.selectEvent);
		a.parent = this;
		
		a.flags = n1;
		if (this.chatBox.size() > 150) {
			this.chatBox.removeItem(0);
		}
		this.chatBox.addItem(a);
	}
	/**
	 * If the removed contact is the current user, only the warning is shown and awaitingSelfStatus
	 * is set. Any other contact gets a leave line with its exit message, or no body when that
	 * message is empty. The contact is removed and the count refreshed even when it was not found.
	 */
	private void handleRemovedMessage(IntegerMessage btq) {
		String str;
		TextItem a;
		int n;
		LoginReply bq = canvas.contactManager.findItemById(btq.sequence);
		
		if (bq != null) {
			str = bq.profile.name;
			if (str != null && str.equals(canvas.contactManager.getCurrentName())) {
				this.awaitingSelfStatus = true;
				this.activeButton = createWarning(this.myTourneyDeadKey);
				showWidget(this.activeButton, false);
			} else {
				if ((str = bq.exitMessage).length() == 0) {
					str = null;
				}
				a = new TextItem(bq.profile.name + " " + GameCore.getMessage("63"), str);
				
				n = colorForMessage(bq);
				a.hint = bq.profile.name;
				a.addListener(ChoiceList.selectEvent);
				a.parent = this;
				
				a.flags = n;
				a.setIndex(n);
				if (this.chatBox.size() > 150) {
					this.chatBox.removeItem(0);
				}
				this.chatBox.addItem(a);
			}
		}
		canvas.contactManager.removeItem(btq);
		updateStatusBar();
	}
	/**
	 * Item 0 of the answer always replaces pendingMessage. Status 0 echoes it as the user's own
	 * line. Status 3 loads the "Broadcast" asset into shop and offers it at its first price index.
	 * The offer dialog's confirm calls startBuy, whose depth-14 answer reaches handleJoinResult.
	 */
	private void handleBanInfo(Element u) throws Exception {
		int n = ((Integer) u.target).intValue();
		
		this.pendingMessage = (String) u.getItem(0);
		if (n == 0) {
			showStatusLine();
		} else if (n == 3) {
			shop = canvas.servicesConfig.getAsset("Broadcast");
			
			int k5;
			k5 = shop.getPrice().firstIndex;
			super.showItemMessage(this.buyBroadcastKey, k5, -1);
		}
	}
	/**
	 * The status first passes through handleBuyResult. On 0 the asset's flags 512 and 4096 are
	 * switched. A bought "Broadcast" asset resends pendingMessage, completing the send that status
	 * 3 interrupted.
	 */
	private void handleJoinResult(Element u) throws Exception {
		int n = ((Integer) u.target).intValue();
		
		n = super.handleBuyResult(n);
		if (n == 0) {
			shop.setFlag(512, false);
			shop.setFlag(4096, true);
			
			if (shop.getPrimaryPath().equals("Broadcast")) {
				loadTopic();
			}
		}
	}
	/**
	 * enabled selects the any-room ban text, otherwise the this-room text. The code is kept for
	 * later depth-7 answers, see pendingReply.
	 */
	private void handleSetRights(StatusReply br) {
		this.pendingReply = true;
		this.pendingReplyCode = br.value;
		
		if (br.enabled) {
			this.currentBanKey = this.bannedAnyRoomKey;
		} else {
			this.currentBanKey = this.bannedThisRoomKey;
		}
		addTargetedWarning(this.currentBanKey, this.pendingReplyCode);
	}
	
	/**
	 * Finds the sprite whose id is "statBarGen" and sets its label to the positive contact count
	 * over the room's selected value. For example, 12 and 50 give "(12/50) ".
	 */
	private void updateStatusBar() {
		for (int n = 0; n < this.chatBox.getItemCount(); n++) {
			String s, s1, s2;
			SpriteEntry sp;
			sp = this.chatBox.getItem(n);
			if ((s = sp.id) != null && s.equals("statBarGen")) {
				s1 = canvas.connection.getSelectedValue();
				
				s2 = canvas.contactManager.countPositive();
				
				sp.name = "(" + s2 + "/" + s1 + ") ";
				sp.setSprite(GameCore.peopleImage, GameCore.peopleImage.getWidth(), GameCore.peopleImage.getHeight());
			}
		}
	}
	
	/**
	 * The sprite starts with an empty label, which updateStatusBar fills in by finding the
	 * "statBarGen" id.
	 */
	private void createStatusBar() {
		this.chatBox.setMultiSelect(true);
		
		SpriteEntry sp = new SpriteEntry("statBarGen", "", GameCore.peopleImage, GameCore.peopleImage.getWidth(), GameCore.peopleImage.getHeight());			
		this.chatBox.addItem(sp);
	}
	
	/**
	 * Rebuilds the chat box as the status bar followed by the handler's non-null badges. Earlier
	 * chat lines are dropped.
	 */
	private void createLayout() {
		if (this.contentHandler != null) {
			SpriteEntry[] sa;
			this.chatBox.clearItems();
			createStatusBar();
			updateStatusBar();
			
			sa = this.contentHandler.getBadges();
			if (sa != null) {
				for (int n = 0; n < sa.length; n++) {
					if (sa[n] != null) {
						this.chatBox.addItem(sa[n]);
					}
				}
			}
			this.focus.icon = GameCore.gameImage;
		}
	}
	
	/**
	 * 1 uses the current user's friendColor, 2 red, and 3 the supplied value; anything else gives
	 * 255. For example, resolveColor(3, 0x00FF00) returns 0x00FF00, while resolveColor(7,
	 * 0x00FF00) returns 255.
	 */
	private static int resolveColor(int n, int n1) {
		int n2 = 255;
		if (n == 1) {
			n2 = canvas.contactManager.current.friendColor;
		} else if (n == 2) {
			n2 = NamedColor.RED.colorRgb;
		} else if (n == 3) {
			n2 = n1;
		}
		return n2;
	}
	
	/**
	 * Same mapping as resolveColor, keyed on extras.getType(), with type 3 taking the sender's
	 * nickColor.
	 */
	private static int colorForMessage(LoginReply bq) {
		int n = 255;
		
		if (bq.extras.getType() == 1) {
			n = canvas.contactManager.current.friendColor;
		} else if (bq.extras.getType() == 2) {
			n = NamedColor.RED.colorRgb;
		} else if (bq.extras.getType() == 3) {
			n = bq.nickColor;
		}
		return n;
	}
	private static int getMessageCode(LoginReply bq) {
		int n;
		n = bq.fontColor;
		
		return n;
	}
	/**
	 * Walks from the last index to the first and acts on every selected entry by comparing its
	 * label text. The topic entry first issues an empty request, then asks for the text that
	 * putEntry sends. A label that matches nothing goes to handleExtraMenu only while a content
	 * handler exists.
	 */
	private void handleMainMenuSelect(ChoiceList l) {
		String s;
		for (int n = l.itemCount - 1; n > -1; n--) {
			if (l.isSelected(n)) {
				s = l.getLabel(n);
				
				if (s.equals(GameCore.getMessage("11"))) {
					new WhoIsHereScreen();
				} else if (s.equals(GameCore.getMessage("12"))) {
					new ChatListScreen(false);
				} else if (s.equals(GameCore.getMessage("4"))) {
					this.activeButton = createTextDialog(GameCore.getMessage("4"), GameCore.getAlert("21"));
					
					showWidgets(this.chatBox, this.activeButton, false, true);
				} else if (s.equals(GameCore.getMessage("2"))) {
					new OptionsScreen();
				} else if (s.equals(GameCore.getMessage(Integer.toString(18)))) {
					canvas.session.addEmptyRequest();
					new TextEntryScreen(this, GameCore.getMessage(Integer.toString(18)), new String(), maxLineLength, 0, true);
				} else if (s.equals(GameCore.getMessage("25"))) {
					new MyScreen();
				} else if (s.equals(GameCore.getMessage("66"))) {
					new FriendsMenu(false);
				} else if (this.contentHandler != null) {
					handleExtraMenu(s);
				}
			}
		}
	}
	/**
	 * The target entries are matched only while targetName is set. Mode 1 needs the name to
	 * resolve to an id and otherwise drops the target. Mode 2 needs only the name.
	 */
	private void handleBroadcastMenuSelect(ChoiceList l) {
		String s;
		for (int n = l.itemCount - 1; n > -1; n--) {
			if (l.isSelected(n)) {
				s = l.getLabel(n);
				
				if (s.equals(GameCore.getMessage("80"))) {
					this.broadcastMode = 0;
					new TextEntryScreen(this, GameCore.getMessage("5"), new String(), maxLineLength, 0, true);
				} else if (this.targetName != null && s.equals(GameCore.getMessage("78") + " " + this.targetName)) {
					this.broadcastMode = 1;
					this.targetId = canvas.contactManager.findIdByName(this.targetName);
					
					if (this.targetName != null && this.targetId != null) {
						new TextEntryScreen(this, GameCore.getMessage("5"), new String(), maxLineLength, 0, true);
					} else {
						this.targetName = null;
						this.targetId = null;
						GameCore.gameView.show(this.chatBox);
					}
				} else if (this.targetName != null && s.equals(GameCore.getMessage("79") + " " + this.targetName)) {
					this.broadcastMode = 2;
					new TextEntryScreen(this, GameCore.getMessage("5"), new String(), maxLineLength, 0, true);
				} else if (s.equals(GameCore.getMessage("81"))) {
					this.broadcastMode = 0;
					this.targetName = null;
					this.targetId = null;
					GameCore.gameView.show(this.chatBox);
				}
			}
		}
	}
	/**
	 * Echoes the current user's own arrival with the 0xBFBFBFBF value used for the user's own
	 * lines. Unlike other arrival lines, it gets no select listener or parent. Nothing is added
	 * when there is no current user or the sequence is negative, but the count is refreshed when a
	 * current user exists.
	 */
	private void echoLastMessage() {
		LoginReply rec = canvas.contactManager.current;
		if (rec == null) {
			return;
		}
		String s;
		TextItem a;
		int n;
		int n1;
		s = rec.profile.name;
		n = rec.nickColor;
		
		if (rec.sequence.intValue() > -1) {
			String s1;
			s1 = rec.entryMessage;
			
			if (s1.length() == 0) {
				s1 = null;
			}
			a = new TextItem(s + " " + GameCore.getMessage("62"), s1);
			a.hint = s;
			
			a.flags = n;
			n1 = n;
			a.setIndex(n1);
			
			a.setValue(0xBFBFBFBF);
			if (this.chatBox.size() > 150) {
				this.chatBox.removeItem(0);
			}
			this.chatBox.addItem(a);
		}
		updateStatusBar();
	}
	
	/**
	 * Text is trimmed and its newlines limited after 2 before sending; blank text sends and shows
	 * nothing. For example, mode 1 with target "bob" and text "hi" sends "bob: hi" to targetId and
	 * shows it in purple. In mode 1 without an id, or mode 2 without a name, nothing is sent, but
	 * the line is still added locally. A non-null key replaces the shown body.
	 */
	public final void sendChatLine(String s1, String key, int n) {
	
		int c1 = canvas.contactManager.current.nickColor;
	
		int label_color = canvas.contactManager.current.fontColor;
	
		String s2 = GameCore.replaceNewlinesAfter(s1.trim(), 2);
	
		String s3 = canvas.contactManager.getCurrentName() + " " + GameCore.getTimeStamp();
	
		if (s2 != null && s2.length() > 0) {
	
			if (n == 0) {
	
				canvas.session.addStartRequest(s2);
	
			} else if (n == 1) {
	
				if (targetName != null && targetName.length() > 0 && targetId != null) {
	
					s2 = targetName + ": " + s2;
	
					canvas.session.addLoadRequest(s2, targetId);
	
					label_color = NamedColor.PURPLE.colorRgb;
	
				}
	
			} else if (n == 2) {
	
				if (targetName != null && targetName.length() > 0) {
	
					s2 = targetName + ": " + s2;
	
					canvas.session.addStartRequest(s2);
	
				}
	
			}
	
			TextItem a;
	
			if (key != null) {
	
				a = new TextItem(s3, key);
	
			} else {
	
				a = new TextItem(s3, s2);
	
			}
	
			a.flags = c1;
	
			a.setIndex(label_color);
	
			a.setValue(0xBFBFBFBF);
	
			if (this.chatBox.size() > 150) {
	
				this.chatBox.removeItem(0);
	
			}
	
			this.chatBox.addItem(a);
	
		}
	
	}
	
	/**
	 * Shows pendingMessage as the user's own line, marked with the broadcast image, then brings
	 * the chat box forward.
	 */
	private void showStatusLine() {
		updateStatusBar();
		String s = canvas.contactManager.getCurrentName() + " " + GameCore.getTimeStamp();
		TextItem i;
		i = new TextItem(s, this.pendingMessage, GameCore.broadcastImage, GameCore.broadcastImage.getWidth(), GameCore.broadcastImage.getHeight());
		i.flags = canvas.contactManager.current.nickColor;
		i.setIndex(canvas.contactManager.current.fontColor);
		i.setValue(0xBFBFBFBF);
		if (this.chatBox.size() > 150) {
			this.chatBox.removeItem(0);
		}
		this.chatBox.addItem(i);
		GameCore.gameView.show(this.chatBox);
	}
	
	/**
	 * Fills "$1" in the alert text for the key with num. The key also becomes the dialog title, so
	 * processEvent knows how to handle its close.
	 */
	private void addTargetedWarning(String key, int num) {
		this.activeButton = createWarningText(key, StringUtil.replaceAll(GameCore.getAlert(key), "$1", String.valueOf(num)));
		showWidgets(this.chatBox, this.activeButton, false, true);
	}
	/**
	 * Unknown labels or a missing tournament do nothing. An enabled item sends its text in mode 2
	 * under the current user's own name, and any other item sends in mode 0. broadcastMode keeps
	 * that value afterwards.
	 */
	private void handleExtraMenu(String text) {
		ItemList gi;
		GameAction e;
		String oldName;
		gi = contentHandler.tournament;
		if (gi == null) {
			return;
		}
		e = gi.findItem(text);
		if (e == null) {
			return;
		}
		// the target is swapped only for this one line and restored afterwards
		oldName = ChatScreen.targetName;
		if (e.enabled) {
			this.broadcastMode = 2;
			
			ChatScreen.targetName = canvas.contactManager.getCurrentName();
		} else {
			this.broadcastMode = 0;
		}
		sendChatLine(e.text, null, this.broadcastMode);
		
		ChatScreen.targetName = oldName;
		
		super.showWidget(this.focus, false);
	}
}
