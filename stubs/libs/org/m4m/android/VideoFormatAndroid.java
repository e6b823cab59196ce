// Stand-in for Media for Mobile (m4m, not served by any registry here): a video format with its encoder settings
// (bit rate in kilobytes, frame rate, key frame interval).
package org.m4m.android;

import org.m4m.VideoFormat;

public class VideoFormatAndroid extends VideoFormat {
    private int videoBitRateInKBytes;
    private int videoFrameRate;
    private int videoIFrameInterval;

    public VideoFormatAndroid(String mimeType, int width, int height) {
        super(mimeType, width, height);
    }

    public void setVideoBitRateInKBytes(int value) {
        videoBitRateInKBytes = value;
    }

    public void setVideoFrameRate(int value) {
        videoFrameRate = value;
    }

    public void setVideoIFrameInterval(int value) {
        videoIFrameInterval = value;
    }
}
