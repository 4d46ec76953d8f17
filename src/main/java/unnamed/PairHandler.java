/*
 * Callback interface that receives one key and value pair per call.
 */
package unnamed;

public interface PairHandler {

    void putEntry(String key, String value);
}
