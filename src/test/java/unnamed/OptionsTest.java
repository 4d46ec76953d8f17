/*
 * Opens Options and checks its three checkboxes and the protocol line. Each toggle takes effect at
 * once: sound on the player, vibration on the player and in the "MyMedia" store, background in the
 * options and on the form. Leaving keeps the values for the next start.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class OptionsTest {
    @Test
    public void togglesSoundVibrationAndBackgroundAndKeepsThem() throws Exception {
        Phone.start();
        Phone.choose(GameCore.getMessage("2"));
        assertTrue(Phone.screen() instanceof OptionsScreen);
        ChatBox form = (ChatBox) Phone.widget();
        assertEquals(GameCore.getMessage("2"), form.title);
        ChoiceItem boxes = (ChoiceItem) form.getComponent(0);
        String[] labels = {GameCore.getMessage("45"), GameCore.getMessage("55"), GameCore.getMessage("61")};
        // The vibration default depends on the player, so it is read rather than fixed; sound
        // starts off and background on.
        boolean vibration = BaseScreen.canvas.midiPlayer.vibrationEnabled;
        assertEquals(3, boxes.size());
        for (int i = 0; i < 3; i++) {
            assertEquals(labels[i], boxes.getLabel(i));
        }
        assertFalse(boxes.isSelected(0));
        assertEquals(vibration, boxes.isSelected(1));
        assertTrue(boxes.isSelected(2));
        TextItem protocol = (TextItem) form.getComponent(1);
        assertEquals(GameCore.getMessage("ProtocolSocket"), protocol.text);
        assertEquals(GameCore.getAlert("WarnProtocolSocket"), protocol.defaultListener());

        // FIRE toggles the checkbox under the cursor, and each DOWN moves to the next one.
        Phone.press(Phone.FIRE);
        assertTrue(BaseScreen.canvas.midiPlayer.soundEnabled);
        Phone.press(Phone.DOWN);
        Phone.press(Phone.FIRE);
        assertEquals(!vibration, BaseScreen.canvas.midiPlayer.vibrationEnabled);
        assertEquals(Boolean.valueOf(!vibration), GameCore.gotouryStore.loadObjects("MyMedia")[0]);
        Phone.press(Phone.DOWN);
        Phone.press(Phone.FIRE);
        // Option 0 is the background checkbox, and clearing it also turns off the form's own
        // backgroundEnabled.
        assertFalse(BaseScreen.canvas.options.getOption(0));
        assertFalse(form.backgroundEnabled);

        Phone.press(Phone.RIGHT_SOFT);
        assertTrue(Phone.screen() instanceof MainMenuScreen);
        assertFalse(new ChatOptions().getOption(0));                   // what the next start reads from "Optoins"
    }
}
