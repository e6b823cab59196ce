// Stand-in for Media for Mobile (m4m, not served by any registry here): a video track's format: its frame size.
package org.m4m;

public abstract class VideoFormat extends MediaFormat {
    private final Resolution videoFrameSize;

    protected VideoFormat(String mimeType, int width, int height) {
        super(mimeType);
        videoFrameSize = new Resolution(width, height);
    }

    public Resolution getVideoFrameSize() {
        return videoFrameSize;
    }
}
