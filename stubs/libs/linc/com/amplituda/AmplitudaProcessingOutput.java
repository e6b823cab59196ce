// Stand-in for the Amplituda audio library (not served by any registry here): the outcome of processAudio, handed out by
// get(). Processing has already finished when it is returned.
package linc.com.amplituda;

public final class AmplitudaProcessingOutput<T> {
    private final AmplitudaResult<T> result;

    AmplitudaProcessingOutput(AmplitudaResult<T> result) {
        this.result = result;
    }

    public AmplitudaResult<T> get() {
        return result;
    }
}
