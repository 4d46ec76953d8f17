/*
 * Builds a settings screen: a checkbox group for sound, vibration and, on views wider than 127
 * pixels, a third switch kept as option 0, followed by a coloured line about the connection
 * protocol. The constructor puts a ChatBox in focus and pushes the screen onto screenStack. onItem
 * applies each checkbox change to the MIDI player or the options store as soon as it happens.
 * handleScreenEvent saves the options and pops the screen on select or cancel. Option 0 also
 * drives backgroundEnabled, both on this box and, through setAllSound, on every stacked screen.
 */
package unnamed;

import java.util.Vector;

public final class OptionsScreen extends EventScreen implements ActionListener, ItemListener, EventListener {
  
  // UI
  private ChatBox screen;

  public OptionsScreen() {
    // Create and configure UI
    String menuTitle = GameCore.getMessage("2");
    screen = new ChatBox(menuTitle, buildSettingsItems());
    screen.setBackground("/Background.png", -808464433);
    // Background display follows option 0, the same flag the third checkbox toggles.
    screen.backgroundEnabled = canvas.options.getOption(0);
    screen.setListener(this);
    screen.addCommand(CommandSet.cmdSelect);
    screen.listener = this;
    setFocus(screen);
    // Pushed here, so setAllSound below also updates this screen's box.
    screenStack.push(this);
    repaintFocus();
  }

  // ======================== Event Handling ========================

  public final void handleScreenEvent(Action cmd, Widget source) {
    // Events whose source is a dialog box are ignored, so a dialog's own buttons never close the
    // options screen.
    if ((source instanceof DialogBox)) {
      return;
    }
    if (cmd == CommandSet.cmdSelect || cmd == CommandSet.cmdCancel) {
      // Select and cancel both save, so checkbox changes that onItem has already applied are kept
      // either way.
      canvas.options.save();
      popScreen();
    }

  }

  public final void onCommand(Action cmd) {
  }

  public final void onItemEvent(Action type, Component source) {
    if ((type == ChoiceList.selectEvent) && (source instanceof ChoiceItem)) {
      handleInfoItem((ChoiceItem) source);
    }

  }

  public final void onItem(Component item) {
    String text = item.text;
    // Items that carry text are ignored; only text-less items reach the checkbox handling.
    if (text != null) {
      return;
    }
    
    if ((item instanceof ChoiceItem)) {
      ChoiceItem choiceItem = (ChoiceItem) item;

      // Labels are matched against the same messages buildSettingsItems used. Each setter runs
      // only when the checkbox differs from the current state, so untouched entries cause no
      // calls.
      for (int i = 0; i < choiceItem.size(); i++) {
        if (choiceItem.getLabel(i).equals(GameCore.getMessage("45"))) {
          if (choiceItem.isSelected(i) != canvas.midiPlayer.soundEnabled) {
            canvas.midiPlayer.setSoundEnabled(choiceItem.isSelected(i));
          }
          
        } else if (choiceItem.getLabel(i).equals(GameCore.getMessage("55"))) {
          if (choiceItem.isSelected(i) != canvas.midiPlayer.vibrationEnabled) {
            canvas.midiPlayer.setVibrationEnabled(choiceItem.isSelected(i));
          }
          
        } else if (choiceItem.getLabel(i).equals(GameCore.getMessage("61"))) {
          if (choiceItem.isSelected(i) != canvas.options.getOption(0)) {
            canvas.options.setOption(0, choiceItem.isSelected(i));
            // Switching option 0 also turns backgrounds on or off for every screen on the stack.
            setAllSound(choiceItem.isSelected(i));
          }
        }
      }
    }
  }

  private void handleInfoItem(ChoiceItem item) {
    String text = item.text;
    
    // Only an item whose text is exactly this literal rebuilds the list, from current state, after
    // a garbage collection request and a 100 ms pause.
    if ((text != null) && (text.equals("Информация"))) {
      System.gc();
      try {
        Thread.sleep(100L);
      } catch (InterruptedException e) {
        e.printStackTrace();
      }
      screen.removeAll();
      screen.setItems(buildSettingsItems());
    }
  }

  public final void processResponse(Element request) throws Exception {
  }

  public final void onActivate() {
  }

  // ======================== Settings Components Builder ========================

  private static Component[] buildSettingsItems() {
    Vector names = new Vector();
    Vector selected = new Vector();
    Vector container = new Vector();
    
    // Sound setting
    names.addElement(GameCore.getMessage("45"));
    selected.addElement(new Boolean(canvas.midiPlayer.soundEnabled));
    
    // Vibration setting
    names.addElement(GameCore.getMessage("55"));
    selected.addElement(new Boolean(canvas.midiPlayer.vibrationEnabled));
    
    // Third setting only when the view is wider than 127 pixels
    if (ScreenCanvas.viewWidth > 127) {
      names.addElement(GameCore.getMessage("61"));
      selected.addElement(new Boolean(canvas.options.getOption(0)));
    } else {
      // On a view exactly 127 pixels wide the list has two entries and option 0 is forced false,
      // so backgrounds stay off.
      canvas.options.setOption(0, false);
    }

    // Build choice items
    String[] itemLabels = new String[names.size()];
    boolean[] itemStates = new boolean[selected.size()];
    
    // names and selected grow in step, so index i pairs a label with its checked state.
    for (int i = 0; i < names.size(); i++) {
      itemLabels[i] = (String) names.elementAt(i);
      itemStates[i] = ((Boolean) selected.elementAt(i)).booleanValue();
    }
    
    ChoiceItem choices = new ChoiceItem(null, 2, itemLabels, null);
    choices.setSelected(itemStates);
    container.addElement(choices);

    // Add protocol info text
    String infoText;
    int textColor;
    String debugInfo;
    
    // Mode 2 shows the HTTP message in red; any other mode shows the socket message in dark green,
    // each with its matching alert as the second text.
    if (ServerSession.connectionMode == 2) {
      infoText = GameCore.getMessage("ProtocolHttp");
      textColor = NamedColor.RED.colorRgb;
      debugInfo = GameCore.getAlert("WarnProtocolHttp");
    } else {
      infoText = GameCore.getMessage("ProtocolSocket");
      textColor = NamedColor.DARK_GREEN.colorRgb;
      debugInfo = GameCore.getAlert("WarnProtocolSocket");
    }
    
    TextItem protocolText = new TextItem(infoText, debugInfo);
    // The RGB colour is stored in flags.
    protocolText.flags = textColor;
    container.addElement(protocolText);

    // Return as array
    Component[] result = new Component[container.size()];
    container.copyInto(result);
    return result;
  }

  // ======================== State Management ========================

  private static void setAllSound(boolean soundEnabled) {
    // Sets focus.backgroundEnabled on every screen in screenStack; each element must be a
    // BaseScreen or the cast fails.
    for (int i = 0; i < screenStack.size(); i++) {
      ((BaseScreen) screenStack.elementAt(i)).focus.backgroundEnabled = soundEnabled;
    }
  }
}
