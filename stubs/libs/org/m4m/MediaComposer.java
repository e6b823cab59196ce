// Stand-in for Media for Mobile (m4m, not served by any registry here): the transcoding job. There is no media
// engine here, so start() copies the source file to the target file unchanged on a background
// thread, reporting start, progress (0-1) and completion to the listener, or the error that
// stopped it; stop() ends the copy and reports onMediaStop. The target formats and effects are
// kept but not applied.
package org.m4m;

import org.m4m.android.AndroidMediaObjectFactory;
import org.m4m.android.graphics.VideoEffect;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

public class MediaComposer {
    private final AndroidMediaObjectFactory factory;
    private final IProgressListener listener;
    private final List<Uri> sourceFiles = new ArrayList<>();
    private final List<VideoEffect> videoEffects = new ArrayList<>();
    private String targetFile;
    private VideoFormat targetVideoFormat;
    private AudioFormat targetAudioFormat;
    private volatile boolean stopped;

    public MediaComposer(AndroidMediaObjectFactory factory, IProgressListener listener) {
        this.factory = factory;
        this.listener = listener;
    }

    public void addSourceFile(Uri uri) {
        sourceFiles.add(uri);
    }

    public void setTargetFile(String path) {
        targetFile = path;
    }

    public void addVideoEffect(VideoEffect effect) {
        videoEffects.add(effect);
    }

    public void setTargetVideoFormat(VideoFormat format) {
        targetVideoFormat = format;
    }

    public void setTargetAudioFormat(AudioFormat format) {
        targetAudioFormat = format;
    }

    public void start() {
        if (sourceFiles.isEmpty() || targetFile == null) {
            throw new IllegalStateException("a source file and a target file are needed");
        }
        Thread thread = new Thread(this::copy, "MediaComposer");
        thread.setDaemon(true);
        thread.start();
    }

    public void stop() {
        stopped = true;
    }

    private void copy() {
        listener.onMediaStart();
        Uri source = sourceFiles.get(0);
        long total = source.length(factory.getContext());
        try (InputStream in = source.open(factory.getContext());
             OutputStream out = new FileOutputStream(targetFile)) {
            byte[] buffer = new byte[64 * 1024];
            long done = 0;
            int n;
            while ((n = in.read(buffer)) > 0) {
                if (stopped) {
                    listener.onMediaStop();
                    return;
                }
                out.write(buffer, 0, n);
                done += n;
                if (total > 0) {
                    listener.onMediaProgress(Math.min(1f, (float) done / total));
                }
            }
        } catch (IOException | RuntimeException e) {
            listener.onError(e);
            return;
        }
        listener.onMediaProgress(1f);
        listener.onMediaDone();
    }
}
