// Stand-in for the Amplituda audio library (not served by any registry here): what was read from one audio input: its
// amplitudes (one per 50 ms, 0-100) and its duration.
package linc.com.amplituda;

import java.util.ArrayList;
import java.util.List;

public final class AmplitudaResult<T> {
    public enum DurationUnit {
        MILLIS
    }

    private final T input;
    private final List<Integer> amplitudes;
    private final long durationMillis;

    AmplitudaResult(T input, List<Integer> amplitudes, long durationMillis) {
        this.input = input;
        this.amplitudes = amplitudes;
        this.durationMillis = durationMillis;
    }

    public List<Integer> amplitudesAsList() {
        return new ArrayList<>(amplitudes);
    }

    public float getAudioDuration(DurationUnit unit) {
        return durationMillis;
    }
}
