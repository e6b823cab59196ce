// Stand-in for Media for Mobile (m4m, not served by any registry here): an audio format with its encoder settings
// (bit rate in bytes, AAC profile).
package org.m4m.android;

import org.m4m.AudioFormat;

public class AudioFormatAndroid extends AudioFormat {
    private int audioBitrateInBytes;
    private int audioProfile;

    public AudioFormatAndroid(String mimeType, int sampleRate, int channelCount) {
        super(mimeType, sampleRate, channelCount);
    }

    public void setAudioBitrateInBytes(int value) {
        audioBitrateInBytes = value;
    }

    public void setAudioProfile(int value) {
        audioProfile = value;
    }
}
