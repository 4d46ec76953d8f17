/*
 * Abstract screen that drives an in-game purchase. It shows the coin balance as a row in a list
 * widget and asks the session for price and confirmation data. It turns numeric buy results into
 * alert dialogs, and offers a top-up confirmation when coins fall short. Dialog events are first
 * handled by their title here and then passed on to the subclass's processEvent. The screen field
 * is set only by setFocus, so setFocus must be given a ListWidget before any method that uses it.
 */
package unnamed;

public abstract class PurchaseScreen extends BaseScreen {
	public ImageAsset shop;

	/**
	 * Dialog titles double as alert keys, and onWidgetEvent tells dialogs apart by comparing a
	 * title with errorType and confirmType.
	 */
	public String			okType  = "93";
	public String			errorType = "ErrBuy";
	public String			confirmType = "92";

	private ListWidget	screen  = null;

	public abstract void processEvent(Action command, Widget item);

	public final void onWidgetEvent(final Action command, final Widget item) {
		  if(item instanceof DialogBox) {
			  final String type;
			  // Confirming the top-up dialog built in hasEnoughMoney opens SmsPayPage, and any
			  // other command on that dialog calls onRetry.
			  if((type = item.title).equals(confirmType)) {
				  if(command == CommandSet.cmdConfirm)
				    new SmsPayPage(PurchaseScreen.this);
				  else
					onRetry();
			  } else if(type.equals(errorType)) {
				  super.repaintFocus();
			  }
		  } 
		  // Reached for every event, including the dialog events handled above.
		  processEvent(command, item);
	}

	public final void setFocus(final Widget myDisplayable)     {
		 if (myDisplayable instanceof ListWidget)
			  screen = (ListWidget)myDisplayable;
		 else throw new IllegalArgumentException("Argument 'myDisplayable' must be instance of class MyScreen");

		  super.setFocus(screen);
	}

	public void updateStatBar() {
		final LoginReply statBar;
		if((statBar = canvas.contactManager.current) != null) {
		  final String text = " " + String.valueOf(statBar.coins);
		  // The balance is kept in item 0. This method adds the row only while the list is empty
		  // and otherwise renames that first item with the new coin text.
		  if (screen.getItemCount() == 0) {
			  final SpriteEntry ce = new SpriteEntry("statBarGen", text, GameCore.coinImage, GameCore.coinImage.getWidth(), GameCore.coinImage.getHeight());
			  screen.addItem(ce);
			  } else {
				  final SpriteEntry newChoiceElement;
				  (newChoiceElement = screen.getItem(0)).name = text;
				  newChoiceElement.setSprite(GameCore.coinImage, GameCore.coinImage.getWidth(), GameCore.coinImage.getHeight());
			  }
		}
	  }

	public abstract void onRetry();

	public final void startBuy() {
		  GameCore.gameView.show(screen);

		  shop.setFlag(512, true);
		  activeButton = createDialog(cmdClose);

		  showWidget(activeButton, false);

		  pending = canvas.session.addPointRequest(this, shop);
	}

	public final void showItemMessage(final String key, final int itemId, final int price) {
		updateStatBar();
		screen.setMultiSelect(true);

		GameCore.gameView.show(screen);

		if (hasEnoughMoney(itemId)) {
		  String confirmText = GameCore.getAlert(key);
		  confirmText = StringUtil.replaceAll(confirmText, "$1", Integer.toString(itemId));

		  // A negative price leaves any $2 placeholder in the alert text untouched.
		  if(price > -1)
		    confirmText = StringUtil.replaceAll(confirmText, "$2", Integer.toString(price));

		  activeButton = createTextDialog(key, confirmText);
		  showWidgets(focus, activeButton, true, false);
		  }
	  }

	/**
	 * Returns 0 only for result 0 and -1 for every other value. For example, 7 shows the
	 * already-owned alert and returns -1, and an unlisted value such as 9 shows the generic
	 * BUY_RESULT_ERR alert.
	 */
	public final int handleBuyResult(final int result) {
		  String errorKey = null;
		  int code 		  = -1;

		  if (result == 0)
		  	code = 0;
		  else if (result == 1)
		    errorKey = "BUY_RESULT_ITEM_NOT_FOUNDS";
		  else if (result == 3)
		    errorKey = "BUY_RESULT_ITEM_INSETONLY";
		  else if (result == 2) {
		    errorKey = "BUY_RESULT_PRICE_CHANGED";
		    shop.setFlag(512, true);
		  	} else if (result == 5) {
		  		// Result 5 shows no error dialog: it refreshes the balance and goes through
		  		// hasEnoughMoney, which may raise the top-up prompt.
		  		updateStatBar();
		  		screen.setMultiSelect(true);
		  		showWidget(screen, true);
		  		hasEnoughMoney(shop.getPrice().firstIndex);
		  	} else if (result == 6)
		  		errorKey = "BUY_RESULT_FREE_ITEM";
		  	else if (result == 4)
		  		errorKey = "BUY_RESULT_WRONGSESSION";
		  	else if (result == 7)
		  		errorKey = "BUY_RESULT_ALREADY_OWNER_FOREVER";
		  	else errorKey = "BUY_RESULT_ERR";
		  if (errorKey != null) {
		  activeButton = createTextDialog(errorType, GameCore.getAlert(errorKey));
		  showWidgets(screen, activeButton, true, false);
		  }
		  return code;
	  }

	public final void openConfirm() {
		  final DialogBox confirmation = createDialog(cmdClose);
		  GameCore.gameView.show(confirmation);
		  pending = canvas.session.addTextRequest(this, shop.getPrimaryPath());
	  }

	public final boolean hasEnoughMoney(final int price) {
		  final LoginReply accountInfo;
		  boolean hasMoney 	  = true;
		  // Example: with 40 coins and a price of 50, the confirmType dialog is shown with $1
		  // replaced by 50 and the method returns false. With 50 coins or more it returns true and
		  // shows nothing.
		  if ((accountInfo  = canvas.contactManager.current).coins < price){
			  GameCore.gameView.show(screen);
			  String input = StringUtil.replaceAll(GameCore.getAlert(confirmType), "$1", String.valueOf(price));
			  final DialogBox confirmation = buildDialog(confirmType, input, CommandSet.cmdOk, CommandSet.cmdConfirm);
			  GameCore.gameView.show(confirmation);
			  hasMoney = false;
			  }
		  return hasMoney;
	  }
}
