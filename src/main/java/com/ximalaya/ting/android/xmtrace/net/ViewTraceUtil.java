/*
 * Builds auto-tracking identifiers for a clicked Android view by walking up its view hierarchy and
 * reading marker tags (keys from TraceTagKeys) that other code attaches to views, and adds helpers
 * used alongside that work. createClickedViewId is the core path: it fills a SpecialProperty with
 * the view's own texts, climbs the parents while collecting the innermost or outermost tagged
 * values and a "/Class[index]" path, then joins them through joinIdParts into a ViewTraceInfo.
 * getTraceData, findAncestorTraceData and the list helpers supply the data bound to the clicked
 * item or its list row. Other helpers parse version strings, unzip gzip payloads and check network
 * state; the only shared state is the cached app version string.
 */
package com.ximalaya.ting.android.xmtrace.net;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.AbsListView;
import android.widget.Adapter;
import android.widget.CompoundButton;
import android.widget.HeaderViewListAdapter;
import android.widget.HorizontalScrollView;
import android.widget.RadioGroup;
import android.widget.SeekBar;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.ximalaya.ting.android.xmtrace.AutoTraceHelper;
import com.ximalaya.ting.android.xmtrace.model.SpecialProperty;
import com.ximalaya.ting.android.xmtrace.model.WrapModuleData;
import com.ximalaya.ting.android.xmtrace.tag.TraceTagKeys;
import com.ximalaya.ting.android.xmtrace.view.TraceParentView;
import com.ximalaya.ting.android.xmtrace.view.TracedView;
import com.ximalaya.ting.android.xmtrace.widget.ItemProvider;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Queue;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.GZIPInputStream;

public class ViewTraceUtil
{

    /**
     * Containers whose children are treated as interchangeable, so createClickedViewId writes
     * "[*]" for them instead of a concrete child index. This covers adapter-backed lists, tables,
     * pagers, radio groups, flippers, views marked as holding repeated sub-views, children of a
     * TraceParentView, and views near a HorizontalScrollView.
     */
    private static boolean isListLikeContainer(View view)
    {
        return isMultiSameSubView(view) || (view instanceof AbsListView || view instanceof RecyclerView
                || view instanceof TableRow || view instanceof TableLayout ||
                isInHorizontalScroll(view) || view.getParent() instanceof TraceParentView ||
                view instanceof RadioGroup || view instanceof ViewPager || view instanceof ViewFlipper);
    }

    /**
     * Checks whether the direct parent of the view, or of one of its next three ancestors, is a
     * HorizontalScrollView. The loop runs at most four times because count reaches 5 on the fifth
     * pass.
     */
    private static boolean isInHorizontalScroll(View view)
    {
        boolean isInHorizontalScroll = false;
        Object sources = null;
        int count =0;
        while (view.getParent() != null && view.getParent() instanceof View) {
            count++;
            // The page-class tag read on the previous pass marks a page root, so the walk still
            // checks that view's parent but climbs no further.
            if (sources != null || count >= 5) {
                break;
            }
            sources = view.getTag(TraceTagKeys.trace_record_page_class_current);
            if ((view.getParent() instanceof HorizontalScrollView)) {
                isInHorizontalScroll = true;
                break;
            }
            view = (View) view.getParent();
        }
        return isInHorizontalScroll;
    }

    /**
     * A null view gives false; otherwise true for any TracedView or any view carrying the
     * repeated-sub-view marker tag.
     */
    public static boolean isMultiSameSubView(View view)
    {
        boolean hasMultiSameSubView = view != null && (view.getTag(TraceTagKeys.trace_id_key_has_multi_same_sub_view) != null || view instanceof TracedView);
        return hasMultiSameSubView;
    }

    /**
     * Joins the non-empty parts with "-" in the fixed order layout, describe, selffrag, position,
     * elementType. With layout "item_album", an empty describe, selffrag "3", position
     * "/ListView[*]" and no elementType, the result is "-item_album-3-/ListView[*]".
     */
    public static String joinIdParts(String fragmentPath, String layout, String describe, String selffrag, String position, boolean isClick, String elementType, boolean isChildren)
    {
        StringBuilder sb = new StringBuilder();
        if (!TextUtils.isEmpty(layout)) {
            sb.append("-");
            sb.append(layout);
        }

        // A describe is dropped for child views of repeated-sub-view containers, and in that case
        // the position takes its place below.
        if (!TextUtils.isEmpty(describe) && !isChildren) {
            sb.append("-");
            sb.append(describe);
        }

        if (!TextUtils.isEmpty(selffrag)) {
            sb.append("-");
            sb.append(selffrag);
        }

        // Describe and position exclude each other unless isChildren is set: position is written
        // only when describe is empty or has just been skipped for a child view.
        if ((TextUtils.isEmpty(describe) || isChildren) && !TextUtils.isEmpty(position)) {
            sb.append("-");
            sb.append(position);
        }

        if (!TextUtils.isEmpty(elementType)) {
            sb.append("-");
            sb.append(elementType);
        }
        return sb.toString();
    }

