// Stand-in for the WebSync client library's fm.websync.DisconnectCompleteArgs (not served by any registry here):
// what a finished disconnect hands to its onComplete callback.
package fm.websync;

public class DisconnectCompleteArgs {
}
