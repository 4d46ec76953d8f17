package unnamed;

import java.io.IOException;

import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

/**
 * Holds the chosen clothing and item keys for one doll, and shows the clothing through one sprite
 * per slot plus a body sprite.
 */
public final class Avatar {

    /**
     * Slot index j is also the sprite layer index and the bodyImages index for that slot.
     */
    public static final String slotKeys[] = new String[]{"H", "T", "L", "Fe", "Fa"};
    public static final String itemKeys[] = new String[]{"View", "BackL", "BackR", "Type", "Wall", "Carpet", "Hobby", "Furniture1", "Furniture2"};
    /**
     * One entry per slot plus the body at the last index. The array is static, so every Avatar
     * shares and overwrites the same images.
     */
    private static Image bodyImages[] = new Image[Avatar.slotKeys.length + 1];

    static {
        try {
            // Index 5 is the extra entry past the five slots. If the load fails it stays null.
            Avatar.bodyImages[5] = Image.createImage("/Body.png");

        } catch (IOException e) {
        } // catch  
    } // static
    public String slotItems[] = new String[slotKeys.length];
    public String itemValues[] = new String[itemKeys.length];
    public final LayerStack layers;                                // layers: holds all doll parts
    private GameCore owner;                                     // To get asset, settings data
    public String resourcePath;
    public String bodyType;
    public RoomScene selected = null;

    /**
     * A class to encapsulate avatar data and its graphics layers.
     */
    public Avatar(GameCore core, final short bodyPoint[])
    {
        super();
        owner = core;
        bodyType = "B";
        // Slot images must be loaded before buildSprites reads them, and the layers must exist
        // before loadClothes fetches them by index.
        loadDefaults(bodyType);
        layers = new LayerStack("", buildSprites(Avatar.bodyImages, bodyPoint), 3, "");
        loadClothes(bodyType);
    }

    /**
     * Apply each part in the list.
     */
    private void applyAll(String[] keys)
    {
        for (int i = 0; i < keys.length; i++) {
            applyItem(keys[i]);
        }
    }

    /**
     * Apply an item to this avatar.
     *
     * @param key = the key of the item
     */
    public final void applyItem(final String key)
    {
        // Look up the asset for the key.
        final ImageAsset scn;
        // Keys without an asset are ignored entirely.
        if ((scn = owner.settings.getAsset(key)) != null) {

            // Parts are scanned left to right. The first slot or item part ends the call, while
            // "S" parts are handled and the scan goes on.
            final String parts[] = StringUtil.splitString(key, "/");

            int i = 0;
            compare:
            while (i < parts.length) {
                if (parts[i] != null) {
                    // A body type follows "S".
                    if (parts[i].equals("S")) {
                        // "S" followed by "B" or "G" switches the body type and reloads its
                        // clothing. Any value after "S" is skipped and stores the key as the
                        // resource path, after loadClothes has set its own, so the key wins.
                        if (i + 1 < parts.length) {
                            i++;

                            if (parts[i].equals("B")) {

                                bodyType = parts[i];

                                // Load the clothes for the new body type.
                                loadClothes(bodyType);

                            }
                            else if (parts[i].equals("G")) {
                                bodyType = parts[i];

                                // Load the clothes for the new body type.
                                loadClothes(bodyType);

                            } // elseif      

                            // Save the new resource path
                            resourcePath = key;
                        } // if
                        i++;
                        continue compare;
                    }// if  

                    // Check for and apply possible clothing item.
                    int slot = -1;
                    for (int j = 0; j < slotKeys.length; j++) {
                        if (parts[i].equals(slotKeys[j])) {
                            slot = j;
                            break;
                        } // if    
                    } // for
                    if (slot > -1) {
                        final int part = slot;
                        // A slot part needs two more parts after it. For example, "Cl/B/H/x/y"
                        // applies slot H, while "Cl/B/H/x" only relayouts.
                        if (i + 2 < parts.length) {
                            final Sprite spr = (Sprite) layers.layers.getLayerAt(part);
                            // Load and set images.
                            loadImage(scn.getImagePath(), part);
                            // loadImage replaced the shared array entry, so the sprite must take
                            // the new image as one frame of its full size.
                            spr.setImage(Avatar.bodyImages[part], Avatar.bodyImages[part].getWidth(), Avatar.bodyImages[part].getHeight());

                            // Save the new resource path.                          
                            slotItems[part] = key;
                        } // if  

                        // Layout runs even when the image was not changed.
                        if (selected != null) {
                            selected.doLayout();
                        } // if      
                        return;
                    } // if 

                    // Check for and apply possible inventory item.
                    int item = -1;
                    for (int j = 0; j < itemKeys.length; j++) {
                        if (parts[i].equals(itemKeys[j])) {
                            item = j;
                            break;
                        } // if   
                    } // for     
                    if (item > -1) {
                        final int part = item;
                        // Item keys are only recorded here; the avatar has no layer for them, and
                        // only the selected scene shows them.
                        itemValues[part] = key;
                        if (selected != null) {
                            selected.selectSlot(part);
                            selected.setSlotImage(part, scn.getImagePath());
                        } // if    
                        return;
                    } // if             

                    i++;
                } // if    
            } // while    
        } // if    
    } // applyItem    

    /**
     * Get the requested part
     *
     * @param part = slot to find.
     * @return The part
     */
    public final String getPart(final String part)
    {
        // Let's find the specified part
        for (int i = 0; i < slotKeys.length; i++) {
            // Slot names are checked before item names, then "S"; any other name gives null.
            if (slotKeys[i].equals(part)) {
                return slotItems[i];
            }
        } // for  

        // Let's find the specified part
        for (int i = 0; i < itemKeys.length; i++) {
            if (itemKeys[i].equals(part)) {
                return itemValues[i];
            }
        } // for       

        // "S" returns the resource path.
        if (part.equals("S")) {
            return resourcePath;
        } // if 
        return null;
    } // getPart 

