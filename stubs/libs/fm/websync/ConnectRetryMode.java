// Stand-in for the WebSync client library's fm.websync.ConnectRetryMode (not served by any
// registry here): whether a failed connect is retried (after the retry backoff) or reported.
package fm.websync;

public enum ConnectRetryMode {
    Retry,
    None
}
