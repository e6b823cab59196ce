// Stand-in for Media for Mobile (m4m, not served by any registry here): a media location, as the text of a file
// path or an Android content or file uri.
package org.m4m;

import android.content.Context;
import android.content.res.AssetFileDescriptor;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

public class Uri {
    private final String uri;

    public Uri(String uri) {
        this.uri = uri;
    }

    public String getString() {
        return uri;
    }

    android.net.Uri toAndroidUri() {
        return android.net.Uri.parse(uri);
    }

    /** The size in bytes of what this uri names, or 0 when it is not known. */
    long length(Context context) {
        android.net.Uri parsed = toAndroidUri();
        if (parsed.getScheme() == null || "file".equals(parsed.getScheme())) {
            return new File(parsed.getScheme() == null ? uri : String.valueOf(parsed.getPath())).length();
        }
        try (AssetFileDescriptor descriptor = context.getContentResolver().openAssetFileDescriptor(parsed, "r")) {
            return descriptor == null ? 0 : Math.max(0, descriptor.getLength());
        } catch (IOException | RuntimeException e) {
            return 0;
        }
    }

    InputStream open(Context context) throws IOException {
        android.net.Uri parsed = toAndroidUri();
        if (parsed.getScheme() == null) {
            return new FileInputStream(uri);
        }
        InputStream in = context.getContentResolver().openInputStream(parsed);
        if (in == null) {
            throw new IOException("cannot open " + uri);
        }
        return in;
    }
}
