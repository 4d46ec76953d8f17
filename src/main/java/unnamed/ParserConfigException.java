/*
 * Checked exception that carries only a message string.
 */
package unnamed;

public final class ParserConfigException extends Exception {
    public ParserConfigException(String message) {
        super(message);
    }
}
