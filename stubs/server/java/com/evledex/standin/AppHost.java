package com.evledex.standin;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import static org.robolectric.Shadows.shadowOf;

/**
 * The host of the start command (start.sh): it plays Android's part around the app and holds none
 * of the app's logic. It starts the server stand-in (which points the app's hosts at itself), lets
 * Robolectric create the Application, launches the launcher activity from the launcher intent and
 * follows the app: it starts the activities the app starts and hands their results back, grants
 * the permissions the app asks for (the user's "allow"), presses a screen's button where the app
 * waits for the user, and prints what each screen shows. With
 * -Drobolectric.graphicsMode=NATIVE it also saves a PNG of each screen under target/screens.
 * <p>
 * Run alone: mvn -q -B test -Dtest=AppHost -Dsurefire.failIfNoSpecifiedTests=false. Surefire's
 * default includes (*Test, Test*, *Tests, *TestCase) leave this class out of the normal test run.
 * Tests drive the app with its Device the same way.
 */
@RunWith(RobolectricTestRunner.class)
public class AppHost {

    private static final String MAIN = "com.evledex.ui.MainActivity";

    @BeforeClass
    public static void startServer() {
        StandInServer.start();
    }

    @Test
    public void start() throws Exception {
        boolean png = "NATIVE".equals(System.getProperty("robolectric.graphicsMode"));
        File screens = new File(System.getProperty("start.screens", "target/screens"));
        if (png) {
            screens.mkdirs();
        }
        Device device = new Device();
        device.printScreens = true;
        device.printer = png ? screens : null;
        device.launch(device.launcherIntent());
        long deadline = System.currentTimeMillis() + 60_000;
        Activity waitingOn = null;
        long waitingSince = 0;
        while (System.currentTimeMillis() < deadline) {
            device.run(250);
            Activity top = device.top();
            if (top == null) {
                System.out.println("[host] the app has no screen left");
                break;
            }
            if (top.getClass().getName().equals(MAIN) && device.quietFor(2000)) {
                break;
            }
            if (top != waitingOn) {
                waitingOn = top;
                waitingSince = System.currentTimeMillis();
            } else if (System.currentTimeMillis() - waitingSince > 5000 && device.quietFor(5000)) {
                // The screen waits for the user: press its button, as a user would.
                Button button = firstButton(top.getWindow().getDecorView());
                if (button == null) {
                    System.out.println("[host] " + top.getClass().getSimpleName() + " waits, nothing to press");
                    break;
                }
                System.out.println("[host] user presses \"" + button.getText() + "\"");
                button.performClick();
                waitingSince = System.currentTimeMillis();
            }
        }
        Activity top = device.top();
        if (top != null) {
            device.print(top);
        }
    }

