package unnamed;

import java.util.Stack;

public final class CatalogParser extends XmlHandler {
    private ResourceLoader store;
    /**
     * Each startElement pushes and each endElement pops, so the top is always the element whose
     * text is being read.
     */
    private Stack tags = new Stack();
    private ImageAsset currentItem = null;
    private IndexTriple currentPrice = null;
    public String version = "";

    public CatalogParser(ResourceLoader target) {
        super();
        store = target;
    }

    public final void startElement(String tagName, XmlAttributes attributes)
            throws AppException {
        tags.push(tagName);

        if (tagName.equals("I")) {
            currentItem = new ImageAsset();
        } else if (tagName.equals("Pr")) {
            currentPrice = new IndexTriple();
        }
    }

    public final void characters(char[] input, int offset, int length)
            throws AppException {
        String currentTag;
        String resource;

        if (length > 0 && !tags.empty()) {
            currentTag = (String) tags.peek();

            if (currentTag.equals("id")) {
                currentItem.setPrimaryPathChars(input, offset, length);
            } else if (currentTag.equals("so")) {
                // Text under so and s is read but not stored.
                ;
            } else if (currentTag.equals("p")) {
                currentItem.setLabel(input, offset, length);
            } else if (currentTag.equals("n")) {
                currentItem.setSecondaryPathChars(input, offset, length);
            } else if (currentTag.equals("s")) {
                ;
            } else if (currentTag.equals("r")) {
                resource = new String(input, offset, length);
                // Each r element turns on the bit chosen by tagFlag; an unrecognised name passes
                // 0.
                currentItem.setFlag(tagFlag(resource), true);
            } else if (currentTag.equals("c")) {
                resource = new String(input, offset, length);
                // parseInt throws NumberFormatException for non-numeric text, including text with
                // surrounding spaces.
                currentPrice.firstIndex = Integer.parseInt(resource);
            } else if (currentTag.equals("t")) {
                resource = new String(input, offset, length);
                currentPrice.secondIndex = Integer.parseInt(resource);
            } else if (currentTag.equals("d")) {
                resource = new String(input, offset, length);
                currentPrice.thirdIndex = Integer.parseInt(resource);
            } else if (currentTag.equals("im")) {
                currentItem.setImageName(input, offset, length);
            } else if (currentTag.equals("ver")) {
                version = new String(input, offset, length);
            }
        }
    }

    public final void endElement(String tagName)
            throws AppException {
        // Closing tags are matched by name only; the stack pop happens for every tag.
        if (tagName.equals("Pr")) {
            currentItem.addListener(currentPrice);
        } else if (tagName.equals("I")) {
            store.addItem(currentItem);
        }
        tags.pop();
    }

    public final void endDocument()
            throws AppException {
        // compact runs once, after every item has been added; System.gc and a 50 ms pause follow,
        // and an interrupt during the pause only prints its trace.
        store.compact();

        System.gc();
        try {
            Thread.sleep(50L);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    /**
     * Maps an r value to a single bit, for example cnt to 0x2 and fv to 0x20; any other name gives
     * 0.
     */
    private static int tagFlag(String tag) {
        int flag = 0;
        if (tag.equals("def")) {
            flag = 0x1;
        } else if (tag.equals("cnt")) {
            flag = 0x2;
        } else if (tag.equals("dt")) {
            flag = 0x4;
        } else if (tag.equals("su")) {
            flag = 0x8;
        } else if (tag.equals("mv")) {
            flag = 0x10;
        } else if (tag.equals("fv")) {
            flag = 0x20;
        }
        return flag;
    }
}
