/*
 * Shows a room owner's avatar page, the menus around it, and the server requests those menus
 * start. For a named room, the constructor applies a cached LoginReply or fetches one.
 * processResponse then dispatches each reply by its element's depth, while each new request is
 * kept in the inherited pending field. roomFlags, slotCount and choice carry state between menus,
 * requests and replies. Text typed in a TextEntryScreen comes back through putEntry together with
 * pendingAction.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.game.Sprite;

public final class UserPage extends PurchaseScreen
implements PairHandler, PacketListener, EventListener 
{
private ChoiceList menu; 

private String roomName = null; 
/**
 * Bits set by loadRoom and applyRoom: 1 when the owner id equals the current user's sequence, 4
 * for a positive id, 2 for an id of zero or less, and 8 when no id or reply is found. Bit 1 or 2
 * hides the slot entries in showRoomMenu.
 */
private int roomFlags = 0;
private int slotCount = 3;
/**
 * The count waiting on the server; it is copied into slotCount only after a reply of 0.
 */
private int choice = 3; 
private WhoIsHereScreen callback = null; 
/**
 * Set when a room call succeeds; leaving through the menu then makes the callback refresh its
 * lists.
 */
private boolean confirmed = false;
/**
 * The mode sent with the next chat line: 1 after the '56' entry, 2 after '57' or an enabled entry,
 * and 0 for a disabled entry in joinRoom.
 */
private int pendingAction = 0; 
private LoginReply roomInfo = null; 
/**
 * Dialog titles that let processEvent tell the two price questions apart.
 */
private String slotQuestionId  = "BuySlotQuestion";
private String useTimesQuestionId = "BuyUseTimesQuestion"; 
private GameAction selectedEntry = null; 
private ChatBox panel; 

public UserPage(String roomName, WhoIsHereScreen callback){
    this.roomName = roomName; 
    this.callback = callback;
    
    panel = new ChatBox( this.roomName );  

    String bgPath;
    if( canvas.connection != null ) {
        bgPath = canvas.connection.getSelectedExtra();
    } else {
	bgPath = "/Be1Bg.png";
    } 

    panel.setBackground(bgPath, 0);

    panel.displayTitle = GameCore.getMessage( "15" ); 

    panel.setListener( this );

    panel.scrollable=false;
    
    panel.addCommand( CommandSet.cmdExit ); 

    setFocus(panel); 
    screenStack.push(this); 

    repaintFocus();

    // A null room name leaves the panel empty and starts no lookup or request.
    if( roomName != null ) { 
        loadRoom(); 
    } 
}

public UserPage(String roomName) {
    this(roomName, null);
}

private void loadRoom() {
    roomInfo = canvas.contactManager.findItemByName( roomName); 

    if(  roomInfo ==  null )   {
	panel.setTitle( roomName + " (" + GameCore.getMessage("NotInRoom") + ")" );
	panel.displayTitle = GameCore.getMessage("15"); 
        // This is an assignment, not an OR, so earlier bits are discarded. The fetch's reply later
        // reaches applyRoom through loadRoomData.
        roomFlags = (8); 
	startBuyLoad(); 
    } else { 

        Integer owner;
        // The current user's sequence must be non-null for bit 1. Otherwise a known id falls
        // through to the sign checks.
        if(   ( owner = canvas.contactManager.findIdByName(roomName) )  != null &&
              (canvas.contactManager.current.sequence != null) &&
              owner.equals(canvas.contactManager.current.sequence)  ) {

	    roomFlags = roomFlags | (1);;	// own room ! 
        } else if (owner != null &&
                   owner.intValue()  >  0) {
	    roomFlags = roomFlags | (4);  
        } else if (owner != null &&
                   owner.intValue()  <= 0) {
	    roomFlags = roomFlags | (2);
        } else { 
	    roomFlags = roomFlags | (8); 
        }
        applyRoom();
    }
}

private void applyRoom() {

    // Resets choice to the reply's count, so a later startRoomCall with choice 3 resends that same
    // count.
    slotCount = roomInfo.extras.getType();
    choice = slotCount; 

    applyRoomInfo( roomInfo);

    Integer owner = roomInfo.sequence ;

    if (  (roomFlags &  (4) ) >  0 ) {
	panel.addCommand( CommandSet.cmdRetry);
    }

    // The reply's own sequence is checked as well, so a room loaded through the fetch can still
    // gain bit 1.
    if(   owner != null &&
          (canvas.contactManager.current.sequence != null) &&
          owner.equals(canvas.contactManager.current.sequence)  ) {

	roomFlags = roomFlags | (1);;	// own room ! 
    }

    GameCore.gameView.show( panel ); 
}

/**
 * The parameter hides the field: this.panel is the room page, and panel is the widget that raised
 * the event. ChoiceList and DialogBox events are tested first, so exit and retry act only for any
 * other widget.
 */