    /**
     * Sets the desired parts
     *
     * @param p = parts list.
     */
    public final void setSlots(final String p[]) throws IndexOutOfBoundsException
    {
        // Only the count is checked. Each entry is a full key handed to applyItem, so entries are
        // not tied to slot positions.
        if (p.length > slotItems.length) {
            throw new IndexOutOfBoundsException();
        } else {
            applyAll(p);
        } // else
    } // setSlots 

    /**
     * Sets the desired parts
     *
     * @param p = parts list.
     */
    public final void setItems(final String p[]) throws IndexOutOfBoundsException
    {
        // Same rule: at most nine keys, each applied by its own name.
        if (p.length > itemValues.length) {
            throw new IndexOutOfBoundsException();
        } else {
            applyAll(p);
        } // else
    } // setItems

    /**
     * Updates this items visual layer.
     */
    public final void refreshItem(final String key)
    {
        applyItem(key);
    }

    /**
     * Construct a preseeded array of Sprites.
     */
    private static Sprite[] buildSprites(final Image imgs[], final short pts[])
    {
        // The last image is the body; it gets a plain sprite with reference pixel 0,0.
        final int last = imgs.length - 1;
        final Sprite s[] = new Sprite[imgs.length];
        s[last] = new Sprite(imgs[last]);

        // pts holds four shorts per slot, and only the third and fourth are used as the reference
        // pixel. For example, slot 1 uses pts[6] and pts[7], so pts needs at least 20 entries.
        for (int i = 0, pt = 0, clamp = s.length - 1; i < clamp; i++, pt += 4) {
            short x = pts[pt + 2];
            short y = pts[pt + 3];
            s[i] = new Sprite(imgs[i], imgs[i].getWidth(), imgs[i].getHeight());
            s[i].defineReferencePixel(x,
                    y);
        } // for    
        s[last].defineReferencePixel(0,
                0);
        return s;
    } // buildSprites

    private void loadClothes(final String gender)
    {
        StringBuffer sb;

        String key = null, didx = null, imagePath = null;

        ImageAsset assets[];
        sb = new StringBuffer();
        // Key prefix for the gender. For example, "B" with slot "Fe" gives "Cl/B/Fe".
        sb.append("Cl/").append(gender).append("/");
        didx = sb.toString();
        sb = null;

        // Set each clothing layer.
        for (int i = 0; i < slotKeys.length; i++) {

            // Get the asset corresponding to this layer.
            key = new StringBuffer().append(didx).append(slotKeys[i]).toString();
            imagePath = null;
            // Only the first asset is used, and slotItems keeps its primary path, not the key.
            if ((assets = owner.settings.getAssets(key)).length > 0 && assets[0] != null) {
                slotItems[i] = assets[0].getPrimaryPath();
                imagePath = assets[0].getImagePath();
            } // if   

            final Sprite spr = (Sprite) layers.layers.getLayerAt(i);

            // Load and set images; a slot with no asset for the gender keeps its image.
            if (imagePath != null) {
                loadImage(imagePath, i);
                spr.setImage(Avatar.bodyImages[i], Avatar.bodyImages[i].getWidth(), Avatar.bodyImages[i].getHeight());
            } // if
        } // for

        // The path names the other gender's prefix with this gender after "S". For example, "B"
        // gives "Cl/G/S/B".
        if (gender.equals("B")) {
            resourcePath = "Cl/G/S/B";
        } // if
        else {
            resourcePath = "Cl/B/S/G";
        }
    } // loadClothes             

    private void loadImage(String resourceName, final int c)
    {
        try {
            // The entry is cleared first, so a failed load never leaves the previous image. The
            // fallback uses the current bodyType, not the gender passed in.
            Avatar.bodyImages[c] = null;
            Avatar.bodyImages[c] = Image.createImage(resourceName);
        } // try
        catch (IOException e) {

            loadFallbackImage(bodyType, c);
        } // catch  
    } // loadImage

    /**
     * Loads the first asset image for the slot under "Cl/<gender>/". If that load fails, the entry
     * stays null.
     */
    private void loadFallbackImage(String gender, final int c)
    {
        // Only when the body image slot exists beside the layers.
        if (Avatar.bodyImages.length > slotKeys.length) {

            StringBuffer sb;

            String key = null, didx = null, imagePath = null;

            ImageAsset assets[];
            sb = new StringBuffer();
            sb.append("Cl/").append(gender).append("/");
            didx = sb.toString();
            sb = null;

            // Get the asset corresponding to this layer.
            key = new StringBuffer().append(didx).append(slotKeys[c]).toString();
            if ((assets = owner.settings.getAssets(key)).length > 0 && assets[0] != null) {
                imagePath = assets[0].getImagePath();
            } // if    

            try {
                Avatar.bodyImages[c] = null;
                Avatar.bodyImages[c] = Image.createImage(imagePath);
            } // try
            catch (IOException e) {

                e.printStackTrace();

            } // catch         
        } // if  
    } // loadFallbackImage     

    /**
     * Loads the default images.
     */
    private void loadDefaults(final String gender)
    {
        // Get each layer image.
        if (Avatar.bodyImages.length > slotKeys.length) {
            // Called from the constructor before any sprite exists, so it only fills the shared
            // image array.
            for (int i = 0; i < slotKeys.length; i++) {
                loadFallbackImage(gender, i);
            }
        }
    } // loadDefaults
}
