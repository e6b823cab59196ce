// Stand-in for Media for Mobile (m4m, not served by any registry here): the Android side of a media job: its context
// and the GL helper that video effects draw with.
package org.m4m.android;

import android.content.Context;

import org.m4m.android.graphics.EglUtil;

public class AndroidMediaObjectFactory {
    private final Context context;
    private final EglUtil eglUtil = new EglUtil();

    public AndroidMediaObjectFactory(Context context) {
        this.context = context;
    }

    public Context getContext() {
        return context;
    }

    public EglUtil getEglUtil() {
        return eglUtil;
    }
}
