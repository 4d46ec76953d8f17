/*
 * Stores and retrieves keyed records in a MIDP record store, where each record's bytes begin with
 * a UTF key, may continue with a second UTF sub key, and end with a payload. The wrapper is itself
 * the RecordFilter: each public lookup or save first writes the key and subKey fields and only
 * then calls enumerateRecords, so matches sees the criteria of the call in progress. Saves replace
 * the first matching record or add a new one. Typed arrays go through encodeObjects and come back
 * through readObjects, with a one-byte tag per value. Most failures are printed or dropped rather
 * than thrown.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.util.Vector;

import javax.microedition.rms.RecordEnumeration;
import javax.microedition.rms.RecordFilter;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

/**
 * key and subKey are filter state rather than data: every lookup and save overwrites them, and a
 * null subKey makes matches compare the leading key only.
 */
public final class RecordStoreWrapper implements RecordFilter {
    private RecordStore recordStore;
    private int authMode;
    public boolean writable;
    private String key = null;
    private String subKey = null;
    private String storeName;

    /**
     * If opening fails the exception is only printed and recordStore stays null; close guards
     * against that case.
     */
    private RecordStoreWrapper(String name, int authMode, boolean writable) {
        this.storeName = name;
        this.authMode = authMode;
        this.writable = writable;
        try {
            // The true argument creates the store when it does not exist yet; authMode and
            // writable are kept in fields so reset can recreate it with the same settings.
            this.recordStore = RecordStore.openRecordStore(name, true, authMode, writable);
        }
        catch (Exception exception) {
            exception.printStackTrace();
        }
    }

    /**
     * Opens the named store as private to this suite and writable.
     */
    public RecordStoreWrapper(String name) {
        this(name, RecordStore.AUTHMODE_PRIVATE, true);
    }

    /**
     * Empties the store by closing, deleting and reopening it under the same name and settings;
     * the close has to come first because RMS refuses to delete an open store. If any step throws,
     * the remaining steps are skipped and the exception is printed.
     */
    public final void reset() {
        try {
            this.recordStore.closeRecordStore();
            RecordStore.deleteRecordStore(this.storeName);
            this.recordStore = RecordStore.openRecordStore(this.storeName, true, this.authMode, this.writable);
        }
        catch (Exception exception) {
            exception.printStackTrace();
        }
    }

    /* Records start with the key as UTF, optionally followed by the sub key. */
    public final boolean matches(byte[] candidate) throws IllegalArgumentException {
        // Called by the RMS enumeration for each record. With subKey null only the first UTF
        // string is compared, so a record written by saveBytesWithSubKey under key "a" also
        // matches a plain lookup for "a".
        if (this.key == null) {
            return false;
        }
        ByteArrayInputStream byteArrayInputStream = new ByteArrayInputStream(candidate);
        DataInputStream dataInputStream = new DataInputStream(byteArrayInputStream);
        String recordKey = null;
        String recordSubKey = null;
        // A record too short or malformed to hold the UTF strings leaves recordKey or recordSubKey
        // null after the printed exception, and because key is non-null here the equals checks
        // then give false.
        try {
            recordKey = dataInputStream.readUTF();
            if (this.subKey != null) {
                recordSubKey = dataInputStream.readUTF();
            }
        }
        catch (EOFException eOFException) {
            eOFException.printStackTrace();
        }
        catch (IOException iOException) {
            iOException.printStackTrace();
        }
        if (this.subKey == null) {
            return this.key.equals(recordKey);
        }
        if (this.key.equals(recordKey) && this.subKey.equals(recordSubKey)) {
            return true;
        }
        return false;
    }

    /**
     * Deletes at most one record whose leading key equals key, whichever one the unordered
     * enumeration yields first; further matches stay in place. Records with a sub key and the same
     * leading key are candidates too.
     */
    public final void removeByKey(String key) {
        this.key = key;
        this.subKey = null;
        try {
            RecordEnumeration recordEnumeration = this.recordStore.enumerateRecords(this, null, false);
            if (recordEnumeration.hasNextElement()) {
                int recordId = recordEnumeration.nextRecordId();
                this.recordStore.deleteRecord(recordId);
            }
            recordEnumeration.destroy();
        }
        catch (RecordStoreException recordStoreException) {
            recordStoreException.printStackTrace();
        }
    }

