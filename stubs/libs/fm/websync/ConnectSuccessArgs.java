// Stand-in for the WebSync client library's fm.websync.ConnectSuccessArgs (not served by any registry here):
// what a successful connect hands to its onSuccess callback.
package fm.websync;

public class ConnectSuccessArgs {
}
