// Stand-in for Media for Mobile (m4m, not served by any registry here): told how a MediaComposer job goes.
package org.m4m;

public interface IProgressListener {
    void onMediaStart();

    void onMediaProgress(float progress);

    void onMediaDone();

    void onMediaPause();

    void onMediaStop();

    void onError(Exception exception);
}
