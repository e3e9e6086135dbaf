package com.evledex;

import android.os.Looper;

import com.android.volley.RequestQueue;
import com.evledex.data.api.ApiConfig;
import com.evledex.standin.AppHost;
import com.evledex.util.AppUtils;
import com.evledex.util.ClickUtil;
import com.evledex.util.PreferenceUtil;
import com.evledex.standin.StandInServer;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.security.Permission;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Callable;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * Base of the app's tests: all run in one Robolectric sandbox (the JNI stand-in binds to one class
 * loader), with the server stand-in started before any of the app's classes read their URLs.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

    @BeforeClass
    public static void startServer() {
        StandInServer.start();
        if (System.getSecurityManager() == null) {
            // BaseActivity's crash handler ends the process. Here the process holds every test, so a
            // thread left from an earlier test that fails later must not end them all: that exit is
            // refused (the thread dies). A test that checks an exit sets its own manager.
            System.setSecurityManager(new SecurityManager() {
                @Override
                public void checkPermission(Permission permission) {
                }

                @Override
                public void checkExit(int status) {
                    for (StackTraceElement frame : Thread.currentThread().getStackTrace()) {
                        if (frame.getClassName().startsWith("com.evledex.ui.BaseActivity")) {
                            throw new SecurityException("the crash handler ends no test process");
                        }
                    }
                }
            });
        }
    }

    @Before
    public void installApp() {
        AppHost.Device.install();
        // The settings singleton is bound to this test's app before a thread left from the last
        // test can bind it to that one's.
        ReflectionHelpers.setStaticField(PreferenceUtil.class, "instance", null);
        PreferenceUtil.getInstance(RuntimeEnvironment.getApplication());
        // A new process has had no click yet; the clock starts again with each test.
        ReflectionHelpers.setStaticField(AppUtils.class, "lastClickTime", 0L);
        ReflectionHelpers.setStaticField(ClickUtil.class, "lastClickTime", 0L);
    }

    /**
     * Lets the replies still on their way arrive: the main looper is reset after each test, and a
     * reply left undelivered keeps its cache key busy, so Volley would hold back every later
     * request with it.
     */
    @After
    public void letRepliesArrive() throws InterruptedException {
        RequestQueue queue = ApiConfig.getInstance(RuntimeEnvironment.getApplication()).getParams().getVolleyQueue();
        Set<?> current = ReflectionHelpers.getField(queue, "mCurrentRequests");
        for (long end = System.currentTimeMillis() + 3000; System.currentTimeMillis() < end; ) {
            synchronized (current) {
                if (current.isEmpty()) {
                    return;
                }
            }
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // What never came back ends with this test's process.
        queue.cancelAll(request -> true);
        Map<?, ?> waiting = ReflectionHelpers.getField(queue, "mWaitingRequests");
        synchronized (waiting) {
            waiting.clear();
        }
        synchronized (current) {
            current.clear();
        }
    }

    /** Idles the main looper (where Volley delivers replies) until the condition holds, at most 30 s. */
    public static void idleUntil(Callable<Boolean> condition) {
        long deadline = System.currentTimeMillis() + 30_000;
        try {
            while (!condition.call()) {
                if (System.currentTimeMillis() > deadline) {
                    fail("condition not reached in 30 s");
                }
                Thread.sleep(10);
                shadowOf(Looper.getMainLooper()).idle();
            }
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }
}
