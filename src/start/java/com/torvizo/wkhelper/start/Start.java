package com.torvizo.wkhelper.start;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowApplication;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * The start: Android's part of running the app, with Robolectric as the host. The Application starts
 * from the manifest, the launcher activity is launched, and then the main looper keeps going in real
 * time while every service and activity that the app starts is created, as the system would.
 * Commands on standard input: key NAME, start CLASS [name=value ...], service CLASS [name=value ...],
 * shot FILE, wait SECONDS, quit. Settings (system properties): start.width, start.height (the screen),
 * wkhelper.udp.port (the UDP port that RemoteService listens on), start.app.cert (the certificate file,
 * as keytool -exportcert writes it, that the installed app is signed with).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = {ShadowArchivePackageManager.class, TvRootShell.class, ShadowViewSwitcher.class}, instrumentedPackages = "com.torvizo.shell")
public class Start {
    private static final String PACKAGE = "com.torvizo.wkhelper";
    private static final BlockingQueue<String> COMMANDS = new LinkedBlockingQueue<>();

    private final int width = Integer.getInteger("start.width", 1920);
    private final int height = Integer.getInteger("start.height", 1080);
    private final List<ActivityController<? extends Activity>> activities = new ArrayList<>();
    /** Android pauses and stops an activity once: those already paused, and already stopped. */
    private final java.util.Set<ActivityController<? extends Activity>> pausedOnes =
            java.util.Collections.newSetFromMap(new java.util.IdentityHashMap<>());
    private final java.util.Set<ActivityController<? extends Activity>> stoppedOnes =
            java.util.Collections.newSetFromMap(new java.util.IdentityHashMap<>());
    private final Map<String, ServiceController<? extends Service>> services = new HashMap<>();
    private Application app;
    private ImeHost ime;
    private final VideoHost video = new VideoHost();
    private long lastTick;
    private String lastFront = "";