    /**
     * Maps the row view to its adapter position with getPositionForView and asks the adapter for
     * that item. A missing adapter gives null, and any exception from the lookup is printed and
     * also gives null.
     */
    @Nullable
    public static Object getListItemForView(AbsListView listView, View item)
    {
        Object itemValue = null;
        try {
            if (listView.getAdapter() != null) {
                int id = listView.getPositionForView(item);
                itemValue = listView.getAdapter().getItem(id);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return itemValue;
    }

    /**
     * Only adapters that implement ItemProvider can supply items; every other adapter gives null.
     * The adapter position from getChildAdapterPosition is handed to getItem as is, and exceptions
     * are printed and give null.
     */
    @Nullable
    public static Object getRecyclerItemForView(RecyclerView listView, View item)
    {
        Object itemValue = null;
        RecyclerView.Adapter viewAdapter = listView.getAdapter();
        if ((viewAdapter instanceof ItemProvider)) {
            try {
                int id = listView.getChildAdapterPosition(item);
                itemValue = ((ItemProvider) viewAdapter).getItem(id);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return itemValue;
    }

    /**
     * An item counts as clickable when it is a direct child of an AbsListView that has an item
     * click or long-click listener, or a direct child of any RecyclerView. The RecyclerView check
     * runs only if the first check fails.
     */
    public static boolean isClickableItem(View view)
    {
        boolean isInListWithClickListener = isInListWithClickListener(view);
        boolean isInRecyclerView = false;
        if (!isInListWithClickListener) {
            isInRecyclerView = isInRecyclerView(view);
        }
        return isInListWithClickListener || isInRecyclerView;
    }

    /**
     * Only the immediate parent is examined; exceptions thrown while reading the listeners are
     * swallowed and give false.
     */
    private static boolean isInListWithClickListener(View view)
    {
        boolean isInAbsList = false;
        try {
            if (view != null) {
                ViewParent parent = view.getParent();
                if ((parent instanceof AbsListView)) {
                    AbsListView absList = (AbsListView) parent;
                    if (absList.getOnItemClickListener() != null) {
                        isInAbsList = true;
                    } else if (absList.getOnItemLongClickListener() != null) {
                        isInAbsList = true;
                    }
                }
            }
        } catch (Exception e) {}
        return isInAbsList;
    }

    private static boolean isInRecyclerView(View view)
    {
        return view.getParent() instanceof RecyclerView;
    }

    /**
     * Fills property with the clicked view's text, switch state, content description and, for
     * plain containers, its child texts. It then climbs from the view to the root, keeping the
     * first value found for most tags and prepending one path segment per parent until a page-root
     * or popup marker is passed. Tag values are cast directly to String or Integer, so a tag
     * holding another type throws out of this method.
     */
    public static ViewTraceInfo createClickedViewId(View view, String describe, @NonNull SpecialProperty property)
            throws Exception
    {
        Logger2.info("createIdForAClickedView", "获取点击view 的id -------" + view);
        String pageClass = null;
        String fragmentId = null;
        String layout = null;
        String position = null;
        String index = null;
        String pagerItem = null;
        String listType = null;
        StringBuilder ids = new StringBuilder();
        String elementType = null;
        String fragmentTitle = null;
        String popupClass = null;
        Object data = null;
        AutoTraceHelper.IDataProvider dataProvider = null;
        String packerName = null;
        String nature = null;

        // Any TextView subclass, such as a Button or EditText, contributes its current text.
        if ((view instanceof TextView)) {
            property.text = (((TextView) view).getText() != null ? ((TextView) view).getText().toString() : null);
        }

        // Records the checked state of any CompoundButton (check box, switch, radio button) as
        // "on" or "off" at the time of this call.
        if ((view instanceof CompoundButton)) {
            if (((CompoundButton) view).isChecked()) {
                property.switchButton = "on";
            } else {
                property.switchButton = "off";
            }
        }
        property.contentDescription = (view.getContentDescription() != null ? view.getContentDescription().toString() : null);

        boolean isClick = isClickableItem(view);

        if ((TextUtils.isEmpty(describe)) &&
                (TextUtils.isEmpty(view instanceof TextView ? ((TextView) view).getText() : ""))) {
            view.getContentDescription();
        }

        boolean isChildrenView = false;
        boolean isPopup = false;

        // once the page root or a popup is reached, the path stops growing but the walk goes on
        boolean isDone = false;
        // Child texts are collected only when the clicked view is a container that is not itself a
        // list row. For example, clicking a LinearLayout that holds TextViews "A" and "B" stores
        // child0=A and child1=B.
        if (((view instanceof ViewGroup)) && (!isClickableItem(view))) {
            fillSubText((ViewGroup) view, property);
        }
        while ((view != null)) {
            ViewGroup parent = null;
            if ((view.getParent() != null) && ((view.getParent() instanceof ViewGroup))) {
                parent = (ViewGroup) view.getParent();
            }

            // Each "== null" guard below keeps the value found nearest to the clicked view,
            // because later passes only reach ancestors.
            if (layout == null) {
                Object file = view.getTag(TraceTagKeys.trace_record_layout_file_id);
                if (file != null) {
                    layout = (String) file;
                }
            }
            // Once a popup marker has been seen, page class, fragment id and fragment title are no
            // longer read from ancestors above it.
            if ((!isPopup) &&
                    (pageClass == null)) {
                Object name = view.getTag(TraceTagKeys.trace_record_page_class_current);
                if (name != null) {
                    pageClass = (String) name;
                }
            }
            if ((!isPopup) &&
                    (fragmentId == null)) {
                Object frag = view.getTag(TraceTagKeys.trace_record_fragment_id);
                if (frag != null) {
                    fragmentId = (String) frag;
                }
            }
            if ((!isPopup) &&
                    (fragmentTitle == null)) {
                Object title = view.getTag(TraceTagKeys.trace_record_fragment_title);
                if (title != null) {
                    fragmentTitle = (String) title;
                }
            }
            // The first popup-class tag found switches the walk into popup mode; the check near
            // the end of this pass then stops path building.
            if (popupClass == null) {
                Object info = view.getTag(TraceTagKeys.trace_id_key_pop_class_name);
                if (info != null) {
                    popupClass = (String) info;
                    isPopup = true;
                }
            }
            // Views tagged with an inflated layout resource id give its entry name and their trace
            // data. This runs on every pass, so the outermost tagged view wins, and a null name
            // keeps the name found on an inner view.
            Object id = view.getTag(TraceTagKeys.common_key_mark_inflate_layout_name);
            if (id != null) {
                String name = view.getContext().getResources().getResourceEntryName(((Integer) id).intValue());

                if (name == null) {
                    name = packerName;
                }
                data = getTraceData(view);
                packerName = name;
            }
            // Records the simple class name of the nearest TracedView parent.
            if (((parent instanceof TracedView)) &&
                    (nature == null)) {
                nature = parent.getClass().getSimpleName();
            }

            // Takes the first module type found from the clicked view upward; getModuleType maps
            // "default" to null, so the search continues past such views.
            if (elementType == null) {
                elementType = getModuleType(view);
            }

            // The walk ends at a view whose parent is missing or is not a ViewGroup. That topmost
            // view still contributes its tags above but adds no path segment.
            if (parent == null) {
                break;
            }

            // The page data provider is looked up on parents only, never on the clicked view, and
            // the nearest one wins.
            if (dataProvider == null) {
                Object bindDataObj = parent.getTag(TraceTagKeys.trace_id_key_bind_page_data_callback);
                if ((bindDataObj != null) && ((bindDataObj instanceof AutoTraceHelper.IDataProvider))) {
                    dataProvider = (AutoTraceHelper.IDataProvider) bindDataObj;
                }
            }

            // Set once any ancestor is marked as holding repeated sub-views; joinIdParts then
            // drops the describe in favour of the position.
            if ((!isChildrenView) && (isMultiSameSubView(parent))) {
                isChildrenView = true;
            }
            // If the view is not found among the parent's children, the index stays 0. A TextView
            // that is the third child of a LinearLayout row inside a ListView yields
            // "/ListView[*]/LinearLayout[2]".
            if (!isDone) {
                int childIndex = 0;
                int childCount = parent.getChildCount();
                for (int i = 0; i < childCount; i++) {
                    if (parent.getChildAt(i) == view) {
                        childIndex = i;
                        break;
                    }
                }
                if (isListLikeContainer(parent)) {
                    ids.insert(0, "/" + parent.getClass().getSimpleName() + "[*]");
                } else {
                    ids.insert(0, "/" + parent.getClass().getSimpleName() + "[" + childIndex + "]");
                }
            }
            // Only the innermost ViewPager's current page is kept.
            if ((parent instanceof ViewPager)) {
                if (TextUtils.isEmpty(pagerItem)) {
                    pagerItem = String.valueOf(((ViewPager) parent).getCurrentItem());
                }
            }
            // Position keeps the view type from the innermost list. Index, and with it
            // property.position, is overwritten by every enclosing list, so the outermost list's
            // header-adjusted position remains. For example, a row at adapter position 4 under one
            // header gives "3".
            if ((parent instanceof AbsListView)) {
                int[] listIndex = getListPositionAndType((AbsListView) parent, view);
                if (TextUtils.isEmpty(position)) {
                    position = String.valueOf(listIndex[1]);
                }
                index = String.valueOf(listIndex[0]);
                property.position = index;
                if (listType == null) {
                    listType = parent.getClass().getSimpleName();
                }
            }

            // Position gets the RecyclerView view-type name. Index keeps its previous value when
            // the adapter is null, and listType is overwritten by each enclosing RecyclerView,
            // unlike the AbsListView branch.
            if ((parent instanceof RecyclerView)) {
                RecyclerView list = (RecyclerView) parent;
                if (list.getAdapter() != null) {
                    int childIndex = list.getChildAdapterPosition(view);
                    if (TextUtils.isEmpty(position)) {
                        position = getRecyclerViewTypeName((RecyclerView) parent, view);
                    }
                    index = String.valueOf(childIndex);
                }
                listType = list.getClass().getSimpleName();
                property.position = index;
                property.index = index;
            }
            // When the parent sits directly in a HorizontalScrollView, property.index becomes the
            // view's child index within that parent (null if not found). This can replace the
            // index set just above.
            if ((parent.getParent() instanceof HorizontalScrollView)) {
                int horiPos = 0;

                int posDone = 0;
                int childCount = parent.getChildCount();
                for (int i = 0; i < childCount; i++) {
                    if (parent.getChildAt(i) == view) {
                        horiPos = i;
                        posDone = 1;
                        break;
                    }
                }
                if (posDone == 0) {
                    horiPos = -1;
                }
                property.index = (horiPos >= 0 ? horiPos + "" : null);
            }

            // After a page root or popup is passed, no more path segments are added, but tags such
            // as the data provider, layout and module type are still read from higher ancestors.
            if ((parent.getTag(TraceTagKeys.trace_mark_view_is_page_root_view) != null) || (isPopup)) {
                isDone = true;
            }

            view = parent;
        }
        // A popup is named after the outermost inflated-layout name, or the popup class if none
        // was found, and carries no layout part. Otherwise the page class names the id and
        // replaces any layout name found during the walk.
        if (isPopup) {
            if (packerName == null) {
                packerName = popupClass;
            }
            layout = null;
        } else {
            packerName = pageClass;
        }
        // The list position is passed in the selffrag slot and the hierarchy path in the position
        // slot. The path is therefore left out of the id when a describe is given for a view that
        // is not a child of a repeated-sub-view container; popups pass no list position.
        String id = joinIdParts(packerName, layout, describe, isPopup ? null : position, ids.toString(), isClick, elementType, isChildrenView);
        String traceId = "";
        // Only the simple class name prefixes the id: "com.a.HomeFragment" gives "HomeFragment",
        // so the id reads like "HomeFragment-item_album-3-/ListView[*]". An empty name, or one
        // ending in ".", leaves traceId as "".
        if (!TextUtils.isEmpty(packerName)) {
            String packageName = packerName.substring(packerName.lastIndexOf(".") + 1, packerName.length());
            if (!TextUtils.isEmpty(packageName)) {
                traceId = packageName + id;
            }
        }
        // The fragment title is wrapped as ":title#" by formatPageKey, while positionPath keeps
        // the raw path without the other id parts.
        return new ViewTraceInfo(traceId, fragmentId, formatPageKey(fragmentTitle), packerName, ids.toString(), isPopup, data, dataProvider);
    }

    /**
     * Treats the adapter's view type as a resource id. A type equal to a layout id such as
     * item_track gives "item_track", while a plain type like 2 gives "2". Type 0, an unresolvable
     * id or any exception falls back to the number as text.
     */
    public static String getRecyclerViewTypeName(RecyclerView recyclerView, View view)
    {
        int id = 0;
        String typeName = null;
        try {
            int index = recyclerView.getChildAdapterPosition(view);
            RecyclerView.Adapter adapter = recyclerView.getAdapter();
            if (adapter != null) {
                id = adapter.getItemViewType(index);
            }
            if (id != 0) {
                try {
                    typeName = recyclerView.getContext().getResources().getResourceEntryName(id);
                } catch (Resources.NotFoundException e) {}
            }
        } catch (Exception e) {}
        if (typeName == null) {
            typeName = id + "";
        }
        return typeName;
    }

    /**
     * Empty means the version has not been read yet; a successful read stays cached for the life
     * of the process.
     */
    private static String appVersion = "";

    /**
     * A failed or null read leaves the cache empty, so the next call tries the package manager
     * again.
     */
    private static String getAppVersionName(Context context)
    {
        if (!TextUtils.isEmpty(appVersion)) {
            return appVersion;
        }
        if (context == null) {
            return appVersion;
        }
        try {
            PackageManager packageManager = context.getPackageManager();
            if (packageManager != null) {

                PackageInfo packageInfo = packageManager.getPackageInfo(
                        context.getPackageName(), 0);
                if (packageInfo != null) {
                    appVersion = packageInfo.versionName;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            appVersion = "";
        }
        return appVersion;
    }

    public static String getMajorVersion(Context context)
    {
        String version = getAppVersionName(context);
        if (!TextUtils.isEmpty(version)) {
            String[] arr = version.split("\\.");
            if ((arr != null) && (arr.length > 3)) {
                StringBuilder sb = null;
                for (int i = 0; i < 3; i++) {
                    String c = arr[i];
                    if ((!isAllDigits(c)) && (isDebuggable(context))) {
                        throw new UnsupportedOperationException("不支持这个版本号格式，版本号命名前三段必须是数字，且用点隔开：如1.2.3.xxx");
                    }
                    if (sb == null) {
                        sb = new StringBuilder();
                        sb.append(c);
                    } else {
                        sb.append(".").append(c);
                    }
                }
                if (sb != null) {
                    return sb.toString();
                }
                return version;
            }

        }
        return version;
    }

    /**
     * An empty string gives true; Character.isDigit also accepts non-ASCII Unicode digits.
     */
    public static boolean isAllDigits(String str)
    {
        boolean isAllDigits = true;
        for (int i = 0; i < str.length(); i++) {
            System.out.println(str.charAt(i));
            isAllDigits = Character.isDigit(str.charAt(i));
            if (!isAllDigits) {
                break;
            }
        }
        return isAllDigits;
    }

    /**
     * Null or empty input gives null. The whole payload is inflated into memory and decoded with
     * the given charset, and any IOException, including an unknown charset name, is logged and
     * gives null.
     */
    public static String gunzipToString(byte[] bytes, String charset)
    {
        String result = null;
        if ((bytes != null) && (bytes.length != 0)) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            ByteArrayInputStream in = new ByteArrayInputStream(bytes);
            GZIPInputStream zin = null;
            try {
                zin = new GZIPInputStream(in);
                byte[] buffer = new byte[1024];
                int len;
                while ((len = zin.read(buffer)) >= 0) {
                    out.write(buffer, 0, len);
                }
                // The close in the finally block repeats this one; closing a GZIPInputStream again
                // has no further effect.
                zin.close();

                result = out.toString(charset);
            } catch (IOException e) {
                e.printStackTrace();
                Logger2.error("解压gzip 数据失败： ", e.getMessage());
            } finally {
                try {
                    if (zin != null) {
                        zin.close();
                    }
                    out.close();
                    in.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return result;
    }

    // 8075 == 0x1f8b, the gzip magic number
    public static boolean isGzipData(byte[] bytes)
    {
        // bytes[1] is masked because 0x8b is negative as a signed byte, and 0x1f needs no mask
        // since it is positive: 0x1f00 | 0x8b gives 8075. The array must hold at least two bytes.
        return (bytes[0] << 8 | bytes[1] & 0xFF) == 8075;
    }

    /**
     * Returns "" when the id has no resource entry, for example a view without an id or one with a
     * generated id.
     */
    public static String getViewResourceName(View view)
    {
        String idKey = "";
        try {
            idKey = view.getContext().getResources().getResourceEntryName(view.getId());
        } catch (Exception e) {}
        return idKey;
    }

    /**
     * Reads the lock-screen flag from the tag on the decor view's root; only a Boolean true
     * counts, and a null activity gives false.
     */
    public static boolean isLockScreen(Activity activity)
    {
        boolean isLockScreen = false;
        if (activity != null) {
            Object object = activity.getWindow().getDecorView().getRootView().getTag(TraceTagKeys.trace_id_key_is_lock_screen);
            isLockScreen = (object instanceof Boolean) && (((Boolean) object).booleanValue());
        }
        return isLockScreen;
    }

    @Nullable
    public static String getFragmentName(@NonNull Fragment fragment)
    {
        return null;
    }


    /**
     * Result of createClickedViewId. pageClass holds the name used for the id (the popup name for
     * popups), positionPath holds the "/Class[index]" chain, data comes from the outermost
     * inflated-layout view, and provider comes from the nearest parent that has one.
     */
    public static class ViewTraceInfo
    {
        public String traceId;
        public String fragmentId;
        public String fragmentTitle;
        public String pageClass;
        public String positionPath;
        public boolean isPopup;
        public Object data;
        public AutoTraceHelper.IDataProvider provider;

        public ViewTraceInfo(String traceId, String fragmentId, String fragmentTitle, String pageClass,
                             String positionPath, boolean isPopup, Object data, AutoTraceHelper.IDataProvider provider)
        {
            this.traceId = traceId;
            this.fragmentId = fragmentId;
            this.fragmentTitle = fragmentTitle;
            this.pageClass = pageClass;
            this.positionPath = positionPath;
            this.isPopup = isPopup;
            this.data = data;
            this.provider = provider;
        }
    }

    /**
     * Reads the title tag on this view only, with no walk upward, and formats it the same way
     * createClickedViewId does.
     */
    @Nullable
    public static String getFragmentTitle(View view)
    {
        String fragmentTitle = null;
        if (view == null) {
            return fragmentTitle;
        }
        Object titleObj = view.getTag(TraceTagKeys.trace_record_fragment_title);
        if ((titleObj instanceof String)) {
            String value = (String) titleObj;
            if (!TextUtils.isEmpty(value)) {
                fragmentTitle = formatPageKey(value);
            }
        }
        return fragmentTitle;
    }

    /**
     * Checks only the given view's own tag, while getRootDataProvider below checks the tag on the
     * hierarchy root from getRootView.
     */
    @Nullable
    public static AutoTraceHelper.IDataProvider getBoundDataProvider(View view)
    {
        AutoTraceHelper.IDataProvider provider = null;
        if (view == null) {
            return provider;
        }
        Object object = view.getTag(TraceTagKeys.trace_id_key_bind_page_data_callback);
        if ((object instanceof AutoTraceHelper.IDataProvider)) {
            provider = (AutoTraceHelper.IDataProvider) object;
        }
        return provider;
    }

    public static AutoTraceHelper.IDataProvider getRootDataProvider(View view)
    {
        AutoTraceHelper.IDataProvider provider = null;
        if (view == null) {
            return provider;
        }
        Object object = view.getRootView().getTag(TraceTagKeys.trace_id_key_bind_page_data_callback);
        if ((object instanceof AutoTraceHelper.IDataProvider)) {
            provider = (AutoTraceHelper.IDataProvider) object;
        }
        return provider;
    }

    /**
     * "Home" becomes ":Home#", and null or empty input gives null.
     */
    public static String formatPageKey(String key)
    {
        if (!TextUtils.isEmpty(key)) {
            return ":" + key + "#";
        }
        return null;
    }

    /**
     * The value "default" is treated as having no type, so callers searching upward keep looking.
     */
    @Nullable
    public static String getModuleType(View view)
    {
        Object tag = view.getTag(TraceTagKeys.trace_record_module_type);
        if (tag != null) {
            try {
                String result = String.valueOf(tag);
                if ("default".equals(result)) {
                    return null;
                }
                return result;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    /**
     * The cast is unchecked, so keys and values of a tagged Map are not verified as Strings here.
     */
    @Nullable
    public static Map<String, String> getTraceLogMap(View view)
    {
        Map<String, String> map = null;
        Object object = view.getTag(TraceTagKeys.trace_log_tag);
        if ((object instanceof Map)) {
            map = (Map<String, String>) object;
        }
        return map;
    }

    /**
     * Adapter-backed lists are scrollable containers, and a ViewPager counts only when its adapter
     * is not fragment-based. Every other view gives false.
     */
    public static boolean isScrollableContainer(View view)
    {
        boolean isScrollView = true;
        if ((view instanceof ViewPager)) {
            ViewPager pager = (ViewPager) view;
            boolean isFragmentPager = isFragmentPager(pager);
            isScrollView = !isFragmentPager;
        } else if ((view instanceof AbsListView)) {
            isScrollView = true;
        } else if ((view instanceof RecyclerView)) {
            isScrollView = true;
        } else {
            isScrollView = false;
        }
        return isScrollView;
    }

    /**
     * Subclasses of either fragment pager adapter also match through instanceof.
     */
    public static boolean isFragmentPager(ViewPager view)
    {
        boolean result = view.getAdapter() instanceof FragmentPagerAdapter;
        if ((!result) && ((view.getAdapter() instanceof FragmentStatePagerAdapter))) {
            result = true;
        }
        return result;
    }

    /**
     * A plain click needs both the clickable flag and an attached listener, while long-clickable
     * views, compound buttons and seek bars count on their own.
     */
    public static boolean isInteractive(View view)
    {
        return ((view.isClickable()) && (view.hasOnClickListeners())) || (
                view.isLongClickable()) || (
                (view instanceof CompoundButton)) || (
                (view instanceof SeekBar));
    }

    /**
     * "connectivity" is the standard connectivity service name. A connection still being set up
     * counts as connected, and a null context gives false.
     */
    public static boolean isNetworkConnected(Context context)
    {
        boolean isConnected = false;
        if (context != null) {
            ConnectivityManager manager = (ConnectivityManager) context.getSystemService("connectivity");
            if (manager != null) {
                NetworkInfo networkInfo = manager.getActiveNetworkInfo();
                isConnected = (networkInfo != null) && networkInfo.isConnectedOrConnecting();
            }
        }
        return isConnected;
    }

    /**
     * Only "\n" is replaced, so "a\r\nb" becomes "a\r b"; null input is returned as null.
     */
    public static String replaceNewlines(String text)
    {
        String result = text;
        if (text != null) {
            Pattern pattern = Pattern.compile("\n");//要去掉这些用它替换的字符串可以修改。
            Matcher m = pattern.matcher(text);
            result = m.replaceAll(" ");
        }
        return result;
    }

    /**
     * Returns {position, viewType}, where the position is shifted by the header count when a
     * ListView has wrapped its adapter in HeaderViewListAdapter. For example, flat position 5 with
     * 2 headers gives {3, type}; no adapter gives {0, 0}.
     */
    public static int[] getListPositionAndType(AbsListView listView, View item)
    {
        int[] arr = { 0, 0 };
        Adapter adapter = listView.getAdapter();
        if (adapter != null) {
            int index = listView.getPositionForView(item);
            if (adapter.getViewTypeCount() > 0) {
                arr[1] = adapter.getItemViewType(index);
            } else {
                arr[1] = 0;
            }
            int position;
            if ((adapter instanceof HeaderViewListAdapter)) {
                HeaderViewListAdapter headerViewListAdapter = (HeaderViewListAdapter) adapter;
                position = index - headerViewListAdapter.getHeadersCount();
            } else {
                position = index;
            }
            arr[0] = position;
        }
        return arr;
    }

    /**
     * Bit 0x2 is Android's FLAG_DEBUGGABLE in ApplicationInfo.flags; any exception while reading
     * it gives false.
     */
    public static boolean isDebuggable(Context context)
    {
        boolean debuggable = false;
        try {
            ApplicationInfo appinfo = context.getApplicationInfo();
            debuggable = (appinfo.flags & 0x2) != 0;
        } catch (Exception e) {}
        return debuggable;
    }

    /**
     * Resolves data in order: the view's bound data tag; the list item when the parent is an
     * AbsListView with item listeners; the list item when the view has its own click listener and
     * no data yet; the ItemProvider item for RecyclerView rows; then a WrapModuleData built from
     * the view's data callback; and finally the item of the nearest list ancestor.
     */
    public static Object getTraceData(View view)
    {
        Object data = view.getTag(TraceTagKeys.trace_id_key_bind_trace_data);
        if ((view.getParent() instanceof AbsListView)) {
            // WrapModuleData bound on the view takes priority over the adapter item in both list
            // branches.
            if (!(data instanceof WrapModuleData)) {
                AbsListView listView = (AbsListView) view.getParent();
                if ((listView.getOnItemClickListener() != null) || (listView.getOnItemLongClickListener() != null)) {
                    Object listItemObj = getListItemForView((AbsListView) view.getParent(), view);
                    if (listItemObj != null) {
                        data = listItemObj;
                    }
                }
            }
        }
        if ((view.hasOnClickListeners()) && ((view.getParent() instanceof AbsListView))) {
            // This branch fills data only while it is still null or an empty string, so bound tag
            // data is kept.
            if ((data == null) || (((data instanceof String)) && (TextUtils.isEmpty((String) data)))) {
                data = getListItemForView((AbsListView) view.getParent(), view);
            }
        }
        if ((view.getParent() instanceof RecyclerView)) {
            if (!(data instanceof WrapModuleData)) {
                RecyclerView listView = (RecyclerView) view.getParent();

                Object listItemObj = getRecyclerItemForView(listView, view);
                if (listItemObj != null) {
                    data = listItemObj;
                }
            }
        }
        // The callback is queried at this moment, so it reports its data and module as they are at
        // click time.
        if ((data == null) || (((data instanceof String)) && (TextUtils.isEmpty((String) data)))) {
            Object dataObj = view.getTag(TraceTagKeys.trace_id_key_bind_data_callback);
            if ((dataObj instanceof AutoTraceHelper.IDataProvider)) {
                AutoTraceHelper.IDataProvider viewDataProvider = (AutoTraceHelper.IDataProvider) dataObj;
                Object callbackData = viewDataProvider.getData();
                Object module = viewDataProvider.getModule();
                data = new WrapModuleData(module, callbackData);
            }
        }
        if (data == null) {
            data = findAncestorTraceData(view);
        }
        return data;
    }

    /**
     * Climbs at most six levels and returns the item for the first AbsListView or RecyclerView
     * ancestor, which may be null; it does not search past that first list.
     */
    public static Object findAncestorTraceData(View view)
    {
        if ((view.getParent() instanceof View)) {
            int pos = 0;
            while ((view.getParent() != null) && ((view.getParent() instanceof View)) && (pos < 6)) {
                pos++;
                if ((view.getParent() instanceof AbsListView)) {
                    return getListItemForView((AbsListView) view.getParent(), view);
                }
                if ((view.getParent() instanceof RecyclerView)) {
                    return getRecyclerItemForView((RecyclerView) view.getParent(), view);
                }
                view = (View) view.getParent();
            }
        }
        return null;
    }

    public static String firstNonNull(String str1, String str2)
    {
        if (str1 == null) {
            return str2;
        }
        return str1;
    }

    /**
     * Returns {layoutId, data}. If the view itself carries the layout tag, data stays null.
     * Otherwise a breadth-first search over its descendants takes data from the first descendant
     * where getTraceData finds any, and it stops at the first descendant that carries the layout
     * tag; id stays 0 if none is found.
     */
    public static Object[] findLayoutIdAndData(View view)
    {
        int id = 0;
        Object data = null;
        Object[] result = { id, data };
        Object tag = view.getTag(TraceTagKeys.common_key_mark_inflate_layout_name);
        if ((tag != null) && ((tag instanceof Integer))) {
            id = ((Integer) tag).intValue();
            result[0] = id;
        } else if ((view instanceof ViewGroup)) {
            ViewGroup parent = (ViewGroup) view;
            Queue<View> queue = new LinkedList();
            enqueueChildren(queue, parent);
            View childView;
            while ((childView = (View) queue.poll()) != null) {
                if (data == null) {
                    data = getTraceData(childView);
                    result[1] = data;
                }
                tag = childView.getTag(TraceTagKeys.common_key_mark_inflate_layout_name);
                if ((tag != null) && ((tag instanceof Integer))) {
                    id = ((Integer) tag).intValue();
                    result[0] = id;
                    queue.clear();
                    break;
                }
                enqueueChildren(queue, childView);
            }
        }
        return result;
    }

    /**
     * Non-ViewGroup views add nothing, which ends the search along that branch.
     */
    public static void enqueueChildren(@NonNull Queue<View> queue, View view)
    {
        if ((view instanceof ViewGroup)) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                queue.offer(((ViewGroup) view).getChildAt(i));
            }
        }
    }

    /**
     * Replaces the Integer id in slot 0 with its resource entry name. It falls back to packerName
     * when the id is 0 or the lookup throws.
     */
    public static Object[] getLayoutNameAndData(View view, String packerName)
    {
        String layoutName = null;
        Object[] arr = findLayoutIdAndData(view);
        int layoutId = ((Integer) arr[0]).intValue();
        if (layoutId != 0) {
            try {
                layoutName = view.getContext().getResources().getResourceEntryName(layoutId);
            } catch (Exception e) {}
        }
        layoutName = firstNonNull(layoutName, packerName);
        arr[0] = layoutName;

        return arr;
    }

    /**
     * subText is assigned only when at least one non-empty text is found; otherwise any existing
     * value is left untouched.
     */
    public static void fillSubText(ViewGroup layout, SpecialProperty property)
    {
        if (layout.getChildCount() > 0) {
            List<String[]> getAlready = new ArrayList(3);
            collectChildTexts(layout, layout.getChildCount(), 0, null, getAlready);
            if (getAlready.size() > 0) {
                property.subText = new HashMap(2);
                for (String[] arr : getAlready) {
                    if ((arr.length == 2) &&
                            (arr[0] != null)) {
                        property.subText.put(arr[0], arr[1]);
                    }
                }
            }
        }
    }

    /**
     * Visits at most three levels below the clicked container and builds keys from child indexes.
     * Layout [TextView "A", LinearLayout[TextView "B"]] gives child0=A and child1_child0=B, so
     * keys are unique.
     */
    private static void collectChildTexts(ViewGroup layout, int count, int currentLevel, String parentField, List<String[]> getAlready)
    {
        if (currentLevel > 2) {
            return;
        }
        String getLevel = parentField;
        for (int i = 0; i < count; i++) {
            String field;
            if (getLevel == null) {
                field = "child";
            } else {
                field = getLevel + "_child";
            }
            field = field + i;
            String value = null;
            View child = layout.getChildAt(i);
            // 0 is View.VISIBLE, so invisible or gone children are skipped entirely.
            if (child.getVisibility() == 0) {
                if ((child instanceof TextView)) {
                    value = ((TextView) child).getText().toString();
                } else if ((child instanceof ViewGroup)) {
                    ViewGroup group = (ViewGroup) child;
                    if (group.getChildCount() > 0) {
                        collectChildTexts(group, group.getChildCount(), currentLevel + 1, field, getAlready);
                        // Nested groups with children are searched instead of recorded, while
                        // empty groups and non-text views add no entry.
                        continue;
                    }
                }
            }
            if (!TextUtils.isEmpty(value)) {
                getAlready.add(new String[] { field, value });
            }
        }
    }

    /**
     * Builds a key from the class name and hashCode, so objects that are equal under their own
     * equals/hashCode share a key. Because the result is a 32-bit hash, different objects can also
     * collide.
     */
    public static String getObjectKey(@NonNull Object object)
    {
        return hashKey(object.getClass().getName(), String.valueOf(object.hashCode()));
    }

    private static String hashKey(String className, String code)
    {
        return String.valueOf((className + "#" + code).hashCode());
    }
}
