/*
 * Builds and runs a menu of paid chat settings: nick color, font color, chat entry and exit
 * messages, nick and gender. Each item is built from the logged-in contact's current values and
 * priced from the services configuration. Choosing an item opens a picker or a text input, and the
 * confirmed value reaches onItem or applyChoice. These send a set request through sendSetting and
 * keep it in pending. Server replies come back through processResponse, where success redraws the
 * item, a price asks whether to buy, and a finished purchase resends the stored newSetting.
 * selectedKey, newSetting and pending are shared across these steps, so a new selection overwrites
 * what a waiting request later uses.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.TextField;

/**
 * Listens to the menu, to its item dialogs and to the server session, and uses the purchase flow
 * it inherits: startBuy, handleBuyResult, shop, pending and activeButton.
 */
public final class ChatNickForm extends PurchaseScreen implements ActionListener, ItemListener, EventListener {  
	  
    
    /**
     * Title of the buy question dialog; processEvent compares dialog titles with it to send the
     * answer back into the purchase flow.
     */
    private static final String QUESTION_SCREEN = "BuyServiceQuestion";
    
    /**
     * Value of the latest setting request; processErrorResponse resends it after a completed
     * purchase, so it must still hold the value the refused request carried.
     */
    private Object newSetting = null;
    
    /**
     * Nick item remembered when a nick change is sent, so submitNick can reopen its input after
     * the warning dialog is confirmed.
     */
    private TextItem nickItem = null;       
    
 // ID of the menu
	private String menuId = "34";
    
	// set once the sex setting was changed successfully
    private boolean vipChanged = false;        
    
    // menu elements
    private ChatBox menu;    
    
    // localized menu item names
    
    private String[] itemNames = { 
    		GameCore.getMessage("88"),
    		GameCore.getMessage("89"),
    		GameCore.getMessage("90"),
    		GameCore.getMessage("91"),
    		GameCore.getMessage("92"),
    		GameCore.getMessage("93")  
    	};
    
    /**
     * Hint of the last chosen item; replies and cancellations use it to rebuild only that item
     * from the current profile.
     */
    private String selectedKey = null;
    
    /**
     * Gender codes in display order; the index selected in the gender ChoiceItem indexes this
     * array, so its order must match the names built in createItem.
     */
    private String[] genderValues = { "B", "G" };
    private MyScreen parent;
    
    /**
     * Builds the menu from those items whose services are configured, then pushes this screen and
     * shows the menu; parent is used only to refresh its title when leaving.
     */
    public ChatNickForm(MyScreen parent) {
    	this.parent = parent;
    	String title = GameCore.getMessage("21");
        Component[] components = buildMenuItems();
    	
        menu = new ChatBox(title, components);
        menu.setWrap(true);
        menu.setListener(this);
        menu.setBackground("/Background.png", 0xCFCFCFCF);
        menu.backgroundEnabled = canvas.options.getOption(0);
        menu.addCommand(CommandSet.cmdSelect);
    	setFocus(menu);
        pushScreen(this);
        showWidget(menu, false);
        updateStatBar();
    }
    
 // processes events coming from form commands
    public final void processEvent(Action action, Widget source) {           
        // Dialog commands are handled in this branch and always return, so they never reach the
        // menu select handling below.
        if(source instanceof DialogBox) {
            String title = source.title;
            if (title != null) {
            if (title.equals(QUESTION_SCREEN)) {        
                if(action == CommandSet.cmdUpdate) {
                    super.startBuy();
                }
                else if(action == CommandSet.cmdBack) {                               
            // cancel the upgrade
                    refreshItem(selectedKey);
                    // Cancelling the buy question drops the requested change by rebuilding the
                    // item from the unchanged profile.
                    GameCore.gameView.show(menu);
                }
            }
            else if(title.equals(menuId)) {     
                    // This dialog is the warning built in showResponseMessage for code 4, created
                    // with menuId as its title; OK reopens the nick input with the last nick item.
                    if(action == CommandSet.cmdOk) {
                        submitNick();
                        GameCore.gameView.show(menu);
                        return;
                    }
                }
            }
            return;
            }
    	else if(action == CommandSet.cmdSelect) {            
            
            BaseScreen next = null;
            
            // refresh the parent menu if the sex setting was changed
            if(vipChanged) {
            	// After a gender change the parent menu is rebuilt rather than simply left;
            	// popScreen still runs if replaceScreen returns null.
            	next = replaceScreen(GameCore.getMessage("25"), new MyScreen());
            }
            
            if(next == null) {
            	if (parent != null) {
            		parent.updateTitle();
            	}
            popScreen();
            }
        }
    }
    
