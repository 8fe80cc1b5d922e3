/*
 * Turns AspectJ join points and lifecycle callbacks into trace events. The instance advice methods
 * unpack each JoinPoint's target and arguments and pass them to static handlers for clicks, list
 * items, checked changes, SeekBar drags, tab scrolls, dialogs, popups and page show or hide. View
 * interactions go through getViewIdAndWrapEvent, which drops quick repeats and builds a trace id,
 * and then through wrapEvent, which builds an Event and either sends it or parks it as the pending
 * puppet event. Page and dialog events are built directly. All events end in sendEvent, which
 * posts them to the XmTraceApi event handler and, outside offline mode, also keeps them in a
 * capped cache. Static state shared across calls holds the SeekBar drag values, the last clicked
 * view and its time, the parked puppet event, that cache and the getSeq counter.
 */
package com.ximalaya.ting.android.xmtrace;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Rect;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.LruCache;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.ExpandableListView;
import android.widget.HorizontalScrollView;
import android.widget.PopupWindow;
import android.widget.RadioGroup;
import android.widget.RatingBar;
import android.widget.SeekBar;

import com.ximalaya.ting.android.time.TimeUtils;
import com.ximalaya.ting.android.xmtrace.tag.TraceTagKeys;
import com.ximalaya.ting.android.xmtrace.model.Event;
import com.ximalaya.ting.android.xmtrace.model.SpecialProperty;
import com.ximalaya.ting.android.xmtrace.net.Logger2;
import com.ximalaya.ting.android.xmtrace.net.ViewTraceUtil;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Queue;

import org.aspectj.lang.JoinPoint;

/**
 * Advice methods run on an instance, but nearly all tracking logic and state is static and shared
 * by every instance. Only getDialogClassName and fragmentLifecycleCallbacks belong to an instance.
 */
public class PluginAgent {
    public static final String SUB_WINDOW_PAGE_NAME = "sub_window";
    private static final String TAG = "PluginAgent";

    /**
     * onclick
     * @param joinPoint 切点, args[0]为被点击的View对象
     */
    public void onClick(JoinPoint joinPoint) {
        // args[0] is cast without a check, so the advised method's first argument must be the
        // clicked View.
        PluginAgent.click((View) joinPoint.getArgs()[0]);
    }

    public void onLongClick(JoinPoint joinPoint) {
        PluginAgent.longClick((View) joinPoint.getArgs()[0]);
    }

    /**
     * 列表点击切面
     *
     * @param joinPoint 切点
     */
    public void onItemLick(JoinPoint joinPoint) {
        // The four arguments are cast in AdapterView.OnItemClickListener order: parent, row view,
        // position boxed as Integer, id boxed as Long. The join point target is the listener
        // object.
        PluginAgent.itemClick(joinPoint.getTarget(), (AdapterView) joinPoint.getArgs()[0], (View) joinPoint.getArgs()[1], (Integer) joinPoint.getArgs()[2], (Long) joinPoint.getArgs()[3]);
    }

    /**
     * CheckBox监听
     *
     * @param joinPoint 切点
     */
    public void onCheckedChanged(JoinPoint joinPoint) {
        // args[1] is the new checked state, unboxed from Boolean.
        PluginAgent.checkedChanged(joinPoint.getTarget(), (CompoundButton) joinPoint.getArgs()[0], (Boolean) joinPoint.getArgs()[1]);
    }

    public void rGOnCheckedChanged(JoinPoint joinPoint) {
        // The RadioGroup form passes the id of the newly checked button, and checkedChanged
        // resolves that id to the button view.
        PluginAgent.checkedChanged(joinPoint.getTarget(), (RadioGroup) joinPoint.getArgs()[0], (Integer) joinPoint.getArgs()[1]);
    }

    /**
     * seekBar开始拖动监听
     * @param joinPoint 切点
     */
    public void seekBarStartTrack(JoinPoint joinPoint) {
        // Only the single-argument SeekBar form is handled; any other signature matched by the
        // pointcut is ignored.
        if (joinPoint.getArgs().length == 1 && joinPoint.getArgs()[0] instanceof SeekBar) {
            PluginAgent.startTrackingTouch((SeekBar) joinPoint.getArgs()[0]);
        }
    }

    /**
     * SeekBar拖动按钮松开监听
     * @param joinPoint 切点
     */
    public void seekBarStopTrack(JoinPoint joinPoint) {
        if (joinPoint.getArgs().length == 1 && joinPoint.getArgs()[0] instanceof SeekBar) {
            PluginAgent.stopTrackingTouch((SeekBar) joinPoint.getArgs()[0]);
        }
    }

    /**
     * 获取Dialog的className
     *
     * @param dialog Dialog
     * @return pop
     */
    private String getDialogClassName(Object dialog) {
        // Anonymous classes have an empty simple name. For an anonymous subclass such as new
        // Dialog(ctx){...}, the superclass name Dialog is returned instead. When that name is
        // empty too, the fallback is pop.
        String classname = dialog.getClass().getSimpleName();
        if (TextUtils.isEmpty(classname)) {
            if (dialog.getClass().getSuperclass() != null && !TextUtils.isEmpty(dialog.getClass().getSuperclass().getSimpleName())) {
                String clzName = dialog.getClass().getSuperclass().getSimpleName();
                return clzName;
            }
            classname = "pop";
        }
        return classname;
    }


    /**
     * dialog监听
     *
     * @param joinPoint 切点
     */
    public void afterDialogShow(JoinPoint joinPoint) {
        Logger2.error(TAG, " " + joinPoint.getThis() + "  " + joinPoint.getTarget());
        if (joinPoint.getTarget() instanceof Dialog) {
            Dialog dialog = (Dialog) joinPoint.getTarget();
            // Without a window there is no decor view to tag or read, so nothing is recorded for
            // this dialog.
            Window window = dialog.getWindow();
            if (window != null) {
                View decor = window.getDecorView();
                String clzName = getDialogClassName(dialog);
                if (decor != null) {
                    // The class name is kept on the decor view as a tag and is also handed
                    // straight to createDialogShowEvent, which reads the layout 600 ms later.
                    decor.setTag(TraceTagKeys.trace_id_key_pop_class_name, clzName);
                }
                createDialogShowEvent(dialog, decor, clzName);
            }
        }

    }