public final void processEvent(Action    call,
                               Widget  panel) {
    if( panel instanceof ChoiceList  ) { 
        if( call ==  ChoiceList.selectEvent ||
	    call == CommandSet.cmdConfirm ) {
	    handleMenuChoice( (ChoiceList) panel); 
	    return; 
	} 

	if( call == CommandSet.cmdCancel ) { 
	    GameCore.gameView.show( this.panel); 
	} 

    } else if( panel instanceof DialogBox ) {
        String title;
	if(  ( title =  panel.title ) != null ) { 
	    // Update on the slot question goes to startBuy and Update on the use-times question goes
	    // to openConfirm. Back on either returns to the room page.
	    if( title.equals( slotQuestionId)) {
		this.panel.setMultiSelect( false ); 
		if( call == CommandSet.cmdUpdate  ) {
		    super.startBuy();
		    return; 
		} else if( call == CommandSet.cmdBack ) { 
		    GameCore.gameView.show( this.panel );
		} 
	    } else if( title.equals( useTimesQuestionId )) { 
		this.panel.setMultiSelect( false ); 
		if( call == CommandSet.cmdUpdate  ) {
		    super.openConfirm();
		    
		    return; 
		} else if( call == CommandSet.cmdBack ) { 
		    GameCore.gameView.show( this.panel );
		}		
	    } 
	} 
    } else if ( call == CommandSet.cmdExit ) {  
	showRoomMenu();
    } else if( call == CommandSet.cmdRetry ) {
	showBuddyMenu();
    } 
}

private void showRoomMenu() { 
    Vector items; 
    items = new Vector(); 

    items.addElement( GameCore.getMessage( "7" ));

    // Own rooms and bit-2 rooms get only the leave entry. Others get Interior plus either '77'
    // when slotCount is not 3, or '16' and '17' when it is.
    if (( roomFlags & ( (1)|(2) ))  == 0 ) { 
	items.addElement(  GameCore.getMessage("Interior")); 
	if ( this.slotCount != 3 ) 
	    items.addElement( GameCore.getMessage("77")); 
	else { 
	    items.addElement( GameCore.getMessage("16")); 
	    items.addElement( GameCore.getMessage( "17" ));
	}
    }

    String[] labels = new String[ items.size()]; 

    items.copyInto( labels ); 

    menu = new ChoiceList(GameCore.getMessage("15"), 
                          3,
                          labels, 
                          null); 
    
    menu.setBackground( GameCore.whiteCorners, 0x2d516e, 0xc7e1e8, 0x00ffffff);

    menu.flags = (2); 

    menu.addCommand(CommandSet.cmdCancel);

    menu.setListener(this); 
    menu.setSelected( 0, true);  
    GameCore.gameView.show( menu); 
}

private void showBuddyMenu() { 

    Vector items; 
    items = new Vector(); 

    items.addElement( GameCore.getMessage( "56" ));
    items.addElement( GameCore.getMessage( "57" ));

    // Each tournament item's name becomes an entry, and handleMenuChoice finds the item again by
    // that name.
    if( ChatScreen.contentHandler != null  ) { 
	for( int index =  0;
	     index < ChatScreen.contentHandler.tournament.size();
	     index++ ) {
		items.addElement( ChatScreen.contentHandler.tournament.getItem( index ).name ); 
	    }
    }

    String[] labels = new String[ items.size()]; 

    items.copyInto( labels ); 

    menu = new ChoiceList(GameCore.getMessage("15"), 
                          3,
                          labels, 
                          null); 
    
    menu.setBackground( GameCore.whiteCorners, 0x2d516e, 0xc7e1e8, 0x00ffffff);

    menu.flags = (1); 

    menu.addCommand(CommandSet.cmdCancel);

    menu.setListener(this); 
    menu.setSelected( 0, true);  
    GameCore.gameView.show( menu); 
}


