// Stand-in for Media for Mobile (m4m, not served by any registry here): an audio track's format: sample rate and
// channel count.
package org.m4m;

public abstract class AudioFormat extends MediaFormat {
    private final int audioSampleRateInHz;
    private final int audioChannelCount;

    protected AudioFormat(String mimeType, int audioSampleRateInHz, int audioChannelCount) {
        super(mimeType);
        this.audioSampleRateInHz = audioSampleRateInHz;
        this.audioChannelCount = audioChannelCount;
    }

    public int getAudioSampleRateInHz() {
        return audioSampleRateInHz;
    }

    public int getAudioChannelCount() {
        return audioChannelCount;
    }
}
