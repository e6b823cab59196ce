// Stand-in for Media for Mobile (m4m, not served by any registry here): the format of one media track, by its MIME
// type.
package org.m4m;

public abstract class MediaFormat {
    private final String mimeType;

    protected MediaFormat(String mimeType) {
        this.mimeType = mimeType;
    }
}