private void handleMenuChoice(ChoiceList panel) {
    int choice; 
    String text; 
    if( (choice = panel.getSelectedIndex()) > - 1)  {
        // Dispatch is on label text, so these messages must differ from one another and from every
        // tournament name. A label matching none of them is looked up as a tournament item.
        if( (text = panel.getLabel(choice)).equals( GameCore.getMessage("16") ))  { 
	    this.choice = 1; 
	    startRoomCall(); 
	} else if( text.equals( GameCore.getMessage("17"))) { 
	    this.choice = 2; 
	    startRoomCall(); 
	} else if ( text.equals(GameCore.getMessage("77"))) { 
	    GameCore.gameView.show( this.panel ); 
	    this.choice = 3;
	    startRoomCall(); 

	} else if ( text.equals( GameCore.getMessage( "7" )) ) { 
	    if( confirmed == true &&
		callback != null ) { 
		callback.refreshLists();
	    } 
	    popScreen(); 
	} else if( text.equals( GameCore.getMessage("Interior"))) { 
	    new InteriorScreen( roomName, roomInfo); 
	} else if( text.equals( GameCore.getMessage("56"))) { 
            Integer ownerId;
	    // '56' needs a known owner id, and without one nothing happens. '57' below clears targetId
	    // instead.
	    if(  (ownerId = canvas.contactManager.findIdByName(roomName))  !=  null ) {
		ChatScreen.targetName = this.roomName; 
		ChatScreen.targetId = ownerId; 

		pendingAction = 1;

		new TextEntryScreen(this, 
				     GameCore.getMessage("5"),
				     "", 
				     ChatScreen.maxLineLength, 
				     0, 
				     true );
 	    } 
	} else if( text.equals( GameCore.getMessage( "57"))) { 

	    ChatScreen.targetName = this.roomName;
	    ChatScreen.targetId = null; 

	    pendingAction = 2; 

	    new TextEntryScreen( this, 
				  GameCore.getMessage("5"),
				  "",
				  ChatScreen.maxLineLength, 
				  0,
				  true );
	} else { 
	    if( ChatScreen.contentHandler.tournament != null ) { 
		    selectedEntry  = ChatScreen.contentHandler.tournament.findItem( text );
		    if( selectedEntry != null ) { 
			    openEntry();  
		    } 
	    } 
	} 
    }
}

public final void  onCommand(Action call) { 
    if( call == CommandSet.cmdOk  || 
	call == CommandSet.cmdBack ) { 
	   new MainMenuScreen( false, true ); 
    } else if( call == CommandSet.cmdUpdate ) { 
	    onSelectCommand();
    } 
}

public final void onActivate() { 
     GameCore.gameView.show( panel ); 
} 

public final void onRetry() { 

    panel.setMultiSelect( false ); 
    showWidgets( panel, menu, false,  true );

}

/**
 * TextEntryScreen passes (title, typed text), so the parameter named title holds what the user
 * typed. It is sent with the pendingAction chosen in the menu, and nothing is sent when no
 * ChatScreen is returned.
 */
public final  void  putEntry( String text, String title) {
    ChatScreen screen;
    if( ( screen =  (ChatScreen) closeScreen(  GameCore.getMessage( "10")) ) != null  ) { 
	screen.sendChatLine(title, null, pendingAction); 
	GameCore.gameView.show( screen.chatBox );
    }
}



public final void processResponse(Element msg) throws Exception { 

    int depth; 

    if( ( depth = msg.depth ) == (11) ) { 
	showResponseMessage(msg); 
    } else if( depth == (14)){
	    processErrorResponse(msg); 
    } else if( depth ==  (23) ) { 
	    loadRoomData(msg);
    } else if( depth ==  (17) ) { 
	    handleToggle(msg); 
    }
}

private void onSelectCommand() { 

    // Re-runs the step matching the pending element's depth. 14 retries the purchase unless the
    // shop has flag 512, 11 repeats the room call, 23 the fetch, and 17 the confirmation. Any
    // other depth just shows the room page.
    if( pending.depth == (14) ) { 
	if(  ! shop.hasFlag( (512))) { 
    	    super.startBuy();
	    return; 
	} else { 
	    GameCore.gameView.show(  panel); 
	} 

    } else if ( pending.depth == (11)) { 
	startRoomCall(); 
    } else if( pending.depth == (23) ){ 
	startBuyLoad(); 
    } else if( pending.depth == (17)){ 
	openConfirm(); 
    } else { 
	GameCore.gameView.show(  panel);
    } 
}

private void  startRoomCall() {
    DialogBox dialog = createDialog(cmdClose);
    GameCore.gameView.show( dialog );
    boolean free = true;

    // Example: choice 1 sends (roomName, 1, true), while choice 3 with slotCount 2 sends
    // (roomName, 2, false).
    int useTimes = choice; 
    if( choice ==  3 ) { 
	useTimes = slotCount;
	free = false;  
    } 

    pending = canvas.session.addByteRequest( this, 
					       roomName, 
					       useTimes,
					       free ); 
}

private void startBuyLoad() {
    DialogBox dialog = createDialog(cmdClose);
    GameCore.gameView.show( dialog );
    pending = canvas.session.addFetchRequest( this, roomName ); 
}

