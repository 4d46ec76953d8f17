package unnamed;

import javax.microedition.lcdui.game.LayerManager;
import javax.microedition.lcdui.game.Sprite;

/** The avatar doll: its sprites as the layers of a LayerManager (index 0 on top). */
public final class LayerStack {
    public LayerManager layers = new LayerManager();
    public boolean visible = true;

    public LayerStack(final String text, final Sprite[] sprites, final int type, final String hint) {
        for (int i = 0; i < sprites.length; i++) {
            layers.append(sprites[i]);
        }
    }
}
