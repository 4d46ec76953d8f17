/*
 * Holds an asset's two slash-separated paths as arrays of segments, an integer bitmask of flags,
 * an image name, a label and an optional list of IndexTriple entries. The setters split or copy
 * their input once. The getters rebuild strings on demand, joining segments through one static
 * StringBuffer that every instance shares and locks. serialize writes the primary path and the
 * flags, and getPrice falls back to one shared default IndexTriple when no entry was added.
 */
package unnamed;

public final class ImageAsset {

    /**
     * Shared by every instance; getPrice returns it when the list is empty or its first entry is
     * null.
     */
    private static final IndexTriple defaultListener;

    /**
     * Scratch buffer shared by all instances; every use locks it and clears it first, so
     * concurrent getters cannot mix their text.
     */
    private static final StringBuffer sharedBuilder;

    /**
     * Segments produced by StringUtil.splitChars with '/' as the separator; null until a primary
     * setter runs, and the primary getters need it set.
     */
    private char[][] primaryPath;

    private char[] imageName;

    private char[] label;

    private char[][] secondaryPath;

    public int flags;

    /**
     * Created lazily by addListener; stays null until the first entry is added.
     */
    private java.util.Vector listeners;

    static {
        defaultListener = new IndexTriple();
        sharedBuilder = new StringBuffer();
    }

    public ImageAsset() {
        // Every new asset starts with only the 1024 bit set in flags.
        flags = 1024;
        imageName = null;
        listeners = null;
    }

    public final void setPrimaryPath(String value) throws NullPointerException {
        if (value == null) {
            throw new NullPointerException();
        } else {
            primaryPath = StringUtil.splitChars(value.toCharArray(), 0, value
                    .toCharArray().length, '/');
            return;
        }
    }

    public final void setPrimaryPathChars(char[] value, int offset, int length) {
        primaryPath = StringUtil.splitChars(value, offset, length, '/');
    }

    public final String getPrimaryPath() {
        String path;
        // Rejoins segments with '/' between them, so ["a","b","c"] gives "a/b/c"; one segment is
        // returned as is and zero segments give "".
        if (primaryPath.length > 1) {
            // The lock is needed because sharedBuilder is static and is also used by
            // getSecondaryPath and getImagePath on any instance.
            synchronized (sharedBuilder) {
                sharedBuilder.delete(0, sharedBuilder.length());
                sharedBuilder.append(primaryPath[0]);
                for (int i = 1; i < primaryPath.length; i++) {
                    sharedBuilder.append('/');
                    sharedBuilder.append(primaryPath[i]);
                }

                path = sharedBuilder.toString();
            }
        } else if (primaryPath.length == 1) {
            path = String.valueOf(primaryPath[0]);
        } else {
            path = "";
        }

        return path;
    }

    public final void setSecondaryPath(String value) throws NullPointerException {
        if (value == null) {
            throw new NullPointerException();
        } else {
            secondaryPath = StringUtil.splitChars(value.toCharArray(), 0, value
                    .toCharArray().length, '/');
            return;
        }
    }

    public final void setSecondaryPathChars(char[] value, int offset, int length) {
        secondaryPath = StringUtil.splitChars(value, offset, length, '/');
    }

    public final String getSecondaryPath() {
        String path;
        // Same join as getPrimaryPath, but over secondaryPath, which must have been set first.
        if (secondaryPath.length > 1) {
            synchronized (sharedBuilder) {
                sharedBuilder.delete(0, sharedBuilder.length());
                sharedBuilder.append(secondaryPath[0]);
                for (int i = 1; i < secondaryPath.length; i++) {
                    sharedBuilder.append('/');
                    sharedBuilder.append(secondaryPath[i]);
                }

                path = sharedBuilder.toString();
            }
        } else if (secondaryPath.length == 1) {
            path = String.valueOf(secondaryPath[0]);
        } else {
            path = "";
        }

        return path;
    }

    public final String getPrimarySegment(int index) {
        String segment;
        // An index at or past the segment count yields "" rather than an exception; a negative
        // index still throws ArrayIndexOutOfBoundsException.
        if (index < primaryPath.length) {
            segment = String.valueOf(primaryPath[index]);
        } else {
            segment = "";
        }

        return segment;
    }

