// Stand-in for the WebSync client library's fm.websync.ConnectFailureArgs (not served by any
// registry here): what a failed connect hands to its onFailure callback. The error code is the
// server's errorCode (801: unknown or expired token), or 0 when the server could not be reached.
package fm.websync;

public class ConnectFailureArgs {
    private final int errorCode;

    public ConnectFailureArgs(int errorCode) {
        this.errorCode = errorCode;
    }

    public int getErrorCode() {
        return errorCode;
    }
}
