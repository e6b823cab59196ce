// Stand-in for the WebSync client library's fm.websync.ServiceSuccessArgs (not served by any registry here):
// what a delivered service call hands to its onSuccess callback.
package fm.websync;

public class ServiceSuccessArgs {
}