    public final String getSecondarySegment(int index) {
        String segment;
        if (index < secondaryPath.length) {
            segment = String.valueOf(secondaryPath[index]);
        } else {
            segment = "";
        }

        return segment;
    }

    public final int getPrimarySegmentCount() {
        return primaryPath.length;
    }

    /**
     * Sets or clears every bit of flag at once: with flags 1024, setFlag(4, true) gives 1028, and
     * setFlag(1024, false) then gives 4.
     */
    public final void setFlag(int flag, boolean enabled) {
        if (enabled) {
            flags |= flag;
        } else {
            flags &= ~flag;
        }
    }

    /**
     * Replaces the whole bitmask; a null value throws NullPointerException on unboxing.
     */
    public final void setFlags(Integer value) {
        flags = value.intValue();
    }

    public final boolean hasFlag(int flag) {
        boolean result;
        // True only when all bits of flag are set: with flags 1028, hasFlag(4) and hasFlag(1028)
        // are true, hasFlag(12) is false, and hasFlag(0) is always true.
        if ((flags & flag) == flag) {
            result = true;
        } else {
            result = false;
        }

        return result;
    }

    public final void addListener(IndexTriple listener) {
        if (listeners == null) {
            // Capacity 1 with growth step 1; null entries and duplicates are accepted.
            listeners = new java.util.Vector(1, 1);
        }
        listeners.addElement(listener);
    }

    /**
     * Writes the primary path with writeUTF followed by the flags as a four-byte int, so a reader
     * must use readUTF then readInt; an IOException, such as writeUTF rejecting an over-long path,
     * is only printed and whatever was buffered is returned.
     */
    public final byte[] serialize() {
        java.io.ByteArrayOutputStream imageStream = new java.io.ByteArrayOutputStream();
        java.io.DataOutputStream outputStream = new java.io.DataOutputStream(
                imageStream);
        try {
            outputStream.writeUTF(getPrimaryPath());
            outputStream.writeInt(flags);
        } catch (java.io.IOException ioException) {
            ioException.printStackTrace();
        }
        return imageStream.toByteArray();
    }

    /**
     * Returns the first added entry, not the last; a null first entry also falls back to
     * defaultListener.
     */
    public final IndexTriple getPrice() {
        IndexTriple listener = null;
        if (listeners != null && listeners.size() > 0) {
            listener = (IndexTriple) listeners
                    .firstElement();
        }

        if (listener == null) {
            listener = defaultListener;
        }
        return listener;
    }

    public final String getImagePath() {
        String imagePath = null;
        // Builds "/" + name + ".png", so "hero" becomes "/hero.png"; returns null when no name has
        // been set.
        if (imageName != null) {
            synchronized (sharedBuilder) {
                sharedBuilder.delete(0, sharedBuilder.length());
                sharedBuilder.append('/');
                sharedBuilder.append(imageName);
                sharedBuilder.append(".png");

                imagePath = sharedBuilder.toString();
            }
        }

        return imagePath;
    }

    public final void setImageName(char[] data, int offset, int length)
            throws ArrayIndexOutOfBoundsException {
        // Only the upper bound is checked here; a negative length throws
        // NegativeArraySizeException and a negative offset is rejected by System.arraycopy.
        if (offset + length > data.length) {
            throw new ArrayIndexOutOfBoundsException();
        } else {
            // The characters are copied into a new array, so later changes to data do not alter
            // the name.
            imageName = new char[length];
            System.arraycopy(data, offset, imageName, 0, length);
            return;
        }
    }

    public final String getLabel() {
        // label must be set first, since String.valueOf on a null char array throws
        // NullPointerException.
        return String.valueOf(label);
    }

    public final void setLabel(char[] data, int offset, int length)
            throws ArrayIndexOutOfBoundsException {
        if (offset + length > data.length) {
            throw new ArrayIndexOutOfBoundsException();
        } else {
            label = new char[length];
            System.arraycopy(data, offset, label, 0, length);
            return;
        }
    }
}
