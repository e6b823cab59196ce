package com.velsavo.BiggerCity.server;

import com.velsavo.BiggerCity.Host;
import com.velsavo.BiggerCity.sqlite.BcDatabase;
import com.velsavo.BiggerCity.utils.Authentication;
import com.velsavo.BiggerCity.utils.Session;
import com.velsavo.BiggerCity.volley.BiggerCitySingleton;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import androidx.test.runner.lifecycle.ActivityLifecycleMonitorRegistry;
import androidx.test.runner.lifecycle.Stage;

import com.android.volley.RequestQueue;

import org.junit.rules.ExternalResource;
import org.junit.runner.Description;
import org.junit.runner.notification.RunListener;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Supplier;

import kotlin.Lazy;

import static org.robolectric.Shadows.shadowOf;

/**
 * Runs the app's tests against the stand-in server (stubs/server): one server per JVM, started
 * through the system class loader so that it runs outside Robolectric's sandbox on real time, and
 * bc.server set to it before the app reads the setting. Its data.json is loaded afresh before each
 * test. As a surefire listener it starts the server before the first test class.
 */
public class StandInServerRule extends ExternalResource {
    private static Object server;

    public static class Listener extends RunListener {
        @Override
        public void testRunStarted(Description description) throws Exception {
            server();
        }
    }

    /** The shared server, started on first use; bc.server points at it from then on. */
    public static synchronized Object server() throws Exception {
        if (server == null) {
            Class<?> c = ClassLoader.getSystemClassLoader().loadClass("standin.server.StandInServer");
            server = c.getMethod("shared").invoke(null);
        }
        return server;
    }

    public static String baseUrl() throws Exception {
        return (String) server().getClass().getMethod("baseUrl").invoke(server());
    }

    @Override
    protected void before() throws Throwable {
        server().getClass().getMethod("reset").invoke(server());
        Host.install();
        // A test starts like a fresh process: no recent login or stats sync, no calls waiting for a
        // login, no request queue, database or billing client made for an earlier test's application,
        // and Authentication's preferences those of this test's application, not an earlier one's
        Session.INSTANCE.setLastLogin(0);
        new Authentication(RuntimeEnvironment.getApplication());
        Session.INSTANCE.getQueueArray().clear();
        BcDatabase.Companion.destroyDataBase();
        for (String[] field : new String[][] {{"com.velsavo.BiggerCity.utils.NotificationHelper", "lastSync"},
                {"com.velsavo.BiggerCity.volley.BiggerCitySingleton", "INSTANCE"},
                {"com.velsavo.BiggerCity.billing.BillingClientLifecycle", "instance"}}) {
            Field f = Class.forName(field[0]).getDeclaredField(field[1]);
            f.setAccessible(true);
            f.set(null, null);
        }
    }

    /**
     * The activities the test started end with it (paused, stopped and destroyed through their
     * controllers, their windows removed), as they would with the process, and the requests still
     * on their way (the device status their pause sends) are cancelled, so that no answer reaches
     * the next test.
     */
    @Override
    protected void after() {
        for (Stage stage : Stage.values()) {
            for (Activity a : ActivityLifecycleMonitorRegistry.getInstance().getActivitiesInStage(stage)) {
                ActivityController<?> controller = ReflectionHelpers.getField(shadowOf(a), "controller");
                if (controller != null) controller.close();
            }
        }
        Object volley = ReflectionHelpers.getStaticField(BiggerCitySingleton.class, "INSTANCE");
        Lazy<RequestQueue> queue = volley == null ? null : ReflectionHelpers.getField(volley, "requestQueue$delegate");
        if (queue != null && queue.isInitialized()) queue.getValue().cancelAll(request -> true);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper until result gives a value (an answer from the server came back), up to 60 s. */
    public <T> T await(Supplier<T> result) throws InterruptedException {
        for (int i = 0; i < 3000; i++) {
            // the clock moves on a millisecond a turn, so that a frame the views asked for runs (and
            // the messages held behind its barrier with it)
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1));
            for (View root : windows()) relayoutLost(root);
            T value = result.get();
            if (value != null) return value;
            Thread.sleep(20);
        }
        throw new AssertionError("no answer from the stand-in server");
    }

    @SuppressWarnings("unchecked")
    private static List<View> windows() {
        try {
            Class<?> global = Class.forName("android.view.WindowManagerGlobal");
            Field views = global.getDeclaredField("mViews");
            views.setAccessible(true);
            return new ArrayList<>((List<View>) views.get(global.getMethod("getInstance").invoke(null)));
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * A shown view that still wants a layout while its parent (or, for the window's root, the
     * window) holds no request has lost its request on the way up (it came during a layout pass,
     * and the pass that was to run it never got scheduled). Nothing else would lay out a list's new
     * rows then, so the request is made again and the next frame runs it.
     */
    private static void relayoutLost(View v) {
        if (v.isLayoutRequested() && v.isShown() && v.getParent() != null && !v.getParent().isLayoutRequested()) {
            v.requestLayout();
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) relayoutLost(((ViewGroup) v).getChildAt(i));
        }
    }
}
