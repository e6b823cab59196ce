// Stand-in for Media for Mobile (m4m, not served by any registry here): reads a media file's rotation, duration
// and the formats of its first audio and first video track with Android's MediaExtractor once
// its uri is set. A format the file does not have is null.
package org.m4m;

import android.media.MediaExtractor;
import android.util.Log;

import org.m4m.android.AndroidMediaObjectFactory;
import org.m4m.android.AudioFormatAndroid;
import org.m4m.android.VideoFormatAndroid;

import java.io.IOException;

public class MediaFileInfo {
    private static final String TAG = "MediaFileInfo";

    private final AndroidMediaObjectFactory factory;
    private Uri uri;
    private int rotation;
    private long durationInMicroSec;
    private MediaFormat audioFormat;
    private MediaFormat videoFormat;

    public MediaFileInfo(AndroidMediaObjectFactory factory) {
        this.factory = factory;
    }

    public Uri getUri() {
        return uri;
    }

    public void setUri(Uri value) {
        uri = value;
        rotation = 0;
        durationInMicroSec = 0;
        audioFormat = null;
        videoFormat = null;
        MediaExtractor extractor = new MediaExtractor();
        try {
            android.net.Uri source = value.toAndroidUri();
            if (source.getScheme() == null) {
                extractor.setDataSource(value.getString());
            } else {
                extractor.setDataSource(factory.getContext(), source, null);
            }
            for (int i = 0; i < extractor.getTrackCount(); i++) {
                android.media.MediaFormat format = extractor.getTrackFormat(i);
                String mime = format.getString(android.media.MediaFormat.KEY_MIME);
                if (format.containsKey(android.media.MediaFormat.KEY_DURATION)) {
                    durationInMicroSec = Math.max(durationInMicroSec,
                            format.getLong(android.media.MediaFormat.KEY_DURATION));
                }
                if (mime != null && mime.startsWith("audio/") && audioFormat == null) {
                    audioFormat = new AudioFormatAndroid(mime,
                            format.getInteger(android.media.MediaFormat.KEY_SAMPLE_RATE),
                            format.getInteger(android.media.MediaFormat.KEY_CHANNEL_COUNT));
                } else if (mime != null && mime.startsWith("video/") && videoFormat == null) {
                    videoFormat = new VideoFormatAndroid(mime,
                            format.getInteger(android.media.MediaFormat.KEY_WIDTH),
                            format.getInteger(android.media.MediaFormat.KEY_HEIGHT));
                    if (format.containsKey(android.media.MediaFormat.KEY_ROTATION)) {
                        rotation = format.getInteger(android.media.MediaFormat.KEY_ROTATION);
                    }
                }
            }
        } catch (IOException | RuntimeException e) {
            Log.w(TAG, "cannot read " + value.getString(), e);
        } finally {
            extractor.release();
        }
    }

    public int getRotation() {
        return rotation;
    }

    public long getDurationInMicroSec() {
        return durationInMicroSec;
    }

    public MediaFormat getAudioFormat() {
        return audioFormat;
    }

    public MediaFormat getVideoFormat() {
        return videoFormat;
    }
}
