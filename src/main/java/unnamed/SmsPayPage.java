/*
 * Runs the buy-coins flow by SMS: the page loads a country table from a bundled XML resource,
 * loads the selected country's price list, and shows either a country chooser or the list of
 * prices on a ChatBox. Choosing a price sends an SMS request with that price's number and label,
 * and entering a PIN sends it for checking; each request is kept in pending so the update command
 * can repeat it. processResponse tells the two replies apart by depth and shows the result in a
 * dialog whose title routes the user back to the list.
 */
package unnamed;

import java.io.DataInputStream;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

//
// Screen driving the sms-payment process
//

public final class  SmsPayPage extends EventScreen
    implements ItemListener, ActionListener {


    public static  Action smsAction = new Action( GameCore.getMessage("SendSMS"), 8, 1 );
    private  PurchaseScreen parent; 
    /**
     * Titles of the result dialogs; handleScreenEvent matches them to return to the list.
     */
    private  String reSmsName = "ReSMS"; 
    private  String rePinName = "RePIN"; 
    private  ChatBox screen; 
    private  String selectedNumber;
    private  String selectedLabel;
    
    /**
     * Country key to a "code;name" string, as split by loadCountryList, buildItemList and
     * createCountryItem.
     */
    private Hashtable countries = new Hashtable();
    /**
     * Codes in the same order as the choice item's names, so a selected index maps back to a key.
     */
    private String[] countryCodes = null;
    /**
     * Lookup key into countries; starts as the "default" entry and is replaced by a country code
     * once one is chosen.
     */
    private  String selectedCountry = "default";
    private  String pin;


    private  CountryData priceList; 



public SmsPayPage( PurchaseScreen parent  ) {

    this.parent = parent; 

    String title = GameCore.getMessage( "BuyCoins" );

    // Must come before loadCountryList, which reads the table to pick the price file, and before
    // buildItems, which reads both.
    loadCountries("/smspay_country.xml", countries, true);

    loadCountryList();
    
    screen = new ChatBox(title, buildItems());

    screen.setBackground("/Background.png",  0xcfcfcfcf);
    
    screen.backgroundEnabled = (canvas.options.getOption(0));
    
    screen.setListener(this);

    screen.addCommand(CommandSet.cmdSelect); 
    
    setFocus(  screen); 

    // Registering on the screen stack lets popScreen in handleScreenEvent leave this page.
    screenStack.push( this);

    repaintFocus();
}


public final  void  onCommand(Action call) { 

    if( call == CommandSet.cmdUpdate ) {         
        GameCore.gameView.show( screen );
        // Repeats whichever request is pending.
        doNetworkShit();

    } else if ( call == CommandSet.cmdBack ||
             call == CommandSet.cmdOk ){
        showWidget(screen,  false);
    } 
}

public final void onActivate() { 
    repaintFocus();
} 


public final void  handleScreenEvent( Action call, 
                               Widget panel) { 
    String title; 

    // Result dialogs close back to the price list; other dialogs end here without further action.
    if ( panel   instanceof DialogBox)  { 

        if(  ( title =   panel.title ) != null  ) {  
            if ( title.equals( reSmsName) ||
            title.equals(rePinName )) {
                showWidget( screen, false);                 
            }
        }
        return; 
    }

    /* leave */

    if ( call == CommandSet.cmdSelect ||
            call == CommandSet.cmdCancel ) {   

        // Leaving asks the parent purchase screen to retry, when one was given.
        popScreen();  
        if (parent!=null) 
            parent.onRetry(); 
    } 
}


public final void onItemEvent( Action call, Component item ){ 

    String name = item.hint; 

    if( call ==  CommandSet.cmdConfirm ) { 
        if(  item  instanceof TextItem ) { 

	    // The input screen reports back through onItem, which sends the PIN.
	    if( name.equals( "PIN" ) ) {
		TextInputScreen screen = new TextInputScreen(item.text, 
						     (TextItem)item,
						     20, 
						     0);
		screen.listener = this; 
		return; 
	    } 

	    if( name.equals("SelCountry")) {
                
                // Swaps the list for the country chooser and drops Select until a country is
                // confirmed.
                screen.removeCommand(CommandSet.cmdSelect); 
                screen.removeAll();

                screen.addItem(createCountryItem());

                repaintFocus();
		return; 
	    } 


        } else if( item  instanceof ChoiceItem  ) { 

	    // Clearing this option makes later pages open on the price list rather than the chooser,
	    // since buildItems checks it.
	    canvas.options.setOption(2, false); 
	    
            ChoiceItem chi = (ChoiceItem)item;

            // countryCodes was filled by the createCountryItem call that built this choice, so the
            // indices line up.
            selectedCountry = countryCodes[chi.getSelectedIndex()];
	    loadCountryList();
            screen.removeAll();
            
            screen.setItems(buildItemList());
            screen.addCommand(CommandSet.cmdSelect);
	    repaintFocus(); 

            return; 
        }
    } else if ( call == smsAction ) { 
        // The hint holds the price index set in buildItemList.
        selectPrice( name );
    }
}

public final void onItem( Component item ) {

    // An empty entry sends nothing.
    if( ((TextItem)item).defaultListener().length()> 0 ) {         
        pin = ( (TextItem)item ).defaultListener();
        sendPin();         
    }
    
}

    


private void loadCountryList()
{
    String detail = lookupCountry(countries, selectedCountry);
    String[] parts = StringUtil.splitString(detail, ";");
    // For an entry "de;Germany" the price file is /smspay_de.xml.
    String url = "/smspay_" + parts[0] + ".xml";

    priceList = new CountryData(url);
}


public final  void processResponse( Element msg ) throws Exception {
    int depth; 
    // Depths 1 and 27 are the same values doNetworkShit checks to pick which request to resend.
    if ( ( depth =  msg.depth) == (1) ){ 
        showSmsResult(); 
    } else if ( depth == (27)){
        processPinResponse( msg); 
    } 
}

private  void doNetworkShit() { 
    if( pending.depth == (1) ){ 
        sendSms(); 
    } else if( pending.depth == (27)){ 
        sendPin();
    } 
}


private  void  sendSms()  {

    activeButton  = createDialog(cmdClose);

    GameCore.gameView.show( activeButton );

    // The contact name goes in hex after the price label, separated by a space.
    String text = StringUtil.toHex(canvas.contactManager.getCurrentName());
    text = selectedLabel + " " + text;
    // Keeping the request lets doNetworkShit resend it.
    pending = canvas.session.addPairRequest(this, selectedNumber, text);
}

private  void sendPin() {


    activeButton = createDialog(cmdClose);              
    super.showWidget(activeButton, false);
	
    String text = canvas.contactManager.getCurrentName(); 
    // Unlike sendSms, the name is sent as is, not in hex.
    pending = canvas.session.addSendRequest(this, pin, text);
}

private  void  showSmsResult() { 
    activeButton  = createWarningText(reSmsName, priceList.title);
    showWidgets( screen, activeButton, false, true);
}

private void processPinResponse( Element pair) throws Exception {

    // The reply carries an Integer index into the price list's replies.
    int idx = ( (Integer)( pair.target)).intValue();
    activeButton  = createWarningText(rePinName, priceList.getReply(idx));
    showWidgets( screen, activeButton, false, true);
}


private Component[] buildItems() {
    // Shows only the chooser when option 2 is set and there is more than one country.
    boolean multiple = canvas.options.getOption(2);

    if (multiple) {
	Component chi;

	if( ( chi  =  createCountryItem() ) != null ) {  
            Component[] parts = { createCountryItem() };
            return parts;
        } else { 
            return buildItemList(); 
        } 
    } else { 

        return buildItemList(); 
    }
}


private Component[] buildItemList()
{
    Vector items = new Vector();
    TextItem chi;
    chi = null; 

    for (int i = 0; i < priceList.size(); ++i)
    {
        // One item per price; its hint holds the index as text, which selectPrice parses back when
        // smsAction fires.
        chi = new TextItem( priceList.getName(i), 
			    priceList.getDescription(i)); 
	chi.setIcon( GameCore.coinImage , 
                     GameCore.coinImage.getWidth() , 
                     GameCore.coinImage.getHeight() ); 

	/* set price id as item hint */ 
	
	chi.hint = String.valueOf( i ); 

	
	/* set to parent */ 

	chi.flags = NamedColor.PURPLE.colorRgb;
	chi.parent = this; 

	chi.addListener( smsAction );
        items.addElement(chi);
    }

    // A PIN entry appears only when the price list defines a prompt.
    if( priceList.pinText != null ) {
	chi = new TextItem( priceList.pinText, "" );
	chi.flags =  NamedColor.PURPLE.colorRgb ;
	chi.hint = "PIN";
	chi.parent = this; 
	chi.addListener(CommandSet.cmdConfirm);
        items.addElement(chi);
    } 


    /*
     * Add choice to select country
     */
	
    if (hasMultipleCountries())
    {
        TextItem ti;
        String detail = lookupCountry(countries, selectedCountry);
        // The second field of the entry is the display name.
        String name = StringUtil.splitString(detail, ";")[1];
        ti = new TextItem(GameCore.getMessage("SelCountry"), name);
        ti.hint = "SelCountry";
        ti.flags = NamedColor.PURPLE.colorRgb;
        ti.parent = this;
        ti.addListener(CommandSet.cmdConfirm);

        items.addElement(ti);
    }

    Component[] out = new Component[items.size()];
    items.copyInto(out);
    return out; 
}

private Component createCountryItem() {
    ChoiceItem chi = null;
    
    
    /* sms point - country item */
    
    int selected = 0; 
    // With one or no countries there is nothing to choose, so null is returned and buildItems
    // falls back to the price list.
    if (countries.size() > 1) {
	
        String[] countryNames = new String[countries.size()];
	
        countryCodes = new String[countries.size()];
	
        Enumeration e = countries.elements();
        int cnt = 0; 
	
        // Names and codes follow the Hashtable's enumeration order; the current country is
        // preselected, otherwise index 0.
        while (e.hasMoreElements()) {
            String[] parts = StringUtil.splitString((String)e.nextElement(), ";");
	    
            if (selectedCountry.equals(parts[0])) selected = cnt;
	    
            countryCodes[cnt] = parts[0];
            countryNames[cnt] = parts[1];
	    
            ++cnt;
        }
	
        chi  =  new ChoiceItem(GameCore.getMessage("SelCountry"), 
                                   1,
                                   countryNames, 
                                   null);
	
        chi.setSelected(selected, true);
	
        chi.parent = this;
        chi.addListener(CommandSet.cmdConfirm); 
    } 

    return chi; 
}

private  boolean hasMultipleCountries()
{
    if (countries.size() > 1) return true;
    return false;
}



private void loadCountries(String path, Hashtable h, boolean clear)
{
    // Any failure to open or parse the resource is ignored, leaving the table with whatever
    // entries were read.
    if (clear) h.clear();
    try
    { 
        DataInputStream in;
        StringTableParser sp;
        sp = new StringTableParser(h);
        
        in = new DataInputStream(this.getClass().getResourceAsStream(path));
        XmlParserFactory.create().createRequest().parse( in, sp);
 
    }
    catch (Exception e) {}
}

private  static String lookupCountry(Hashtable h, String k)
{
    // A missing key gives an empty string rather than null.
    String s = (String)h.get(k);
    if (s == null) s = "";
    return s;
}

private void selectPrice( String name ) 
{
    // The name is an item hint, a decimal index: "2" picks the number and label of the third
    // price.
    int idx = Integer.parseInt( name );
    selectedNumber = priceList.getNumber( idx  );
    selectedLabel = priceList.getLabel( idx ); 
    sendSms();
}
}