    // processes value selections coming from user input items
    public final void onItemEvent(Action event, Component item) {
    	    	
    	if(item instanceof TextItem) {
    		
    		if(event == ChoiceList.selectEvent) {
    			showItemOptions((TextItem)item);
    		}
    		return;    		
    	}
		// process selection coming from ChoiceItems
		if(item instanceof ChoiceItem) {        	
			if(event == ChoiceList.selectEvent) {
				applyChoice((ChoiceItem)item);        		
			}            	
		}
    }
    
    private void showItemOptions(TextItem itemAt) {
    	
    	// The hint holds the localized item name, which picks the kind of editor below; items
    	// without a hint are ignored.
    	String itemKey = itemAt.hint;

    	if(itemKey == null) {
    		return;
    	}
    	
    	// keep track of the user selection
    	selectedKey = itemKey; 
		
		TextItem item = itemAt;
		// The two color items open a color picker, the two message items a 50-character text input
		// and the nick a 14-character input; the gender item is a ChoiceItem and goes to
		// applyChoice instead.
		if(itemKey.equals(GameCore.getMessage("88"))) {    
			
			ColorPickerScreen dialog = new ColorPickerScreen(itemKey, item);
			dialog.owner = this;
		}
		else if(itemKey.equals(GameCore.getMessage("89"))) {
			
			ColorPickerScreen dialog = new ColorPickerScreen(itemKey, item);
			dialog.owner = this;		
		}
		else if(itemKey.equals(GameCore.getMessage("90"))) {
			
			TextInputScreen dialog = new TextInputScreen(GameCore.getMessage("90"), item, 50, TextField.ANY);
			dialog.listener = this;		
		}
		else if(itemKey.equals(GameCore.getMessage("91"))) {
			
			TextInputScreen dialog = new TextInputScreen(GameCore.getMessage("91"), item, 50, TextField.ANY);
			dialog.listener = this;		
		}
		else if(itemKey.equals(GameCore.getMessage("92"))) {
			
			TextInputScreen dialog = new TextInputScreen(GameCore.getMessage("92"), item, 14, TextField.ANY);
			dialog.listener = this;		
		}
    }
    
    private void applyChoice(ChoiceItem source) {
    	
    	String key = source.hint;
    	if(key == null) {
    		return;
    	}

        // keep track of the selected key
        selectedKey = key;   
        
        LoginReply info = canvas.contactManager.current;

		if(key.equals(GameCore.getMessage("93"))) {
			
			// Nothing is sent when the chosen code equals the profile's current gender. For
			// example, with profile gender B, picking index 1 selects G, so newSetting gets the
			// string for G and a sex request is sent.
			if(!genderValues[source.getSelectedIndex()].equals(info.profile.properties.getGender())) {
				
				if(genderValues[source.getSelectedIndex()].equals("B")) {   
					
					newSetting = "Cl/G/S/B";
				}
				else if(genderValues[source.getSelectedIndex()].equals("G")) {
					
					newSetting = "Cl/B/S/G";		
				}
			    // send out a request to change the setting
		    	sendSetting("sex", newSetting);
			}
		}
    }
    
