// Stand-in for Media for Mobile (m4m, not served by any registry here): a video frame size in pixels.
package org.m4m;

public class Resolution {
    private final int width;
    private final int height;

    public Resolution(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public int width() {
        return width;
    }

    public int height() {
        return height;
    }
}