    /**
     * Like removeByKey, but a record must match both strings, so only records written with a sub
     * key qualify.
     */
    public final void removeByKeyPair(String key, String subKey) {
        this.key = key;
        this.subKey = subKey;
        try {
            RecordEnumeration recordEnumeration = this.recordStore.enumerateRecords(this, null, false);
            if (recordEnumeration.hasNextElement()) {
                int recordId = recordEnumeration.nextRecordId();
                this.recordStore.deleteRecord(recordId);
            }
            recordEnumeration.destroy();
        }
        catch (RecordStoreException recordStoreException) {
            recordStoreException.printStackTrace();
        }
    }

    /**
     * Returns the tagged values of a matching record, or null when nothing matches. Every match is
     * decoded and each one overwrites values, so with several matches the last one enumerated
     * wins.
     */
    public final Object[] loadObjects(String key) {
        this.key = key;
        this.subKey = null;
        Object[] values = null;
        try {
            RecordEnumeration recordEnumeration = this.recordStore.enumerateRecords(this, null, false);
            try {
                while (recordEnumeration.hasNextElement()) {
                    int recordId = recordEnumeration.nextRecordId();
                    ByteArrayInputStream byteArrayInputStream = new ByteArrayInputStream(this.recordStore.getRecord(recordId));
                    DataInputStream dataInputStream = new DataInputStream(byteArrayInputStream);
                    // Skips the key so that readObjects starts at the first type tag.
                    dataInputStream.readUTF();
                    values = RecordStoreWrapper.readObjects(dataInputStream);
                }
                recordEnumeration.destroy();
            }
            catch (Exception exception) {
                exception.printStackTrace();
            }
        }
        catch (RecordStoreException recordStoreException) {
            recordStoreException.printStackTrace();
        }
        return values;
    }

    /**
     * Returns a stream positioned just past the key of the first matching record, or null when
     * there is none or reading fails; the caller reads the payload in the format it was saved
     * with.
     */
    public final DataInputStream loadStream(String key) {
        this.key = key;
        this.subKey = null;
        try {
            RecordEnumeration recordEnumeration = this.recordStore.enumerateRecords(this, null, false);
            try {
                if (!recordEnumeration.hasNextElement()) {
                    recordEnumeration.destroy();
                    return null;
                }
                int recordId = recordEnumeration.nextRecordId();
                ByteArrayInputStream byteArrayInputStream = new ByteArrayInputStream(this.recordStore.getRecord(recordId));
                DataInputStream dataInputStream = new DataInputStream(byteArrayInputStream);
                dataInputStream.readUTF();
                recordEnumeration.destroy();
                return dataInputStream;
            }
            catch (Exception exception) {
                exception.printStackTrace();
                return null;
            }
        }
        catch (RecordStoreException recordStoreException) {
            recordStoreException.printStackTrace();
            return null;
        }
    }

    /**
     * Collects one stream for each record whose leading key matches, each positioned after two UTF
     * strings: the key and the sub key, as written by saveBytesWithSubKey. Any exception ends the
     * loop silently and the streams gathered so far are returned, so the result is never null but
     * may be empty or partial.
     */
    public final Vector loadAllStreams(String key) {
        this.key = key;
        this.subKey = null;
        Vector vector = new Vector();
        try {
            RecordEnumeration recordEnumeration = this.recordStore.enumerateRecords(this, null, true);
            while (recordEnumeration.hasNextElement()) {
                int recordId = recordEnumeration.nextRecordId();
                ByteArrayInputStream byteArrayInputStream = new ByteArrayInputStream(this.recordStore.getRecord(recordId));
                DataInputStream dataInputStream = new DataInputStream(byteArrayInputStream);
                dataInputStream.readUTF();
                dataInputStream.readUTF();
                vector.addElement(dataInputStream);
            }
            recordEnumeration.destroy();
        }
        catch (Exception exception) {
        }
        return vector;
    }

