// Stand-in for the WebSync client library's fm.websync.ConnectArgs (not served by any registry
// here): the extensions a connect sends (name -> JSON text), its callbacks and its retry rules.
package fm.websync;

import fm.SingleAction;

import java.util.LinkedHashMap;
import java.util.Map;

public class ConnectArgs {
    private final Map<String, String> extensions = new LinkedHashMap<>();
    private SingleAction<ConnectSuccessArgs> onSuccess;
    private SingleAction<ConnectFailureArgs> onFailure;
    private SingleAction<StreamFailureArgs> onStreamFailure;
    private RetryBackoffCallback retryBackoff;
    private ConnectRetryMode retryMode = ConnectRetryMode.Retry;

    public void setExtensionValueJson(String name, String valueJson) {
        extensions.put(name, valueJson);
    }

    public Map<String, String> getExtensions() {
        return extensions;
    }

    public SingleAction<ConnectSuccessArgs> getOnSuccess() {
        return onSuccess;
    }

    public void setOnSuccess(SingleAction<ConnectSuccessArgs> value) {
        onSuccess = value;
    }

    public SingleAction<ConnectFailureArgs> getOnFailure() {
        return onFailure;
    }

    public void setOnFailure(SingleAction<ConnectFailureArgs> value) {
        onFailure = value;
    }

    public SingleAction<StreamFailureArgs> getOnStreamFailure() {
        return onStreamFailure;
    }

    public void setOnStreamFailure(SingleAction<StreamFailureArgs> value) {
        onStreamFailure = value;
    }

    public RetryBackoffCallback getRetryBackoff() {
        return retryBackoff;
    }

    public void setRetryBackoff(RetryBackoffCallback value) {
        retryBackoff = value;
    }

    public ConnectRetryMode getRetryMode() {
        return retryMode;
    }

    public void setRetryMode(ConnectRetryMode value) {
        retryMode = value;
    }
}