    //DialogFragment的show
    public void afterDFShow(JoinPoint joinPoint) {
        Logger2.error(TAG, " " + joinPoint.getThis() + "  " + joinPoint.getTarget());
        if (joinPoint.getTarget() instanceof DialogFragment) {
            if (joinPoint.getArgs()[0] instanceof FragmentManager) {
                FragmentManager fm = (FragmentManager) joinPoint.getArgs()[0];
                // show only commits a fragment transaction, so the show event is deferred to
                // fragmentLifecycleCallbacks. That callback fires once the fragment's activity is
                // created.
                fm.registerFragmentLifecycleCallbacks(fragmentLifecycleCallbacks, false);
            }
        }

    }

    //DialogFragment的showNow
    public void afterDFShowNow(JoinPoint joinPoint) {
        Logger2.error(TAG, " " + joinPoint.getThis() + "  " + joinPoint.getTarget());
        if (joinPoint.getTarget() instanceof DialogFragment) {
            if (joinPoint.getArgs()[0] instanceof FragmentManager) {
                // Same deferral for showNow.
                FragmentManager fm = (FragmentManager) joinPoint.getArgs()[0];
                fm.registerFragmentLifecycleCallbacks(fragmentLifecycleCallbacks, false);
            }
        }

    }

    //DialogFragment的show(FragmentTransaction transaction, String tag)
    public void afterDFShowT(JoinPoint joinPoint) {

        Logger2.error(TAG, " " + joinPoint.getThis() + "  " + joinPoint.getTarget());
        if (joinPoint.getTarget() instanceof DialogFragment) {
            // This overload takes a FragmentTransaction rather than a manager, so the manager is
            // read from the fragment itself. If the fragment is not attached yet,
            // getFragmentManager is null and no callback is registered.
            DialogFragment df = (DialogFragment) joinPoint.getTarget();
            if (df.getFragmentManager() != null) {
                FragmentManager fm = df.getFragmentManager();
                fm.registerFragmentLifecycleCallbacks(fragmentLifecycleCallbacks, false);
            }

        }

    }

    //PopupWindow的showAtLocation
    public void afterShowAtLocation(JoinPoint joinPoint) {
        Logger2.error(TAG, " " + joinPoint.getThis() + "  " + joinPoint.getTarget());
        if (joinPoint.getTarget() instanceof PopupWindow) {
            PopupWindow popupWindow = (PopupWindow) joinPoint.getTarget();
            // getRootView climbs from the content view to the top of its current hierarchy, so the
            // tag sits on a root view just as for dialogs. A null content view still reaches
            // createDialogShowEvent, which then does nothing.
            View popupView = popupWindow.getContentView();
            String clzName = getDialogClassName(popupWindow);
            if (popupView != null) {
                popupView = popupView.getRootView();
                popupView.setTag(TraceTagKeys.trace_id_key_pop_class_name, clzName);
            }
            createDialogShowEvent(popupWindow, popupView, clzName);
        }
    }

    //PopupWindow的showAsDropDown
    public void popShowAsDrop(JoinPoint joinPoint) {
        Logger2.error(TAG, " " + joinPoint.getThis() + "  " + joinPoint.getTarget());
        if (joinPoint.getTarget() instanceof PopupWindow) {
            PopupWindow popupWindow = (PopupWindow) joinPoint.getTarget();
            // Same steps as afterShowAtLocation, for the showAsDropDown overload.
            View popupView = popupWindow.getContentView();
            String clzName = getDialogClassName(popupWindow);
            if (popupView != null) {
                popupView = popupView.getRootView();
                popupView.setTag(TraceTagKeys.trace_id_key_pop_class_name, clzName);
            }
            createDialogShowEvent(popupWindow, popupView, clzName);
        }
    }

    public void popShowAsDrop4Args(JoinPoint joinPoint) {
        Logger2.error(TAG, " " + joinPoint.getThis() + "  " + joinPoint.getTarget());
        if (joinPoint.getTarget() instanceof PopupWindow) {
            PopupWindow popupWindow = (PopupWindow) joinPoint.getTarget();
            // Same steps, for the four-argument showAsDropDown overload.
            View popupView = popupWindow.getContentView();
            String clzName = getDialogClassName(popupWindow);
            if (popupView != null) {
                popupView = popupView.getRootView();
                popupView.setTag(TraceTagKeys.trace_id_key_pop_class_name, clzName);
            }
            createDialogShowEvent(popupWindow, popupView, clzName);
        }
    }

    public void afterShowAsDrop1Args(JoinPoint joinPoint) {
        Logger2.error(TAG, " " + joinPoint.getThis() + "  " + joinPoint.getTarget());
        if (joinPoint.getTarget() instanceof PopupWindow) {
            PopupWindow popupWindow = (PopupWindow) joinPoint.getTarget();
            // Same steps, for the single-argument showAsDropDown overload.
            View popupView = popupWindow.getContentView();
            String clzName = getDialogClassName(popupWindow);
            if (popupView != null) {
                popupView = popupView.getRootView();
                popupView.setTag(TraceTagKeys.trace_id_key_pop_class_name, clzName);
            }
            createDialogShowEvent(popupWindow, popupView, clzName);
        }
    }

    // ----------------- 1. view点击监听 ------------------

    /**
     * @param itemView 触发Item点击的view
     */
    public static void click(View itemView) {
        // TraceStats is told first. The view is then traced with checkEnd false, so a click on the
        // same view within 500 ms of the last recorded one is dropped.
        TraceStats.getInstance().onClick(itemView);
        getViewIdAndWrapEvent(itemView, false);
    }

    /**
     * @param itemView 触发长按的view
     */
    public static void longClick(View itemView) {
        // A long click shares checkIfRepeat's record with click, so a click on the same view
        // within 500 ms of a long click is dropped.
        TraceStats.getInstance().onClick(itemView);
        getViewIdAndWrapEvent(itemView, false);
    }

