package unnamed;

import java.util.Vector;

/**
 *
 * Contains utility methods for converting between character encodings and other
 * operations.
 */
public final class StringUtil {
    /**
     * Shared work vector. Reset by calling removeAllElements before it
     * is used.
     */
    private static Vector sharedBuffer = new Vector();

    /**
     * Base64 encoding character alphabet
     */
    public final static char[] BASE64_ALPHABET = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789+/".toCharArray();

    /**
     * Splits a string into the substrings found between occurrences of the
     * delimiter.
     *
     * @param input source string
     * @param delimiter delimiter to look for
     * @return substrings
     */
    public static String[] splitString(String input, String delimiter) throws NullPointerException {
        synchronized (sharedBuffer) {
            sharedBuffer.removeAllElements();

            if ((input == null) || (delimiter == null)) {
                throw new NullPointerException();
            }

            // Adjacent delimiters give empty parts, but a trailing delimiter adds none: "a\t\tb\t"
            // gives {"a", "", "b"}. Empty input gives one empty string.
            if (input.length() > 0) {
                int pos = 0;
                int idx = input.indexOf(delimiter, 0);

                while (idx > -1) {
                    sharedBuffer.addElement(input.substring(pos, idx));
                    pos = idx + delimiter.length();
                    idx = input.indexOf(delimiter, pos);
                }

                if (pos < input.length()) {
                    sharedBuffer.addElement(input.substring(pos, input.length()));
                }

                String[] output = new String[sharedBuffer.size()];
                sharedBuffer.copyInto(output);

                return output;
            } else {
                String[] output = new String[1];
                output[0] = input;

                return output;
            }
        }
    }
    
    /**
     * Parses an input character buffer (char[]) and yields all substrings that
     * are formed by the separator character.
     *
     * @param input character buffer
     * @param offset source character to start from
     * @param length total number of characters to copy
     * @param separator character to look for
     * @return character buffer array
     * 
     * @throws NullPointerException invalid parameter values
     * @throws ArrayIndexOutOfBoundsException wrong parameter values
     */
    public static char[][] splitChars(final char[] input, final int offset,
                                      final int length, final char separator)
                                                    throws NullPointerException,
                                                    ArrayIndexOutOfBoundsException {
        synchronized (sharedBuffer) {
            sharedBuffer.removeAllElements();

            if (input == null) {
                throw new NullPointerException();
            }

            // offset + length must not pass the array end. A trailing separator adds no part:
            // "a,,b," with ',' gives {"a", "", "b"}.
            if (offset + length > input.length) {
                throw new ArrayIndexOutOfBoundsException();
            }
            
            char[][] output = null;

            // Empty input or zero length gives a zero-length array, unlike splitString.
            if ((input.length != 0) && length != 0) {
                int pos = offset;

                for (int i = offset; i < offset + length; i++) {
                    if (input[i] == separator) {
                        char[] part = new char[i - pos];
                        System.arraycopy(input, pos, part, 0, part.length);
                        sharedBuffer.addElement(part);
                        pos = i + 1;
                    }
                }

                if (pos < offset + length) {
                    char[] part = new char[offset + length - pos];
                    System.arraycopy(input, pos, part, 0, part.length);
                    sharedBuffer.addElement(part);
                }

                output = new char[sharedBuffer.size()][];
                sharedBuffer.copyInto(output);
            } else {
                output = new char[0][];
            }
            
            return output;
        }
    }
    
    /**
     * Converts a set of UTF-8 bytes to a java.lang.String instance.
     *
     * @param buffer character buffer
     * @param offset source character to start from
     * @param length total number of characters to copy
     * @return java.lang.String
     */
    private static String decodeUtf8Range(final byte[] buffer, final int offset, final int length) {
        final StringBuffer result = new StringBuffer();
        
        char c;
        int end = offset + length;
        
        // Continuation bytes are taken with ++i and not checked. A sequence cut off at the end of
        // the array throws ArrayIndexOutOfBoundsException. Stray bytes 0x80 to 0xBF and 0xF8
        // upward each become '?'.
        for (int i = offset; i < end; ++i) {
            if ((buffer[i] & 0x80) == 0) {
                c = (char) buffer[i];
            }
            else if ((buffer[i] & 0xE0) == 0xC0) {
                c = 0;
                c |= (buffer[i] & 0x1F) << 6;
                c |= (buffer[++i] & 0x3F) << 0;
            }
            else if ((buffer[i] & 0xF0) == 0xE0) {
                c = 0;
                c |= (buffer[i] & 0x0F) << 12;
                c |= (buffer[++i] & 0x3F) << 6;
                c |= (buffer[++i] & 0x3F) << 0;
            }
            else if ((buffer[i] & 0xF8) == 0xF0) {
                int code = (buffer[i] & 0x07) << 18;
                code |= (buffer[++i] & 0x3F) << 12;
                code |= (buffer[++i] & 0x3F) << 6;
                code |= (buffer[++i] & 0x3F) << 0;
                // a surrogate pair: the high half here, the low half below
                result.append((char) (0xD7C0 + (code >> 10)));
                c = (char) (0xDC00 | (code & 0x3FF));
            }
            else {
                // Not supporting over 4 bytes sequences
                c = '?';
            }
            
            result.append(c);
        }
        
        return result.toString();
    }
    
    
    /**
     * Converts a set of UTF-8 bytes to a java.lang.String instance.
     *                   
     * @param bytes a UTF-8 byte array
     * @return java.lang.String
     */
    public static String decodeUtf8(final byte[] bytes) {
        // A null array throws NullPointerException.
        return decodeUtf8Range(bytes, 0, bytes.length);
    }