    public static void main(String[] args) {
        org.junit.runner.Result result = JUnitCore.runClasses(Start.class);
        result.getFailures().forEach(f -> System.out.println("failed: " + f.getTrace()));
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    /** Read in the sandbox: Robolectric loads this class again there, with a COMMANDS of its own. */
    private static void readCommands() {
        Thread reader = new Thread(() -> {
            try (BufferedReader in = new BufferedReader(new InputStreamReader(System.in))) {
                String line;
                while ((line = in.readLine()) != null) {
                    COMMANDS.add(line.trim());
                }
            } catch (Exception ignored) {
            }
            COMMANDS.add("quit");
        }, "stdin");
        reader.setDaemon(true);
        reader.start();
    }

    @Test
    public void run() throws Exception {
        RuntimeEnvironment.setQualifiers("w" + width + "dp-h" + height + "dp-land-television-mdpi");
        app = RuntimeEnvironment.getApplication();
        // a TV has no touch screen: its windows are never in touch mode, so the focus shows and keys reach it
        org.robolectric.shadows.ShadowInstrumentation.getInstrumentation().setInTouchMode(false);
        String cert = System.getProperty("start.app.cert");
        if (cert != null) {
            // the certificate the installed app is signed with (an update must carry the same)
            shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(PACKAGE).signatures =
                    new android.content.pm.Signature[] {ShadowArchivePackageManager.readCertificate(cert)};
        }
        System.out.println("started: " + app.getClass().getName());
        // the user's part in the system settings, and the system's part for the input method
        // (-Dstart.ime=false: the user has not chosen it, as on a TV that still needs the power-boot reminder)
        if (Boolean.parseBoolean(System.getProperty("start.ime", "true"))) {
            ImeHost.enable(app);
        }
        try {
            ime = new ImeHost(app);
        } catch (Throwable t) {
            System.out.println("no input method: " + t);
        }
        lastTick = System.currentTimeMillis();
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(PACKAGE);
        if (launch == null) {
            launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(PACKAGE);
            List<android.content.pm.ResolveInfo> found = app.getPackageManager().queryIntentActivities(launch, 0);
            if (!found.isEmpty()) {
                launch.setClassName(PACKAGE, found.get(0).activityInfo.name);
            }
        }
        if (launch.getComponent() != null) {
            launch(launch);
        } else {
            System.out.println("no launcher activity");
        }
        settle();
        readCommands();
        while (true) {
            String line = COMMANDS.poll(50, TimeUnit.MILLISECONDS);
            tick();
            if (line == null || line.isEmpty() || line.startsWith("#")) {
                continue;
            }
            System.out.println("> " + line);
            String[] parts = line.split("\\s+");
            try {
                if (!command(parts)) {
                    break;
                }
            } catch (Throwable t) {
                System.out.println("error: " + t);
                t.printStackTrace(System.out);
            }
            settle();
            System.out.println("front: " + front());
        }
        for (int i = activities.size() - 1; i >= 0; i--) {
            end(activities.get(i));
        }
        for (ServiceController<? extends Service> service : services.values()) {
            service.destroy();
        }
        System.out.println("quit");
    }

    private boolean command(String[] parts) throws Exception {
        switch (parts[0]) {
            case "quit":
                return false;
            case "wait":
                long end = System.currentTimeMillis() + (long) (Double.parseDouble(parts[1]) * 1000);
                while (System.currentTimeMillis() < end) {
                    Thread.sleep(20);
                    tick();
                }
                return true;
            case "key":
                key(parts[1]);
                return true;
            case "start":
                app.startActivity(intent(parts).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
                return true;
            case "service":
                app.startService(intent(parts));
                return true;
            case "shot":
                shot(new File(parts[1]));
                return true;
            default:
                System.out.println("unknown command: " + parts[0]);
                return true;
        }
    }

    private Intent intent(String[] parts) {
        String cls = parts[1].startsWith(".") ? PACKAGE + parts[1] : parts[1];
        Intent intent = new Intent().setComponent(new ComponentName(PACKAGE, cls));
        for (int i = 2; i < parts.length; i++) {
            int eq = parts[i].indexOf('=');
            String name = parts[i].substring(0, eq);
            String value = parts[i].substring(eq + 1);
            if (value.equals("true") || value.equals("false")) {
                intent.putExtra(name, Boolean.parseBoolean(value));
            } else if (value.matches("-?\\d{1,9}")) {
                intent.putExtra(name, Integer.parseInt(value));
            } else {
                intent.putExtra(name, value);
            }
        }
        return intent;
    }

    private void key(String name) {
        int code = KeyEvent.keyCodeFromString(name.startsWith("KEYCODE_") ? name : "KEYCODE_" + name);
        Activity activity = frontActivity();
        if (code == KeyEvent.KEYCODE_UNKNOWN || activity == null) {
            System.out.println("no key " + name + (activity == null ? " (no activity)" : ""));
            return;
        }
        // as on a device, a dialog of the front activity takes the keys, and an arrow key that
        // nothing took moves the focus
        View dialog = dialogWindow(activity);
        // Robolectric's activity answers getCurrentFocus() from a field: give it the real focus
        shadowOf(activity).setCurrentFocus(activity.getWindow().getDecorView().findFocus());
        long now = SystemClock.uptimeMillis();
        KeyEvent down = new KeyEvent(now, now, KeyEvent.ACTION_DOWN, code, 0);
        if (!(dialog != null ? dialog.dispatchKeyEvent(down) : activity.dispatchKeyEvent(down))) {
            moveFocus(dialog != null ? dialog : activity.getWindow().getDecorView(), code);
        }
        tick();
        KeyEvent up = new KeyEvent(now, SystemClock.uptimeMillis(), KeyEvent.ACTION_UP, code, 0);
        if (dialog != null) {
            dialog.dispatchKeyEvent(up);
        } else {
            activity.dispatchKeyEvent(up);
        }
    }

    /** The last focusable application window (a dialog) that the activity opened. */
    private View dialogWindow(Activity activity) {
        View found = null;
        for (View view : windowViews()) {
            if (view != activity.getWindow().getDecorView() && isDialog(view) && ownedBy(view, activity)
                    && (((WindowManager.LayoutParams) view.getLayoutParams()).flags & WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE) == 0) {
                found = view;
            }
        }
        return found;
    }

    /** A dialog's window belongs to the activity its context wraps (shown in onCreate or later). */
    private static boolean ownedBy(View view, Activity activity) {
        for (android.content.Context c = view.getContext(); c instanceof android.content.ContextWrapper;
                c = ((android.content.ContextWrapper) c).getBaseContext()) {
            if (c == activity) {
                return true;
            }
        }
        return false;
    }

    private static boolean isDialog(View view) {
        return view.getLayoutParams() instanceof WindowManager.LayoutParams
                && ((WindowManager.LayoutParams) view.getLayoutParams()).type <= WindowManager.LayoutParams.LAST_SUB_WINDOW;
    }

    private void moveFocus(View root, int code) {
        int direction;
        switch (code) {
            case KeyEvent.KEYCODE_DPAD_LEFT: direction = View.FOCUS_LEFT; break;
            case KeyEvent.KEYCODE_DPAD_RIGHT: direction = View.FOCUS_RIGHT; break;
            case KeyEvent.KEYCODE_DPAD_UP: direction = View.FOCUS_UP; break;
            case KeyEvent.KEYCODE_DPAD_DOWN: direction = View.FOCUS_DOWN; break;
            default: return;
        }
        View focused = root.findFocus();
        View next = focused == null ? null : focused.focusSearch(direction);
        if (focused == null) {
            root.restoreDefaultFocus();
        } else if (next != null && next != focused) {
            next.requestFocus(direction);
        }
        View now = root.findFocus();
        if (now != focused) {
            System.out.println("focus: " + (now == null ? "none" : now.getId() > 0
                    ? now.getResources().getResourceEntryName(now.getId()) : now.getClass().getSimpleName()));
        }
    }

    @SuppressWarnings("unchecked")
    private List<View> windowViews() {
        WindowManager wm = app.getSystemService(WindowManager.class);
        try {
            Object shadow = org.robolectric.shadow.api.Shadow.extract(wm);
            return (List<View>) shadow.getClass().getMethod("getViews").invoke(shadow);
        } catch (ReflectiveOperationException e) {
            return new ArrayList<>();
        }
    }

    private void shot(File file) throws Exception {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(Color.BLACK);
        Activity activity = frontActivity();
        if (activity != null) {
            // a playing video's surface lies under the window: it shows where the window leaves it bare
            View decor = activity.getWindow().getDecorView();
            android.graphics.drawable.Drawable background = video.underlay(decor, canvas, width, height);
            draw(decor, canvas);
            video.restore(decor, background);
        }
        // the app's own overlay windows (WindowManager.addView) and the front activity's dialogs
        // lie over the activity; the windows of the activities behind it don't show
        for (View view : windowViews()) {
            if (!isActivityWindow(view) && (!isDialog(view) || activity != null && ownedBy(view, activity))
                    && view.getVisibility() == View.VISIBLE) {
                draw(view, canvas);
            }
        }
        if (file.getParentFile() != null) {
            file.getParentFile().mkdirs();
        }
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("shot: " + file.getAbsolutePath());
    }

    private boolean isActivityWindow(View view) {
        for (ActivityController<? extends Activity> controller : activities) {
            if (controller.get().getWindow().peekDecorView() == view) {
                return true;
            }
        }
        return false;
    }

    private void draw(View view, Canvas canvas) {
        // the input method's keyboard lies at the bottom, as a dialog lies where its gravity says;
        // so does an overlay window of its content's size (a floating toast, the child-lock icon)
        if (isDialog(view) || view.getLayoutParams() instanceof WindowManager.LayoutParams
                && (((WindowManager.LayoutParams) view.getLayoutParams()).type == WindowManager.LayoutParams.TYPE_INPUT_METHOD
                || view.getLayoutParams().width == WindowManager.LayoutParams.WRAP_CONTENT
                || view.getLayoutParams().height == WindowManager.LayoutParams.WRAP_CONTENT)) {
            // a dialog: its own size, placed by its gravity, over a dimmed screen
            WindowManager.LayoutParams lp = (WindowManager.LayoutParams) view.getLayoutParams();
            view.measure(spec(lp.width, width), spec(lp.height, height));
            android.graphics.Rect frame = new android.graphics.Rect();
            android.view.Gravity.apply(lp.gravity, view.getMeasuredWidth(), view.getMeasuredHeight(),
                    new android.graphics.Rect(0, 0, width, height), lp.x, lp.y, frame);
            // as the window manager does, a window that runs off the screen is moved back onto it
            android.view.Gravity.applyDisplay(lp.gravity, new android.graphics.Rect(0, 0, width, height), frame);
            view.layout(0, 0, frame.width(), frame.height());
            if ((lp.flags & WindowManager.LayoutParams.FLAG_DIM_BEHIND) != 0) {
                canvas.drawColor(Color.argb((int) (lp.dimAmount * 255), 0, 0, 0));
            }
            int save = canvas.save();
            canvas.translate(frame.left, frame.top);
            view.draw(canvas);
            canvas.restoreToCount(save);
            return;
        }
        int w = view.getLayoutParams() != null && view.getLayoutParams().width > 0 ? view.getLayoutParams().width : width;
        int h = view.getLayoutParams() != null && view.getLayoutParams().height > 0 ? view.getLayoutParams().height : height;
        view.measure(View.MeasureSpec.makeMeasureSpec(w, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(h, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, w, h);
        int save = canvas.save();
        if (view.getLayoutParams() instanceof WindowManager.LayoutParams) {
            WindowManager.LayoutParams lp = (WindowManager.LayoutParams) view.getLayoutParams();
            canvas.translate(lp.x, lp.y);
        }
        view.draw(canvas);
        canvas.restoreToCount(save);
    }

    private static int spec(int size, int screen) {
        return size >= 0 ? View.MeasureSpec.makeMeasureSpec(size, View.MeasureSpec.EXACTLY)
                : View.MeasureSpec.makeMeasureSpec(screen, size == -1 ? View.MeasureSpec.EXACTLY : View.MeasureSpec.AT_MOST);
    }

    /** Runs what is due on the main looper, with the clock following real time. */
    private void tick() {
        long now = System.currentTimeMillis();
        long elapsed = Math.max(0, now - lastTick);
        lastTick = now;
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(elapsed));
        deliver();
        video.tick(frontActivity(), elapsed);
    }

    /** Lets the app finish what a command set going: starts, finishes and posted messages. */
    private void settle() {
        for (int i = 0; i < 5; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            deliver();
        }
        String front = front();
        if (!front.equals(lastFront)) {
            lastFront = front;
            // the system's part: the running task is the activity in front (ActivityManager.getRunningTasks)
            Activity activity = frontActivity();
            android.app.ActivityManager.RunningTaskInfo task = new android.app.ActivityManager.RunningTaskInfo();
            task.topActivity = activity == null ? null : activity.getComponentName();
            shadowOf(app.getSystemService(android.app.ActivityManager.class)).setTasks(activity == null
                    ? new ArrayList<android.app.ActivityManager.RunningTaskInfo>() : java.util.Collections.singletonList(task));
        }
    }

    /** The host's part: creates each service and activity the app asked for, and ends finished ones. */
    private void deliver() {
        ShadowApplication shadowApp = shadowOf(app);
        boolean changed = true;
        while (changed) {
            changed = false;
            Intent service = shadowApp.getNextStartedService();
            if (service != null) {
                changed = true;
                startService(service);
            }
            Intent stopped = shadowApp.getNextStoppedService();
            if (stopped != null && stopped.getComponent() != null) {
                changed = true;
                ServiceController<? extends Service> controller = services.remove(stopped.getComponent().getClassName());
                if (controller != null) {
                    controller.destroy();
                }
            }
            Intent activity = shadowApp.getNextStartedActivity();
            if (activity != null) {
                changed = true;
                launch(activity);
            }
            for (int i = activities.size() - 1; i >= 0; i--) {
                ActivityController<? extends Activity> controller = activities.get(i);
                if (controller.get().isFinishing() || controller.get().isDestroyed()) {
                    changed = true;
                    activities.remove(i);
                    boolean wasFront = i == activities.size();
                    if (!controller.get().isDestroyed()) {
                        end(controller);
                    }
                    if (wasFront && !activities.isEmpty()) {
                        ActivityController<? extends Activity> back = activities.get(activities.size() - 1);
                        back.restart().resume();
                        pausedOnes.remove(back);
                        stoppedOnes.remove(back);
                    }
                }
            }
        }
        if (ime != null && !activities.isEmpty()) {
            ime.follow(activities.get(activities.size() - 1));
        }
    }

    private void startService(Intent intent) {
        ComponentName component = resolve(intent, false);
        if (component == null) {
            System.out.println("no service for " + intent);
            return;
        }
        try {
            ServiceController<? extends Service> controller = services.get(component.getClassName());
            if (controller == null) {
                Class<? extends Service> cls = Class.forName(component.getClassName()).asSubclass(Service.class);
                controller = Robolectric.buildService(cls, intent).create();
                services.put(component.getClassName(), controller);
                System.out.println("service created: " + component.getClassName());
            }
            controller.withIntent(intent).startCommand(0, services.size());
        } catch (Throwable t) {
            System.out.println("service failed: " + component.getClassName() + ": " + t);
            t.printStackTrace(System.out);
        }
    }

    private void launch(Intent intent) {
        ComponentName component = resolve(intent, true);
        if (component == null) {
            System.out.println("no activity for " + intent + " (outside the app: not started)");
            return;
        }
        try {
            intent.setComponent(component);
            ActivityController<? extends Activity> top = activities.isEmpty() ? null : activities.get(activities.size() - 1);
            if (top != null && top.get().getClass().getName().equals(component.getClassName()) && singleTop(intent, component)) {
                top.newIntent(intent);
                return;
            }
            Class<? extends Activity> cls = Class.forName(component.getClassName()).asSubclass(Activity.class);
            if (top != null) {
                top.pause();
                pausedOnes.add(top);
            }
            ActivityController<? extends Activity> controller = Robolectric.buildActivity(cls, intent).setup();
            activities.add(controller);
            if (top != null && !top.get().isFinishing()) {
                top.stop();
                stoppedOnes.add(top);
            }
            System.out.println("activity started: " + component.getClassName());
        } catch (Throwable t) {
            System.out.println("activity failed: " + component.getClassName() + ": " + t);
            t.printStackTrace(System.out);
        }
    }

    private void end(ActivityController<? extends Activity> controller) {
        if (!pausedOnes.remove(controller)) {
            controller.pause();
        }
        if (!stoppedOnes.remove(controller)) {
            controller.stop();
        }
        controller.destroy();
    }

    private boolean singleTop(Intent intent, ComponentName component) {
        if ((intent.getFlags() & Intent.FLAG_ACTIVITY_SINGLE_TOP) != 0) {
            return true;
        }
        try {
            ActivityInfo info = app.getPackageManager().getActivityInfo(component, 0);
            return info.launchMode == ActivityInfo.LAUNCH_SINGLE_TOP || info.launchMode == ActivityInfo.LAUNCH_SINGLE_TASK
                    || info.launchMode == ActivityInfo.LAUNCH_SINGLE_INSTANCE;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    private ComponentName resolve(Intent intent, boolean activity) {
        if (intent.getComponent() != null) {
            return intent.getComponent().getPackageName().equals(PACKAGE) || classExists(intent.getComponent().getClassName())
                    ? intent.getComponent() : null;
        }
        PackageManager pm = app.getPackageManager();
        Intent own = new Intent(intent).setPackage(PACKAGE);
        if (activity) {
            android.content.pm.ResolveInfo info = pm.resolveActivity(own, 0);
            return info == null ? null : new ComponentName(PACKAGE, info.activityInfo.name);
        }
        android.content.pm.ResolveInfo info = pm.resolveService(own, 0);
        return info == null ? null : new ComponentName(PACKAGE, info.serviceInfo.name);
    }

    private static boolean classExists(String name) {
        try {
            Class.forName(name);
            return true;
        } catch (ClassNotFoundException e) {
            return false;
        }
    }

    private Activity frontActivity() {
        return activities.isEmpty() ? null : activities.get(activities.size() - 1).get();
    }

    private String front() {
        Activity activity = frontActivity();
        return activity == null ? "(none)" : activity.getClass().getName();
    }
}
