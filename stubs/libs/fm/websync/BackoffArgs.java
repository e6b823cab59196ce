// Stand-in for the WebSync client library's fm.websync.BackoffArgs (not served by any registry
// here): what a retry backoff callback is asked about before a connect is tried again.
package fm.websync;

public class BackoffArgs {
}
