package unnamed;

import java.io.IOException;

import javax.microedition.lcdui.Image;

public final class MafiaPanel extends GameStat {

    private boolean dead = false, resultShown = false, won = false;
    private Image
            redImage = null,
            greenImage = null;
    private SpriteEntry icons[
            ];        // { game }

    public MafiaPanel(final ItemList l, final ChatScreen c)
    {
        super(l, c);

        // Load the red and green status images.
        try {
            redImage = Image.createImage("/red.png");
            greenImage = Image.createImage("/green.png");
        } catch (IOException ioe) {

            ioe.printStackTrace();
        } // catch  

        // Build the status icon.
        icons = new SpriteEntry[]{
            new SpriteEntry("game",
            "",
            redImage,
            redImage.getWidth(),
            redImage.getHeight())
        };
    }

    /**
     * Update the panel, given a status notification.
     */
    public final void onMessage(final Message m)
    {
        int level = GameCore.randomInt(5, 6);
        BaseScreen.canvas.graphics.setLevel(level);

        if (m.getType() == 26) {
            handleStart(m);   // StreamRecord
        } // if 
        else if (m.getType() == 17 || m.getType() == 18) {
            handleChat(m);   // TextMessage3
        } else if (m.getType() == 25) {
            handleSurvive(m); // StatMessage
        } else if (m.getType() == 19) {
            handleDead(m);   // StringRecord
        } // else if
    } // onMessage           

    /**
     * The configured status badges.
     */
    public final SpriteEntry[] getBadges()
    {
        return icons;
    } // getBadges

    /**
     * Sets the game icons to reflect the current state.
     */
    private void setIcon(final boolean state)
    {
        // Set the sprite.
        if (state) {
            icons[0].setSprite(redImage, redImage.getWidth(), redImage.getHeight());
        } // if     
        else {
            icons[0].setSprite(greenImage, greenImage.getWidth(), greenImage.getHeight());
        } // else
    } // setIcon                     

    /**
     * Handle a round status message.
     */
    private void handleStart(final Message m)
    {
        String ts = null, msg = null;
        final StreamRecord rec = (StreamRecord) m;
        resultShown = false;

        view.statusText = null;
        won = false;

        if (rec.kind == 1) {

            // If we are dead, only flag the view.
            if (this.dead == true) {
                view.awaitingSelfStatus = true;
            } // if
            // Otherwise, show the start message.
            else {

                // Set the icon.
                setIcon(false);

                ts = GameCore.getTimeStamp();

                // Set the text.
                msg = StringUtil.replaceAll(GameCore.getMessage("LabelMafiaStart"), "$1", String.valueOf(rec.value));
                view.statusText = view.createMessage(titleKey, msg);
                view.showWidgets(view.chatBox,
                        view.statusText,
                        true,
                        false);
            }
        }  // if
        // End the round?
        else if (rec.kind == 3) {
            // Set the icon.
            setIcon(true);
            ts = GameCore.getTimeStamp();
            msg = StringUtil.replaceAll(GameCore.getMessage("LabelMafiaEnd"), "$1", String.valueOf(rec.value));
        } else if (rec.kind == 2) {
            msg = GameCore.getMessage("LabelMafiaPause");
        } // else if  
        else if (rec.kind == 0) {
            msg = GameCore.getMessage("LabelMafiaPause");
        } // else if    

        addMessage(ts, msg, 255, Theme.current.messageStyle);
    } // handleStart

    /**
     * Handle a chat message.
     */
    private void handleChat(final Message m)
    {
        final TextMessage3 chat = (TextMessage3) m;
        final String msg = chat.describe();

        final String myName = BaseScreen.canvas.scrollImages.getPlayerName();

        if (chat.author.equals(myName)) {

            won = true;

        } // if

        addMessage(null, msg, 255, Theme.current.messageStyle);
    } // handleChat

    /**
     * Handle a round result.
     */
    private void handleSurvive(final Message m)
    {
        showResultOnce();
        String msg = null;
        final StatMessage stat = (StatMessage) m;

        final String name = ((StatMessage) m).text, myName = BaseScreen.canvas.scrollImages.getPlayerName(),
                s = ((StatMessage) m).describe();

        // The information is about me.
        if (name.equals(myName)) {

            if (stat.isEmpty()) {

                view.statusText = view.createTextDialog(titleKey, GameCore.getAlert("YouSurviveMafia1"));
                view.showWidgets(view.chatBox,
                        view.statusText,
                        true,
                        false);
            } // if
            else {
                if (!won) {
                    if (stat.total == 0) {
                        msg = StringUtil.replaceAll(GameCore.getAlert("YouSurviveMafia2"), "$1", String.valueOf(stat.count));
                    } // if
                    else {
                        msg = StringUtil.replaceAll(GameCore.getAlert("YouSurviveMafia3"), "$1", String.valueOf(stat.count));
                        msg = StringUtil.replaceAll(msg, "$2", String.valueOf(stat.total));
                    } // else

                } // if   
                else {
                    if (stat.total == 0) {
                        msg = StringUtil.replaceAll(GameCore.getAlert("YouWinMafia1"), "$1", String.valueOf(stat.count));
                    } // if
                    else {
                        msg = StringUtil.replaceAll(GameCore.getAlert("YouWinMafia2"), "$1", String.valueOf(stat.count));
                        msg = StringUtil.replaceAll(msg, "$2", String.valueOf(stat.total));
                    } // else              
                } // else   
                // Set the text.               
                view.statusText = view.createTextDialog(titleKey, msg);
                view.showWidgets(view.chatBox, view.statusText, true, false);
            } // else   
        }  // if 

        // Output the message;
        addMessage(null, s, 255, Theme.current.messageStyle);
    } // handleSurvive

    /**
     * Handle a player death.
     */
    private void handleDead(final Message m)
    {
        showResultOnce();
        String msg = null;
        StringRecord rec = (StringRecord) m;

        final String s = rec.toDisplayString();

        // The data is about me.
        if (rec.text.equals(BaseScreen.canvas.scrollImages.getPlayerName())) {

            this.dead = true;

            // Set the text.
            msg = GameCore.getAlert("YouDeadMafia");
            view.statusText = view.createMessage(titleKey, msg);
            view.showWidgets(view.chatBox, view.statusText, true, false);

        } // if

        addMessage(
                null, s, 255, Theme.current.messageStyle);

    } // handleDead

    /**
     * Adds text to the chat box.
     */
    private void addMessage(final String ts, final String msg, final int state, final int style)
    {
        // Create the text item.
        final TextItem txt = new TextItem(ts, msg);
        txt.flags = state;
        txt.setIndex(style);

        // Check list size.
        if (view.chatBox.getSelectedIndex() > 150) {
            view.chatBox.removeItem(0);
        } // if    

        // Add the item.
        view.chatBox.addItem(txt);
    } // addMessage              

    private void showResultOnce()
    {
        if (!resultShown) {
            final TextItem txt = new TextItem(null, GameCore.getMessage("LabelMafiaResult"));
            txt.setIndex(255);
            txt.setValue(0xBFBFBFBF);
            view.chatBox.addItem(txt);

            resultShown = true;
        } // if  
    }
}
