/*
 * Attaches scroll tracking to configured scrollable containers (list views, RecyclerViews and
 * ViewPagers) inside Activity and Fragment pages, and reports scroll-exposure events for the
 * clickable views they show. checkPage queues a page check on a single background thread; the
 * check looks up the page's PageScrollModel and, half a second later, starts a breadth-first scan
 * that binds a listener to each visible configured container. When a container stops scrolling,
 * its listener walks the container's children and emits an event for each half-visible view whose
 * trace id appears in the page's config for that container. It then schedules a rescan so that
 * newly shown nested containers also get bound.
 */
package com.ximalaya.ting.android.xmtrace;

import android.app.Activity;
import android.graphics.Rect;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;

import com.ximalaya.ting.android.xmtrace.model.ConfigDataModel;
import com.ximalaya.ting.android.xmtrace.model.ConfigDataModel.PageScrollModel;
import com.ximalaya.ting.android.xmtrace.model.Event;
import com.ximalaya.ting.android.xmtrace.model.ConfigModel;
import com.ximalaya.ting.android.xmtrace.model.SpecialProperty;
import com.ximalaya.ting.android.xmtrace.net.Logger2;
import com.ximalaya.ting.android.xmtrace.net.ViewTraceUtil;

import java.lang.ref.WeakReference;
import java.lang.reflect.Field;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Queue;
import java.util.Set;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class ScrollViewTraceManager {

    /**
     * Pages already checked, keyed by ViewTraceUtil.getObjectKey; only key presence matters, so
     * every value is an empty string. It is synchronized because checkPage reads it on the
     * caller's thread while PageCheckTask writes it on the executor thread.
     */
    private static Map<String, String> trackedPages = Collections.synchronizedMap(new HashMap<String, String>());

    /**
     * Maps some key to the page key it belongs to; clearPageEntry drops entries whose value is a
     * given page's key, and returns early while this is null or empty.
     */
    private static Map<String, String> scrollCache;

    /**
     * Zero core threads, at most one thread and an unbounded queue, so queued page checks and
     * scans run one at a time in submission order. The single worker thread exits after 200 ms
     * without work and is recreated on the next submission.
     */
    private static ThreadPoolExecutor scrollExecutor =
        new ThreadPoolExecutor(0, 1,
                               200L, TimeUnit.MILLISECONDS,
                               new LinkedBlockingQueue<Runnable>(), new ThreadFactory() {
            @Override
            public Thread newThread(@NonNull Runnable r) {
                return new Thread(r, "thread_handle_scroll_view_track");
            }
        });

    private static void addTracked(Object obj) {
        trackedPages.put(ViewTraceUtil.getObjectKey(obj), "");
    }

    static void removeTracked(Object obj) {
        trackedPages.remove(ViewTraceUtil.getObjectKey(obj));
    }

    /**
     * A page counts as tracked once its key is present, whatever the stored value.
     */
    private static boolean isTracked(Object object) {
        return trackedPages.get(ViewTraceUtil.getObjectKey(object)) != null;
    }

    /**
     * 查看页面是否需要监听滑动view
     */
    static void checkPage(Object p) {
        // Pages that were already checked are skipped; the mark itself is set later, inside
        // PageCheckTask.
        if (!ScrollViewTraceManager.isTracked(p)) {
            scrollExecutor.execute(new PageCheckTask(p));
        }
    }

    /**
     * Resolves a page's scroll config and root view, marks the page as tracked and schedules the
     * first container scan. It holds the page only weakly, so a page that is destroyed before the
     * task runs is simply skipped.
     */
    private static class PageCheckTask implements Runnable {

        WeakReference<Object> objRef;

        PageCheckTask(Object page) {
            this.objRef = new WeakReference<>(page);
        }

        @Override
        public void run() {
            Object target = objRef.get();
            if (target != null) {
                View winDecorView = null;
                PageScrollModel pageScrollModel;
                String pageClassName;
                // For a Fragment, the scan root is the fragment's own view rather than the window
                // decor, so only that fragment's containers get bound.
                if (target instanceof Fragment) {
                    Fragment fragment = (Fragment) target;
                    winDecorView = fragment.getView();
                    String fragmentTitle = ViewTraceUtil.getFragmentTitle(fragment.getView());
                    pageClassName = fragment.getClass().getCanonicalName();
                    if (!TextUtils.isEmpty(fragmentTitle)) {
                        // A key of class name plus fragment title is tried first and wins when
                        // configured; otherwise the plain class name is used. For example, with a
                        // title of "Hot", "a.b.ListFragment" + "Hot" is looked up first and
                        // becomes the page key only if a model exists for it.
                        pageScrollModel = ConfigDataModel.pageScrollModels.get(pageClassName + fragmentTitle);
                        if (pageScrollModel != null) {
                            pageClassName = pageClassName + fragmentTitle;
                        } else {
                            pageScrollModel = ConfigDataModel.pageScrollModels.get(pageClassName);
                        }
                    } else {
                        pageScrollModel = ConfigDataModel.pageScrollModels.get(pageClassName);
                    }
                    // An unconfigured Fragment returns before addTracked, so a later checkPage
                    // call checks it again. An Activity with no model is still marked tracked
                    // below.
                    if (pageScrollModel == null) {
                        return;
                    }
                } else if (target instanceof Activity) {
                    Activity activity = (Activity) target;
                    Window window = activity.getWindow();
                    winDecorView = window.getDecorView();
                    pageClassName = activity.getClass().getCanonicalName();
                    pageScrollModel = ConfigDataModel.pageScrollModels.get(pageClassName);
                } else {
                    return;
                }
                // Marks the page before the null checks, so an Activity without a model or root
                // view is not checked again until removeTracked is called.
                ScrollViewTraceManager.addTracked(target);

                if (winDecorView == null || pageScrollModel == null) {
                    return;
                }

                final View scrollRoot = winDecorView;
                final String pageKey = pageClassName;
                final PageScrollModel pageModel = pageScrollModel;
                // postDelayed runs the callback on the root view's thread after 500 ms, which
                // gives the page time to lay out. The callback then hands the scan back to the
                // single executor thread.
                winDecorView.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        scrollExecutor
                            .execute(new ViewScanTask(scrollRoot, pageKey, pageModel));
                    }
                }, 500L);
            }
        }
    }

    /**
     * Runs scanScrollViews on the executor thread for a root held weakly, doing nothing if the
     * view has already been collected.
     */
    private static class ViewScanTask implements Runnable {

        WeakReference<View> viewRef;
        String pageKey;
        PageScrollModel model;

        ViewScanTask(View view, String pageKey, PageScrollModel model) {
            this.viewRef = new WeakReference<>(view);
            this.pageKey = pageKey;
            this.model = model;
        }

        @Override
        public void run() {
            View rootView = viewRef.get();
            if (rootView != null) {
                scanScrollViews(rootView, pageKey, model);
            }
        }
    }

    /**
     * 通过page配置搜索加载scrollview以及其内部view的跟踪信息
     */
    private static void scanScrollViews(View view, String pageKey, PageScrollModel model) {
        // Without a page model no container can match, so nothing is bound.
        if (model == null) {
            return;
        }
        Queue<View> viewQueue = new LinkedList<>();
        // The root itself is never examined; the breadth-first walk starts with its ViewGroup
        // children.
        enqueueChildGroups(viewQueue, view);
        while (true) {
            View child = viewQueue.poll();
            if (child == null) {
                break;
            }
            boolean isScrollableContainer = ViewTraceUtil.isScrollableContainer(child);
            // Only scrollable containers with some part visible inside their parent are considered
            // for binding.
            if (isScrollableContainer && child.getLocalVisibleRect(new Rect())) {
                String viewResourceName = "";
                try {
                    // Views without an id (View.NO_ID is -1) keep an empty resource name. A failed
                    // resource lookup is printed and the empty name is kept.
                    if (child.getId() > 0) {
                        viewResourceName = child.getContext().getResources().getResourceEntryName(child.getId());
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                String key;
                try {
                    SpecialProperty sp = new SpecialProperty();
                    // The container's trace id is the key that the page config uses to list scroll
                    // views.
                    ViewTraceUtil.ViewTraceInfo viewTraceInfo = ViewTraceUtil.createClickedViewId(child, viewResourceName, sp);
                    key = viewTraceInfo.traceId;
                } catch (Exception e) {
                    // Both this continue and the one below skip enqueueChildGroups, so a
                    // scrollable container whose trace id fails or is not configured also hides
                    // every nested container beneath it from this scan.
                    continue;
                }
                if (!model.existScrollview(key)) {
                    continue;
                }

                try {
                    // Only these three widget types are bound; a configured scrollable container
                    // of any other type is matched but left unbound.
                    if (child instanceof AbsListView) {
                        bindAbsListView(child, pageKey, key);
                    } else if (child instanceof RecyclerView) {
                        bindRecyclerView(child, pageKey, key);
                    } else if (child instanceof ViewPager) {
                        bindViewPager(child, pageKey, key);
                    }
                } catch (IllegalAccessException e) {
                    e.printStackTrace();
                } catch (Exception e) {
                }
            }

            // Reached for non-scrollable or invisible groups and for bound containers alike, so
            // the walk continues into their subtrees.
            enqueueChildGroups(viewQueue, child);
        }
    }

    /**
     * Only ViewGroup children are queued, because a leaf view cannot contain a scrollable
     * container.
     */
    private static void enqueueChildGroups(@NonNull Queue<View> targetQueue, View source) {
        if (!(source instanceof ViewGroup)) {
            return;
        }
        ViewGroup group = (ViewGroup) source;
        for (int i = 0; i < group.getChildCount(); i++) {
            View child = group.getChildAt(i);
            if (child instanceof ViewGroup) {
                targetQueue.offer(child);
            }
        }
    }

    /**
     * 为listView设置滚动监听器，已包装过则不处理，否则包装原监听器
     */
    private static void bindAbsListView(View v,
                                        final String pageKey, final String viewKey) throws IllegalAccessException, Exception {
        // AbsListView holds a single scroll listener, so tracking must wrap the existing one
        // rather than add a second.
        Logger2.debug("ScrollViewTraceManager", "handleView: " + v + " " + viewKey);
        final AbsListView absListView = (AbsListView) v;
        Field field1 = null;
        OnScrollListener originOnScrollListener = null;
        Class clazz = absListView.getClass();
        // Walks up from the runtime class until some class declares mOnScrollListener. If none
        // does, the wrapper below gets a null delegate.
        while (field1 == null && clazz != null) {
            try {
                field1 = clazz.getDeclaredField("mOnScrollListener");
            } catch (NoSuchFieldException e) {
            }
            clazz = clazz.getSuperclass();
        }
        if (field1 != null) {
            field1.setAccessible(true);
            Object originOnscrollLisenerObj = field1.get(absListView);
            if (originOnscrollLisenerObj instanceof OnScrollListener) {
                originOnScrollListener = (OnScrollListener) originOnscrollLisenerObj;
            }
        }
        // An existing AbsListScrollListener means this list is already bound, which keeps repeated
        // scans from wrapping the wrapper.
        if (!(originOnScrollListener instanceof AbsListScrollListener)) {
            final OnScrollListener delegate = originOnScrollListener;
            // The listener is swapped on the view's thread, with the listener read here passed in
            // as the delegate so that the app's own callbacks keep working.
            absListView.post(new Runnable() {
                public void run() {
                    absListView.setOnScrollListener(new AbsListScrollListener(delegate, pageKey, viewKey));
                }
            });
        }
    }

    /**
     * Added alongside any other RecyclerView listeners. It traces exposures once the list comes to
     * rest and reports item begin and end positions to TraceStats.
     */
    private static class RecyclerScrollListener extends RecyclerView.OnScrollListener {

        String pageKey;
        String viewKey;
        /**
         * A state counter. -10 means a drag started or a trace was consumed; 0 or more means
         * non-idle states seen since the last idle, with the state values themselves added up.
         */
        int accumulated = -10;

        public RecyclerScrollListener(String pageKey, String viewKey) {
            this.pageKey = pageKey;
            this.viewKey = viewKey;
        }

        @Override
        public void onScrollStateChanged(final RecyclerView recyclerView, int newState) {
            super.onScrollStateChanged(recyclerView, newState);
            Logger2.debug("ScrollViewTraceManager", "rvstate: "+newState);
            // A new drag resets the counter, so the settle that follows a drag is not counted.
            if (newState == RecyclerView.SCROLL_STATE_DRAGGING) {
                accumulated = -10;
            }
            // The first idle after a drag arms the counter at 0. Any idle that arrives while it is
            // 0 or more leaves it unchanged.
            if (newState == RecyclerView.SCROLL_STATE_IDLE && accumulated == -10) {
                accumulated = 0;
            }
            // Counts settling (value 2) that starts without a drag after the counter was armed.
            // For example: drag gives -10, settle leaves -10, idle gives 0, a programmatic settle
            // gives 2, idle keeps 2. The first delayed check then sees 2, resets to -10 and skips,
            // and the second delayed check traces.
            if (newState != RecyclerView.SCROLL_STATE_IDLE && accumulated >= 0) {
                accumulated += newState;
            }
            switch (newState) {
                case RecyclerView.SCROLL_STATE_SETTLING :
                    // Settling marks where a fling starts, using the first visible adapter
                    // position.
                    int p2 = getFirstVisiblePosition(recyclerView);
                    TraceStats.getInstance().onItemBegin(recyclerView, p2);
                    break;
                case RecyclerView.SCROLL_STATE_IDLE:
                    int p1 = getFirstVisiblePosition(recyclerView);
                    TraceStats.getInstance().onItemEnd(recyclerView, p1);
                    // Tracing is delayed 200 ms so that a quick follow-up scroll can supersede it
                    // through the counter check below.
                    recyclerView.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (accumulated > 0) {
                                accumulated = -10;
                                return;
                            }
                            PageScrollModel pageModel = ConfigDataModel.pageScrollModels.get(pageKey);
                            // The model is looked up again at fire time, so config changes made
                            // after binding take effect. This runs on the view's thread because
                            // the Runnable was posted.
                            traceScrolledViews(pageKey, pageModel, recyclerView, viewKey, new SpecialProperty(), null);
                            // Rescans the list after tracing so that containers inside newly shown
                            // items get bound.
                            scrollExecutor.execute(new ViewScanTask(recyclerView, pageKey, pageModel));
                        }
                    }, 200L);
                    // Scroll depth in screen heights, logged only. For example, an offset of 1500
                    // with a height of 1000 gives (1500 + 1000) / 1000 = 2.5.
                    int scrollY = recyclerView.computeVerticalScrollOffset();
                    int height = recyclerView.getHeight();
                    if (height > 0) {
                        float pageDeep = (scrollY + height) * 1.0f / height;
                        Logger2.error("recyclerview",
                                "scrollY : " + scrollY + "\uFF0C pageDeep \uFF1A" + pageDeep);
                    }
                    break;
            }
        }

        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            super.onScrolled(recyclerView, dx, dy);
        }
    }

    /**
     * Returns 0 for layout managers other than these two. LinearLayoutManager also covers its
     * subclasses, and it may return RecyclerView.NO_POSITION when nothing is visible.
     */
    private static int getFirstVisiblePosition(RecyclerView recyclerView) {
        RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
        int firstVisiblePosition = 0;
        if (layoutManager instanceof LinearLayoutManager) {
            LinearLayoutManager llm = (LinearLayoutManager) layoutManager;
            firstVisiblePosition = llm.findFirstVisibleItemPosition();
        } else if (layoutManager instanceof StaggeredGridLayoutManager) {
            StaggeredGridLayoutManager sglm = (StaggeredGridLayoutManager) layoutManager;
            int[] out = sglm.findFirstVisibleItemPositions(null);
            if (out != null && out.length > 0) {
                firstVisiblePosition = out[0];
            }
        }
        return firstVisiblePosition;
    }

    /**
     * Wraps the list's original listener, forwarding each callback to it before doing its own
     * tracking.
     */
    private static class AbsListScrollListener implements AbsListView.OnScrollListener {

        OnScrollListener delegate;
        String pageKey;
        String viewKey;

        public AbsListScrollListener(OnScrollListener delegate, String pageKey, String viewKey) {
            this.delegate = delegate;
            this.pageKey = pageKey;
            this.viewKey = viewKey;
        }

        @Override
        public void onScrollStateChanged(final AbsListView view, int scrollState) {
            if (delegate != null) {
                delegate.onScrollStateChanged(view, scrollState);
            }
            switch (scrollState) {
                // Unlike the RecyclerView listener, the list traces right away on idle; only the
                // rescan is delayed by 200 ms.
                case SCROLL_STATE_IDLE:
                    int p = view.getFirstVisiblePosition();
                    TraceStats.getInstance().onItemEnd(view, p);
                    final PageScrollModel pageModel = ConfigDataModel.pageScrollModels.get(pageKey);
                    traceScrolledViews(pageKey, pageModel, view, viewKey, new SpecialProperty(), null);
                    view.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            scrollExecutor.execute(new ViewScanTask(view, pageKey, pageModel));
                        }
                    }, 200L);
                    break;
                // A fling marks where item tracking begins. Touch scrolling falls to the default
                // branch and is not reported.
                case SCROLL_STATE_FLING:
                    int p2 = view.getFirstVisiblePosition();
                    TraceStats.getInstance().onItemBegin(view, p2);
                    break;
                default:
                    break;
            }
        }

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            if (delegate != null) {
                delegate.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
            }
        }
    }

    /**
     * Checks the RecyclerView's private listener list so that a container bound on an earlier scan
     * does not get a second tracking listener.
     */
    private static void bindRecyclerView(View v,
                                         final String pageKey, final String viewKey) throws Exception {
        final RecyclerView recyclerView = (RecyclerView) v;
        boolean flag = true;
        try {
            Field field1 = null;
            Class clazz = null;
            clazz = recyclerView.getClass();
            // v is a RecyclerView, so the walk always stops at RecyclerView.class, the class that
            // declares mScrollListeners.
            while (clazz != null && clazz != RecyclerView.class) {
                clazz = clazz.getSuperclass();
            }
            field1 = clazz.getDeclaredField("mScrollListeners");
            if (field1 != null) {
                field1.setAccessible(true);
                Object originScrollListenerObj = field1.get(recyclerView);
                if (originScrollListenerObj instanceof List) {
                    List<RecyclerView.OnScrollListener> listeners = (List)originScrollListenerObj;
                    // Duplicates are matched by viewKey, so one RecyclerView could hold listeners
                    // for different trace ids.
                    for (RecyclerView.OnScrollListener lis : listeners) {
                        if (lis instanceof RecyclerScrollListener) {
                            if (((RecyclerScrollListener) lis).viewKey.equals(viewKey)) {
                                flag = false;
                                break;
                            }
                        }
                    }
                }
            }
        } catch (IllegalAccessException e) {
        } catch (NoSuchFieldException e) {
        }
        // If the field cannot be read, this stays true and the listener is added without the
        // duplicate check.
        if (flag) {
            recyclerView.post(new Runnable() {
                public void run() {
                    recyclerView.addOnScrollListener(new RecyclerScrollListener(pageKey, viewKey));
                }
            });
        }
    }

    /**
     * Removes the entries that belong to the given page from scrollCache, matching on the page's
     * object key.
     */
    static void clearPageEntry(Object obj) {
        if (scrollCache == null) {
            return;
        }
        if (scrollCache.size() == 0) {
            return;
        }
        String pageKey = ViewTraceUtil.getObjectKey(obj);
        Set<Entry<String, String>> entries = scrollCache.entrySet();
        for (Entry<String, String> entry : entries) {
            String fullPath = entry.getValue();
            if (pageKey.equals(fullPath)) {
                scrollCache.remove(entry.getKey());
            }
        }
    }

    /**
     * Traces a ViewPager's children each time paging comes to rest. The pager is held weakly and
     * tracing is skipped once it has been collected.
     */
    private static class ViewPagerPageChangeListener implements ViewPager.OnPageChangeListener {
        String pageKey;
        String viewKey;
        WeakReference<ViewPager> viewRef;

        public ViewPagerPageChangeListener(String pageKey, String viewKey, ViewPager viewPager) {
            this.pageKey = pageKey;
            this.viewKey = viewKey;
            viewRef = new WeakReference<>(viewPager);
        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

        }

        @Override
        public void onPageSelected(int position) {

        }

        @Override
        public void onPageScrollStateChanged(int state) {
            // Only the idle state triggers tracing, so each settled swipe produces one pass over
            // the current children.
            if (state == ViewPager.SCROLL_STATE_IDLE) {
                Logger2.debug("ScrollViewTraceManager", "viewpager idle: " + state);
                if (viewRef != null && viewRef.get() != null) {
                    traceScrolledViews(pageKey, ConfigDataModel.pageScrollModels.get(pageKey), viewRef.get(), viewKey, new SpecialProperty(), null);
                }
            }
        }
    }

    /**
     * Mirrors bindRecyclerView, using the pager's private mOnPageChangeListeners list to avoid
     * binding the same viewKey twice.
     */
    private static void bindViewPager(View v, String pageKey, String viewKey) throws Exception {
        final ViewPager viewPager = (ViewPager) v;
        boolean flag = true;
        try {
            Field field1 = null;
            Class clazz = null;
            clazz = viewPager.getClass();
            while (clazz != null && clazz != ViewPager.class) {
                clazz = clazz.getSuperclass();
            }
            field1 = clazz.getDeclaredField("mOnPageChangeListeners");
            if (field1 != null) {
                field1.setAccessible(true);
                Object originScrollListenerObj = field1.get(viewPager);
                if (originScrollListenerObj instanceof List) {
                    List<ViewPager.OnPageChangeListener> listeners = (List<ViewPager.OnPageChangeListener>)originScrollListenerObj;
                    for (ViewPager.OnPageChangeListener lis : listeners) {
                        if (lis instanceof ViewPagerPageChangeListener) {
                            if (((ViewPagerPageChangeListener) lis).viewKey.equals(viewKey)) {
                                flag = false;
                                break;
                            }
                        }
                    }
                }
            }
        } catch (IllegalAccessException e) {
        } catch (NoSuchFieldException e) {
        }
        // As with RecyclerView, a failed reflective read leaves this true, and the listener is
        // added on the pager's thread.
        if (flag) {
            final String pageKeyl = pageKey;
            final String viewKeyl = viewKey;
            viewPager.post(new Runnable() {
                public void run() {
                    viewPager.addOnPageChangeListener(new ViewPagerPageChangeListener(pageKeyl, viewKeyl, viewPager));
                }
            });
        }
    }

    /**
     * Emits a scroll event for each half-visible clickable descendant of scrolledView whose trace
     * id is configured under scrollViewTraceId in pageScrollModel. Every shown caller passes a
     * fresh SpecialProperty and a null psid.
     */
    private static void traceScrolledViews(String pageKey, PageScrollModel pageScrollModel, View scrolledView, String scrollViewTraceId,
                                           SpecialProperty sp, String psid) {
        if (pageScrollModel == null) {
            return;
        }
        // scrIncludeTrace maps a container's trace id to the child views it should report; a
        // container with none configured reports nothing.
        List<ConfigModel.Scroll> scrolls = pageScrollModel.scrIncludeTrace.get(scrollViewTraceId);
        if (scrolls == null || scrolls.size() == 0) {
            return;
        }
        if (!(scrolledView instanceof ViewGroup)) {
            return;
        }

        // Fills in a default explore type on the caller's SpecialProperty; it is the same object
        // that later goes to createClickedViewId and wrapEvent.
        if (TextUtils.isEmpty(sp.exploreType)) {
            sp.exploreType = "0";
        }

        ViewGroup root = (ViewGroup) scrolledView;
        Queue<View> viewQueue = new LinkedList<>();
        ViewTraceUtil.enqueueChildren(viewQueue, root);
        while (true) {
            View v = viewQueue.poll();
            if (v == null) {
                break;
            }
            try {
                // Only views that are interactive or act as clickable items are candidates, but
                // their children are still walked either way.
                boolean clickable = ViewTraceUtil.isInteractive(v) || ViewTraceUtil.isClickableItem(v);
                if (clickable) {
                    boolean isViewShown = isViewHalfVisible(v);
                    if (isViewShown) {
                        String resourceName = ViewTraceUtil.getViewResourceName(v);
                        ViewTraceUtil.ViewTraceInfo vti = ViewTraceUtil.createClickedViewId(v, resourceName, sp);
                        String key = vti.traceId;
                        // Each configured entry whose viewId matches triggers its own event, so
                        // duplicate config entries emit the same view more than once.
                        for (ConfigModel.Scroll scroll : scrolls) {

                            if (scroll.viewId.equals(key)) {
                                PluginAgent.wrapEvent(v,vti, sp, Event.EVENT_TYPE_SCROLL_EVENT, pageKey, scrollViewTraceId, false, psid);
                            }
                        }

                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Children are queued after the try, so an exception on one view still lets its
            // subtree be scanned.
            ViewTraceUtil.enqueueChildren(viewQueue, v);
        }
    }

    /**
     * Decides whether at least half of the view's area is on screen, measured from its global
     * visible rectangle.
     */
    private static boolean isViewHalfVisible(View view) throws Exception {
        // Screen size is loaded lazily from the application context the first time it is still
        // zero.
        if ((PluginAgent.screenHeight == 0 || PluginAgent.screenWidth == 0) && XmTraceApi.getInstance().getContext() != null && XmTraceApi.getInstance().getContext().getResources() != null) {
            PluginAgent.initScreenValue(XmTraceApi.getInstance().getContext());
        }
        boolean isViewShown = false;
        if (view != null) {
            if (view.getVisibility() == View.VISIBLE) {
                Rect localRect = new Rect();
                boolean localVisible =
                    view.getLocalVisibleRect(localRect);
                if (localVisible) {
                    Rect globalRect = new Rect();
                    view.getGlobalVisibleRect(globalRect);
                    // The visible rectangle must overlap the screen in both directions before its
                    // area is compared.
                    boolean widthNoZero = globalRect.right > 0 && globalRect.left < PluginAgent.screenWidth;
                    boolean heightNoZero = globalRect.bottom > 0 && globalRect.top < PluginAgent.screenHeight;
                    if (widthNoZero && heightNoZero) {
                        int width = Math.abs(globalRect.right - globalRect.left);
                        int height = Math.abs(globalRect.bottom - globalRect.top);
                        // Compares the visible area with half of the full area, using integer
                        // division. For example, a 200x100 view needs 10000 px: 200x60 visible
                        // (12000) passes, while 200x40 (8000) does not.
                        if (width * height >= view.getWidth() * view.getHeight() / 2) {
                            isViewShown = true;
                        }

                    }
                }
            }
        }
        return isViewShown;
    }
}
