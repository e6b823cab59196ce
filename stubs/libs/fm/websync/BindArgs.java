// Stand-in for the WebSync client library's fm.websync.BindArgs (not served by any registry here):
// the record a bind call attaches to the connected client.
package fm.websync;

public class BindArgs {
    private final Record record;

    public BindArgs(Record record) {
        this.record = record;
    }

    public Record getRecord() {
        return record;
    }
}
