/*
 * Parses one tab-separated line of a server listing into an entry. If the first field is "online"
 * or "offline", the remaining fields become the matching list and nothing else is set. Any other
 * first field is looked up through gameCore.chatConfig.getAssets. When assets come back, the entry
 * takes its name, capacity, address and version from the first asset and its counts, flags and
 * description from the line. toDisplayString then shows the name with the "(online/max)" count.
 */
package unnamed;

public final class ServerEntry {
    public String name;
    public int playersOnline = 0;
    public int maxPlayers = 0;
    private String countText;
    public String serverKey;
    public int flags = 0;
    private int version = 0;
    public boolean valid;
    public String address;
    public String[] offlineEntries = null;
    public String[] onlineEntries = null;
    public String description = null;

    /**
     * A null or empty split leaves valid false and every field unset. For a key with assets, a
     * line with fewer than four fields or a non-numeric count throws out of the constructor.
     */
    public ServerEntry(GameCore gameCore, String line) throws Exception {
        String[] fields = StringUtil.splitString(line, "\t");
        if (fields == null || fields.length <= 0) return;
        if (fields[0].equals("online")) {
            this.onlineEntries = new String[fields.length - 1];
            System.arraycopy(fields, 1, this.onlineEntries, 0, this.onlineEntries.length);
            return;
        }
        if (fields[0].equals("offline")) {
            this.offlineEntries = new String[fields.length - 1];
            System.arraycopy(fields, 1, this.offlineEntries, 0, this.offlineEntries.length);
            return;
        }
        ImageAsset[] assets = gameCore.chatConfig.getAssets(fields[0]);
        if (assets.length > 0) {
            this.valid = true;
            this.serverKey = fields[0];
            this.name = assets[0].getSecondaryPath();
            String maxText = assets[0].getLabel();
            this.playersOnline = Integer.parseInt(fields[1]);
            this.maxPlayers = Integer.parseInt(maxText);
            // For fields[1] "12" and a label of "50", countText is "(12/50)".
            this.countText = new StringBuffer().append("(").append(fields[1]).append("/").append(maxText).append(")").toString();
            // the third field is only checked to be a number
            Integer.parseInt(fields[2]);
            this.version = assets[0].getPrice().firstIndex;
            this.flags = Integer.parseInt(fields[3]);
            this.address = assets[0].getImagePath();
            // Fields from the fifth on form the description, joined by newlines.
            if (fields.length > 4) {
                this.description = fields[4];
                for (int i = 5; i < fields.length; ++i) {
                    this.description = new StringBuffer().append(this.description).append("\n").append(fields[i]).toString();
                }
            }
        } else {
            this.valid = false;
        }
    }

    public final boolean hasOfflineEntries() {
        if (this.offlineEntries == null || this.offlineEntries.length <= 0) {
            return false;
        }
        return true;
    }

    public final boolean hasOnlineEntries() {
        if (this.onlineEntries == null || this.onlineEntries.length <= 0) {
            return false;
        }
        return true;
    }

    /**
     * With flags 0 the version is prefixed, for example "3 Name (12/50)"; any other flags value
     * leaves it out.
     */
    public final String toDisplayString() {
        if (this.flags == 0) {
            return new StringBuffer().append(String.valueOf(this.version)).append(" ").append(this.name).append(" ").append(this.countText).toString();
        }
        return new StringBuffer().append(this.name).append(" ").append(this.countText).toString();
    }
}
