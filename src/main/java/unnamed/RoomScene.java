/*
 * Shows a scrollable tiled room. Ground and wall tile maps and nine slot positions are read once
 * from /sys.dat into static fields shared by every instance, and each instance builds its own
 * TiledLayers, slot sprites and LayerManager from them. A Viewport holds the scroll offset and the
 * named anchors "toury" and "slot0" to "slot8" that the view can be centred on. paint draws the
 * layers through the viewport window, and onKeyChanged scrolls by one tile and asks the canvas to
 * redraw.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.IOException;

import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.LayerManager;
import javax.microedition.lcdui.game.Sprite;
import javax.microedition.lcdui.game.TiledLayer;

public final class RoomScene extends ListWidget {
    /**
     * Static room data filled once by initRoomData; all instances share it, while sprites and
     * layers belong to each instance.
     */
    private static RoomSlot[] slots;
    private LayerManager layerManager;
    private TiledLayer groundLayer;
    private TiledLayer wallLayer;
    private Sprite[] slotSprites;
    public LayerStack layerStack;
    private Viewport viewport;
    private ScreenCanvas view = null;
    private static boolean loaded = false;
    private static int groundX = 0;
    private static int groundY = 0;
    private static int groundColumns = 0;
    private static int groundRows = 0;
    private static int groundTileWidth = 0;
    private static int groundTileHeight = 0;
    private static int wallX = 0;
    private static int wallY = 0;
    private static int wallColumns = 0;
    private static int wallRows = 0;
    private static int wallTileWidth = 0;
    private static int wallTileHeight = 0;
    private static byte[] groundCells = null;
    private static byte[] wallCells = null;
    private static Image tilesImage = null;
    private static int touryX = 110;
    private static int touryY = 240;

    public RoomScene(String name) {
	    super(name);
	    try {
	    	// Must run before the lines below, which size the viewport and layers from the static
	    	// fields it fills.
	    	this.initRoomData();
    	}
   	    catch(IOException e) {
   	    	e.printStackTrace();
   	    }

	    this.slotSprites = new Sprite[RoomScene.slots.length];
	    // The visible area is the view minus 40 pixels of height; the world is the ground map in
	    // pixels, so 20 columns of 8-pixel tiles give a width of 160.
	    this.viewport = new Viewport(ScreenCanvas.viewWidth, ScreenCanvas.viewHeight - 40, RoomScene.groundColumns * RoomScene.groundTileWidth, RoomScene.groundRows * RoomScene.groundTileHeight);
	    this.groundLayer = new TiledLayer(RoomScene.groundColumns, RoomScene.groundRows, RoomScene.tilesImage, RoomScene.groundTileWidth, RoomScene.groundTileHeight);
	    this.wallLayer = new TiledLayer(RoomScene.wallColumns, RoomScene.wallRows, RoomScene.tilesImage, RoomScene.wallTileWidth, RoomScene.wallTileHeight);
	    RoomScene.fillLayer(this.groundLayer, RoomScene.groundCells);
	    RoomScene.fillLayer(this.wallLayer, RoomScene.wallCells);
	    // Layer offsets are stored in tiles and converted to pixels here: groundX 2 with 16-pixel
	    // tiles puts the layer at x 32.
	    this.groundLayer.setPosition(RoomScene.groundX * RoomScene.groundTileWidth, RoomScene.groundY * RoomScene.groundTileHeight);
	    this.wallLayer.setPosition(RoomScene.wallX * RoomScene.wallTileWidth, RoomScene.wallY * RoomScene.wallTileHeight);
	    this.viewport.addAnchor("toury", RoomScene.touryX, RoomScene.touryY, 30, 30);
	    int slot;
	    for(slot = 0; slot < RoomScene.slots.length; ++slot) {
		    this.viewport.addAnchor("slot" + slot, RoomScene.slots[slot].posX, RoomScene.slots[slot].posY, ScreenCanvas.viewWidth / 20 + 50, ScreenCanvas.viewHeight / 20 + 50);
	    }

	    this.viewport.centerOn("toury", 0);
	    this.rebuildLayers();
    }

    /**
     * Synchronized with onKeyChanged, so a scroll never changes the viewport offsets while a frame
     * is drawn; the stored canvas lets key handling request redraws.
     */
    public final synchronized void paint(ScreenCanvas view) {
	    this.view = view;
	    int viewX = this.viewport.offsetX;
	    int viewY = this.viewport.offsetY;
	    this.layerManager.setViewWindow(viewX, viewY, RoomScene.groundColumns * RoomScene.groundTileWidth, RoomScene.groundRows * RoomScene.groundTileHeight);
	    // paintItems returns the y at which the room is drawn, and the clip keeps the room inside
	    // the view area.
	    int top = this.paintItems(view.renderer);
	    view.renderer.graphics.setClip(ScreenCanvas.pixelScaleX, ScreenCanvas.pixelScaleY, ScreenCanvas.viewWidth, ScreenCanvas.viewHeight);
	    this.layerManager.paint(view.renderer.graphics, this.x, top);
	    // layerStack, when set, is drawn after the layers at the toury position, given the same
	    // view offset and origin.
	    if(this.layerStack != null) {
		    paintLayer(view.renderer, this.layerStack, RoomScene.touryX, RoomScene.touryY, viewX, viewY, this.x, top);
	    }
    }

    public final void doLayout() {
	    this.viewport.centerOn("toury", 0);
    }

    public final void selectSlot(int index) {
	    this.viewport.centerOn("slot" + index, 1);
    }

    public final void setSlotImage(int index, String path) {
	    this.loadSlotImage(index, path, true);
    }

    /**
     * A null or empty path clears the slot; otherwise the sprite is centred on the slot position,
     * so posX 100 and width 20 give x 90. A failed load keeps the previous sprite, and rebuild
     * re-creates the LayerManager so the change shows.
     */
    private void loadSlotImage(int index, String path, boolean rebuild) {
	    RoomSlot slot = RoomScene.slots[index];
	    if(path != null && !path.equals("")) {
		    try {
			    Image image = Image.createImage(path);
			    Sprite sprite = new Sprite(image);
			    int width = sprite.getWidth();
			    int height = sprite.getHeight();
			    sprite.setPosition(slot.posX - width / 2, slot.posY - height / 2);
			    this.slotSprites[index] = sprite;
		    }
		    catch (IOException e) {
			    e.printStackTrace();
		    }
	    }
	    else {
		    this.slotSprites[index] = null;
	    }

	    if(rebuild) {
		    this.rebuildLayers();
	    }
    }

    public final void layoutContent() {
    }

    /**
     * Masks 3, 12, 48 and 192 move the viewport by minus one tile width, plus one tile width,
     * minus one tile height and plus one tile height; only the first matching mask acts.
     */
    public final synchronized void onKeyChanged(int keys, EventListener owner) {
	    if((keys & 3) > 0) {
		    this.viewport.scroll(-RoomScene.groundTileWidth, 0);
	    }
	    else if((keys & 12) > 0) {
		    this.viewport.scroll(RoomScene.groundTileWidth, 0);
	    }
	    else if((keys & 48) > 0) {
		    this.viewport.scroll(0, -RoomScene.groundTileHeight);
	    }
	    else if((keys & 192) > 0) {
		    this.viewport.scroll(0, RoomScene.groundTileHeight);
	    }

	    // No redraw is requested until the first paint has stored the canvas.
	    if(this.view != null) {
		    this.view.requestRedraw();
	    }
    }

    public final int measureContent(TextRenderer text) {
	    return 0;
    }

    /**
     * Fills cells row by row, up to the smaller of the cell count and the data length, so short
     * data leaves later cells unchanged; with 10 columns, data index 23 sets column 3, row 2.
     */
    static void fillLayer(TiledLayer layer, byte[] data) {
		int count = layer.getColumns() * layer.getRows();
   		count = data.length < count ? data.length:count;

		int cell = 0;
		while(cell < count) {
				layer.setCell(cell % layer.getColumns(), cell / layer.getColumns(), ((int)data[cell]));
				++cell;
		}
  }

    private void appendSlot(int index, LayerManager manager) {
	    if(index < 0 || index >= RoomScene.slots.length || this.slotSprites[index] == null) {
		    return;
    	}

	    manager.append(this.slotSprites[index]);
    }

    /**
     * LayerManager.append places each layer behind the earlier ones, so slots 8 to 5 are drawn in
     * front of the wall, slots 2 to 0 between the wall and the ground, and the ground at the back.
     */
    private void rebuildLayers() {
	    this.layerManager = new LayerManager();
	    this.appendSlot(8, this.layerManager);
	    this.appendSlot(7, this.layerManager);
	    this.appendSlot(6, this.layerManager);
	    this.appendSlot(5, this.layerManager);
	    this.layerManager.append(this.wallLayer);
	    this.appendSlot(2, this.layerManager);
	    this.appendSlot(1, this.layerManager);
	    this.appendSlot(0, this.layerManager);
	    this.layerManager.append(this.groundLayer);
    }

    private void initRoomData() throws IOException {
	    // Runs once per application run; later scenes reuse the static data and never reopen
	    // /sys.dat.
	    if(RoomScene.loaded) {
		    return;
	    }

	    DataInputStream inputStream = BaseScreen.canvas.openResource("/sys.dat");
	    RoomScene.tilesImage = Image.createImage("/TouryRoomTiles.png");
	    // readSection only scans forward, so these three sections must appear in /sys.dat in this
	    // order.
	    byte[] ground = (byte[]) GameCore.readSection(inputStream, "ground");
	    byte[] wall = (byte[]) GameCore.readSection(inputStream, "wall");
	    short[] slotData = (short[]) GameCore.readSection(inputStream, "slots");

	    RoomScene.slots = new RoomSlot[9];
	    int index = 0;
	    int slotIndex = 0;
	    while((index < slotData.length) && (slotIndex < 9)) {
		    RoomSlot slot = new RoomSlot(this, null);
		    // each slot entry starts with a value that is not used
		    index++;
		    slot.posX = slotData[index++];
		    slot.posY = slotData[index++];
		    RoomScene.slots[slotIndex++] = slot;
	    }

	    // Each map starts with six signed bytes, columns, rows, tile width, tile height and x and
	    // y in tiles, followed by one tile index per cell, so each value must lie within -128 to
	    // 127.
	    RoomScene.groundColumns = ground[0];
	    RoomScene.groundRows = ground[1];
	    RoomScene.groundTileWidth = ground[2];
	    RoomScene.groundTileHeight = ground[3];
	    RoomScene.groundX = ground[4];
	    RoomScene.groundY = ground[5];
	    RoomScene.groundCells = new byte[ground.length - 6];
	    System.arraycopy(ground, 6, RoomScene.groundCells, 0, RoomScene.groundCells.length);
	    RoomScene.wallColumns = wall[0];
	    RoomScene.wallRows = wall[1];
	    RoomScene.wallTileWidth = wall[2];
	    RoomScene.wallTileHeight = wall[3];
	    RoomScene.wallX = wall[4];
	    RoomScene.wallY = wall[5];
	    RoomScene.wallCells = new byte[wall.length - 6];
	    System.arraycopy(wall, 6, RoomScene.wallCells, 0, RoomScene.wallCells.length);
	    RoomScene.loaded = true;
	    inputStream.close();
    }

}