    // processes values confirmed in the item dialogs
    public final void onItem(Component s2) {        
        
		// Receives the confirmed item from a picker or text input; its hint selects which server
		// setting key the new value is sent under.
		String key = s2.hint;
		
		if(key == null) {
			return;
		}
		LoginReply info = canvas.contactManager.current;
		
		if(key.equals(GameCore.getMessage("88"))) {            			
			// The color value sent is the item's index, which createItem sets to the current
			// color's RGB.
			Integer index = new Integer(s2.index);
			newSetting = index;
			// send out a request to change the setting
			sendSetting("nick_color", newSetting);
		}
		else if(key.equals(GameCore.getMessage("89"))) {
			
			Integer index = new Integer(s2.index);
			newSetting = index;
			// send out a request to change the setting
			sendSetting("font_color", newSetting);
		}
		else if(key.equals(GameCore.getMessage("90"))) {

		    // Text settings are sent only when the new text differs from the stored message, so
		    // confirming unchanged text sends no request.
		    if(!(((TextItem)s2).defaultListener()).equals(info.entryMessage)) {
		    	newSetting = ((TextItem)s2).defaultListener();
			    // send out a request to change the setting
			    sendSetting("enter_chat_message", newSetting);
		    } 
		}
		else if(key.equals(GameCore.getMessage("91"))) {
			
			if(!(((TextItem)s2).defaultListener()).equals(info.exitMessage)) {
				newSetting = ((TextItem)s2).defaultListener();
			    // send out a request to change the setting
			    sendSetting("exit_chat_message", newSetting);
			}
		}
		else if(key.equals(GameCore.getMessage("92"))) {
			
		    // An empty nick or the current name sends nothing and instead restores the item's
		    // shown value from the profile.
		    if(!(((TextItem)s2).defaultListener()).equals(info.profile.name) && 
		        ((TextItem)s2).defaultListener().length() > 0)  {
		    	newSetting = ((TextItem)s2).defaultListener();
		    	nickItem = (TextItem)s2;
			    // send out a request to change the setting
			    sendSetting("nick", newSetting);
		    }
		    else {
		    	refreshItem(selectedKey);
		    }
		}
		return;		
    }
    
    public final void processResponse(Element m) throws Exception {
        
        // Depth 14 replies carry a purchase result and go to processErrorResponse; depth 19
        // replies carry a set-request result and go to showResponseMessage.
        if(m.depth == 14) {         
            processErrorResponse(m);
        }
        else if(m.depth == 19) {
            showResponseMessage(m);
        }
    }
    
    // update responses coming from the server
    private void processReply() {
        
        // start the next request
        if(pending.depth == 19) {
            
            // resend the pending setting request
            sendSetting((String)pending.getItem(0), pending.getItem(1));
        }
        else if(pending.depth == 14) {
        	
        	// Flag 512 on the shop asset decides the path: when it is clear the buy flow starts,
        	// when it is set the item is restored and the menu shown.
        	if(!shop.hasFlag(512)) {
	            // show the upgrade question
	            super.startBuy();
        	}
        	else {
        		refreshItem(selectedKey);
        		GameCore.gameView.show(menu);
        	}
        }
        else {
            refreshItem(selectedKey);
            GameCore.gameView.show(menu);
        }
    }
    
    private void sendSetting(String key, Object value) {
        
    	// A dialog is shown before the request is queued; pending keeps the request, whose items 0
    	// and 1 (key and value) processReply uses to resend it.
    	activeButton = createDialog(cmdClose);
        activeButton.removeCommand(CommandSet.cmdNext);
        GameCore.gameView.show(activeButton);
       
        pending = canvas.session.addSetRequest(this, key, value);
    }
    
    private void processErrorResponse(Element m) {    
   
        int code = ((Integer)m.target).intValue();
        
        // Only a status of 0 goes on: the shop flags are switched, the credits redrawn and the
        // stored newSetting resent under the asset's primary path.
        int status = super.handleBuyResult(code);
        if(status == 0) {
            shop.setFlag(512, false);
            shop.setFlag(4096, true);
            
            // update displayed credits
            updateStatBar();
            
            // retry purchase 
            sendSetting(shop.getPrimaryPath(), newSetting);
        }
    }
    
    private void showResponseMessage(Element m) {
       
        // The target holds the result code: 0 applies the change, 3 checks the service price, 4
        // shows a warning whose OK reopens the nick input, and 2 restores the item.
        int code = ((Integer)m.target).intValue();
        
        // purchased properly
        if(code == 0) {
        	String key = (String)m.getItem(0);
        	Object setting = pending.getItem(1);
        	
        	applySetting(key);        	
            refreshItem(selectedKey);
            GameCore.gameView.show(menu);
            if(shop != null) {
            	shop.setFlag(4096, false);
            }
            
            // vipChanged makes the menu's select command rebuild the parent menu when this screen
            // is left.
            if(key.equals("sex")) {        	
            	vipChanged = true;
            	return;
            }
        }
        // show a question about upgrade, need more credits
        else if(code == 3) {
            String key = (String)m.getItem(0);
       	    checkCredits(key);
        }
        // show a warning
        else if(code == 4) {
        	
        	GameCore.gameView.show(menu);
            activeButton = createWarning(menuId);
            GameCore.gameView.show(activeButton);
        }
        else if(code == 2) {
            refreshItem(selectedKey);
            GameCore.gameView.show(menu);
        }
    }
    
