/*
 * Holds an id and name with an optional Sprite cut from an image into frames of the given size; a
 * null image leaves the sprite null.
 */
package unnamed;

import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

public final class SpriteEntry {

    public String name = null;
    public Sprite sprite = null;
    public String id;

    public SpriteEntry(String id, String name, Image image, int frameWidth, int frameHeight) {
        this.name = name;
        this.id = id;
        if (image != null) {
            sprite = new Sprite(image, frameWidth, frameHeight);
        }
    }

    public final void setSprite(Image image, int frameWidth, int frameHeight) {
        if (image != null) {
            sprite = new Sprite(image, frameWidth, frameHeight);
        } else {
            sprite = null;
        }
    }
}
