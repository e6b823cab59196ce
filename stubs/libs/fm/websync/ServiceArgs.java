// Stand-in for the WebSync client library's fm.websync.ServiceArgs (not served by any registry
// here): a message sent to a server channel, with its result callbacks.
package fm.websync;

import fm.SingleAction;

public class ServiceArgs {
    private final String channel;
    private final String dataJson;
    private SingleAction<ServiceSuccessArgs> onSuccess;
    private SingleAction<ServiceFailureArgs> onFailure;

    public ServiceArgs(String channel, String dataJson) {
        this.channel = channel;
        this.dataJson = dataJson;
    }

    public String getChannel() {
        return channel;
    }

    public String getDataJson() {
        return dataJson;
    }

    public SingleAction<ServiceSuccessArgs> getOnSuccess() {
        return onSuccess;
    }

    public void setOnSuccess(SingleAction<ServiceSuccessArgs> value) {
        onSuccess = value;
    }

    public SingleAction<ServiceFailureArgs> getOnFailure() {
        return onFailure;
    }

    public void setOnFailure(SingleAction<ServiceFailureArgs> value) {
        onFailure = value;
    }
}
