// Stand-in for Media for Mobile (m4m, not served by any registry here): a video effect that turns the frames by an
// angle in degrees (kept, not applied: there is no renderer here).
package org.m4m.android.graphics;

public class VideoEffect {
    private final int angle;
    private final EglUtil eglUtil;

    public VideoEffect(int angle, EglUtil eglUtil) {
        this.angle = angle;
        this.eglUtil = eglUtil;
    }
}
