package com.ximalaya.ting.android.huawei;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AbsListView;
import android.widget.AbsSeekBar;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ScrollView;
import android.widget.TextView;

import com.ximalaya.ting.android.aliyun.AppTestSupport;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/**
 * Starts the app under Robolectric outside the test run, against the in-process stand-in servers,
 * and lets a person use it from a terminal. Commands, one a line on standard input:
 * tap TEXT_OR_ID, back, type ID TEXT, enter ID, slide ID PERCENT, open URI, network wifi|mobile|none,
 * swipe left|right|up|down, wait SECONDS, dump, shot FILE.png, quit. After each it prints the texts a person sees
 * in the top window (dialogs included), then a toast shown since, if any. A failing command prints why.
 * Not matched by Surefire's includes; started by the pom's run-app profile.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppLauncher {
    private static int toastsPrinted;

    public static void main(String[] args) {
        Result result = JUnitCore.runClasses(AppLauncher.class);
        for (Failure failure : result.getFailures()) {
            System.err.println(failure.getTrace());
        }
        System.exit(result.wasSuccessful() && result.getRunCount() == 1 ? 0 : 1);
    }

    @Test
    public void run() throws Exception {
        // The person at the terminal allows what the app asks for at its start.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // The native runtime sets up its JNI class references (NIO buffers among them) on first
        // use, which fails on a background thread: use them once on this thread first.
        Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888).copyPixelsToBuffer(ByteBuffer.allocate(4));
        AppTestSupport.launch();
        System.out.println("Started: " + AppTestSupport.top().getClass().getName());
        System.out.println("Commands: tap TEXT_OR_ID | back | type ID TEXT | enter ID | slide ID PERCENT | open URI"
                + " | network wifi|mobile|none | swipe left|right|up|down | wait SECONDS | dump | shot FILE.png | quit");
        printTexts();
        String shot = System.getProperty("app.screenshot");
        if (shot != null) {
            screenshot(shot);
        }
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        String line;
        while ((line = in.readLine()) != null) {
            line = line.trim();
            if (line.isEmpty() || line.startsWith("#")) {
                continue;
            }
            System.out.println("> " + line);
            String command = line.split("\\s+", 2)[0];
            String rest = line.length() > command.length() ? line.substring(command.length()).trim() : "";
            if (command.equals("quit")) {
                break;
            }
            try {
                run(command, rest);
            } catch (AssertionError | Exception e) {
                System.out.println("(" + e.getMessage() + ")");
            }
            if (AppTestSupport.top() == null) {
                System.out.println("(the app has ended)");
                break;
            }
            printTexts();
        }
    }

    private static void run(String command, String rest) throws Exception {
        switch (command) {
            case "tap":
                AppTestSupport.tap(rest);
                AppTestSupport.idle(500);
                break;
            case "back":
                AppTestSupport.back();
                AppTestSupport.idle(500);
                break;
            case "type": {
                String[] parts = rest.split("\\s+", 2);
                textField(parts[0]).setText(parts.length > 1 ? parts[1] : "");
                AppTestSupport.idle(300);
                break;
            }
            case "enter": {
                // The keyboard's action key: the field's own IME action (search, go, done...).
                EditText field = textField(rest);
                field.onEditorAction(field.getImeOptions() & EditorInfo.IME_MASK_ACTION);
                AppTestSupport.idle(500);
                break;
            }
            case "slide": {
                String[] parts = rest.split("\\s+");
                View view = AppTestSupport.find(parts[0]);
                if (!(view instanceof AbsSeekBar) || parts.length != 2) {
                    throw new IllegalArgumentException("slide SEEKBAR_ID PERCENT: no seek bar \"" + parts[0] + "\"");
                }
                slide((AbsSeekBar) view, Float.parseFloat(parts[1]));
                AppTestSupport.idle(500);
                break;
            }
            case "open":
                // What the system does with a link from a browser or another app: it starts the activity
                // whose filter takes it (MainActivity for itingbp://ximalaya) with that intent.
                RuntimeEnvironment.getApplication().startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(rest))
                        .addCategory(Intent.CATEGORY_BROWSABLE).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
                AppTestSupport.idle(800);
                break;
            case "network":
                network(rest);
                AppTestSupport.idle(300);
                break;
            case "swipe":
                swipe(rest);
                AppTestSupport.idle(500);
                break;
            case "wait":
                AppTestSupport.idle((long) (Double.parseDouble(rest) * 1000));
                break;
            case "dump":
                dump(AppTestSupport.topWindow(), "");
                break;
            case "shot":
                if (rest.isEmpty()) {
                    throw new IllegalArgumentException("shot FILE.png");
                }
                screenshot(rest);
                break;
            default:
                throw new IllegalArgumentException("unknown command: " + command);
        }
    }

    /** What the system does when the active network changes: it sets it and sends the connectivity broadcast. */
    private static void network(String name) {
        int type = name.equals("wifi") ? ConnectivityManager.TYPE_WIFI : name.equals("mobile") ? ConnectivityManager.TYPE_MOBILE : -1;
        if (type < 0 && !name.equals("none")) {
            throw new IllegalArgumentException("network wifi|mobile|none");
        }
        Application app = RuntimeEnvironment.getApplication();
        NetworkInfo info = type < 0 ? null : ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, type, 0, true,
                NetworkInfo.State.CONNECTED);
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(info);
        Intent intent = new Intent(ConnectivityManager.CONNECTIVITY_ACTION);
        if (info == null) {
            intent.putExtra(ConnectivityManager.EXTRA_NO_CONNECTIVITY, true);
        } else {
            intent.putExtra(ConnectivityManager.EXTRA_NETWORK_INFO, info);
            intent.putExtra(ConnectivityManager.EXTRA_NETWORK_TYPE, type);
        }
        app.sendStickyBroadcast(intent);
    }

    private static EditText textField(String id) {
        View view = AppTestSupport.find(id);
        if (!(view instanceof EditText)) {
            throw new IllegalArgumentException("no text field \"" + id + "\"");
        }
        return (EditText) view;
    }

    /** A finger on the seek bar's thumb, dragged along the bar to that share of its length. */
    private static void slide(AbsSeekBar bar, float percent) {
        int[] at = new int[2];
        bar.getLocationInWindow(at);
        float length = bar.getWidth() - bar.getPaddingLeft() - bar.getPaddingRight();
        float left = at[0] + bar.getPaddingLeft();
        float y = at[1] + bar.getHeight() / 2f;
        drag(bar.getRootView(), left + length * bar.getProgress() / Math.max(1, bar.getMax()), y,
                left + length * Math.max(0, Math.min(100, percent)) / 100, y);
    }

    /**
     * A finger's drag over the innermost list, grid or scroll view in front, by most of its height: "up" shows what
     * lies below, "down" what lies above (on a list at its top, the pull that refreshes it). One that can still
     * scroll that way comes first.
     */
    private static void scroll(boolean up) {
        List<View> views = new ArrayList<>();
        scrollables(AppTestSupport.topWindow(), views);
        View target = null;
        for (int i = views.size() - 1; i >= 0; i--) { // the innermost first
            View view = views.get(i);
            if (AppTestSupport.touchable(view)) {
                if (view.canScrollVertically(up ? 1 : -1)) {
                    target = view;
                    break;
                }
                if (target == null) {
                    target = view;
                }
            }
        }
        if (target == null) {
            throw new IllegalStateException("nothing to swipe " + (up ? "up" : "down"));
        }
        Rect shown = new Rect();
        target.getGlobalVisibleRect(shown);
        float low = shown.top + shown.height() * 0.85f;
        float high = shown.top + shown.height() * 0.15f;
        drag(target.getRootView(), shown.exactCenterX(), up ? low : high, shown.exactCenterX(), up ? high : low);
    }

    private static void scrollables(View view, List<View> views) {
        if (!view.isShown()) {
            return;
        }
        if (view instanceof AbsListView || view instanceof ScrollView || view.canScrollVertically(1) || view.canScrollVertically(-1)) {
            views.add(view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                scrollables(((ViewGroup) view).getChildAt(i), views);
            }
        }
    }

    /**
     * A finger's drag through the window, as the system sends it: down, moves in step with the clock, and up after a
     * rest at the end, so the drag moves what it moves and no fling follows.
     */
    private static void drag(View window, float fromX, float fromY, float toX, float toY) {
        long down = SystemClock.uptimeMillis();
        touch(window, down, MotionEvent.ACTION_DOWN, fromX, fromY);
        for (int i = 1; i <= 10; i++) {
            AppTestSupport.idle(0);
            touch(window, down, MotionEvent.ACTION_MOVE, fromX + (toX - fromX) * i / 10, fromY + (toY - fromY) * i / 10);
        }
        AppTestSupport.idle(150);
        touch(window, down, MotionEvent.ACTION_MOVE, toX, toY);
        touch(window, down, MotionEvent.ACTION_UP, toX, toY);
    }

    private static void touch(View window, long down, int action, float x, float y) {
        MotionEvent event = MotionEvent.obtain(down, SystemClock.uptimeMillis(), action, x, y, 0);
        window.dispatchTouchEvent(event);
        event.recycle();
    }

    /**
     * What a fling does to the ViewPager in front (the innermost one a person could touch that has a page that
     * way): "left" brings the next page, "right" the one before.
     */
    private static void swipe(String direction) {
        if (direction.equals("up") || direction.equals("down")) {
            scroll(direction.equals("up"));
            return;
        }
        if (!direction.equals("left") && !direction.equals("right")) {
            throw new IllegalArgumentException("swipe left|right|up|down");
        }
        List<ViewPager> pagers = new ArrayList<>();
        pagers(AppTestSupport.topWindow(), pagers);
        for (int i = pagers.size() - 1; i >= 0; i--) {
            ViewPager pager = pagers.get(i);
            int page = pager.getCurrentItem() + (direction.equals("left") ? 1 : -1);
            if (pager.getAdapter() != null && page >= 0 && page < pager.getAdapter().getCount() && AppTestSupport.touchable(pager)) {
                pager.setCurrentItem(page, true);
                return;
            }
        }
        throw new IllegalStateException("nothing to swipe " + direction);
    }

    private static void pagers(View view, List<ViewPager> pagers) {
        if (view instanceof ViewPager && view.isShown()) {
            pagers.add((ViewPager) view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                pagers(((ViewGroup) view).getChildAt(i), pagers);
            }
        }
    }

    private static void printTexts() {
        Activity top = AppTestSupport.top();
        System.out.println("--- " + (top == null ? "(none)" : top.getClass().getSimpleName()) + " ---");
        for (String text : AppTestSupport.texts()) {
            System.out.println("  " + text.replace('\n', ' '));
        }
        if (ShadowToast.shownToastCount() != toastsPrinted) {
            toastsPrinted = ShadowToast.shownToastCount();
            System.out.println("  (toast) " + String.valueOf(ShadowToast.getTextOfLatestToast()).replace('\n', ' '));
        }
    }

    private static void screenshot(String file) throws Exception {
        View window = AppTestSupport.topWindow();
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, window.getWidth()), Math.max(1, window.getHeight()),
                Bitmap.Config.ARGB_8888);
        window.draw(new Canvas(bitmap));
        File png = new File(file).getAbsoluteFile();
        png.getParentFile().mkdirs();
        try (OutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screenshot: " + png + " (" + bitmap.getWidth() + "x" + bitmap.getHeight() + ")");
    }

    private static void dump(View view, String indent) {
        if (view == null || view.getVisibility() != View.VISIBLE) {
            return;
        }
        String name = view.getClass().getSimpleName() + " " + view.getWidth() + "x" + view.getHeight();
        String id = "";
        if (view.getId() != View.NO_ID) {
            try {
                id = " #" + view.getResources().getResourceEntryName(view.getId());
            } catch (RuntimeException e) {
                id = "";
            }
        }
        if (view instanceof TextView) {
            System.out.println(indent + name + id + ": \"" + ((TextView) view).getText() + "\"");
        } else if (view instanceof AdapterView) {
            System.out.println(indent + name + id + " (" + ((AdapterView<?>) view).getCount() + " items)");
        } else {
            System.out.println(indent + name + id);
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                dump(group.getChildAt(i), indent + "  ");
            }
        }
    }
}
