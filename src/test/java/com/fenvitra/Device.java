package com.fenvitra;

import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.TextView;

import com.fenvitra.desktop.CustomViews.DesktopView;
import com.fenvitra.desktop.DB.ViewItemDB;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowPackageManager;

import java.time.Duration;
import java.util.function.Predicate;

/**
 * The host's part for the start and the tests: a phone with example apps that starts
 * MainActivity, draws its frames and passes on a finger's touches.
 */
public final class Device {
    /**
     * Static: shared by all calls of one test and left over from the test before.
     */
    private static ActivityController<MainActivity> controller;

    private Device() {
    }

    public static void installApp(String pkg, String activity, String label, int color) {
        ApplicationInfo app = new ApplicationInfo();
        app.packageName = pkg;
        // nonLocalizedLabel gives the label without any resources.
        app.nonLocalizedLabel = label;
        ActivityInfo launcher = new ActivityInfo();
        launcher.packageName = pkg;
        launcher.name = activity;
        launcher.nonLocalizedLabel = label;
        launcher.applicationInfo = app;
        ShadowPackageManager packageManager = shadowOf(context().getPackageManager());
        packageManager.addOrUpdateActivity(launcher);
        GradientDrawable icon = new GradientDrawable();
        icon.setShape(GradientDrawable.OVAL);
        icon.setColor(color);
        packageManager.addActivityIcon(new ComponentName(pkg, activity), icon);
        // Without the MAIN and LAUNCHER filter, a query for startable apps would not find the
        // activity.
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_LAUNCHER);
        try {
            packageManager.addIntentFilterForActivity(new ComponentName(pkg, activity), filter);
        } catch (Exception e) {
            // Wrapped so that callers need no throws clause.
            throw new IllegalStateException(e);
        }
    }

    public static void uninstallApp(String pkg, String activity) {
        ShadowPackageManager packageManager = shadowOf(context().getPackageManager());
        packageManager.removePackage(pkg);
        // The icon is registered per component, so it is cleared here as well.
        packageManager.addActivityIcon(new ComponentName(pkg, activity), null);
    }

    /** Mail, Camera and Notes. */
    public static void installApps() {
        installApp("org.example.mail", "org.example.mail.Inbox", "Mail", Color.RED);
        installApp("org.example.camera", "org.example.camera.Shoot", "Camera", Color.GREEN);
        installApp("org.example.notes", "org.example.notes.Notes", "Notes", Color.YELLOW);
    }

    public static Context context() {
        return RuntimeEnvironment.getApplication();
    }

    /** Starts MainActivity, ending the one started before, and lets it lay itself out. */
    public static MainActivity start() {
        // An activity of an earlier test belongs to another application, which is gone.
        MainActivity last = controller == null ? null : controller.get();
        // isDestroyed keeps destroy from running twice on the same activity.
        if (last != null && last.getApplication() == RuntimeEnvironment.getApplication() && !last.isDestroyed()) {
            controller.pause().stop().destroy();
        }
        // setup() runs create, start, post-create, resume and visible.
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        // The looper is paused; idling 100 ms runs the posted work, such as the size polls.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        // Drawing once runs the work that the first draw posts.
        frame();
        return controller.get();
    }

    public static DesktopView desktop() {
        return controller.get().findViewById(R.id.desktop);
    }

    /** Draws what the screen shows, then lets the posted work and the next layout run. */
    public static Bitmap frame() {
        View screen = controller.get().getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        // Drawing can post work, so the looper is idled after it.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        return bitmap;
    }

    private static void touch(View view, int action, int x, int y) {
        long now = SystemClock.uptimeMillis();
        // Same down and event time, meta state 0: each call is a fresh event.
        MotionEvent event = MotionEvent.obtain(now, now, action, x, y, 0);
        view.dispatchTouchEvent(event);
        // Recycled after dispatch, so views must not keep the event.
        event.recycle();
    }

    /** Taps the view; returns the activity that the tap started, or null. */
    public static Intent tap(View view, int x, int y) {
        // Empties the queue of earlier starts.
        while (nextStarted() != null) {
            // only what this tap starts counts
        }
        touch(view, MotionEvent.ACTION_DOWN, x, y);
        touch(view, MotionEvent.ACTION_UP, x, y);
        frame();
        return nextStarted();
    }

    public static Intent tap(int[] onDesktop) {
        return tap(desktop(), onDesktop[0], onDesktop[1]);
    }

    /** Presses until the long press fires; the finger stays down. */
    public static void longPress(View view, int x, int y) {
        touch(view, MotionEvent.ACTION_DOWN, x, y);
        // The paused looper only fires the long press once its clock passes the timeout; 100 ms is
        // margin.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ViewConfiguration.getLongPressTimeout() + 100));
    }

    /** Moves the pressed finger, drawing a frame. */
    public static Bitmap move(View view, int x, int y) {
        touch(view, MotionEvent.ACTION_MOVE, x, y);
        return frame();
    }

    public static void release(View view, int x, int y) {
        touch(view, MotionEvent.ACTION_UP, x, y);
        frame();
    }

    public static void drag(View view, int fromX, int fromY, int toX, int toY) {
        longPress(view, fromX, fromY);
        move(view, toX, toY);
        release(view, toX, toY);
    }

    /** The centre of a stored desktop item's cell in the current orientation. */
    public static int[] cell(String label) {
        ViewItemDB item = ViewItemDB.getItemByLabel(label, "Desktop").get(0);
        boolean portrait = context().getResources().getConfiguration().orientation == android.content.res.Configuration.ORIENTATION_PORTRAIT;
        // 32 is half the 65 px cell, rounded down.
        return portrait ? new int[]{item.xP + 32, item.yP + 32} : new int[]{item.xL + 32, item.yL + 32};
    }

    /** The intent of the next activity that the app started, or null. */
    public static Intent nextStarted() {
        // Each call takes one intent off the queue.
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    /** Taps the menu entry with this text among the views of the desktop, where it shows. */
    public static void choose(String text) {
        // Searched from the desktop, where the menus are added, but touched on the decor view so
        // the tap goes through the whole dispatch path.
        View entry = find(desktop(), text);
        if (entry == null) {
            throw new AssertionError("no entry " + text);
        }
        int[] at = new int[2];
        // Window coordinates match the decor view's, which fills the window.
        entry.getLocationInWindow(at);
        int x = at[0] + entry.getWidth() / 2;
        int y = at[1] + entry.getHeight() / 2;
        View screen = controller.get().getWindow().getDecorView();
        touch(screen, MotionEvent.ACTION_DOWN, x, y);
        touch(screen, MotionEvent.ACTION_UP, x, y);
        frame();
    }

    /** The first view with this text, in the view or below it. */
    public static View find(View view, final String text) {
        return find(view, new Predicate<View>() {
            @Override
            public boolean test(View candidate) {
                // contentEquals, since getText is a CharSequence and can be other than a String.
                return candidate instanceof TextView && text.contentEquals(((TextView) candidate).getText());
            }
        });
    }

    /** The first view of this type, in the view or below it. */
    public static <T extends View> T find(View view, Class<T> type) {
        return type.cast(find(view, new Predicate<View>() {
            @Override
            public boolean test(View candidate) {
                return type.isInstance(candidate);
            }
        }));
    }

    /**
     * Depth first, the view before its children; returns the first match, or null.
     */
    private static View find(View view, Predicate<View> match) {
        if (match.test(view)) {
            return view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = find(((ViewGroup) view).getChildAt(i), match);
            if (found != null) {
                return found;
            }
        }
        return null;
    }
}
