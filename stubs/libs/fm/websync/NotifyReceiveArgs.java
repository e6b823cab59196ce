// Stand-in for the WebSync client library's fm.websync.NotifyReceiveArgs (not served by any
// registry here): one realtime message delivered to the client's onNotify callbacks.
package fm.websync;

public class NotifyReceiveArgs {
    private final String dataJson;
    private final boolean wasSentByMe;

    public NotifyReceiveArgs(String dataJson, boolean wasSentByMe) {
        this.dataJson = dataJson;
        this.wasSentByMe = wasSentByMe;
    }

    public String getDataJson() {
        return dataJson;
    }

    public boolean getWasSentByMe() {
        return wasSentByMe;
    }
}
