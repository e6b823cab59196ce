// Stand-in for the WebSync client library's fm.websync.ServiceFailureArgs (not served by any
// registry here): what a failed service call hands to its onFailure callback.
package fm.websync;

public class ServiceFailureArgs {
}