    /**
     * @param dialog Neutral/Positive/Negative
     */
    public static void click(Object target, DialogInterface dialog, int which) {
    }

    /**
     * 列表点击
     */
    public static void itemClick(Object target, AdapterView parent, View view, int position, long id) {
        // Only the row view is traced; parent, position and id play no part in the event.
        getViewIdAndWrapEvent(view, false);
    }

    /**
     * 列表选中
     */
    public static void itemSelected(Object target, AdapterView parent, View view, int position, long id) {
        // A selection is traced exactly like a click on the selected row.
        itemClick(target, parent, view, position, id);
    }

    public static void groupClick(Object target, ExpandableListView parent, View view, int groupPosition, long id) {
    }

    public static void childClick(Object target, ExpandableListView parent, View view, int groupPosition, int childPosition, long id) {
    }

    /**
     * 停止拖动seekBar
     */
    public static void stopTrackingTouch(Object target, SeekBar seekBar) {
    }

    public static void ratingChanged(Object target, RatingBar ratingBar, float rating, boolean fromUser) {
    }

    /**
     * 选择变化
     */
    public static void checkedChanged(Object target, RadioGroup group, int checkId) {
        // After clearCheck, checkId is -1 and findViewById returns null; getViewIdAndWrapEvent
        // then returns at once.
        CompoundButton rb = group.findViewById(checkId);
        // An event is sent now only for a checked, on-screen button without a click listener. Any
        // other button has its event built with checkEnd true and parked as puppetEvent. A later
        // click traced on the same view then reuses that parked event's time, sequence and page
        // data.
        if (rb != null && rb.isChecked() && rb.getGlobalVisibleRect(new Rect()) && !rb.hasOnClickListeners()) {
            getViewIdAndWrapEvent(rb, false);
        } else {
            // 过滤
            getViewIdAndWrapEvent(rb, true);
        }
    }

    /**
     * @param button 按钮
     * @param isChecked 是否被选中了
     */
    public static void checkedChanged(Object target, CompoundButton button, boolean isChecked) {
        // Same rule as the RadioGroup form: an uncheck, an off-screen button, or a button with a
        // click listener takes the parking path instead of being sent.
        if (isChecked && button.getGlobalVisibleRect(new Rect()) && !button.hasOnClickListeners()) {
            getViewIdAndWrapEvent(button, false);
        } else {
            // 过滤
            getViewIdAndWrapEvent(button, true);
        }
    }

    /**
     * Drag state shared by startTrackingTouch, stopTrackingTouch and getViewIdAndWrapEvent. The
     * weak reference does not keep a dragged SeekBar alive.
     */
    static WeakReference<SeekBar> wSeekBar = null;
    static Integer seekBarStartValue = null;
    static Integer seekBarStopValue = null;

    /**
     * SeekBar开始拖动
     *
     * @param seekBar 拖动的SeekBar
     */
    public static void startTrackingTouch(SeekBar seekBar) {
        // A new start overwrites the values of any unfinished drag.
        seekBarStartValue = seekBar.getProgress();
        wSeekBar = new WeakReference<>(seekBar);
    }

    /**
     * SeekBar停止拖动
     *
     * @param seekBar 拖动的SeekBar
     */
    public static void stopTrackingTouch(SeekBar seekBar) {
        // A stop is traced only for the SeekBar whose start was recorded. Clearing wSeekBar means
        // a second stop without a new start does nothing.
        if (wSeekBar != null && wSeekBar.get() == seekBar) {
            seekBarStopValue = seekBar.getProgress();
            wSeekBar = null;
            getViewIdAndWrapEvent(seekBar, false);
        }
    }

