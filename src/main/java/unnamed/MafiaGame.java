package unnamed;

import java.io.IOException;

import javax.microedition.lcdui.Image;

public final class MafiaGame extends ChatGame {

    /**
     * dead lasts across rounds. resultShown and won are reset each time a round status arrives.
     */
    private boolean dead = false, resultShown = false, won = false;
    private Image
            redImage = null,
            greenImage = null;
    private SpriteEntry icons[
            ];        // { game }

    public MafiaGame(final ItemList l, final ChatScreen c)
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
        // A sound plays for every message before dispatch, including types that are not handled.
        int level = GameCore.randomInt(5, 6);
        BaseScreen.canvas.midiPlayer.playSound(level);

        // Only types 26, 17/18, 25 and 19 are handled. Any other type is ignored after the sound.
        if (m.getMessageType() == 26) {
            handleStart(m);   // StreamRecord
        } // if 
        else if (m.getMessageType() == 17 || m.getMessageType() == 18) {
            handleChat(m);   // MafiaChatMessage
        } else if (m.getMessageType() == 25) {
            handleSurvive(m); // StatMessage
        } else if (m.getMessageType() == 19) {
            handleDead(m);   // StringRecord
        } // else if
    } // onMessage           

    /**
     * The configured status badges.
     */
    public final SpriteEntry[] getBadges()
    {
        // Returns the same array that setIcon updates in place, so callers that keep it see icon
        // changes.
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

        view.activeButton = null;
        won = false;

        // Flag 1 starts a round, 3 ends it, and 2 and 0 both show the pause text. Only start and
        // end carry a timestamp.
        if (rec.iconFlags == 1) {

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
                msg = StringUtil.replaceAll(GameCore.getMessage("LabelMafiaStart"), "$1", String.valueOf(rec.channelId));
                view.activeButton = view.createWarningText(titleKey, msg);
                view.showWidgets(view.chatBox,
                        view.activeButton,
                        true,
                        false);
            }
        }  // if
        // End the round?
        else if (rec.iconFlags == 3) {
            // Set the icon.
            setIcon(true);
            ts = GameCore.getTimeStamp();
            msg = StringUtil.replaceAll(GameCore.getMessage("LabelMafiaEnd"), "$1", String.valueOf(rec.channelId));
        } else if (rec.iconFlags == 2) {
            msg = GameCore.getMessage("LabelMafiaPause");
        } // else if  
        else if (rec.iconFlags == 0) {
            msg = GameCore.getMessage("LabelMafiaPause");
        } // else if    

        addMessage(ts, msg, 255, NamedColor.BLACK.colorRgb);
    } // handleStart

    /**
     * Handle a chat message.
     */
    private void handleChat(final Message m)
    {
        final MafiaChatMessage chat = (MafiaChatMessage) m;
        final String msg = chat.describe();

        final String myName = BaseScreen.canvas.contactManager.getCurrentName();

        // Writing a chat line of one's own marks this player as a winner for the round.
        // handleSurvive uses this to pick the win texts.
        if (chat.author.equals(myName)) {

            won = true;

        } // if

        addMessage(null, msg, 255, NamedColor.BLACK.colorRgb);
    } // handleChat

    /**
     * Handle a round result.
     */
    private void handleSurvive(final Message m)
    {
        // Called first so the result header always comes before the first result or death line of
        // the round.
        showResultOnce();
        String msg = null;
        final StatMessage stat = (StatMessage) m;

        final String name = ((StatMessage) m).text, myName = BaseScreen.canvas.contactManager.getCurrentName(),
                s = ((StatMessage) m).describe();

        // The information is about me.
        if (name.equals(myName)) {

            // An empty stat gets a fixed text. Otherwise a total of 0 fills only $1 with the
            // count, and a non-zero total fills $2 as well.
            if (stat.isEmpty()) {

                view.activeButton = view.createTextDialog(titleKey, GameCore.getAlert("YouSurviveMafia1"));
                view.showWidgets(view.chatBox,
                        view.activeButton,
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
                view.activeButton = view.createTextDialog(titleKey, msg);
                view.showWidgets(view.chatBox, view.activeButton, true, false);
            } // else   
        }  // if 

        // Output the message;
        addMessage(null, s, 255, NamedColor.BLACK.colorRgb);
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
        if (rec.text.equals(BaseScreen.canvas.contactManager.getCurrentName())) {

            // Stays set, so the next round start only flags the view.
            this.dead = true;

            // Set the text.
            msg = GameCore.getAlert("YouDeadMafia");
            view.activeButton = view.createWarningText(titleKey, msg);
            view.showWidgets(view.chatBox, view.activeButton, true, false);

        } // if

        addMessage(
                null, s, 255, NamedColor.BLACK.colorRgb);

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
        if (view.chatBox.size() > 150) {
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
