// Stand-in for the WebSync client library's fm.websync.RetryBackoffCallback (not served by any
// registry here): answers how many milliseconds to wait before the next connect attempt.
package fm.websync;

public abstract class RetryBackoffCallback {
    public abstract Integer invoke(BackoffArgs e);
}
