/*
 * Holds an optional range and an on/off flag; each field stays null until its setter runs, so null
 * means not set.
 */
package unnamed;

public final class RangeSetting {
    public Integer low = null;
    public Integer high = null;
    public Boolean enabled = null;

    public final void setRange(int fromIdx, int toIdx) {
        low = new Integer(fromIdx);
        high = new Integer(toIdx);
    }

    public final void setEnabled(boolean enabledVal) {
        enabled = new Boolean(enabledVal);
    }
}