    // creates menu items for special settings
    private Component[] buildMenuItems() {    
        
        Component item = null;
        Vector vector = new Vector();
        String key = null;

        // Keys whose service is missing from the configuration give null and are skipped, so the
        // menu can hold fewer than six items and its indexes need not match itemNames.
        for(int i = 0; i < itemNames.length; ++i) {
        	
        	key = itemNames[i];        	
        	item = createItem(key); 
        	if(item != null) {
        		vector.addElement(item);
        	}            
        }
        Component[] array = new Component[vector.size()];
        vector.copyInto(array);
        return array;
    }
    
    private Component createItem(String key) {
    	
    	Component item = null;
    	LoginReply info;
    	    
    		// Without a current contact every key gives null.
    		if((info = canvas.contactManager.current) != null) {
    		
    		if(key.equals(GameCore.getMessage("88"))) {
    	
				ImageAsset icon = canvas.servicesConfig.getAsset("nick_color");                
				
				if(icon != null) {
					// The label shows the color name while the index keeps the RGB value that
					// onItem later sends.
					NamedColor rgb = NamedColor.byRgb(info.nickColor);
					String name = rgb.colorName;
				    item = createChatItem(key, Integer.toString(icon.getPrice().firstIndex), name); 				    
				    item.setIndex(rgb.colorRgb);
				}    			
    		}
    		else if(key.equals(GameCore.getMessage("89"))) {
    	
				ImageAsset icon = canvas.servicesConfig.getAsset("font_color");                
				
				if(icon != null) {
					NamedColor rgb = NamedColor.byRgb(info.fontColor);  
					String name = rgb.colorName;
				    item = createChatItem(key, Integer.toString(icon.getPrice().firstIndex), name);	
				    item.setIndex(rgb.colorRgb);
				}    			
    		}
    		else if(key.equals(GameCore.getMessage("90"))) {
    	
				ImageAsset icon = canvas.servicesConfig.getAsset("enter_chat_message");                
				
				if(icon != null) {
					String name = info.entryMessage;
					// A missing message is shown as empty text.
					if(name == null || name.length() == 0) {
						name = "";
					}
				    item = createChatItem(key, Integer.toString(icon.getPrice().firstIndex), name);
				}    			
    		}
    		else if(key.equals(GameCore.getMessage("91"))) {                
    	
				ImageAsset icon = canvas.servicesConfig.getAsset("exit_chat_message");                
			
				if(icon != null) {
					String name = info.exitMessage;
					if(name == null || name.length() == 0) {
						name = "";
					}
				    item = createChatItem(key, Integer.toString(icon.getPrice().firstIndex), name);
				}    			
    		}
    		else if(key.equals(GameCore.getMessage("92"))) {                
    	
				ImageAsset icon = canvas.servicesConfig.getAsset("nick");                
				
				if(icon != null) {
					NamedColor rgb = NamedColor.byRgb(info.nickColor);
					// The nick item also carries the nick color's RGB as its index, so
					// applySetting rebuilds it after a nick_color change.
					String name = info.profile.name;					
				    item = createChatItem(key, Integer.toString(icon.getPrice().firstIndex), name);	
				    item.setIndex(rgb.colorRgb);
				}    			
    		}
    		else if(key.equals(GameCore.getMessage("93"))) {                
    	    	
				ImageAsset icon = canvas.servicesConfig.getAsset("sex");                
				
				if(icon != null) {	  
			        
			        String cost = Integer.toString(icon.getPrice().firstIndex);					
					String[] names = new String[genderValues.length];
					for(int i = 0; i < genderValues.length; ++i) {
						if(genderValues[i].equals("B")) {
							names[i] = GameCore.getMessage("36");
						}
						else if(genderValues[i].equals("G")) {
							names[i] = GameCore.getMessage("37");
						}
					}
			        // The label puts the price first: a firstIndex of 5 gives "5 " followed by the
			        // item name. The loop below then preselects the profile's current gender.
			        ChoiceItem control = new ChoiceItem(cost + " " + key, 1, names, null);
			        
			        for(int i = 0; i < genderValues.length; ++i) {
			        	
					    if(info.profile.properties.getGender().equals(genderValues[i])) {
					    	control.setSelected(i, true);
					    	break;
					    }
			        }
			        control.setIcon(GameCore.coinImage, GameCore.coinImage.getWidth(), GameCore.coinImage.getHeight());
        		    control.hint = key;
        		    control.addListener(ChoiceList.selectEvent);
        		    control.parent = this;
        		    item = control;
				}    			
    		}
    	}
    	return item;
    }
    
