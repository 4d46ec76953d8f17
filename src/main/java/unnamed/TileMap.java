package unnamed;

import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.TiledLayer;

/** The leader plate: a tiled background of cols x rows cells with label lines drawn over it. */
public final class TileMap extends Component {
    public int[] cellValues;
    public TiledLayer layer;
    public String[] labels;
    public Image[] icons;

    public TileMap(final String text, final String[] labels, final Image[] icons, final byte tileWidth, final byte tileHeight,
            final Image tiles, final byte cols, final byte rows) {
        super();
        setText(text);
        this.labels = labels;
        this.icons = icons;
        this.layer = new TiledLayer(cols, rows, tiles, tileWidth, tileHeight);
        this.height = rows * tileHeight;
    }

    public final void setCells(final byte[] cells) {
        RoomScene.fillLayer(layer, cells);
    }
}