    /**
     * Generates a hexadecimal Unicode representation of the given string.
     *
     * @param buffer character string
     * @return string
     */
    public static String toHex(final String buffer) {
        if (buffer != null) {
            final StringBuffer result = new StringBuffer(buffer.length() * 4);

            String b;
            char ch;

            for (int i = 0; i < buffer.length(); i++) {
                ch = buffer.charAt(i);
                b = Integer.toHexString(ch);

                // Pads each char to four lowercase hex digits: 'A' gives "0041" and 0xE9 gives
                // "00e9". A char never needs more than four digits.
                if (b.length() == 3) {
                    result.append('0');
                } else if (b.length() == 2) {
                    result.append("00");
                } else if (b.length() == 1) {
                    result.append("000");
                }

                result.append(b);
            }

            return result.toString();
        }

        return null;
    }

    /**
     * Replaces all occurrences of a substring.
     * 
     * @param s source string
     * @param searchFor source substring to search for
     * @param replaceWith string to replace with
     * @return result string
     */
    public static String replaceAll(String s, String searchFor, String replaceWith) {
        int pos;
        StringBuffer result;
        int len;

        // Null arguments, an empty search string or identical strings return s unchanged.
        if ((s == null) || (searchFor == null) || (replaceWith == null)) {
            return s;
        }

        if (searchFor.length() == 0) {
            return s;
        }

        if (searchFor.equals(replaceWith)) {
            return s;
        }

        len = searchFor.length();

        pos = s.indexOf(searchFor, 0);

        while (pos != -1) {
            result = new StringBuffer();
            result.append(s.substring(0, pos)).append(replaceWith).append(s.substring(pos + len));
            s = result.toString();
            // The search resumes after the inserted text, so a replacement containing searchFor is
            // not replaced again: "a" to "aa" in "aa" gives "aaaa".
            pos = s.indexOf(searchFor, pos + replaceWith.length());
        }

        return s;
    }

    /**
     * Encodes a byte array to a Base64 character representation.
     *
     * @param array byte array
     * @return string
     */
    public static String encodeBase64(final byte[] array) {
        return encodeBase64Chunks(array, 0, array.length, null).toString();
    }

    /**
     * Base64 encoder helper method.
     * 
     * @return string buffer
     */
    private static StringBuffer encodeBase64Chunks(final byte[] in, final int offset,
                                            final int length, StringBuffer output) {
        if (output == null) {
            output = new StringBuffer(in.length * 3 / 2);
        }

        // The only caller passes offset 0, where end3 is the last index that still starts a full
        // 3-byte group.
        final int end3 = length - 3;
        
        int i;
        int chunk;

        for (i = offset; i <= end3; i += 3) {
            chunk = ((in[i] & 0xff) << 16)
                  | ((in[i + 1] & 0xff) << 8)
                  | ((in[i + 2] & 0xff));

            // Each 24-bit group becomes four 6-bit indexes: "Man" gives "TWFu".
            output.append(BASE64_ALPHABET[chunk >> 18 & 63]);
            output.append(BASE64_ALPHABET[chunk >> 12 & 63]);
            output.append(BASE64_ALPHABET[chunk >> 6 & 63]);
            output.append(BASE64_ALPHABET[chunk & 63]);
        }

        // Two leftover bytes give three characters and "=" ("Ma" gives "TWE="). One leftover byte
        // gives two characters and "==" ("M" gives "TQ==").
        if (i == offset + length - 2) {
            chunk = ((in[i] & 0xff) << 16)
                  | ((in[i + 1] & 0xff) << 8);

            output.append(BASE64_ALPHABET[chunk >> 18 & 63]);
            output.append(BASE64_ALPHABET[chunk >> 12 & 63]);
            output.append(BASE64_ALPHABET[chunk >> 6 & 63]);
            output.append("=");
        } else if (i == offset + length - 1) {
            chunk = ((in[i] & 0xff) << 16);

            output.append(BASE64_ALPHABET[chunk >> 18 & 63]);
            output.append(BASE64_ALPHABET[chunk >> 12 & 63]);
            output.append("==");
        }

        return output;
    }
}