    private Component createChatItem(String key, String cost, String name) {
    	
    	Component item = null;    	
        
		// The coin image marks the price, and the hint set here is what the event handlers and
		// refreshItem match on.
		TextItem textItem = new TextItem(cost + " " + key, name, 
    			    GameCore.coinImage, GameCore.coinImage.getWidth(), GameCore.coinImage.getHeight());
		textItem.hint = key;
		textItem.parent = this;
		textItem.addListener(ChoiceList.selectEvent);
		item = (Component)textItem;  
		return item;
    }
    
    /**
     * Clears the session queue and makes the service named by the reply key the current shop
     * asset. It asks the buy question when that service has a price; a free service just returns
     * to the menu.
     */
    private boolean checkCredits(String key) {
		boolean success = true;
		
		int cost = 0;
		
		// clear any previous requests
	    canvas.session.addEmptyRequest();        
		
		// check if the user has sufficient credits to buy the service
		shop = canvas.servicesConfig.getAsset(key);
		cost = shop.getPrice().firstIndex;
		
		if(cost > 0) {
			success = false;
			super.showItemMessage(QUESTION_SCREEN, cost, -1);
		}
		else {
			GameCore.gameView.show(menu);
		}
		return success;
    }
    
    /**
     * Only a nick_color change leads to any work here: the nick item is rebuilt because it shows
     * the nick color.
     */
    private void applySetting(String key) {
    	
    	LoginReply info = null;
    	
    	if((info = canvas.contactManager.current) != null) {
    		if(key == null) {
    			return;
    		}
	    	if(key.equals("nick_color")) {  
	    		refreshItem(GameCore.getMessage("92"));
	    	} 
	    	else if(key.equals("font_color")) {
	    	}
	    	else if(key.equals("enter_chat_message")) {
	    	}    	
	    	else if(key.equals("exit_chat_message")) {
	    	}   
	    	else if(key.equals("nick")) {
	    	} 
	    	else if(key.equals("sex")) {
			}
	    }
    }
    
    /**
     * Replaces the first menu item whose hint equals key with a freshly built one, so it shows the
     * current profile values.
     */
    private void refreshItem(String key) {
    	
    	if(key == null) {
    		return;
    	}
    	
    	Component item = null;
    	for(int i = 0; i < menu.size(); ++i) {
    		
    		if((item = (Component)menu.getComponent(i)) != null) {
    			
    			if(((Component)item).hint.equals(key)) {
    				
    				item = createItem(key);
    				menu.setItem(i, item);
    				return;
    			}
    		}
    	}
    }
    
    /**
     * Reopens the 14-character nick input on the item remembered when the nick was last sent; does
     * nothing before any nick request.
     */
    private void submitNick() {
    	    	
    	if(nickItem instanceof TextItem) {
			
			TextInputScreen dialog = new TextInputScreen(GameCore.getMessage("92"), nickItem, 
		                14, TextField.ANY);
			dialog.listener = this;		
    	}
    }

    
    // processes commands coming from displayable screens
    public final void onCommand(Action event) {
         
        // show the menu again
        if(event == CommandSet.cmdUpdate) {
            // The buy dialog's update command returns to the menu and then continues the
            // interrupted request through processReply.
            GameCore.gameView.show(menu);
            
            // continue with the pending request
            processReply();
        }
        else if(event == CommandSet.cmdBack) {
            
            MainMenuScreen parentMenu;
            parentMenu = new MainMenuScreen(false, true);
        }
    }
    
    public final void onActivate() {
    	GameCore.gameView.show(menu);
    }
    
    /**
     * A retry sends nothing; it restores the last chosen item and shows the menu.
     */
    public final void onRetry() {
    
    	refreshItem(selectedKey);
    	GameCore.gameView.show(menu);
    }
}