    /**
     * Encodes values behind the key, then overwrites the first record matching key alone or adds a
     * new one if none matches. If encoding fails, data is null, so the length access throws and
     * the exception is printed, and nothing is stored.
     */
    public final void saveObjects(String key, Object[] values) {
        this.key = key;
        this.subKey = null;
        byte[] data = RecordStoreWrapper.encodeObjects(key, values);
        try {
            RecordEnumeration recordEnumeration = this.recordStore.enumerateRecords(this, null, false);
            if (recordEnumeration.hasNextElement()) {
                int recordId = recordEnumeration.nextRecordId();
                this.recordStore.setRecord(recordId, data, 0, data.length);
            } else {
                this.recordStore.addRecord(data, 0, data.length);
            }
            recordEnumeration.destroy();
        }
        catch (Exception exception) {
            exception.printStackTrace();
        }
    }

    /**
     * Stores data prefixed by the UTF key, replacing the first record with that leading key or
     * adding one; loadStream reads such a record back. Errors, including a null data array, are
     * dropped without a trace.
     */
    public final void saveBytes(String key, byte[] data) {
        this.key = key;
        this.subKey = null;
        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
        DataOutputStream dataOutputStream = new DataOutputStream(byteArrayOutputStream);
        try {
            dataOutputStream.writeUTF(key);
            dataOutputStream.write(data);
            // From here on data refers to the whole record, key included, not to the caller's
            // payload.
            data = byteArrayOutputStream.toByteArray();
            RecordEnumeration recordEnumeration = this.recordStore.enumerateRecords(this, null, false);
            if (recordEnumeration.hasNextElement()) {
                int recordId = recordEnumeration.nextRecordId();
                this.recordStore.setRecord(recordId, data, 0, data.length);
            } else {
                this.recordStore.addRecord(data, 0, data.length);
            }
            recordEnumeration.destroy();
        }
        catch (Exception exception) {
        }
    }

    /**
     * Same as saveBytes, but the record holds key then subKey before data, and only a record
     * matching both is replaced; loadAllStreams and removeByKeyPair expect this layout.
     */
    public final void saveBytesWithSubKey(String key, String subKey, byte[] data) {
        this.key = key;
        this.subKey = subKey;
        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
        DataOutputStream dataOutputStream = new DataOutputStream(byteArrayOutputStream);
        try {
            dataOutputStream.writeUTF(key);
            dataOutputStream.writeUTF(subKey);
            dataOutputStream.write(data);
            data = byteArrayOutputStream.toByteArray();
            RecordEnumeration recordEnumeration = this.recordStore.enumerateRecords(this, null, false);
            if (recordEnumeration.hasNextElement()) {
                int recordId = recordEnumeration.nextRecordId();
                this.recordStore.setRecord(recordId, data, 0, data.length);
            } else {
                this.recordStore.addRecord(data, 0, data.length);
            }
            recordEnumeration.destroy();
        }
        catch (Exception exception) {
        }
    }

    /**
     * Does nothing when the constructor failed to open the store; exceptions from closing are only
     * printed.
     */
    public final void close() {
        if (this.recordStore != null) {
            try {
                this.recordStore.closeRecordStore();
            }
            catch (Exception exception) {
                exception.printStackTrace();
            }
        }
    }

    /* Each value is preceded by a one-byte type tag. */
    private static Object[] readObjects(DataInputStream dataInputStream) {
        // Decodes tagged values until no bytes remain: tag 0 int, 2 UTF string, 8 byte, 9 boolean,
        // 3 byte array with an int length, 4 int count of byte arrays each with an int length, 5
        // int count of UTF strings, 6 int count of ints. For example, the bytes 00 00 00 00 07
        // decode to one Integer 7.
        Vector vector = new Vector();
        try {
            // The stream wraps a byte array, so available() counts the bytes left in the record,
            // and the loop ends at the record's end.
            while (dataInputStream.available() > 0) {
                byte type = dataInputStream.readByte();
                if (type == 0) {
                    vector.addElement(new Integer(dataInputStream.readInt()));
                    continue;
                }
                if (type == 2) {
                    vector.addElement(dataInputStream.readUTF());
                    continue;
                }
                if (type == 3) {
                    byte[] bytes = new byte[dataInputStream.readInt()];
                    dataInputStream.read(bytes, 0, bytes.length);
                    vector.addElement(bytes);
                    continue;
                }
                if (type == 8) {
                    vector.addElement(new Byte(dataInputStream.readByte()));
                    continue;
                }
                if (type == 9) {
                    vector.addElement(new Boolean(dataInputStream.readBoolean()));
                    continue;
                }
                if (type == 4) {
                    byte[][] byteArrays = new byte[dataInputStream.readInt()][];
                    for (int i = 0; i < byteArrays.length; ++i) {
                        byteArrays[i] = new byte[dataInputStream.readInt()];
                        dataInputStream.read(byteArrays[i], 0, byteArrays[i].length);
                    }
                    vector.addElement(byteArrays);
                    continue;
                }
                if (type == 5) {
                    String[] strings = new String[dataInputStream.readInt()];
                    for (int i = 0; i < strings.length; ++i) {
                        strings[i] = dataInputStream.readUTF();
                    }
                    vector.addElement(strings);
                    continue;
                }
                // A tag outside the known set consumes no payload; the byte after it is read as a
                // new tag.
                if (type != 6) continue;
                int count = dataInputStream.readInt();
                int[] ints = new int[count];
                for (int i = 0; i < ints.length; ++i) {
                    ints[i] = dataInputStream.readInt();
                }
                vector.addElement(ints);
            }
        }
        catch (IOException iOException) {
        }
        // An IOException, such as running out of bytes partway through a value, stops decoding,
        // and the values completed before it are still returned.
        Object[] values = new Object[vector.size()];
        vector.copyInto(values);
        return values;
    }

