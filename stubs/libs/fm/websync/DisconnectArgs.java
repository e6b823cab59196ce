// Stand-in for the WebSync client library's fm.websync.DisconnectArgs (not served by any registry
// here): the callback run once a disconnect has finished.
package fm.websync;

import fm.SingleAction;

public class DisconnectArgs {
    private SingleAction<DisconnectCompleteArgs> onComplete;

    public SingleAction<DisconnectCompleteArgs> getOnComplete() {
        return onComplete;
    }

    public void setOnComplete(SingleAction<DisconnectCompleteArgs> value) {
        onComplete = value;
    }
}
