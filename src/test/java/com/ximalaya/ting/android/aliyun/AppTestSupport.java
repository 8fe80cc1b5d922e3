package com.ximalaya.ting.android.aliyun;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.TextView;

import com.ximalaya.ting.android.aliyun.activity.MainActivity;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowStatFs;

import java.io.IOException;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.function.BooleanSupplier;

import stubs.server.CollectorServer;
import stubs.server.ContentServer;

/**
 * Runs the real app (the manifest's application and launcher activity) under Robolectric against the
 * in-process stand-ins, and lets a test or the launcher use it as a person would: find by text, tap, wait.
 * Activities the app starts are created in turn and closed when they finish.
 */
public final class AppTestSupport {
    private static ContentServer content;
    private static CollectorServer collector;
    private static final List<ActivityController<? extends Activity>> activities = new ArrayList<>();
    private static long lastStep;
    private static Bitmap frame;

    private AppTestSupport() {
    }

    public static synchronized void startServers() {
        try {
            if (content == null) {
                content = ContentServer.start(0, "stubs/data/content.json");
                collector = CollectorServer.start(0);
            }
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        System.setProperty("opensdk.base_url", content.getBaseUrl());
        System.setProperty("xmtrace.base_url", collector.getBaseUrl());
        System.setProperty("xmlog.base_url", collector.getBaseUrl());
    }

    public static ContentServer content() {
        return content;
    }

    public static CollectorServer collector() {
        return collector;
    }

    /** A fresh start of the launcher activity: on a first start the privacy dialog shows. */
    public static MainActivity launch() {
        startServers();
        activities.clear();
        lastStep = System.currentTimeMillis();
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(60000, 0));
        // A device with room on its storage (Robolectric's has none unless told).
        ShadowStatFs.registerStats("/", 100000, 50000, 50000);
        // Its storage mounted, as a phone has it (Robolectric's default is "removed").
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        Application app = RuntimeEnvironment.getApplication();
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class, intent).setup();
        activities.add(controller);
        idle(300);
        return controller.get();
    }

    /** launch(), agree to the privacy dialog and wait until the main tabs show. */
    public static MainActivity launchAgreed() {
        MainActivity activity = launch();
        tap(RuntimeEnvironment.getApplication().getResources().getResourceEntryName(
                com.ximalaya.ting.android.huawei.R.id.host_btn_agree));
        waitFor(() -> find("发现") != null, 15000);
        return activity;
    }

    /** Runs the main looper (and its clock) in step with real time for ms, so network answers arrive. */
    public static void idle(long ms) {
        long end = System.currentTimeMillis() + ms;
        do {
            step();
        } while (System.currentTimeMillis() < end);
    }

    public static boolean waitFor(BooleanSupplier condition, long timeoutMs) {
        long end = System.currentTimeMillis() + timeoutMs;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                return false;
            }
            step();
        }
        return true;
    }

    private static void step() {
        try {
            Thread.sleep(10);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        // The looper's clock follows real time (at most a second a step), also on a slow machine.
        long now = System.currentTimeMillis();
        long elapsed = Math.max(10, Math.min(1000, now - lastStep));
        lastStep = now;
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(elapsed));
        View window = topWindow();
        if (window != null) {
            frame(window.getRootView());
        }
        followActivities();
    }

    /**
     * Draws the window as a frame does, which Robolectric never does: views that scroll (pagers, drawers) move,
     * and views that take their place on their first draw (a closed drawer) take it.
     */
    private static void frame(View window) {
        if (window.getWidth() > 0 && window.getHeight() > 0) {
            if (frame == null || frame.getWidth() != window.getWidth() || frame.getHeight() != window.getHeight()) {
                frame = Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888);
            }
            window.draw(new Canvas(frame));
        }
    }

    /** Creates the activities the app asked for and closes the ones that finished. */
    private static void followActivities() {
        Application app = RuntimeEnvironment.getApplication();
        Intent next;
        while ((next = shadowOf(app).getNextStartedActivity()) != null) {
            ResolveInfo info = app.getPackageManager().resolveActivity(next, 0);
            if (info == null || info.activityInfo == null || !app.getPackageName().equals(info.activityInfo.packageName)) {
                System.out.println("(opened outside the app: " + next + ")");
                continue;
            }
            try {
                Class<? extends Activity> type = Class.forName(info.activityInfo.name).asSubclass(Activity.class);
                // MainActivity is singleTask: the one there takes the intent, and the activities above it close.
                if (type == MainActivity.class && !activities.isEmpty() && activities.get(0).get() instanceof MainActivity) {
                    for (int i = 1; i < activities.size(); i++) {
                        activities.get(i).get().finish();
                    }
                    activities.get(0).newIntent(next);
                    continue;
                }
                if (!activities.isEmpty()) {
                    activities.get(activities.size() - 1).pause();
                }
                activities.add(Robolectric.buildActivity(type, next).setup());
            } catch (ClassNotFoundException e) {
                throw new IllegalStateException(e);
            }
        }
        for (int i = activities.size() - 1; i >= 0; i--) {
            ActivityController<? extends Activity> controller = activities.get(i);
            if (controller.get().isFinishing() || controller.get().isDestroyed()) {
                activities.remove(i);
                if (!controller.get().isDestroyed()) {
                    controller.pause().stop().destroy();
                }
                if (i > 0 && i == activities.size()) {
                    activities.get(i - 1).resume();
                }
            }
        }
    }

    /** The activity on top, or null once the app has ended. */
    public static Activity top() {
        return activities.isEmpty() ? null : activities.get(activities.size() - 1).get();
    }

    /**
     * The top window's root: the last dialog window added over the top activity, else the last window added.
     * (A dialog shown from onStart is added before its activity's own window, which is added on resume.)
     */
    public static View topWindow() {
        Activity top = top();
        try {
            Class<?> global = Class.forName("android.view.WindowManagerGlobal");
            Object instance = global.getMethod("getInstance").invoke(null);
            Field field = global.getDeclaredField("mViews");
            field.setAccessible(true);
            @SuppressWarnings("unchecked")
            List<View> views = (List<View>) field.get(instance);
            Object token = top == null ? null : top.getWindow().getAttributes().token;
            View last = null;
            for (int i = views.size() - 1; i >= 0; i--) {
                View view = views.get(i);
                if (view.isShown() && view.getWidth() > 0) {
                    if (view.getLayoutParams() instanceof WindowManager.LayoutParams) {
                        WindowManager.LayoutParams params = (WindowManager.LayoutParams) view.getLayoutParams();
                        if (params.type == WindowManager.LayoutParams.TYPE_APPLICATION && params.token == token) {
                            return view;
                        }
                    }
                    if (last == null) {
                        last = view;
                    }
                }
            }
            if (last != null) {
                return last;
            }
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        return top == null ? null : top.getWindow().getDecorView();
    }

    /** The texts of the top window a person sees (see touchable), in layout order. */
    public static List<String> texts() {
        List<String> texts = new ArrayList<>();
        View root = topWindow();
        if (root != null) {
            collect(root, texts, null);
        }
        return texts;
    }

    /** A view of the top window a person could touch showing exactly this text, else one with this R.id name. */
    public static View find(String textOrIdName) {
        View root = topWindow();
        if (root == null) {
            return null;
        }
        List<View> found = new ArrayList<>();
        collect(root, null, view -> view instanceof TextView && textOrIdName.equals(String.valueOf(((TextView) view).getText()))
                && touchable(view), found);
        if (found.isEmpty()) {
            Application app = RuntimeEnvironment.getApplication();
            int id = app.getResources().getIdentifier(textOrIdName, "id", app.getPackageName());
            if (id != 0) {
                collect(root, null, view -> view.getId() == id && touchable(view), found);
            }
        }
        return found.isEmpty() ? null : found.get(0);
    }

    /** Clicks the view found by text or id name (a list row through its list), then lets the app run. */
    public static void tap(String textOrIdName) {
        View view = find(textOrIdName);
        if (view == null) {
            throw new AssertionError("nothing shows \"" + textOrIdName + "\" in " + texts());
        }
        // The touch goes to the view that takes it there: a word over an image button is the button's.
        Rect shown = new Rect();
        view.getGlobalVisibleRect(shown);
        View taker = reach(view.getRootView(), shown.exactCenterX(), shown.exactCenterY(), null);
        click(taker == null || taker instanceof AdapterView ? view : taker);
        idle(300);
    }

    /** The back key, sent to the top window (a dialog, else the activity), then lets the app run. */
    public static void back() {
        View window = topWindow();
        if (window != null) {
            long now = SystemClock.uptimeMillis();
            window.dispatchKeyEvent(new KeyEvent(now, now, KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK, 0));
            window.dispatchKeyEvent(new KeyEvent(now, now, KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK, 0));
        }
        idle(300);
    }

    public static void click(View view) {
        for (View v = view; v != null; v = v.getParent() instanceof View ? (View) v.getParent() : null) {
            if (v.hasOnClickListeners() || v instanceof android.widget.CompoundButton) {
                v.performClick();
                return;
            }
            if (v.getParent() instanceof AdapterView) {
                AdapterView<?> list = (AdapterView<?>) v.getParent();
                int position = list.getPositionForView(v);
                list.performItemClick(v, position, list.getItemIdAtPosition(position));
                return;
            }
        }
        view.performClick();
    }

    /** The top fragment of the full-screen stack, else the main tab page. */
    public static Fragment top(MainActivity activity) {
        List<Fragment> shown = new ArrayList<>();
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            if (fragment != null && fragment.isVisible()) {
                shown.add(fragment);
            }
        }
        Fragment last = shown.isEmpty() ? null : shown.get(0);
        for (Fragment fragment : shown) {
            // the play bar has no pages: the last holder of a shown page is the full-screen stack or the main tab
            for (Fragment child : fragment.getChildFragmentManager().getFragments()) {
                if (child != null && child.isVisible()) {
                    last = fragment;
                }
            }
        }
        while (last != null) {
            Fragment child = null;
            for (Fragment fragment : last.getChildFragmentManager().getFragments()) {
                if (fragment != null && fragment.isVisible()) {
                    child = fragment;
                }
            }
            if (child == null) {
                break;
            }
            last = child;
        }
        return last;
    }

    /**
     * Whether a person could touch the view: a touch at the centre of its part on screen, dispatched to its window
     * by Android's rules, reaches it before a view in front takes the touch. So it is not under a later page or a dialog.
     */
    public static boolean touchable(View view) {
        Rect shown = new Rect();
        return view.getGlobalVisibleRect(shown) && reach(view.getRootView(), shown.exactCenterX(), shown.exactCenterY(), view) == view;
    }

    /**
     * Offers a touch at (x, y), in the view's coordinates, as ViewGroup.dispatchTouchEvent does: to the visible
     * children holding the point, the front one first (by Z, then child order), and the view itself last.
     * Returns the target once the touch reaches it, else the view that takes it (a clickable one, as
     * View.onTouchEvent; a page's root is), else null.
     */
    private static View reach(View view, float x, float y, View target) {
        if (view == target) {
            return target;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            List<View> children = new ArrayList<>();
            for (int i = 0; i < group.getChildCount(); i++) {
                children.add(group.getChildAt(i));
            }
            children.sort(Comparator.comparing(View::getZ));
            for (int i = children.size() - 1; i >= 0; i--) {
                View child = children.get(i);
                float[] point = {x + group.getScrollX() - child.getLeft(), y + group.getScrollY() - child.getTop()};
                if (!child.getMatrix().isIdentity()) {
                    Matrix inverse = new Matrix();
                    child.getMatrix().invert(inverse);
                    inverse.mapPoints(point);
                }
                if ((child.getVisibility() == View.VISIBLE || child.getAnimation() != null) && point[0] >= 0
                        && point[1] >= 0 && point[0] < child.getWidth() && point[1] < child.getHeight()) {
                    View taken = reach(child, point[0], point[1], target);
                    if (taken != null) {
                        return taken;
                    }
                }
            }
        }
        return view.isClickable() || view.isLongClickable() || view.isContextClickable() ? view : null;
    }

    private interface Match {
        boolean test(View view);
    }

    private static void collect(View root, List<String> texts, Match match) {
        collect(root, texts, match, null);
    }

    private static void collect(View view, List<String> texts, Match match, List<View> found) {
        if (!view.isShown() || !view.getGlobalVisibleRect(new Rect())) {
            return;
        }
        if (texts != null && view instanceof TextView) {
            CharSequence text = ((TextView) view).getText();
            if (text != null && text.length() > 0 && touchable(view)) {
                texts.add(text.toString());
            }
        }
        if (match != null && match.test(view)) {
            found.add(view);
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collect(group.getChildAt(i), texts, match, found);
            }
        }
    }
}