    /**
     * HorizontalScrollView 滚动到位置
     *
     * @param hsv 滚动的 HorizontalScrollView
     * @param index 滚动到的位置
     */
    public static void onTabScroll(HorizontalScrollView hsv, int index) {
        // An empty scroll view has no tab to trace.
        if (hsv.getChildCount() == 0) {
            return;
        }
        View view = hsv.getChildAt(0);
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            ViewGroup inner = null;
            // The search descends through first children until a group has more than index
            // children. Example: HorizontalScrollView > FrameLayout (1 child) > LinearLayout (5
            // tabs) with index 2. The FrameLayout's 1 child is not more than 2, so the search
            // moves into the LinearLayout, whose 5 children are, and tab 2 becomes the target.
            while (group != null) {
                if (group.getChildCount() > 0) {
                    if (group.getChildCount() > index) {
                        inner = group;
                        break;
                    } else {
                        if (group.getChildAt(0) instanceof ViewGroup) {
                            group = (ViewGroup) group.getChildAt(0);
                        } else {
                            break;
                        }
                    }
                } else {
                    break;
                }
            }
            // inner stays null if the chain reaches a leaf or an empty group before any level is
            // wide enough; then nothing is traced.
            if (inner != null) {
                View target = inner.getChildAt(index);
                if (target != null) {
                    // If the tab itself is not interactive, a breadth-first search over its
                    // descendants traces the nearest interactive one and stops there.
                    if (ViewTraceUtil.isInteractive(target)) {
                        getViewIdAndWrapEvent(target, false);
                    } else if (target instanceof ViewGroup) {
                        ViewGroup targetGroup = (ViewGroup) target;
                        Queue<View> queue = new LinkedList<>();
                        ViewTraceUtil.enqueueChildren(queue, targetGroup);
                        // 队列遍历模式 -> 广度优先
                        for (; ; ) {
                            view = queue.poll();
                            if (view == null) {
                                break;
                            }
                            if (ViewTraceUtil.isInteractive(view)) {
                                getViewIdAndWrapEvent(view, false);
                                break;
                            }
                            ViewTraceUtil.enqueueChildren(queue, view);
                        }
                    }
                }
            }
        }
    }

    public static void onFragmentResume(Object obj) {
        if (obj instanceof Fragment) {
            Fragment fragment = (Fragment) obj;
            // A resumed fragment counts as shown only when neither it nor any ancestor fragment is
            // hidden. realVisible additionally requires its user-visible hint and its resumed
            // state.
            if (!fragment.isHidden() && isParentFraVisible(fragment)) {
                realVisible(fragment);
            }
        }
    }

    public static void onFragmentPause(Object obj) {
        if (obj instanceof Fragment) {
            Fragment fragment = (Fragment) obj;
            // Only a fragment that was visible by hint and not hidden can leave the screen on
            // pause, so other fragments emit no hide event.
            if (fragment.getUserVisibleHint() && !fragment.isHidden()) {
                realHidden(fragment);
            }
        }
    }

    private static boolean checkFragment(Fragment fragment) {
        return true;
    }

    private static boolean checkFragment(android.app.Fragment fragment) {
        return true;
    }

    /**
     * 利用setUserVisibleHint
     *
     * @param obj      Fragment
     * @param isUserVisible  true为显示, false为隐藏
     */
    public static void setFragmentUserVisibleHint(Object obj, boolean isUserVisible) {
        if (obj instanceof Fragment) {
            Fragment fragment = (Fragment) obj;
            // Hint changes map straight to show or hide. realVisible still filters out fragments
            // that are not resumed or that have an invisible parent, while realHidden emits
            // whenever auto tracing is on.
            if (isUserVisible) {
                realVisible(fragment);
            } else {
                realHidden(fragment);
            }
        }
    }

    /**
     * 利用onHiddenChanged
     *
     * @param obj Fragment
     * @param hidden 是否隐藏
     */
    public static void onFragmentHiddenChanged(Object obj, boolean hidden) {
        if (obj instanceof Fragment) {
            Fragment fragment = (Fragment) obj;
            // Unhiding runs the same visibility checks as a hint change; hiding emits a hide
            // event.
            if (!hidden) {
                realVisible(fragment);
            } else {
                realHidden(fragment);
            }
        }
    }

    /**
     * 回调 fragment onDetach, 清除页面记录
     *
     * @param obj Fragment
     */
    public static void onFragmentDetach(Object obj) {
        // Removes the records kept by class name and by object key, plus scroll tracking, so
        // nothing stays recorded for this instance.
        if (obj != null) {
            Event.removeSrcModule(obj.getClass().getCanonicalName());
            Event.removePageShowInfo(ViewTraceUtil.getObjectKey(obj));
            ScrollViewTraceManager.removeTracked(obj);
        }
    }

    /**
     * 回调 fragment onDestroy, 清除页面记录
     *
     * @param obj Fragment
     */
    public static void onFragmentDestroy(Object obj) {
        if (obj != null) {
            // Destroy does everything detach does and also clears the page entry in
            // ScrollViewTraceManager.
            Event.removeSrcModule(obj.getClass().getCanonicalName());
            Event.removePageShowInfo(ViewTraceUtil.getObjectKey(obj));
            ScrollViewTraceManager.removeTracked(obj);
            ScrollViewTraceManager.clearPageEntry(obj);
        }
    }

    /**
     * 回调 Activity onDestroy, 清除页面记录
     *
     * @param obj Activity
     */
    public static void onActivityDestroy(Object obj) {
        if (obj != null) {
            // Activities are cleared the same way as destroyed fragments.
            Event.removeSrcModule(obj.getClass().getCanonicalName());
            Event.removePageShowInfo(ViewTraceUtil.getObjectKey(obj));
            ScrollViewTraceManager.removeTracked(obj);
            ScrollViewTraceManager.clearPageEntry(obj);
        }
    }

    /**
     * 处理 Activity 的 pause
     *
     * @param activity Activity
     */
    public static void onActivityPause(Activity activity) {
        // Activities always build a hide event on pause, with no visibility or auto-trace check
        // here. sendEvent still applies its own mode checks.
        createPageHideEvent(activity);
    }

    /**
     * 处理 Activity 的 resume
     *
     * @param activity Activity
     */
    public static void onActivityResume(Activity activity) {
        XmTraceApi xmTraceApi = XmTraceApi.getInstance();
        // Once the API is ready, only the class name is posted to the UI handler instead of a
        // page-show event being built here. Either way, onPageShow records the show.
        if (xmTraceApi != null && xmTraceApi.isReady()){
            sendCheckEvent(activity.getClass().getCanonicalName());
        } else {
            createPageShowEvent(activity);
        }
        onPageShow(activity);
    }

    /**
     * Display size in pixels. It stays zero until initScreenValue runs with a context that has
     * resources.
     */
    public static int screenWidth;
    public static int screenHeight;

    /**
     * 记录屏幕宽高
     *
     * @param context Context
     */
    public static void initScreenValue(Context context) {
        if (context != null) {
            Resources resources = context.getResources();
            if (resources != null) {
                DisplayMetrics dm = resources.getDisplayMetrics();
                screenWidth = dm.widthPixels;
                screenHeight = dm.heightPixels;
            }
        }
    }

    /**
     * 记录页面和布局名
     *
     * @param host Page, 可用 getClass.getSimpleName 获取page
     * @param context the page's Context
     * @param rootView 要埋点页面的 rootView
     * @param usrDefinedLayoutId 用户定义的页面 layout id(即setContentView 填入的 layout id)
     */
    public static void setBuryPageAndLayoutTag(Object host, Context context, View rootView, int usrDefinedLayoutId) {
        // All arguments must be present and the layout id positive, or no tags are written,
        // including the page-root marker that findNearestPageView looks for. The layout tag holds
        // the resource entry name without package or type, e.g. activity_main for
        // R.layout.activity_main, or an empty string if the id cannot be resolved.
        if (host != null && context != null && rootView != null && usrDefinedLayoutId > 0) {
            // "layout_file_name": ""
            rootView.setTag(TraceTagKeys.trace_record_layout_file_id,
                    getResourceEntryName(context, usrDefinedLayoutId));
            // 标记这个Page/Fragment的最高层 View, 后面用得着.
            rootView.setTag(TraceTagKeys.trace_mark_view_is_page_root_view, true);
            // "page_class_name": ""
            rootView.setTag(TraceTagKeys.trace_record_page_class_current, host.getClass().getCanonicalName());
            if (host instanceof Fragment) {
                // "fragment_identify": ""
                String name = ViewTraceUtil.getFragmentName(((Fragment) host));
                // A null fragment name is stored as an empty string, so the tag always holds a
                // String.
                rootView.setTag(TraceTagKeys.trace_record_fragment_id, name == null ? "" : name);
            }
        }
    }

    /**
     * 设置 Fragment 的 Title
     *
     * @param rootView 埋点页面的rootView
     * @param fragTitle Fragment的title
     */
    public static void setFragmentTitle(View rootView, String fragTitle) {
        // An empty or null title writes nothing, leaving any earlier title tag on the view.
        if (rootView != null && !TextUtils.isEmpty(fragTitle)) {
            rootView.setTag(TraceTagKeys.trace_record_fragment_title, fragTitle == null ? "" : fragTitle);
        }
    }

    /**
     * 获取 layout 名字
     *
     * @param appearance Context
     * @param layoutRes 布局 layoutId
     * @return 当前layoutRes对应的 layout 名字
     */
    private static String getResourceEntryName(Context appearance, int layoutRes) {
        // Returns an empty string, not null, when the resources do not know the id, because the
        // exception is caught here.
        String result = "";
        try {
            result = appearance.getResources().getResourceEntryName(layoutRes);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    private static boolean checkIsAutoTrace() {
        // Automatic tracing runs whenever offline mode is off; in offline mode it runs only while
        // tracing is active.
        return !XmTraceApi.getInstance().isOfflineMode() ||  XmTraceApi.getInstance().isTracingActive();
    }

    private static void realVisible(Fragment fragment) {
        boolean shouldTraceIt = checkIsAutoTrace();
        // All conditions must hold at once: auto tracing, user-visible hint, resumed, and no
        // hidden or hint-invisible ancestor. A fragment whose hint turns visible before it resumes
        // is picked up later through onFragmentResume.
        boolean shouldVisible = shouldTraceIt && fragment.getUserVisibleHint() && fragment.isResumed() && isParentFraVisible(fragment);
        if (shouldVisible) {
            XmTraceApi xmTraceApi = XmTraceApi.getInstance();
            // Before the API is ready, the show event is built here and the page is checked for
            // scroll tracking. Once ready, only the class name goes to the UI handler.
            if (xmTraceApi != null && xmTraceApi.isReady()){
                sendCheckEvent(fragment.getClass().getCanonicalName());
            } else {
                createPageShowEvent(fragment);
                ScrollViewTraceManager.checkPage(fragment);
            }
            onPageShow(fragment);

        }
    }

    private static void onPageShow(Object host) {
        if (host != null){
            if (XmTraceApi.getInstance().getTraceSettings() != null){
                TraceHost th = XmTraceApi.getInstance().getTraceSettings().getTraceHost();
                if (th != null){
                    // The trace host gets the current time and getName's binary class name, which
                    // keeps $ for nested classes, unlike the canonical name used elsewhere in this
                    // class.
                    th.recordEvent(TimeUtils.now(), host.getClass().getName());
                }
            }
            if ( XmTraceApi.getInstance().getFlushListener() != null){
                // The flush listener is called with 5 for fragments only; activity shows do not
                // reach it.
                if (host instanceof Fragment){
                    XmTraceApi.getInstance().getFlushListener().onFlush(5, host);
                }
            }

        }
    }

    private static boolean isParentFraVisible(Fragment fragment) {
        Fragment parentFragment = fragment.getParentFragment();
        boolean isParentVisible = true;
        // Walks every ancestor fragment, and one hidden or hint-invisible ancestor makes the
        // result false. A fragment with no parent counts as visible.
        while (parentFragment != null) {
            if (parentFragment.isHidden() || !parentFragment.getUserVisibleHint()) {
                isParentVisible = false;
                break;
            }
            parentFragment = parentFragment.getParentFragment();
        }
        return isParentVisible;
    }

    private static void realHidden(Fragment fragment) {
        // Unlike realVisible, no resumed or hint check is made here; the callers decide when a
        // hide applies.
        boolean shouldTraceIt = checkIsAutoTrace();
        if (shouldTraceIt) {
            createPageHideEvent(fragment);
        }
    }

    // 向上查找当前事件的Page/Fragment根视图
    private static View findNearestPageView(View v) {
        // Returns the view itself or its closest ancestor tagged as a page root by
        // setBuryPageAndLayoutTag, and any non-null tag value counts. The climb ends with null at
        // the first parent that is not a ViewGroup, such as the ViewRootImpl above a window's
        // decor view.
        if (v == null) {
            return null;
        }
        Object tag = v.getTag(TraceTagKeys.trace_mark_view_is_page_root_view);
        // 只要不为null, 就说明这个 View 是 Page/Fragment 的根视图
        if (tag != null) {
            return v;
        }
        //逐级向上查找父视图
        for (; ; ) {
            if (v == null) {
                return null;
            }
            View parent = null;
            if (v.getParent() != null && v.getParent() instanceof ViewGroup) {
                parent = (ViewGroup) v.getParent();
            }
            v = parent;
            if (v == null) {
                return null;
            }
            tag = v.getTag(TraceTagKeys.trace_mark_view_is_page_root_view);
            if (tag != null) {
                return v;
            }
        }
    }

    /**
     * 产生Page进入事件
     *
     * @param target 宿主
     */
    private static void createPageShowEvent(@NonNull Object target) {
        // Fragments supply their arguments, name, title from their root view, and a provider bound
        // to that view. Activities supply intent extras and a provider from the decor view, but no
        // name, title or root, so getFragmentSP gets null and returns an empty property. Any other
        // target yields an event with only its key and class name.
        String targetName = target.getClass().getCanonicalName();
        Logger2.debug(TAG, "createPageShow------- \npageName: " + targetName);
        Bundle bundle = null;
        String fName = null;
        String fTitle = null;
        View root = null;
        AutoTraceHelper.IDataProvider provider = null;

        if (target instanceof Fragment) {
            Fragment fragment = (Fragment) target;
            bundle = fragment.getArguments();
            fName = ViewTraceUtil.getFragmentName(fragment);
            root = fragment.getView();
            fTitle = ViewTraceUtil.getFragmentTitle(root);
            provider = ViewTraceUtil.getBoundDataProvider(root);
        } else if (target instanceof Activity) {
            Activity activity = (Activity) target;
            View rootView = activity.getWindow().getDecorView();
            provider = ViewTraceUtil.getRootDataProvider(rootView);
            Intent intent = activity.getIntent();
            if (intent != null) {
                bundle = intent.getExtras();
            }
        }

        // The final argument is 0 here, while createPageHideEvent passes 1; the sequence number
        // comes from the shared counter.
        final Event event1 =
                Event
                .createPageEvent(ViewTraceUtil.getObjectKey(target),
                        bundle, targetName, fTitle, fName, getFragmentSP(root),
                        1, getSeq(), 0);
        if (provider != null) {
            Object data = provider.getData();
            // A provider with no data yet is stored on the event itself, so the event keeps a way
            // to fetch the data. Data available now is copied in directly.
            if (data == null) {
                event1.setDataProvider(provider);
            } else {
                event1.setPageAppendData(data);
            }
        }

        sendEvent(event1);
    }

    /**
     * 产生页面隐藏的事件
     */
    private static void createPageHideEvent(Object target) {
        // Only fragments contribute arguments, names and a provider to a hide event; activities
        // get just their key and class name.
        if (target != null) {
            String targetName = target.getClass().getCanonicalName();
            Bundle bundle = null;
            String fName = null;
            String fTitle = null;
            View root = null;
            AutoTraceHelper.IDataProvider provider = null;
            if (target instanceof Fragment) {
                Fragment fragment = (Fragment) target;
                bundle = fragment.getArguments();
                fName = ViewTraceUtil.getFragmentName(fragment);
                root = fragment.getView();
                fTitle = ViewTraceUtil.getFragmentTitle(root);
                provider = ViewTraceUtil.getBoundDataProvider(root);
            }

                final Event event1 =
                        Event
                        .createPageEvent(ViewTraceUtil.getObjectKey(target),
                                bundle, targetName, fTitle,
                                fName,
                                getFragmentSP(root),
                                1, getSeq(), 1);
                // Unlike a show event, a hide event does not keep a provider that has no data yet.
                if (provider != null) {
                    Object data = provider.getData();
                    if (data != null) {
                        event1.setPageAppendData(data);
                    }
                }
            sendEvent(event1);
        }
    }

    /**
     * 在 Dialog, PopupWindow显示时执行
     *
     * @param dialog dialog
     * @param decor root view
     * @param popClzName dialog ClassName
     */
    private static void createDialogShowEvent(final Object dialog, final View decor, final String popClzName) {
        // With no root view nothing is sent. The layout is read 600 ms after show through the
        // view's message queue, so it reflects the hierarchy at that moment. If the layout name is
        // still empty then, the exposure is dropped.
        if (decor != null) {
            decor.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // objects[0] is the layout name and objects[1] the data, both looked up from
                    // the root view together with the pop class name.
                    final Object[] objects = ViewTraceUtil.getLayoutNameAndData(decor, popClzName);
                    String layoutName = (String) objects[0];
                    if (!TextUtils.isEmpty(layoutName)) {
                        Event event = Event.createDialogExposureEvent(objects[1], layoutName, 4, getSeq());
                        sendEvent(event);
                    }
                }
            }, 600L);
        }
    }

    /**
     * Holds events while offline mode is off, capped at 500 by addNonInitCache. The cache is
     * emptied the first time sendEvent runs in offline mode.
     */
    private static List<Event> nonInitCacheEventes = new ArrayList<>();

    private static void sendEvent(Event event) {
        final XmTraceApi xmTraceApi = XmTraceApi.getInstance();
        if (!xmTraceApi.isOfflineMode()) {
            addNonInitCache(event);
        } else {
            // In offline mode, cached events are posted first, in their original order, but only
            // if auto tracing is on and a handler exists. The cache is cleared either way, so with
            // tracing inactive the cached events are dropped.
            if (checkIsAutoTrace() && xmTraceApi.getEventHandler() != null && nonInitCacheEventes.size() > 0) {
                for (int i = 0; i < nonInitCacheEventes.size(); i++) {
                    Event eObj = nonInitCacheEventes.get(i);
                    xmTraceApi.getEventHandler().sendMessage(xmTraceApi.getEventHandler().obtainMessage(XmTraceApi.TraceEventHandler.MSG_REALTIME_HANDLE, eObj));
                }
            }
            nonInitCacheEventes.clear();
        }
        // checkIsAutoTrace is always true outside offline mode, so there the event is sent here as
        // well as cached. MSG_REALTIME_HANDLE is the same message used for the flushed cache entries above.
        if (checkIsAutoTrace()) {
            if (xmTraceApi.getEventHandler() != null) {
                xmTraceApi.getEventHandler().sendMessage(xmTraceApi.getEventHandler().obtainMessage(XmTraceApi.TraceEventHandler.MSG_REALTIME_HANDLE, event));
                // Views that carry a trace log map also report a clickEvent through trackEvent. A
                // copy of that map gets step sendEvent, the view id and the time added.
                if (event.logTag!=null){
                    Map uploadMap=new HashMap();
                    for (Map.Entry e:event.logTag.entrySet()){
                        uploadMap.put(e.getKey(),e.getValue());
                    }
                    uploadMap.put("step", "sendEvent");
                    uploadMap.put("viewId", event.getViewId());
                    uploadMap.put("time", TimeUtils.now() + "");
                    XmTraceApi.getInstance().trackEvent("clickEvent", "click", uploadMap);
                }
            }
        }
    }

    private static void addNonInitCache(Event event) {
        // Once 500 events are held, later events are not cached, but sendEvent still posts them
        // when a handler exists.
        if (nonInitCacheEventes.size() < 500) {
            nonInitCacheEventes.add(event);
        }
    }

    /**
     * A view event built with check true, waiting for a later click traced on the same view. Only
     * one is held, so a newer one replaces it.
     */
    private static PuppetEvent puppetEvent;

    /**
     * Holds up to 10 Debounce entries keyed by page key; the least recently used entry is evicted
     * first.
     */
    private static LruCache<String, Debounce> debounces = new LruCache<>(10);

    /**
     * One entry per key: putting a key again replaces its earlier entry and event type.
     */
    private static void createAndCacheADebounce(String pageKey, int eventType) {
        try {
            Debounce d = new Debounce(pageKey, eventType);
            if (debounces == null) {
                debounces = new LruCache<>(10);
            }
            debounces.put(pageKey, d);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * True only when an entry exists for the key and its count equals eventType; the time field
     * plays no part. Example: after createAndCacheADebounce("p", 1), isRepeatEvent("p", 1) is true
     * and isRepeatEvent("p", 2) is false.
     */
    private static boolean isRepeatEvent(String pageKey, int eventType) {
        try {
            if (debounces == null) {
                return false;
            }
            Debounce d = debounces.get(pageKey);
            if (d == null) {
                return false;
            }
            if (d.key.equals(pageKey) && eventType == d.count) {
                return true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Dropping the key makes the next isRepeatEvent call for it return false.
     */
    private static void removeExitEvent(String pageKey) {
        try {
            if (debounces != null) {
                debounces.remove(pageKey);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Walks up from the root to the first ancestor that is a ViewPager and stores that pager's
     * current item, as a string, in vpIndex. Example: under a ViewPager showing page 2, vpIndex is
     * "2", which is the shown page and not necessarily this fragment's own. With no ViewPager
     * above, or a null root, vpIndex is not set.
     */
    private static SpecialProperty getFragmentSP(View fragmentRoot) {
        SpecialProperty sp = new SpecialProperty();
        if (fragmentRoot != null) {
            View v = fragmentRoot;
            while (v.getParent() != null && v.getParent() instanceof ViewGroup) {
                if (v.getParent() instanceof ViewPager) {
                    ViewPager vp = (ViewPager) v.getParent();
                    sp.vpIndex = vp.getCurrentItem() + "";
                    break;
                }
                v = (View) v.getParent();
            }
        }
        return sp;
    }

    private static void sendCheckEvent(String name) {
        final XmTraceApi xmTraceApi = XmTraceApi.getInstance();
        // Message what 16 carries the page class name to the UI handler; without a UI handler
        // nothing happens.
        if (xmTraceApi.getUiHandler() != null) {
            xmTraceApi.getUiHandler().sendMessage(xmTraceApi.getUiHandler().obtainMessage(16, name));
        }
    }

    /**
     * Reports a repeat when the same view returns within 500 ms of the recorded time. A match
     * clears the record and returns without recording again. So for three taps on one view at 0,
     * 300 and 400 ms, only the second is dropped: the first records, the second matches and
     * clears, and the third finds no record and records again. A different view, or the same view
     * after more than 500 ms, just replaces the record.
     */
    private static boolean checkIfRepeat(View v) {
        if (weakView != null && weakView.get() != null && weakView.get() == v) {
            weakView = null;
            if (TimeUtils.now() - latestTime <= 500) {
                return true;
            }
        }
        weakView = new WeakReference<>(v);
        latestTime = TimeUtils.now();
        return false;
    }

    /**
     * Pairs a parked event with its view through a weak reference; once the view is collected, no
     * click can match it.
     */
    private static class PuppetEvent {
        WeakReference<View> viewRef;
        Event event;

        public PuppetEvent(View view, Event e) {
            viewRef = new WeakReference<>(view);
            this.event = e;
        }
    }

    /**
     * count holds the event type that isRepeatEvent compares. time is set at creation and is not
     * read in this class.
     */
    private static class Debounce {
        public String key;
        public int count;
        public long time = TimeUtils.now();

        public Debounce(@NonNull String key, int count) {
            this.key = key;
            this.count = count;
        }
    }

    /**
     * The last view passed through checkIfRepeat and when it was recorded; a match resets both
     * checks by clearing weakView.
     */
    private static WeakReference<View> weakView;
    private static long latestTime = 0;

    /**
     * 埋点数据收集方法
     * @param view 触发事件的view
     * @param checkEnd 为true时暂存事件, 不立即发送
     * @return view的埋点id
     */
    private static String getViewIdAndWrapEvent(View view, boolean checkEnd) {
        // Returns the trace id, or null for a null view, a dropped repeat, or any failure while
        // building the id. Parked calls, with checkEnd true, skip the repeat check and leave its
        // record unchanged.
        String viewId = null;
        if (view == null){
            return viewId;
        }
        if (!checkEnd) {
            viewId = null;
            if (checkIfRepeat(view)) {
                return viewId;
            }
        }
        // A view carrying a trace log map reports each collection step through trackEvent. The
        // step value records whether auto tracing is on, e.g. getIdtrue.
        Map<String, String> customMap = ViewTraceUtil.getTraceLogMap(view);
        if (customMap != null){
            Map map = new HashMap();
            for (Map.Entry e : customMap.entrySet()) {
                map.put(e.getKey(), e.getValue());
            }
            map.put("step", "getId" + checkIsAutoTrace());
            map.put("time", TimeUtils.now() + "");
            XmTraceApi.getInstance().trackEvent("clickEvent", "click", map);
        }
        SpecialProperty sp = new SpecialProperty();
        // The drag values are attached only when both ends were recorded, and are then cleared so
        // they are used once. Example: a start at progress 10 and a stop at 40 give dragStartValue
        // "10" and dragStopValue "40".
        if (view instanceof SeekBar) {
            if (seekBarStopValue != null && seekBarStartValue != null) {
                sp.dragStartValue = seekBarStartValue + "";
                sp.dragStopValue = seekBarStopValue + "";
                seekBarStartValue = null;
                seekBarStopValue = null;

            }
        }

        String vid = "";
        try {
            // A view without a positive id gets an empty id name. An id unknown to the resources,
            // such as a generated one, also leaves it empty because the exception is caught.
            if (view.getId() > 0) {
                vid = view.getContext().getResources().getResourceEntryName(view.getId());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            ViewTraceUtil.ViewTraceInfo vti = ViewTraceUtil.createClickedViewId(view, vid, sp);
            // Views inside a popup get the dialog trace event type and all others the plain trace
            // type. The traceId is returned even when wrapEvent builds nothing.
            if (!vti.isPopup) {
                wrapEvent(view, vti, sp, Event.EVENT_TYPE_TRACE_EVENT, null, null, checkEnd);
                viewId = vti.traceId;
            } else {
                wrapEvent(view, vti, sp, Event.EVENT_TYPE_DIALOG_TRACE_EVENT, null, null, checkEnd);
                viewId = vti.traceId;
            }
        } catch (Exception exceptionReal) {
            exceptionReal.printStackTrace();
        }
        return viewId;
    }


    /**
     * @param vti view的相关信息
     * @param specialProperty 特殊属性
     */
    static String wrapEvent(final View v, final ViewTraceUtil.ViewTraceInfo vti, SpecialProperty specialProperty,
                                   int eventType, String pageKey, String pageType, boolean check) {
        // Overload for callers without a scroll depth; depth is passed as null.
        return wrapEvent(v, vti, specialProperty, eventType, pageKey, pageType, check, null);
    }

    /**
     * @param vti view的相关信息
     * @param specialProperty 特殊属性
     */
    static String wrapEvent(final View v, final ViewTraceUtil.ViewTraceInfo vti, SpecialProperty specialProperty,
                                   int eventType, String pageKey, String pageType, boolean check, String depth) {
        String vId = null;
        final XmTraceApi xmTraceApi = XmTraceApi.getInstance();
        // View events are built only while tracing is active and an event handler exists.
        // Otherwise null is returned and any parked puppet event is left untouched.
        if (xmTraceApi.isTracingActive() && xmTraceApi.getEventHandler() != null) {
            final Event event;
            try {
                Object data = ViewTraceUtil.getTraceData(v);
                if (eventType == Event.EVENT_TYPE_TRACE_EVENT) {
                    // A parked event for this same view supplies the client time, sequence number
                    // and page data, so the click carries the time of the earlier checked change;
                    // the parked event is then used up. Otherwise a client time of 0 is passed and
                    // a fresh sequence number is taken.
                    if (puppetEvent != null && puppetEvent.viewRef.get() == v) {
                        event =
                                Event
                                .createViewEvent(puppetEvent.event.getClientTime(), vti.pageClass, vti.traceId, vti.fragmentTitle, vti.fragmentId,
                                        data, specialProperty, eventType, puppetEvent.event.getSeq());
                        event.setPageDataObj(puppetEvent.event.getPageDataObj());
                        event.setPageAppendData(puppetEvent.event.getPageAppendData());
                        event.setCurrPage(puppetEvent.event.getCurrPage());
                        puppetEvent = null;
                    } else {
                        event = Event.createViewEvent(0, vti.pageClass, vti.traceId, vti.fragmentTitle, vti.fragmentId,
                                data, specialProperty, eventType, getSeq());
                        // The provider's data is added only when non-null; unlike page-show
                        // events, no provider is kept for later.
                        if (vti.provider != null) {
                            Object res = vti.provider.getData();
                            if (res != null) {
                                event.setPageAppendData(res);
                            }
                        }
                    }
                } else if (eventType == Event.EVENT_TYPE_SCROLL_EVENT) {
                    // Scroll events use the caller's page key and type and add depth as a default
                    // property, which is null when the shorter overload is used.
                    event = Event.createScrollEvent(pageKey, vti.traceId, vti.fragmentTitle, vti.fragmentId, pageType,
                            data, specialProperty, eventType, getSeq());
                    event.addDefaultProps("depth", depth);
                } else if (eventType == Event.EVENT_TYPE_DIALOG_TRACE_EVENT) {
                    event = Event
                            .createDialogTraceEvent(vti.pageClass, vti.traceId, data, specialProperty, eventType,
                                    getSeq());
                    if (vti.data != null) {
                        event.setDialogData(vti.data);
                    }
                } else {
                    // Any other event type builds nothing, and null is returned.
                    event = null;
                }
                if (event == null) {
                    return null;
                }
                // The log map attached here lets sendEvent report the send step for this view.
                if (ViewTraceUtil.getTraceLogMap(v) != null){
                    event.logTag = ViewTraceUtil.getTraceLogMap(v);
                }
                // With check set, the event replaces any parked event instead of being sent, and
                // the trace id is still returned.
                if (check) {
                    puppetEvent = new PuppetEvent(v, event);
                } else {
                    sendEvent(event);
                }
                return vti.traceId;
            } catch (Exception e1) {
                e1.printStackTrace();
            }

        }
        return vId;
    }

    /**
     * Shared sequence counter; it starts at 0 and only getSeq advances it.
     */
    private static long seq = 0;

    public static long getSeq() {
        // Locking on the class gives each caller a distinct value even across threads: the first
        // call returns 0, the next 1, and so on.
        synchronized (PluginAgent.class) {
            return seq++;
        }
    }

    /**
     * Registered on a FragmentManager by the DialogFragment advice. With recursive false, only
     * fragments held directly by that manager are reported.
     */
    private FragmentManager.FragmentLifecycleCallbacks fragmentLifecycleCallbacks = new FragmentManager.FragmentLifecycleCallbacks() {
        @Override
        public void onFragmentActivityCreated(FragmentManager fm, Fragment f, Bundle savedInstanceState) {
            super.onFragmentActivityCreated(fm, f, savedInstanceState);
            // For a DialogFragment, the top of its view hierarchy is tagged and a delayed dialog
            // show event is scheduled. If getView is null, createDialogShowEvent receives null and
            // produces nothing.
            if (f instanceof DialogFragment) {
                View rootView = f.getView();
                String clzName = getDialogClassName(f);
                if (rootView != null) {
                    rootView = rootView.getRootView();
                    rootView.setTag(TraceTagKeys.trace_id_key_pop_class_name, clzName);
                }
                createDialogShowEvent(f, rootView, clzName);
            }
        }

        @Override
        public void onFragmentViewDestroyed(FragmentManager fm, Fragment f) {
            super.onFragmentViewDestroyed(fm, f);
            // The callbacks are removed when any fragment of this manager loses its view, not only
            // a DialogFragment, so the next show advice registers them again.
            fm.unregisterFragmentLifecycleCallbacks(fragmentLifecycleCallbacks);
        }
    };

}