    /**
     * Builds a record from the UTF key followed by each value as a tag byte and its payload, in
     * the layout readObjects decodes. Null elements and unsupported types fail every instanceof
     * check and write nothing, so {"a", null, new Integer(5)} loads back as two values, "a" and 5.
     * Returns null if writing throws an IOException.
     */
    private static byte[] encodeObjects(String key, Object[] values) {
        byte[] encoded = null;
        try {
            ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
            DataOutputStream dataOutputStream = new DataOutputStream(byteArrayOutputStream);
            dataOutputStream.writeUTF(key);
            for (int i = 0; i < values.length; ++i) {
                if (values[i] instanceof String) {
                    dataOutputStream.writeByte(2);
                    dataOutputStream.writeUTF((String)values[i]);
                    continue;
                }
                if (values[i] instanceof Integer) {
                    dataOutputStream.writeByte(0);
                    dataOutputStream.writeInt(((Integer)values[i]).intValue());
                    continue;
                }
                if (values[i] instanceof Byte) {
                    dataOutputStream.writeByte(8);
                    dataOutputStream.writeByte(((Byte)values[i]).byteValue());
                    continue;
                }
                if (values[i] instanceof Boolean) {
                    dataOutputStream.writeByte(9);
                    dataOutputStream.writeBoolean(((Boolean)values[i]).booleanValue());
                    continue;
                }
                if (values[i] instanceof byte[]) {
                    byte[] bytes = (byte[])values[i];
                    dataOutputStream.writeByte(3);
                    // The length goes first so the reader can size the array before reading the
                    // bytes.
                    dataOutputStream.writeInt(bytes.length);
                    dataOutputStream.write(bytes, 0, bytes.length);
                    continue;
                }
                if (values[i] instanceof String[]) {
                    String[] strings = (String[])values[i];
                    dataOutputStream.writeByte(5);
                    dataOutputStream.writeInt(strings.length);
                    for (int j = 0; j < strings.length; ++j) {
                        dataOutputStream.writeUTF(strings[j]);
                    }
                    continue;
                }
                if (values[i] instanceof int[]) {
                    int[] ints = (int[])values[i];
                    dataOutputStream.writeByte(6);
                    dataOutputStream.writeInt(ints.length);
                    for (int j = 0; j < ints.length; ++j) {
                        dataOutputStream.writeInt(ints[j]);
                    }
                    continue;
                }
                if (!(values[i] instanceof byte[][])) continue;
                dataOutputStream.writeByte(4);
                byte[][] byteArrays = (byte[][])values[i];
                dataOutputStream.writeInt(byteArrays.length);
                for (int j = 0; j < byteArrays.length; ++j) {
                    dataOutputStream.writeInt(byteArrays[j].length);
                    dataOutputStream.write(byteArrays[j], 0, byteArrays[j].length);
                }
            }
            encoded = byteArrayOutputStream.toByteArray();
        }
        catch (IOException iOException) {
        }
        return encoded;
    }
}