    private static Button firstButton(View view) {
        if (view instanceof Button && view.isShown() && view.isEnabled()) {
            return (Button) view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                Button button = firstButton(group.getChildAt(i));
                if (button != null) {
                    return button;
                }
            }
        }
        return null;
    }

    /**
     * Android's part for one app inside the Robolectric sandbox: a back stack of activities. Each
     * run lets the app go on: the main looper runs its due messages while the clock moves, the
     * network threads get real time to answer, activities the app starts are created and shown,
     * finished ones are destroyed and their results handed back, and permission requests are
     * answered (granted unless grantPermissions is cleared).
     */
    public static final class Device {

        /** Answers the app's permission requests with "allow" (true) or "deny" (false). */
        public boolean grantPermissions = true;
        /** Prints each screen once it has come to rest (the start command's output). */
        boolean printScreens;
        /** When set, every screen printed is also saved there as a PNG (native graphics only). */
        File printer;
        private Activity printed;

        private final List<Entry> stack = new ArrayList<>();
        private final Map<Object, Boolean> answered = new IdentityHashMap<>();
        private final Application app = RuntimeEnvironment.getApplication();
        private long lastChange = System.currentTimeMillis();
        private int screenCount;

        private static final class Entry {
            final ActivityController<? extends Activity> controller;
            final Entry caller;
            final Intent intent;
            final int requestCode;

            Entry(ActivityController<? extends Activity> controller, Entry caller, Intent intent, int requestCode) {
                this.controller = controller;
                this.caller = caller;
                this.intent = intent;
                this.requestCode = requestCode;
            }
        }

        public Device() {
            install();
        }

        /** What a device has before the app runs: mounted storage and the app installed signed. */
        public static void install() {
            // Robolectric reports the storage removed by default.
            ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
            // Robolectric's package has no certificate: give it one.
            Application app = RuntimeEnvironment.getApplication();
            PackageInfo info = shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName());
            if (info.signatures == null) {
                info.signatures = new Signature[]{new Signature("3082010a0282010100c0ffee")};
            }
        }

        /** The intent the launcher sends: MAIN/LAUNCHER to the app's launcher activity. */
        public Intent launcherIntent() {
            Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
            if (intent == null) {
                throw new IllegalStateException("no launcher activity in the manifest");
            }
            return intent;
        }

        /** Starts an activity from outside the app (launcher, notification), shows it and returns it. */
        public Activity launch(Intent intent) {
            show(intent, null, -1);
            Activity launched = top();
            settle();
            return launched;
        }

        /** The activity in front, or null. */
        public Activity top() {
            return stack.isEmpty() ? null : stack.get(stack.size() - 1).controller.get();
        }

        /** The activity in front if it is a type, else null. */
        public <T extends Activity> T top(Class<T> type) {
            Activity top = top();
            return type.isInstance(top) ? type.cast(top) : null;
        }

        /** The live activities, oldest first. */
        public List<Activity> activities() {
            List<Activity> list = new ArrayList<>();
            for (Entry entry : stack) {
                list.add(entry.controller.get());
            }
            return list;
        }

        /** Lets the app run for millis of device time (at about the same real time). */
        public void run(long millis) {
            long step = 20;
            for (long done = 0; done < millis; done += step) {
                try {
                    Thread.sleep(step);
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                    return;
                }
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(step));
                settle();
                Activity top = top();
                if (printScreens && top != null && top != printed && quietFor(1000)) {
                    printed = top;
                    print(top);
                }
            }
        }

        /** Runs the app until the condition holds; fails after maxMillis of device time. */
        public void runUntil(Callable<Boolean> condition, long maxMillis) {
            for (long done = 0; ; done += 20) {
                try {
                    if (condition.call()) {
                        return;
                    }
                } catch (Exception e) {
                    throw new AssertionError(e);
                }
                if (done > maxMillis) {
                    throw new AssertionError("the app did not get there in " + maxMillis + " ms");
                }
                run(20);
            }
        }

        /** True when no screen came or went for millis of real time. */
        boolean quietFor(long millis) {
            return System.currentTimeMillis() - lastChange >= millis;
        }

        private void show(Intent intent, Entry caller, int requestCode) {
            Class<? extends Activity> type = activityClass(intent);
            Intent sent = new Intent(intent);
            Entry below = stack.isEmpty() ? null : stack.get(stack.size() - 1);
            if ((intent.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0) {
                for (int i = stack.size() - 1; i >= 0; i--) {
                    if (stack.get(i).controller.get().getClass() == type) {
                        // CLEAR_TOP: the ones above it go; with SINGLE_TOP it gets the intent.
                        while (stack.size() > i + 1) {
                            destroy(stack.remove(stack.size() - 1), true);
                        }
                        Entry existing = stack.get(i);
                        if ((intent.getFlags() & Intent.FLAG_ACTIVITY_SINGLE_TOP) != 0) {
                            existing.controller.pause().newIntent(sent).resume();
                            lastChange = System.currentTimeMillis();
                            return;
                        }
                        destroy(stack.remove(i), true);
                        below = stack.isEmpty() ? null : stack.get(stack.size() - 1);
                        break;
                    }
                }
            }
            if (below != null && !below.controller.get().isFinishing()) {
                below.controller.pause();
            }
            ActivityController<? extends Activity> controller = Robolectric.buildActivity(type, sent);
            stack.add(new Entry(controller, caller, sent, requestCode));
            controller.setup();
            if (below != null && !below.controller.get().isFinishing()) {
                below.controller.stop();
            }
            lastChange = System.currentTimeMillis();
            System.out.println("[host] " + type.getSimpleName() + " started"
                    + (requestCode >= 0 ? " for result " + requestCode : ""));
        }

        @SuppressWarnings("unchecked")
        private Class<? extends Activity> activityClass(Intent intent) {
            String name = intent.getComponent() != null ? intent.getComponent().getClassName() : null;
            if (name == null) {
                android.content.pm.ResolveInfo info = app.getPackageManager().resolveActivity(intent, 0);
                name = info == null ? null : info.activityInfo.name;
            }
            if (name == null) {
                throw new IllegalStateException("no activity for " + intent);
            }
            try {
                return (Class<? extends Activity>) Class.forName(name, true, app.getClassLoader());
            } catch (ClassNotFoundException e) {
                throw new IllegalStateException(e);
            }
        }

        /** One round of the activity manager's work. */
        private void settle() {
            // Permission requests get the user's answer.
            for (Entry entry : new ArrayList<>(stack)) {
                Activity activity = entry.controller.get();
                ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
                if (request != null && !answered.containsKey(request)) {
                    answered.put(request, true);
                    String[] names = request.requestedPermissions;
                    int[] results = new int[names.length];
                    if (grantPermissions) {
                        shadowOf(app).grantPermissions(names);
                    }
                    Arrays.fill(results, grantPermissions ? PackageManager.PERMISSION_GRANTED
                            : PackageManager.PERMISSION_DENIED);
                    System.out.println("[host] user " + (grantPermissions ? "allows " : "denies ")
                            + Arrays.toString(names));
                    activity.onRequestPermissionsResult(request.requestCode, names, results);
                }
            }
            // Activities the app started, in the order it started them.
            List<ShadowActivity.IntentForResult> started = new ArrayList<>();
            for (Entry entry : new ArrayList<>(stack)) {
                ShadowActivity.IntentForResult next;
                while ((next = shadowOf(entry.controller.get()).getNextStartedActivityForResult()) != null) {
                    started.add(next);
                    shadowOf(app).getNextStartedActivity();
                }
            }
            Intent plain;
            while ((plain = shadowOf(app).getNextStartedActivity()) != null) {
                started.add(new ShadowActivity.IntentForResult(plain, -1));
            }
            Collections.reverse(started);
            for (ShadowActivity.IntentForResult next : started) {
                if (PackageManager.ACTION_REQUEST_PERMISSIONS.equals(next.intent.getAction())) {
                    continue; // the permission dialog: answered above
                }
                Entry caller = stack.isEmpty() ? null : stack.get(stack.size() - 1);
                show(next.intent, next.requestCode >= 0 ? caller : null, next.requestCode);
            }
            // Finished activities go, handing their result to the one that asked for it.
            for (int i = stack.size() - 1; i >= 0; i--) {
                Entry entry = stack.get(i);
                if (entry.controller.get().isFinishing()) {
                    stack.remove(i);
                    boolean wasTop = i == stack.size();
                    destroy(entry, wasTop);
                    i = Math.min(i, stack.size());
                }
            }
        }

        private void destroy(Entry entry, boolean resumeBelow) {
            Activity activity = entry.controller.get();
            ShadowActivity shadow = shadowOf(activity);
            entry.controller.pause();
            Entry below = stack.isEmpty() ? null : stack.get(stack.size() - 1);
            if (entry.caller != null && stack.contains(entry.caller)) {
                shadowOf(entry.caller.controller.get()).receiveResult(entry.intent, shadow.getResultCode(),
                        shadow.getResultIntent());
            }
            if (resumeBelow && below != null && !below.controller.get().isFinishing()) {
                below.controller.restart().resume();
            }
            entry.controller.stop().destroy();
            lastChange = System.currentTimeMillis();
            System.out.println("[host] " + activity.getClass().getSimpleName() + " finished");
        }

        /** Prints what the activity shows (title and visible texts, dialogs included). */
        public void print(Activity activity) {
            StringBuilder out = new StringBuilder();
            out.append("== ").append(activity.getClass().getSimpleName()).append(" \"")
                    .append(activity.getTitle()).append("\"\n");
            List<String> texts = new ArrayList<>();
            collectTexts(activity.getWindow().getDecorView(), texts);
            out.append("   texts: ").append(texts).append('\n');
            for (Dialog dialog : ShadowDialog.getShownDialogs()) {
                if (dialog.isShowing() && dialog.getWindow() != null) {
                    List<String> dialogTexts = new ArrayList<>();
                    collectTexts(dialog.getWindow().getDecorView(), dialogTexts);
                    out.append("   dialog: ").append(dialogTexts).append('\n');
                }
            }
            System.out.print(out);
            if (printer != null) {
                savePng(activity);
            }
        }

        private static void collectTexts(View view, List<String> texts) {
            if (!view.isShown()) {
                return;
            }
            if (view instanceof TextView) {
                CharSequence text = ((TextView) view).getText();
                if (text != null && text.toString().trim().length() > 0) {
                    texts.add(text.toString().trim());
                }
            }
            if (view instanceof ViewGroup) {
                ViewGroup group = (ViewGroup) view;
                for (int i = 0; i < group.getChildCount(); i++) {
                    collectTexts(group.getChildAt(i), texts);
                }
            }
        }

        private void savePng(Activity activity) {
            View root = activity.getWindow().getDecorView();
            if (root.getWidth() <= 0 || root.getHeight() <= 0) {
                return;
            }
            Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap);
            root.draw(canvas);
            for (Dialog dialog : ShadowDialog.getShownDialogs()) {
                if (dialog.isShowing() && dialog.getWindow() != null) {
                    View dialogView = dialog.getWindow().getDecorView();
                    if (dialogView.getWidth() > 0 && dialogView.getHeight() > 0) {
                        canvas.save();
                        canvas.translate((root.getWidth() - dialogView.getWidth()) / 2f,
                                (root.getHeight() - dialogView.getHeight()) / 2f);
                        dialogView.draw(canvas);
                        canvas.restore();
                    }
                }
            }
            File file = new File(printer, String.format("%02d-%s.png", ++screenCount,
                    activity.getClass().getSimpleName()));
            try (OutputStream out = new FileOutputStream(file)) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
                System.out.println("   png: " + file.getPath());
            } catch (IOException e) {
                System.out.println("   png not saved: " + e);
            }
        }
    }
}