private void openEntry() {
 
    if( this.selectedEntry  != null ) { 

	    // An empty tag joins at once. Otherwise the tag's asset must exist. If the content handler
	    // is pending, it is marked done and the price is shown through the use-times question; if
	    // not, the flow goes straight to openConfirm.
	    if( selectedEntry.tag.length() > 0 ) { 

		    shop = canvas.servicesConfig.getAsset( selectedEntry.tag ); 
		    if( shop ==  null ){ 
			    System.out.println( "prise err " +selectedEntry.tag);
			    GameCore.gameView.show( this.panel );
			    return; 
		    } 

		    if (ChatScreen.contentHandler.isPending()) {
				ChatScreen.contentHandler.markDone();
				int width = shop.getPrice().firstIndex; 
				int height = shop.getPrice().secondIndex; 
				super.showItemMessage( useTimesQuestionId, width, height);
		    } else { 
			super.openConfirm();
		    } 
	    } else { 
		    joinRoom();
	    } 
    }
}

private void processErrorResponse(Element e) throws ClassCastException { 

    int result;
    // Only a result of 0 continues. If the shop's primary path matches the selected entry's tag,
    // the room is joined; otherwise flag 512 is cleared and the room call repeats. A target that
    // is not an Integer throws ClassCastException.
    if(  ( result =  super.handleBuyResult( ( (Integer)( e.target )).intValue() ) ) ==  0 )    { 
	if( selectedEntry  != null ) { 
	    if(  shop.getPrimaryPath().equals( selectedEntry.tag ))  { 
		joinRoom(); 
		return; 
	    } 
	} 
	shop.setFlag( (512), false);  
	startRoomCall();
	GameCore.gameView.show( this.panel ); 
    }
}

private void showResponseMessage( Element pair) { 
    Object resp; 
    if( ( resp = pair.target ) instanceof Integer ) {  
	    int val = ( (Integer) resp).intValue(); 

	// 0 commits the pending choice to the reply and slotCount, then falls through to show the room
	// page. 5 asks the price question for choice 1 or 2, or stops when no asset exists. Any other
	// value only shows the room page.
	if( val ==  0 )  { 
	    if( roomInfo != null ) { 
	        roomInfo.extras.setType( choice ); 
		slotCount = choice; 
	    }

	    confirmed = true; 

	} else if ( val == 5 ) {
	    GameCore.gameView.show( panel );

	    GameCore.gameView.show( menu);

	    String entry = "";

	    if( choice == 1 ) { 
		entry = "Friend";
	    } else if (choice ==  2 ) { 
		entry = "Ignore"; 
	    } 

	    shop = canvas.servicesConfig.getAsset( entry ); 

	    if( shop ==  null ){ 
		return; 
	    } else { 
		int width = shop.getPrice().firstIndex; 
		int height = shop.getPrice().secondIndex; 
		super.showItemMessage( slotQuestionId, width, height);

		return; 
	    } 
	} 

	GameCore.gameView.show( panel ); 
    }
}

private void loadRoomData( Element data ) throws Exception {
    byte[] bytes = (byte[])  ( (byte[])( data.target) );
    roomInfo = new LoginReply( bytes );
    applyRoom(); 
}

private void handleToggle( Element data ) {
    if( shop != null ) { 
    	// A non-Boolean target returns with no display change. True joins only when the shop's
    	// path matches the selected entry's tag, and false restarts the purchase.
    	if(! ( data.target instanceof Boolean) )  return; 
    	boolean ono; 
        if(( ono =  ((Boolean)data.target).booleanValue()) == true ) { 
	    if( selectedEntry  != null ) { 
	        if( shop.getPrimaryPath().equals( selectedEntry.tag) ) { 
	            joinRoom(); 
	            return; 
	        } 
	    } 
    	} else { 
	    super.startBuy();
    	} 
    } else { 
	    GameCore.gameView.show( panel );
    } 
}

private void applyRoomInfo(LoginReply r) {
    Profile profile = r.profile;
    String text = profile.properties.name;
    String[] hints = profile.properties.parts;
    canvas.avatar.applyItem( text );
    canvas.avatar.setSlots( hints );
    LayerStack layers = canvas.avatar.layers;
    panel.removeAll();
    Sprite lt = (Sprite) layers.layers.getLayerAt(5);
    // Expects a Sprite at layer 5 and puts its bottom at half the panel height: a 200-pixel panel
    // and a 40-pixel sprite give 60.
    SizedItem pos = new SizedItem(0, panel.height *(50) /(100) - lt.getHeight() ); 
    panel.addItem( pos );
    panel.setStack(layers);
}

private void joinRoom() {
    ChatScreen screen; 
    if( ( screen =  (ChatScreen) closeScreen(  GameCore.getMessage( "10")) ) != null  ) { 
	// targetName is saved and restored around the send, so an enabled entry addresses this room
	// for one line only.
	String tmp = ChatScreen.targetName;

	if( selectedEntry.enabled  ) { 
	    pendingAction = 2; 
	    ChatScreen.targetName=this.roomName;
	} else { 
	    pendingAction = 0;
	} 
	screen.sendChatLine(selectedEntry.text, null, pendingAction); 
	ChatScreen.targetName = tmp;
	GameCore.gameView.show( screen.chatBox );
    } 	

}
}
