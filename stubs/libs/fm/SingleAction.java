// Stand-in for the WebSync client library's fm.SingleAction (not served by any registry here):
// a callback that takes one argument.
package fm;

public interface SingleAction<T> {
    void invoke(T e);
}
