// Stand-in for the WebSync client library's fm.websync.Record (not served by any registry here):
// a key with a JSON value that a client binds to itself.
package fm.websync;

public class Record {
    private final String key;
    private final String valueJson;
    private final boolean isPrivate;

    public Record(String key, String valueJson, boolean isPrivate) {
        this.key = key;
        this.valueJson = valueJson;
        this.isPrivate = isPrivate;
    }

    public String getKey() {
        return key;
    }

    public String getValueJson() {
        return valueJson;
    }

    public boolean getPrivate() {
        return isPrivate;
    }
}
