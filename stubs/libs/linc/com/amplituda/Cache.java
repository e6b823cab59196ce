// Stand-in for the Amplituda audio library (not served by any registry here): the cache setting a processing request
// carries. Nothing is cached here: every request reads its audio again.
package linc.com.amplituda;

public final class Cache {
    private final int state;

    private Cache(int state) {
        this.state = state;
    }

    public static Cache withParams(int state) {
        return new Cache(state);
    }
}
