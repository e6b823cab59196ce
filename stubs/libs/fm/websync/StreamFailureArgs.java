// Stand-in for the WebSync client library's fm.websync.StreamFailureArgs (not served by any registry here):
// what a broken stream hands to the onStreamFailure callback.
package fm.websync;

public class StreamFailureArgs {
}
