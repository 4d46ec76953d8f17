/*
 * Loads item catalogues into one in-memory list and answers lookups on item paths. load clears the
 * list and parses each named catalogue with a CatalogParser that is handed this loader. Each
 * catalogue comes from the gotoury_price store or, if the store has no stream, from the jar. load
 * records each catalogue's version in values, then applies the stored owned flags to matching
 * items. The query methods scan the list linearly and return fresh arrays.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.InputStream;
import java.util.Vector;

/** An item catalogue read by CatalogParser from the gotoury_price store or the jar resource /NAME.xml. */
public final class ResourceLoader {
    public static String sourceKey = "owned";
    public String[] names = new String[0];
    public String[] values = new String[0];
    private Vector items = new Vector();

    /** Reads the named catalogues (replacing what was loaded), then the owned flags kept under sourceKey. */
    public final void load(final String[] names) {
        this.names = names;
        values = new String[names.length];
        items.removeAllElements();
        for (int i = 0; i < names.length; i++) {
            final CatalogParser parser = new CatalogParser(this);
            try {
                InputStream in = GameCore.gotouryPriceStore.loadStream(names[i]);
                if (in == null) {
                    in = getClass().getResourceAsStream("/" + names[i] + ".xml");
                }
                XmlParserFactory.create().createRequest().parse(in, parser);
            } catch (Exception e) {
                // a missing or broken catalogue adds nothing
            }
            // values[i] takes whatever version the parser holds, even when reading failed, so
            // every requested name gets a slot.
            values[i] = parser.version;
        }
        // Each stored record is a UTF path followed by an int of flags; records for unknown paths,
        // or that fail to read, are skipped.
        final Vector owned = GameCore.gotouryPriceRestoreStore.loadAllStreams(sourceKey);
        for (int i = 0; i < owned.size(); i++) {
            try {
                final DataInputStream in = (DataInputStream) owned.elementAt(i);
                final ImageAsset item = getAsset(in.readUTF());
                if (item != null) {
                    item.setFlags(new Integer(in.readInt()));
                }
            } catch (Exception e) {
            }
        }
    }

    public final void addItem(final ImageAsset asset) {
        items.addElement(asset);
    }

    public final void compact() {
        items.trimToSize();
    }

    /** The item with exactly this primary path, or null. */
    public final ImageAsset getAsset(final String path) {
        for (int i = 0; i < items.size(); i++) {
            if (((ImageAsset) items.elementAt(i)).getPrimaryPath().equals(path)) {
                return (ImageAsset) items.elementAt(i);
            }
        }
        return null;
    }

    /** The items at or under this path; the default item first; an empty array if none. */
    public final ImageAsset[] getAssets(final String path) {
        final Vector found = new Vector();
        for (int i = 0; i < items.size(); i++) {
            final ImageAsset item = (ImageAsset) items.elementAt(i);
            final String itemPath = item.getPrimaryPath();
            // Matching is by whole segments: path "hat" takes "hat" and "hat/red" but not "hats".
            if (itemPath.equals(path) || itemPath.startsWith(path + "/")) {
                if (item.hasFlag(1)) {
                    // Each flag-1 item is inserted at the front, so if several carry it, the last
                    // one found ends up first.
                    found.insertElementAt(item, 0);
                } else {
                    found.addElement(item);
                }
            }
        }
        final ImageAsset[] result = new ImageAsset[found.size()];
        found.copyInto(result);
        return result;
    }

    /** One item per distinct segment below path (the shallowest one), among the items the range lets through. */
    public final ImageAsset[] loadItems(final String path, final RangeSetting range) {
        // depth, the part count that splitString gives for path, selects which segment
        // getPrimarySegment groups items by.
        final int depth = StringUtil.splitString(path, "/").length;
        final Vector found = new Vector();
        final Vector segments = new Vector();
        for (int i = 0; i < items.size(); i++) {
            final ImageAsset item = (ImageAsset) items.elementAt(i);
            final int price = item.getPrice().firstIndex;
            // Items must lie strictly under path. When range.enabled is true, only items with flag
            // 1024 pass. The price's firstIndex must also lie within low and high, inclusive,
            // wherever those are set.
            if (!item.getPrimaryPath().startsWith(path + "/")
                    || (range.enabled != null && range.enabled.booleanValue() && !item.hasFlag(1024))
                    || (range.low != null && price < range.low.intValue())
                    || (range.high != null && price > range.high.intValue())) {
                continue;
            }
            final String segment = item.getPrimarySegment(depth);
            final int index = segments.indexOf(segment);
            // The first item of a segment keeps the slot until one with fewer primary segments
            // replaces it; ties keep the earlier item. Results follow the order in which segments
            // first appear.
            if (index < 0) {
                segments.addElement(segment);
                found.addElement(item);
            } else if (item.getPrimarySegmentCount() < ((ImageAsset) found.elementAt(index)).getPrimarySegmentCount()) {
                found.setElementAt(item, index);
            }
        }
        final ImageAsset[] result = new ImageAsset[found.size()];
        found.copyInto(result);
        return result;
    }
}
