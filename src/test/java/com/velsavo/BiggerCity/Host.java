package com.velsavo.BiggerCity;

import android.app.Application;
import android.content.ComponentName;
import android.os.Handler;
import android.os.Looper;
import android.os.Messenger;

import com.google.firebase.provider.FirebaseInitProvider;
import com.google.firebase.sessions.SessionLifecycleService;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import stubs.keystore.AndroidKeyStoreProvider;

import static org.robolectric.Shadows.shadowOf;

/**
 * What the device does for the app before its first activity and that Robolectric leaves out:
 * the keystore stand-in, the manifest's Firebase init provider, a bound service for Firebase
 * sessions' lifecycle client (Robolectric binds services to a null binder), and none for Room's
 * multi-instance invalidation (the app runs in one process).
 */
public final class Host {
    private Host() {
    }

    public static void install() {
        AndroidKeyStoreProvider.install();
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, SessionLifecycleService.class),
                new Messenger(new Handler(Looper.getMainLooper())).getBinder());
        shadowOf(app).declareComponentUnbindable(new ComponentName(app, "androidx.room.MultiInstanceInvalidationService"));
        Robolectric.setupContentProvider(FirebaseInitProvider.class, "com.velsavo.BiggerCity.firebaseinitprovider");
    }
}
