/*
 * Builds analytics events for view clicks, page show and leave, scrolls, dialog clicks and dialog
 * exposure. Each event is matched to configuration, and each configured attribute expression is
 * resolved by reflection into a string properties map. A factory method creates the event, and a
 * find-and-parse method then looks up its config and fills trackEvent, exposureEvent or
 * dialogExposure plus properties and greses. Static maps and a list hold state shared by all
 * events: the cached current page, the previous page name, a stack of shown page instances,
 * stay-time start times, show counts and a pending source module. A page's show event must be
 * parsed before its leave event, because the leave reads and removes what the show stored.
 */
package com.ximalaya.ting.android.xmtrace.model;

import android.os.Bundle;
import android.os.SystemClock;
import android.support.annotation.IntDef;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.google.gson.annotations.Expose;
import com.ximalaya.ting.android.time.TimeUtils;
import com.ximalaya.ting.android.xmtrace.AutoTraceHelper.DataWrap;
import com.ximalaya.ting.android.xmtrace.AutoTraceHelper.IDataProvider;
import com.ximalaya.ting.android.xmtrace.XmTraceApi;
import com.ximalaya.ting.android.xmtrace.model.ConfigDataModel.PageScrollModel;
import com.ximalaya.ting.android.xmtrace.model.ConfigModel.Attr;
import com.ximalaya.ting.android.xmtrace.model.ConfigModel.Departure;
import com.ximalaya.ting.android.xmtrace.model.ConfigModel.DialogExposure;
import com.ximalaya.ting.android.xmtrace.model.ConfigModel.DialogView;
import com.ximalaya.ting.android.xmtrace.model.ConfigModel.Exposure;
import com.ximalaya.ting.android.xmtrace.model.ConfigModel.ExposureEvent;
import com.ximalaya.ting.android.xmtrace.model.ConfigModel.GRes;
import com.ximalaya.ting.android.xmtrace.model.ConfigModel.Scroll;
import com.ximalaya.ting.android.xmtrace.model.ConfigModel.TrackEvent;
import com.ximalaya.ting.android.xmtrace.net.Logger2;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.ref.WeakReference;
import java.lang.reflect.Array;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Event {

    /**
     * Event kind codes. The constructor and initPageData branch on them: only trace (0) and scroll
     * (2) events inherit the current page's data, and only scroll events copy exploreType.
     */
    public static final int EVENT_TYPE_TRACE_EVENT = 0;

    public static final int EVENT_TYPE_EXPOSURE_EVENT = 1;

    public static final int EVENT_TYPE_SCROLL_EVENT = 2;

    public static final int EVENT_TYPE_DIALOG_TRACE_EVENT = 3;

    public static final int EVENT_TYPE_DIALOG_VIEW_EVENT = 4;

    /**
     * Prefixes that select where an attribute expression is resolved. "datas" paths walk the
     * event's own data object, "pageData" paths walk the page Bundle or the dialog data, and
     * "special" paths read a field of SpecialProperty.
     */
    public static final String DATA_TYPE_NORMAL = "datas";
    public static final String DATA_TYPE_PAGE = "pageData";

    public static final String DATA_TYPE_SPECIAL = "special";

    /**
     * When a pageData path starts with this prefix, the rest of the path is resolved against
     * pageAppendData instead of the page Bundle.
     */
    public static final String DATA_PRE_PAGE = "append#data";

    /**
     * Attr.type values. With "2" the express text itself is the property value, and with "3" the
     * express text is also recorded as the pending source module. Any other type treats express as
     * a path to evaluate.
     */
    public static final String VALUE_TYPE_FINAL_ATTR_VALUE = "2";
    public static final String VALUE_TYPE_SOURCE_MODULE = "3";


    /**
     * Identity string of the page instance. It is the key into sPageStayTimeMap, pageShowInfoMap
     * and pageShowStacks, so a show and its matching leave must pass the same value.
     */
    private transient String pageObjStringValue = null;

    /**
     * Logical page name taken from the matched config. It is also what other events later see as
     * their current or previous page.
     */
    @Expose
    private String pageName;
    private transient String pageId;
    private transient String pageTitle;
    private transient String appendPageId;

    /**
     * Page arguments used to resolve pageData expressions. Trace and scroll events created without
     * one inherit the cached current page's Bundle.
     */
    private transient Bundle pageDataObj;
    private transient Object pageAppendData;

    private transient String viewId;
    private transient String scrollViewId;

    private transient String prePage;
    private transient String currPage;

    private transient Object data;
    /**
     * Stays -1 only for events made by the no-argument constructor.
     */
    private transient int eventType = -1;
    /**
     * Wall-clock time in milliseconds that is reported with the event. cpuTime, by contrast, comes
     * from elapsedRealtime, so stay-time durations are not affected by changes to the device
     * clock.
     */
    @Expose
    private long clientTime;
    private transient long cpuTime;

    /**
     * Attribute definitions of the matched config entry, kept so the parse methods can evaluate
     * them.
     */
    private transient List<Attr> attrs = null;

    /**
     * Resolved key-to-string values that are sent with the event. The constructor creates the map,
     * and page parsing may replace it with a fresh one.
     */
    @Expose
    private HashMap<String, String> properties;

    @Expose
    private String serviceId;
    @Expose
    private int dataId = 0;
    private int cid;

    private long seq;

    /**
     * Name of the previous page as last decided by checkPrePageLeftEvent. getPrePageStr returns it
     * to other events.
     */
    private static String prePageStr = null;
    private static String externalPrePageStr = null;
    /**
     * The last page whose show event was parsed, or a placeholder rebuilt from the page stack
     * after that page leaves. It supplies currPage and page data to later trace and scroll events.
     */
    private static CachePageEvent currPageEvent;
    private static transient String externalCurrPage;
    private transient SpecialProperty specialProperty;
    /**
     * Held weakly so the event does not keep the provider alive. getDataProvider returns null once
     * the provider is collected.
     */
    private transient WeakReference<IDataProvider> dataProviderWeakReference;
    private transient Object dialogData;
    private transient String dialogId;

    /**
     * Copied from the matched config entry and reported with any parameter error.
     */
    private transient int metaId;

    /**
     * Collects per-attribute resolution errors. It exists only after createErrorInfo has been
     * called; until then setError does nothing and updatePageShowNum still counts shows.
     */
    private transient ErrorInfo error;

    public transient Map<String, String> logTag;

    /**
     * Set when a leave event has a non-positive stay time. Properties are then not parsed for it.
     */
    private transient boolean invalid = false;

    /**
     * Named property groups resolved from config. When the matched entry defines none, the last
     * groups parsed by any event (GRes.greses) are reused.
     */
    @Expose
    public List<GRes> greses;

    /**
     * Page instances in show order, most recent last. A show pushes an entry and a leave removes
     * the entry with the same instance string.
     */
    public static List<PageShowStack> pageShowStacks = new ArrayList<>();

    /**
     * Source module bound to a pageId at that page's first show, so later shows of the same page
     * report the same value.
     */
    private static Map<String, SrcModule> sSrcModuleMap = new HashMap<>();

    /**
     * Pending source module set by a click attribute of type "3" or by setSrcModuleStr. It is
     * consumed by the next page show or by getSrcModuleStr.
     */
    private static SrcModule srcModule = null;

    @Expose
    public TrackEvent trackEvent;

    @Expose
    public ConfigModel.ExposureEvent exposureEvent;

    @Expose
    public DialogExposure dialogExposure;

    /**
     * Maps a page instance to the elapsedRealtime of its show. The entry is removed when the stay
     * time is computed, so each show yields at most one duration.
     */
    private static Map<String, Long> sPageStayTimeMap = new HashMap<>();

    /**
     * Per page instance, the remembered previous page and the number of shows. The entry is
     * created on the instance's first show.
     */
    private static Map<String, PageShowInfo> pageShowInfoMap = new HashMap<>();

    /**
     * Leaves properties and specialProperty null. Callers must not run the parse methods on such
     * an instance; it is used only as a placeholder or an empty event.
     */
    private Event() {
    }

    private Event(long cTime, String pageObjStringValue, Bundle pageDataObj,
                  String pageName, String pageId,
                  String pageTitle, String appendPageId,
                  String viewId, String scrollViewId, Object data,
                  SpecialProperty specialProperty, int eventType, long seq) {
        this.pageObjStringValue = pageObjStringValue;

        this.pageDataObj = pageDataObj;

        this.pageName = pageName;
        this.pageId = pageId;
        this.pageTitle = pageTitle;
        this.appendPageId = appendPageId;
        this.viewId = viewId;
        this.scrollViewId = scrollViewId;
        this.data = data;
        this.eventType = eventType;
        this.properties = new HashMap<>();

        this.clientTime = cTime;
        // A time of zero or less means "now". Only view events pass a real click time.
        if (cTime <= 0l) {
            this.clientTime = TimeUtils.currentTimeMillis();
        }
        this.cpuTime = SystemClock.elapsedRealtime();//cpu运行时间 曝光和离开都用这个

        attrs = null;

        this.seq = seq;

        /**
         * 构造动态数据
         */
        if (null == specialProperty) {
            // Guarantees a non-null specialProperty, because every parse path writes currPage,
            // prePage or other fields into it.
            this.specialProperty = new SpecialProperty();
        } else {
            this.specialProperty = specialProperty;
        }

        // exploreType goes into properties before parsing, and parseTraceProperties builds on the
        // existing map, so the value survives for scroll events.
        if (this.specialProperty.exploreType != null && eventType == EVENT_TYPE_SCROLL_EVENT) {
            properties.put("exploreType", this.specialProperty.exploreType);
        }

        // Must run after eventType is assigned, since it branches on the type.
        initPageData();
    }





    /**
     * Ignores empty keys and empty values. Trace parsing adds to this same map, but page parsing
     * (parsePageProperties) returns a new map, so defaults added before a page parse are dropped.
     */
    public void addDefaultProps(String key, String value) {
        if (TextUtils.isEmpty(key) || TextUtils.isEmpty(value)) {
            return;
        }
        properties.put(key, value);
    }

    private void initPageData() {
        // Trace and scroll events snapshot the current page name from currPageEvent. They keep
        // their own page data when they have it and otherwise inherit the cached page's Bundle and
        // append data.
        if (eventType == EVENT_TYPE_TRACE_EVENT || eventType == EVENT_TYPE_SCROLL_EVENT) {
            currPage = getCurrPageStr();
            pageDataObj = getCurrPageDataObj();
            pageAppendData = getCurrPageAppendDataObj();
        }
    }

    public boolean isInvalid() {
        return invalid;
    }


    /**
     * @param pageObjStringValue 页面实例对象String值 标记当前实例
     * @param pageDataObj        当前页面实例的数据对象
     * @param pageId             页面对应的标记Id
     * @param pageTitle          页面对应的标题 (存在动态改变的期望)
     * @param appendPageId       页面附加id (用于对一个实例下的动态变化)
     * @param seq                序列化
     * @param exposureType       0 进入页面, 其他值 离开页面
     */
    public static Event createPageEvent(String pageObjStringValue, Bundle pageDataObj,
                                        String pageId, String pageTitle,
                                        String appendPageId,
                                        SpecialProperty specialProperty,
                                        int eventType, long seq, int exposureType) {
        // Page events carry no view data. pageName is filled later from config by findPageConfig.
        Event event = new Event(0, pageObjStringValue, pageDataObj, null, pageId,
                pageTitle, appendPageId, null, null, null, specialProperty, eventType, seq);
        // Must run here, because findPageConfig and parsePageTraceData read
        // exposureEvent.eventType and assume exposureEvent is not null.
        event.createExposureEvent(exposureType);
        return event;
    }

    public static Event createViewEvent(long clientTime, String pageId,
                                        String viewId, String pageTitle,
                                        String appendPageId,
                                        Object data,
                                        SpecialProperty specialProperty,
                                        int eventType, long seq) {

        // A clientTime of zero or less is replaced by the current time in the constructor.
        return new Event(clientTime, null, null, null,
                pageId, pageTitle, appendPageId, viewId, null, data, specialProperty,
                eventType, seq);
    }

    public static Event createScrollEvent(String pageId,
                                          String viewId,
                                          String pageTitle,
                                          String appendPageId,
                                          String scrollViewId,
                                          Object data,
                                          SpecialProperty specialProperty,
                                          int eventType,
                                          long seq) {
        return new Event(0, null, null, null,
                pageId, pageTitle, appendPageId, viewId, scrollViewId, data, specialProperty,
                eventType, seq);
    }

    public static Event createDialogExposureEvent(Object dialogData,
                                                  String dialogId,
                                                  int eventType, long seq) {
        // Dialog exposure events carry only dialogData, which pageData expressions then read in
        // place of the page Bundle.
        Event event = new Event(0,
                null,
                null,
                null,
                null,
                null,
                null,
                null,
                null,
                null,
                null,
                eventType,
                seq);
        event.dialogData = dialogData;
        event.dialogId = dialogId;
        return event;
    }

    public static Event createDialogTraceEvent(String dialogId,
                                               String viewId,
                                               Object data,
                                               SpecialProperty specialProperty,
                                               int eventType,
                                               long seq) {
        // Dialog click events keep their data object for "datas" expressions and match config by
        // dialogId plus viewId.
        Event event = new Event(0,
                null,
                null,
                null,
                null,
                null,
                null,
                viewId,
                null,
                data,
                specialProperty,
                eventType,
                seq);
        event.dialogId = dialogId;
        return event;
    }

    public static Event createEmptyEvent() {
        return new Event();
    }


    /**
     * A null provider leaves any earlier reference in place.
     */
    public void setDataProvider(IDataProvider provider) {
        if (provider != null) {
            dataProviderWeakReference = new WeakReference<IDataProvider>(provider);
        }
    }

    public IDataProvider getDataProvider() {
        return dataProviderWeakReference != null ? dataProviderWeakReference.get() : null;
    }


    public void setDialogData(Object dialogData) {
        this.dialogData = dialogData;
    }

    /**
     * Idempotent. It must be called before parsing for null values, missing fields and access
     * failures to be recorded per key.
     */
    public void createErrorInfo() {
        if (error == null) {
            error = new ErrorInfo();
        }
    }


    public ErrorInfo getError() {
        return error;
    }

    public long getSeq() {
        return seq;
    }

    public String getCurrPage() {
        return currPage;
    }

    public void setCurrPage(String currPage) {
        this.currPage = currPage;
    }

    public static void setExternalCurrPage(String currPage) {
        externalCurrPage = currPage;
    }

    public Bundle getPageDataObj() {
        return pageDataObj;
    }

    public void setPageDataObj(Bundle currPageDataObj) {
        this.pageDataObj = currPageDataObj;
    }

    public Object getPageAppendData() {
        return pageAppendData;
    }

    public void setPageAppendData(Object pageAppendData) {
        this.pageAppendData = pageAppendData;
    }

    public String getPageObjStringValue() {
        return pageObjStringValue;
    }

    public void findViewTraceConfigAndPackData(ConfigDataModel configDataModel) throws Exception {
        // Clears any pending source module before matching, so the module recorded by a type "3"
        // attribute comes only from this click.
        clearSrcModule();
        TrackEvent trackEvent = findViewTraceConfig(configDataModel);
        if (trackEvent != null) {
            parseViewTraceData(trackEvent);
        }
    }

    public TrackEvent findViewTraceConfig(ConfigDataModel configDataModel) {
        TrackEvent trackEvent = null;
        if (configDataModel == null || configDataModel.configModels == null) {
            return trackEvent;
        }
        // The part of viewId before the first "-" is the page key. For example, viewId
        // "com.a.Page-12" with pageTitle "Home" gives findPageId "com.a.Page", titlePrePageId
        // "com.a.PageHome" and, further down, pageTitleFind "com.a.PageHome-12".
        String[] viewIdPre = viewId.split("-");
        String findPageId = viewIdPre[0];
        String pageTitleFind = null;
        String titlePrePageId = findPageId + pageTitle;
        List<ConfigModel> configModels1 = new ArrayList<>();
        List<ConfigModel> configModels2 = new ArrayList<>();
        // Splits config models into those keyed by the plain page id and those keyed by page id
        // plus title. A model already matched by plain id is not also placed in the titled list.
        for (ConfigModel configModel : configDataModel.configModels) {
            if (configModel.logicPagesSet == null) {
                continue;
            }
            //一个页面下存在多个配置项 都选择出来
            if (configModel.logicPagesSet.get(findPageId) != null) {
                configModels1.add(configModel);
            } else {
                if (configModel.logicPagesSet.get(titlePrePageId) != null) {
                    configModels2.add(configModel);
                }
            }
        }
        if (!TextUtils.isEmpty(pageTitle)) {
            // Inserts the title between the page key and the rest of viewId, matching how titled
            // configs name their views.
            pageTitleFind = findPageId + pageTitle + viewId.substring(findPageId.length());
        }
        /**优先查找带pageTitle标记的项目 其次是单一查找**/
        if (configModels2.size() > 0 && !TextUtils.isEmpty(pageTitleFind)) {
            List<TrackEvent> trackEvens = null;
            for (ConfigModel configModel : configModels2) {
                trackEvens = configModel.trackEvens;
                for (TrackEvent event : trackEvens) {
                    if (pageTitleFind.equals(event.viewId)) {
                        this.pageName = configModel.pageName;
                        this.pageId = configModel.pageId;
                        this.viewId = event.viewId;
                        trackEvent = event;
                        break;
                    }
                }

            }
        }
        /**
         * 单一查找
         */
        if (trackEvent == null && configModels1.size() > 0) {
            List<TrackEvent> trackEvens = null;
            for (ConfigModel configModel : configModels1) {
                trackEvens = configModel.trackEvens;
                for (TrackEvent event : trackEvens) {
                    if (viewId.equals(event.viewId)) {
                        this.pageName = configModel.pageName;
                        this.pageId = configModel.pageId;
                        trackEvent = event;
                        break;
                    }
                }

            }
        }

        Logger2.debug("FindConfig", "寻找配置项：\n" + (trackEvent == null ? "没有找到相关的配置项" + " viewid: " + viewId : trackEvent.toString()));

        return trackEvent;
    }

    public void findAndParseScrollEvent(ConfigDataModel configDataModel) throws Exception {
        TrackEvent trackEvent = findScrollEventConfig();
        if (trackEvent != null) {
            parseViewTraceData(trackEvent);
        }
    }

    public TrackEvent findScrollEventConfig() throws Exception {
        // Scroll config is looked up without the passed model. It goes through the static
        // ConfigDataModel.pageScrollModels keyed by pageId, then by scrollViewId, and finally
        // matches viewId.
        if (TextUtils.isEmpty(scrollViewId) || TextUtils.isEmpty(pageId)) {
            return null;
        }
        PageScrollModel pageScrollModel = ConfigDataModel.pageScrollModels.get(pageId);
        if (null == pageScrollModel) {
            return null;
        }
        TrackEvent trackEvent = null;

        List<Scroll> scrIncludeTrace = pageScrollModel.scrIncludeTrace.get(scrollViewId);
        if (null == scrIncludeTrace || scrIncludeTrace.size() == 0) {
            return null;
        }
        for (Scroll scroll : scrIncludeTrace) {
            if (scroll.viewId.equals(viewId)) {
                this.pageName = pageScrollModel.pageName;
                this.pageId = pageScrollModel.pageId;
                // The matched Scroll is returned as the TrackEvent, and pageName and pageId take
                // the scroll model's values.
                return scroll;
            }
        }
        return trackEvent;
    }


    public void findAndParseDialogTraceEvent(ConfigDataModel configDataModel) {
        TrackEvent trackEvent = findDialogTrace(configDataModel);
        if (trackEvent != null) {
            parseViewTraceData(trackEvent);
        }
    }

    /**
     * Returns the first track event whose viewId equals this event's viewId, within a dialog whose
     * path equals dialogId. Reaching a matching dialog with no track list ends the search with
     * null.
     */
    private TrackEvent findDialogTrace(ConfigDataModel configDataModel) {
        if (configDataModel.dialogs == null || configDataModel.dialogs.size() == 0) {
            return null;
        }
        for (DialogView dialogView : configDataModel.dialogs) {
            if (dialogView.path.equals(dialogId)) {
                if (dialogView.trackEvens == null) {
                    return null;
                }
                for (TrackEvent trackEvent : dialogView.trackEvens) {
                    if (trackEvent.viewId.equals(this.viewId)) {
                        return trackEvent;
                    }
                }
            }
        }
        return null;
    }

    /**
     * dialogExposure
     */
    public void findAndParseDialogViewEvent(ConfigDataModel configDataModel) {
        if (configDataModel.dialogs == null || configDataModel.dialogs.size() == 0) {
            return;
        }
        for (DialogView view : configDataModel.dialogs) {
            if (view.path.equals(dialogId) && (view.dialogExposure != null)) {
                DialogExposure exposure = new DialogExposure();
                exposure.dataId = view.dialogExposure.dataId;
                exposure.metaId = view.dialogExposure.metaId;
                exposure.name = view.dialogExposure.name;
                this.metaId = exposure.metaId;
                dialogExposure = exposure;
                if (view.dialogExposure.exposureAttrs != null && view.dialogExposure.exposureAttrs.size() > 0) {
                    // Sets special.currPage before parsing, so "special.currPage" expressions
                    // resolve to the current page.
                    checkCurrPageEvent();
                    attrs = view.dialogExposure.exposureAttrs;
                    properties = (HashMap<String, String>) parseTraceProperties(attrs);
                }
                break;
            }
        }
    }

    /**
     * 解析视图事件函数
     */
    public void parseViewTraceData(@NonNull TrackEvent trackEvent) {
        attrs = trackEvent.attrs;
        this.trackEvent = new TrackEvent();
        this.metaId = trackEvent.metaId;
        partCloneTraceEvent(trackEvent, this.trackEvent);

        // Must precede property parsing, because "special.currPage" reads the value set here.
        checkCurrPageEvent();
        if (attrs != null && attrs.size() > 0) {
            /**
             * 设置后 properties 就不再为空
             */
            properties = (HashMap<String, String>) parseTraceProperties(attrs);
        }
        if (trackEvent.greses != null) {
            // Each group is resolved with trace rules, so "datas" paths read this event's data.
            parseGSrc(true, trackEvent.greses);
        } else if (GRes.greses != null) {
            greses = GRes.greses;
        }

    }

    private void createExposureEvent(int type) {
        if (type == 0) {
            // Type 0 creates an Exposure and any other value a Departure. The type is stored on
            // the object for findPageConfig and parsePageTraceData.
            exposureEvent = new Exposure();
        } else {
            exposureEvent = new Departure();
        }
        exposureEvent.eventType = type;
    }

    /**
     * Copies desc, name, type, viewId, dataId and metaId only. Attributes and groups stay on the
     * config object.
     */
    private void partCloneTraceEvent(@NonNull TrackEvent oldInstance, @NonNull TrackEvent trackEvent) {
        trackEvent.desc = oldInstance.desc;
        trackEvent.name = oldInstance.name;
        trackEvent.type = oldInstance.type;
        trackEvent.viewId = oldInstance.viewId;
        trackEvent.dataId = oldInstance.dataId;
        trackEvent.metaId = oldInstance.metaId;
    }

    private void partCloneExposureEvent(@NonNull ExposureEvent oldInstance, ExposureEvent exposureEvent) {
        exposureEvent.name = oldInstance.name;
        exposureEvent.eventType = oldInstance.eventType;
        exposureEvent.desc = oldInstance.desc;
    }

    public void findPageEventConfigAndParseValue(ConfigDataModel configDataModel) throws Exception {
        ExposureEvent configEvent = findPageConfig(configDataModel);
        if (configEvent != null) {
            parsePageTraceData(configEvent);
        }
    }

    @Nullable
    public ExposureEvent findPageConfig(ConfigDataModel configDataModel) {
        ExposureEvent exposureEvent = null;

        if (configDataModel == null || configDataModel.configModels == null) {
            return exposureEvent;
        }
        int size = configDataModel.configModels.size();
        String pageTitleFind = null;

        ConfigModel tempConfig = null;
        ConfigModel lastPageConfig = null;
        /**
         * 可能存在两种情况:
         * 1.配置了动态 title 只有一个点击带title后的结果
         * 2.配置没有动态  在找不到的情况下
         */
        if (!TextUtils.isEmpty(pageTitle)) {
            // Example: pageId "com.a.Page" with title "Home" gives "com.a.PageHome".
            pageTitleFind = pageId + pageTitle;
        }

        /**
         * 动态条件带有pageTitle 这里如果符合 来检查更新pageId  当前正在进行的曝出离开 还是使用以前的pageId
         */
        if (pageTitleFind == null) {
            for (int i = 0; i < size; i++) {
                tempConfig = configDataModel.configModels.get(i);
                if (tempConfig.pageId.equals(pageId)) {
                    /**
                     * 无更新
                     */
                    break;
                }
                // Reset on each miss, so after the loop tempConfig is non-null only on a match.
                tempConfig = null;

            }
        } else {
            for (int i = 0; i < size; i++) {
                tempConfig = configDataModel.configModels.get(i);
                if (tempConfig.pageId.equals(pageTitleFind)) {
                    /**
                     * 更新当前表示页面Id的值
                     */
                    pageId = tempConfig.pageId;
                    break;
                }
                if (lastPageConfig == null && tempConfig.pageId.equals(pageId)) {
                    lastPageConfig = tempConfig;
                }
                tempConfig = null;

            }
        }

        if (tempConfig == null) {
            tempConfig = lastPageConfig;
        }
        if (tempConfig != null) {
            // Requires an event from createPageEvent; other events have no exposureEvent.
            if (this.exposureEvent.eventType == 0) {
                exposureEvent = tempConfig.exposureEvent;
            } else {
                exposureEvent = tempConfig.departureEvent;
            }
            this.pageName = tempConfig.pageName;
            Logger2.debug("FindConfig", "寻找页面：\n" + (exposureEvent == null ? "没有找到相关的配置项" + " pageId: " + pageId : exposureEvent.toString()));
        }
        return exposureEvent;
    }

    /**
     * Second pass for a page event that an earlier parse left waiting for provider data. It
     * repeats the config copy and property parsing but not the stack, stay-time or show-count
     * bookkeeping. It clears the waiting flag even when the provider still returns null.
     */
    public void parseWaitingPageEvent(ExposureEvent configEvent) {
        if (configEvent == null) {
            return;
        }

        attrs = configEvent.attrs;
        /**
         * 将传入的数据均赋值
         */
        exposureEvent.name = configEvent.name;
        exposureEvent.dataId = configEvent.dataId;
        exposureEvent.desc = configEvent.desc;
        exposureEvent.metaId = configEvent.metaId;
        metaId = configEvent.metaId;

        if (attrs != null && attrs.size() > 0) {
            if (specialProperty.currPage == null) {
                specialProperty.currPage = pageName;
            }
            IDataProvider provider = getDataProvider();
            if (pageAppendData == null && provider != null) {
                pageAppendData = provider.getData();
            }
            exposureEvent.setNeedWaiting(false);
            properties = (HashMap<String, String>) parsePageProperties(attrs);
        }
        if (configEvent.greses != null) {
            parseGSrc(false, configEvent.greses);
        } else if (GRes.greses != null) {
            greses = GRes.greses;
        }
    }

    /**
     * Copies the config's name, dataId, desc and metaId into this event's exposure or departure
     * object. It then updates page navigation state and resolves the attributes. Show and leave
     * events take different bookkeeping paths before the shared attribute step.
     */
    public void parsePageTraceData(ExposureEvent event) {
        if (event == null) {
            return;
        }

        attrs = event.attrs;
        /**
         * 将传入的数据均赋值
         */
        exposureEvent.name = event.name;
        exposureEvent.dataId = event.dataId;
        exposureEvent.desc = event.desc;
        exposureEvent.metaId = event.metaId;
        metaId = event.metaId;

        if (exposureEvent.eventType == 0) {
            // Caches this show as the current page first, then clears the external current page
            // because a tracked page is now current.
            currPageEvent = new CachePageEvent(clientTime, this);
            externalCurrPage = null;
            /**
             * 只是所在页面的实例对象 带有sourceModule
             */
            checkSrcModule();
            savePageShowEventForStayTime();
            checkPrePageLeftEvent(getTopPage());
            // On an instance's first show, checkPrePageLeftEvent has just created its info with
            // count 0. This line raises the count to 1 and the next line reports "1"; a later show
            // of the same instance reports "2".
            updatePageShowNum();
            checkPageShowNum();
            PageShowStack pageShowStack = new PageShowStack(pageObjStringValue, pageName, pageId, PageShowStack.PageState.PAGE_SHOWING, clientTime);
            putPageShow(pageShowStack);
            /**
             * 重新获取当前页面名称
             */
            checkCurrPageEvent();
        } else {
            //离开页面
            specialProperty.currPage = pageName;
            // Stay time is computed, which also removes the stored start, and the stack entry is
            // popped before the validity check. A leave with no recorded show, or one within the
            // same millisecond, yields 0 and is marked invalid without parsing properties.
            long stayTime = checkPageStayTime();

            popByPageObjString(pageObjStringValue);
            if (stayTime <= 0) {
                invalid = true;
                return;
            }
            /**
             * 当前pageStack数据中先与当前取出的pageEvent匹配 如果不是set下一个
             */
            if (currPageEvent != null && pageObjStringValue.equals(currPageEvent.pageEvent.pageObjStringValue)) {
                PageShowStack pageTop = getTopPage();
                if (pageTop != null) {
                    Event temp = new Event();
                    temp.pageObjStringValue = pageTop.pageObjStringValue;
                    temp.pageName = pageTop.pageName;
                    temp.pageId = pageTop.pageClassName;
                    currPageEvent = new CachePageEvent(pageTop.showTime, temp);
                }

            }

        }
        if (attrs != null && attrs.size() > 0) {
            /**
             * 如果不存在currPage 那么根据情况, 使用pageName填充
             */
            if (specialProperty.currPage == null) {
                specialProperty.currPage = pageName;
            }
            IDataProvider provider = getDataProvider();

            // If a provider exists but has no data yet, the event is marked as waiting and parsing
            // stops. Properties and greses stay unset until parseWaitingPageEvent runs.
            if (pageAppendData == null && provider != null) {
                pageAppendData = provider.getData();
                /**
                 * 数据还未就绪 标记等待 稍后再解析
                 */
                if (pageAppendData == null) {
                    exposureEvent.setNeedWaiting(true);
                    return;
                } else {
                    exposureEvent.setNeedWaiting(false);
                }
            } else {
                exposureEvent.setNeedWaiting(false);
            }
            properties = (HashMap<String, String>) parsePageProperties(attrs);
        }
        if (event.greses != null) {
            parseGSrc(false, event.greses);
        } else if (GRes.greses != null) {
            greses = GRes.greses;
        }
    }


    private Map<String, String> parseTraceProperties(List<Attr> attrs) {
        // Adds to the event's existing map, so exploreType and addDefaultProps entries set earlier
        // are kept, and returns that same map.
        Map<String, String> properties = this.properties;
        if (properties == null) {
            properties = new HashMap<>();
        }
        Object obj = data;
        // A DataWrap is unwrapped. Its index is exposed as special.index, and its inner data
        // becomes the root for "datas" paths.
        if (data instanceof DataWrap) {
            specialProperty.index = ((DataWrap) (data)).getIndex() + "";
            obj = ((DataWrap) (data)).getData();
        }
        for (Attr attr : attrs) {
            final String rule = attr.type;
            String key = attr.name;
            String td = attr.express;
            // Per-attribute report map, filled only in the catch blocks and sent through
            // trackParamError when not empty. The instance ErrorInfo records the per-key error
            // codes separately.
            final Map<String, Object> error = new HashMap<>(3);
            try {
                if (VALUE_TYPE_FINAL_ATTR_VALUE.equals(rule)) {
                    getFinalAttValue(attr, properties);
                } else if (VALUE_TYPE_SOURCE_MODULE.equals(rule)) {
                    saveSrcModule(attr, properties);
                } else {
                    // An expression in "kind:path" form keeps only the text between the first and
                    // second colon. For example "x:datas.a" becomes "datas.a".
                    if (td.contains(":")) {
                        String[] fields = td.split(":");
                        String type = fields[0];
                        td = fields[1];
                    }
                    if (td.startsWith(DATA_TYPE_SPECIAL)) {
                        parseSpecialValue(td, key, properties, this.error);
                    } else if (td.startsWith(DATA_TYPE_PAGE)) {
                        if (dialogData != null && (eventType == EVENT_TYPE_DIALOG_TRACE_EVENT || eventType == EVENT_TYPE_DIALOG_VIEW_EVENT)) {
                            parsePageData(dialogData, td, key, properties, this.error);
                        } else {
                            parsePageData(getPageDataObj(), td, key, properties, this.error);
                        }
                    } else {
                        // Strips "datas." and walks the dotted path from the data root. For
                        // example "datas.album.title" becomes "album.title", and the value is read
                        // as album then title.
                        int index = DATA_TYPE_NORMAL.length();
                        td = td.substring(index + 1, td.length());
                        String[] splits = td.split("\\.");

                        Object value = obj;
                        for (int i = 0; i < splits.length; i++) {
                            value = getPropertyValue(value, splits[i], this.error);
                            // Stops at the last segment or at the first null, storing null for the
                            // key and recording error code 0.
                            if (i == splits.length - 1 || value == null) {
                                properties.put(key, checkValueType(value, key, this.error));
                                break;
                            }
                        }
                    }
                }

            } catch (NoSuchFieldException e) {
                e.printStackTrace();
                setError(key, 2);
                error.put("metaId", metaId);
                error.put("viewId", viewId);
                error.put("type", td + ": " + "no such field ");
                error.put("dataObj", (obj != null) ? obj.getClass().getSimpleName() : "data is null");
                error.put("oex", attr.express);

            } catch (IllegalAccessException e) {
                e.printStackTrace();
                setError(key, 3);
                error.put("metaId", metaId);
                error.put("viewId", viewId);
                error.put("type", td + ": " + e.getMessage());
                error.put("dataObj", (obj != null) ? obj.getClass().getSimpleName() : "data is null");
                error.put("oex", attr.express);

            } catch (Exception e) {
                e.printStackTrace();
                setError(key, 3);
                error.put("metaId", metaId);
                error.put("viewId", viewId);
                error.put("type", td + ": " + e.getMessage());
                error.put("dataObj", (obj != null) ? obj.getClass().getSimpleName() : "data is null");
                error.put("oex", attr.express);

            }
            if (error.size() > 0) {
                XmTraceApi.getInstance().trackParamError(error);
            }
        }
        return properties;
    }

    private void getFinalAttValue(Attr attr, Map<String, String> properties) throws Exception {
        properties.put(attr.name, attr.express);
    }


    /**
     * Builds a new map on each call. Type "3" has no special handling here and is evaluated as a
     * path. When neither page data nor append data exists, it returns at the first path attribute
     * and skips all later attributes.
     */
    private Map<String, String> parsePageProperties(@NonNull List<Attr> attrs) {
        Map<String, String> properties = new HashMap<>();
        for (Attr attr : attrs) {
            final String rule = attr.type;
            String key = attr.name;
            String td = attr.express;
            try {
                if (VALUE_TYPE_FINAL_ATTR_VALUE.equals(rule)) {
                    getFinalAttValue(attr, properties);
                } else {
                    if (td.contains(":")) {
                        String[] fields = td.split(":");
                        String type = fields[0];
                        td = fields[1];
                    }

                    if (td.startsWith(DATA_TYPE_SPECIAL)) {
                        parseSpecialValue(td, key, properties, this.error);
                    } else {
                        if (pageDataObj != null || pageAppendData != null) {
                            // The Bundle is passed even when only append data exists;
                            // "append#data" paths still work because they read pageAppendData
                            // directly.
                            parsePageData(pageDataObj, td, key, properties, this.error);
                        } else {
                            return properties;
                        }

                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                if (e instanceof NoSuchFieldException) {
                    setError(key, 2);
                } else {
                    setError(key, 3);
                }
            }
        }

        return properties;
    }

    /**
     * Resolves each group that has attributes into its own map, using trace rules when isTrace is
     * set and page rules otherwise, and skips groups without attributes. The result is published
     * to GRes.greses so later events without groups reuse it.
     */
    private void parseGSrc(boolean isTrace, @NonNull List<GRes> gres) {
        if (gres == null || gres.isEmpty()) {
            return;
        }
        if (greses == null) {
            greses = new ArrayList<>();
        }
        for (GRes g : gres) {
            String name = g.name;
            if (g.attrs == null || g.attrs.size() <= 0) {
                continue;
            }
            Map<String, String> temp = isTrace ? parseTraceProperties(g.attrs) : parsePageProperties(g.attrs);
            GRes res = new GRes();
            res.name = name;
            res.props = temp;
            greses.add(res);
        }
        GRes.greses = greses;
    }

    /**
     * Example: "pageData.info.vip" on a Bundle reads bundle.get("info"), then its field or map key
     * "vip". "pageData.append#data.album.id" reads album, then id, from pageAppendData.
     */
    private void parsePageData(final Object dataObj, String td,
                               String key, Map<String, String> properties,
                               @Nullable ErrorInfo error) throws Exception {
        /**
         * 例如 pageData.freeFlowParsedBigPicInfo.speakerVip
         */
        if (td.startsWith(DATA_TYPE_PAGE)) {
            td = td.substring(DATA_TYPE_PAGE.length() + 1, td.length());
        }
        if (td.contains(".")) {
            boolean isDatasource = false;
            if (td.startsWith(DATA_PRE_PAGE)) {
                isDatasource = true;
                td = td.substring(DATA_PRE_PAGE.length() + 1);
            }
            String[] splits = td.split("\\.");
            Object obj = dataObj;
            if (isDatasource) {
                obj = pageAppendData;
            } else {
                // For a Bundle, the first segment is a key lookup rather than a field read.
                if (dataObj instanceof Bundle) {
                    obj = ((Bundle) dataObj).get(splits[0]);
                    if (splits.length == 1) {
                        properties.put(key, checkValueType(obj, splits[0], error));
                        return;
                    }
                    // Marks the first segment as consumed, so the loop below starts from the
                    // second.
                    splits[0] = null;
                }
            }
            if (obj != null) {
                for (int i = 0; i < splits.length; i++) {
                    if (splits[i] == null) {
                        continue;
                    }
                    obj = getPropertyValue(obj, splits[i], error);
                    if (i == splits.length - 1 || obj == null) {
                        properties.put(key, checkValueType(obj, key, error));
                        return;
                    }
                }
            }
        } else {
            // A single-segment path reads the Bundle key or the field directly. A Bundle key that
            // is absent, as opposed to one holding null, records code 2 in addition to the null
            // code 0.
            if (dataObj instanceof Bundle) {
                Bundle bundle = (Bundle) dataObj;
                Object obj = bundle.get(td);
                String vauleStr = checkValueType(obj, key, error);
                if (obj == null && !bundle.keySet().contains(td)) {
                    setError(key, 2);
                }
                properties.put(key, vauleStr);
            } else {
                properties.put(key, checkValueType(getPropertyValue(dataObj, td, error), key, error));
            }
        }
    }

    /**
     * Turns any value into a string with String.valueOf. Null stays null with error code 0, and a
     * failing conversion yields "errorValue" with code 1.
     */
    private String checkValueType(final Object obj, String key, ErrorInfo error) {
        String valueStr;
        try {
            if (obj == null) {
                valueStr = null;
                setError(key, 0);
            } else {
                valueStr = String.valueOf(obj);
            }
        } catch (Exception e) {
            valueStr = "errorValue";
            setError(key, 1);
        }
        return valueStr;
    }

    /**
     * "special.pageStayTime" reads that field of SpecialProperty. "special.x.k" reads field x and,
     * if it is a Map, its entry k; only the first sub-key is used. A null field records code 0 and
     * leaves the key out of the map.
     */
    private void parseSpecialValue(String td, String key, Map<String,
            String> properties, @Nullable ErrorInfo error)
            throws NoSuchFieldException, IllegalAccessException {
        int index = DATA_TYPE_SPECIAL.length();
        String _final = td.substring(index + 1, td.length());
        String subKey = null;
        if (_final.contains(".")) {
            String[] splits = _final.split("\\.");
            _final = splits[0];
            subKey = splits[1];
        }

        Field field = specialProperty.getClass().getDeclaredField(_final);
        field.setAccessible(true);
        Object specialValue = field.get(specialProperty);
        Object valueObj = null;

        if (specialValue != null) {
            valueObj = (specialValue instanceof Map && subKey != null) ?
                    ((Map) specialValue).get(subKey) :
                    specialValue;
            properties.put(key, checkValueType(valueObj, key, error));
        } else {
            checkValueType(specialValue, key, error);
        }

    }


    // 处理数组问题
    private Object getPropertyValue(Object obj, String fieldName, @Nullable ErrorInfo error) throws Exception {
        int index = -1;
        String indexStr = null;
        Object result = null;
        Field field;
        if (fieldName.endsWith("]")) {
            indexStr = fieldName.substring(fieldName.indexOf('[') + 1, fieldName.indexOf(']'));
            fieldName = fieldName.substring(0, fieldName.indexOf('['));
        }
        if (indexStr != null && TextUtils.isDigitsOnly(indexStr)) {
            index = Integer.valueOf(indexStr);
            field = getPropertyFiled(obj, fieldName);
            field.setAccessible(true);
            result = field.get(obj);
            if (result instanceof List) {
                List list = (List) result;
                // An out-of-range index falls back to the first element, and an empty list gives
                // null. For example, "items[5]" on a two-element list yields element 0.
                result = (index >= 0 && index < list.size()) ? list.get(index) : (list.size() > 0 ? list.get(0) : null);

            } else if (result.getClass().isArray()) {
                if (index >= 0 && index < Array.getLength(result)) {
                    result = Array.get(result, index);
                } else if (Array.getLength(result) > 0) {
                    result = Array.get(result, 0);
                } else {
                    result = null;
                }
            } else {
                result = null;
            }
        } else {
            if (obj instanceof Map) {
                result = ((Map) obj).get(fieldName);
            } else {
                field = getPropertyFiled(obj, fieldName);
                if (field == null) {
                    throw new NoSuchFieldException();
                }
                field.setAccessible(true);
                result = field.get(obj);
            }
        }

        return result;
    }

    @Nullable
    private Field getPropertyFiled(Object obj, String fieldName) {
        try {
            return obj.getClass().getDeclaredField(fieldName);
        } catch (NoSuchFieldException e) {
            Class cl = obj.getClass();
            while (cl.getSuperclass() != null) {
                try {
                    return cl.getSuperclass().getDeclaredField(fieldName);
                } catch (Exception e1) {
                    cl = cl.getSuperclass();
                }
            }
            return null;
        }
    }

    /**
     * 获取基本字段数据段
     */
    private void checkPrePageLeftEvent(PageShowStack pageTop) {

        /**
         * 重置,这个页面的实例数据
         */
        if (currPage != null) {
            specialProperty.currPage = currPage;
        } else {
            specialProperty.currPage = pageName;
        }
        PageShowInfo pageShowInfo = pageShowInfoMap.get(pageObjStringValue);
        if (pageShowInfo == null) {
            pageShowInfo = new PageShowInfo(null, 0);
            pageShowInfoMap.put(pageObjStringValue, pageShowInfo);
        }
        if (prePage != null) {
            prePageStr = specialProperty.prePage = prePage;
        } else if (pageShowInfo.getPrePage() != null) {
            specialProperty.prePage = pageShowInfo.getPrePage();
        } else if (!TextUtils.isEmpty(externalPrePageStr)) {
            prePageStr = specialProperty.prePage = externalPrePageStr;
            externalPrePageStr = null;
        } else {
            if (pageTop != null) {
                specialProperty.prePage = pageTop.getPageName();
                /**
                 * 记录到当前页面的信息中 回退到该页面时继续使用
                 */
                pageShowInfo.setPrePage(specialProperty.prePage);
            }
        }
        prePageStr = specialProperty.prePage;
    }

    /**
     * Gives other events the previous page name. If the cached current page has a ":" in its id, a
     * missing title returns that page's name, and an id equal to class name plus title returns
     * prePageStr. Otherwise a different class name returns the cached page's name. In all
     * remaining cases prePageStr is returned.
     */
    public static String getPrePageStr(String pageClassName, String pageTitle) {
        /**
         * 如果找到的实例是存在title的情况 那么和上个缓存的实例的title做匹配 匹配错误则返回.
         */
        if (currPageEvent != null && currPageEvent.pageEvent != null && currPageEvent.pageEvent.pageId != null) {
            if (currPageEvent.pageEvent.pageId.contains(":")) {
                if (TextUtils.isEmpty(pageTitle)) {
                    return currPageEvent.pageEvent.pageName;
                }
                if (currPageEvent.pageEvent.pageId.equals(pageClassName + pageTitle)) {
                    return prePageStr;
                }

            } else {
                if (!currPageEvent.pageEvent.pageId.equals(pageClassName)) {
                    return currPageEvent.pageEvent.pageName;
                }
            }
        }
        return prePageStr;
    }

    public static void setExternalPrePageStr(String pageName) {
        externalPrePageStr = pageName;
    }

    public static String getCurrPageStr() {
        return (currPageEvent != null) ? currPageEvent.pageEvent.pageName : null;
    }

    /**
     * Read-and-clear, so a second call without a new module returns null.
     */
    public static String getSrcModuleStr() {
        String moduleValue = null;
        if (srcModule != null) {
            moduleValue = srcModule.moduleValue;
            srcModule = null;
        }
        return moduleValue;
    }

    /**
     * Null clears the pending module. Any other value becomes a pending module named "srcModule".
     */
    public static void setSrcModuleStr(String moduleValue) {
        if (moduleValue == null) {
            srcModule = null;
            return;
        }
        srcModule = new SrcModule("srcModule", moduleValue);
    }

    /**
     * When the cached current page has another name, moves the given event's time to one
     * millisecond before the cached page's time, so the two sort in show order.
     */
    private void checkAndHandleIfPageShowAheadOfLastPageExit(Event event) {
        /**
         * 页面上报不一致一般发生在 A 创建B时 A 没有释放的情况
         * B导致的曝光时间可能早于A 时间 导致排序异常 这里调整
         */
        if (currPageEvent != null && (currPageEvent.pageEvent != null) &&
                !currPageEvent.pageEvent.pageName.equals(event.pageName)) {
            event.clientTime = currPageEvent.pageEvent.clientTime - 1;
        }
    }


    /**
     * 获取当前的页面name
     */
    private void checkCurrPageEvent() {
        if (currPage != null) {
            specialProperty.currPage = currPage;
        } else if (currPageEvent != null) {
            specialProperty.currPage = currPageEvent.pageEvent.pageName;
        } else if (pageName != null) {
            specialProperty.currPage = pageName;
        } else if (externalCurrPage != null) {
            specialProperty.currPage = externalCurrPage;
        }
    }

    @NonNull
    private Bundle getCurrPageDataObj() {
        return (pageDataObj != null) ? pageDataObj : (currPageEvent != null ? currPageEvent.pageEvent.pageDataObj : null);
    }

    @NonNull
    private Object getCurrPageAppendDataObj() {
        return (pageAppendData != null) ? pageAppendData : (currPageEvent != null ? currPageEvent.pageEvent.pageAppendData : null);
    }

    /**
     * 记录当前的 srcModule
     */
    private void saveSrcModule(Attr attr, Map<String, String> properties) {
        if (attr == null || TextUtils.isEmpty(attr.express)) {
            return;
        }
        srcModule = new SrcModule(attr.name, attr.express);
        properties.put(attr.name, attr.express);
    }

    private void clearSrcModule() {
        srcModule = null;
    }

    /**
     * srcModule需要优先处理, 先判断是否记录在map中 再考虑再当前实例中查询
     */
    private void checkSrcModule() {
        SrcModule srcModule = sSrcModuleMap.get(pageId);
        if (srcModule != null && !TextUtils.isEmpty(srcModule.moduleValue)) {
            specialProperty.srcModule = srcModule.moduleValue;
        } else if (Event.srcModule != null) {
            specialProperty.srcModule = Event.srcModule.moduleValue;
            sSrcModuleMap.put(pageId, Event.srcModule);
            //当前页面使用完毕后 清空当前的srcModule 准备开始下一个页面的srcModule记录
            Event.srcModule = null;
        }
    }


    /**
     * Keyed by page instance, so two instances of one page class keep separate start times.
     */
    private void savePageShowEventForStayTime() {
        sPageStayTimeMap.put(pageObjStringValue, cpuTime);
    }




    /**
     * Also stores the duration in special.pageStayTime for "special" expressions.
     */
    private long checkPageStayTime() {
        long stay = computePageStayTime(pageObjStringValue, cpuTime);
        specialProperty.pageStayTime = String.valueOf(stay);
        Logger2.debug("Event","页面停留时间： " + pageObjStringValue + "  " + stay);
        return stay;
    }

    /**
     * Drops the source module bound to a page, so its next show can take a new pending one.
     */
    public static void removeSrcModule(String pageId) {
        sSrcModuleMap.remove(pageId);
    }

    private void checkPageShowNum() {

        PageShowInfo pageShowInfo = pageShowInfoMap.get(pageObjStringValue);
        if (pageShowInfo != null) {
            specialProperty.pageShowNum = pageShowInfo.getShowNum() + "";
        }
    }

    /**
     * Counts a show only when the instance's info exists and this event has no ErrorInfo.
     */
    private void updatePageShowNum() {
        PageShowInfo pageShowInfo = pageShowInfoMap.get(pageObjStringValue);
        if (pageShowInfo != null && (error == null)) {
            pageShowInfo.addShowNum();
        }
    }

    private void letupPageShowNum() {
        PageShowInfo pageShowInfo = pageShowInfoMap.get(pageObjStringValue);
        if (pageShowInfo != null) {
            pageShowInfo.letUp();
        }
    }

    @Nullable
    public static PageShowStack getTopPage() {
        if (pageShowStacks != null && pageShowStacks.size() > 0) {
            return pageShowStacks.get(pageShowStacks.size() - 1);
        }
        return null;
    }

    @Nullable
    public static PageShowStack popByPageObjString(@NonNull String pageObjString) {
        if (pageShowStacks != null && pageShowStacks.size() > 0) {
            for (int i = pageShowStacks.size() - 1; i >= 0; i--) {
                PageShowStack showStack = pageShowStacks.get(i);
                if (pageObjString.equals(showStack.pageObjStringValue)) {
                    return pageShowStacks.remove(i);
                }
            }
        }
        return null;
    }

    @Nullable
    public static PageShowStack popPageShowStack() {
        if (pageShowStacks != null && pageShowStacks.size() > 0) {
            int index = pageShowStacks.size() - 1;
            return pageShowStacks.remove(index);
        }
        return null;
    }

    public static void putPageShow(PageShowStack pageShow) {
        if (pageShowStacks != null) {
            pageShowStacks.add(pageShow);
        }
    }

    public static void removePageShowInfo(String pageObjStringValue) {
        pageShowInfoMap.remove(pageObjStringValue);
    }

    public static boolean prePageIsNull() {
        return false;
    }

    public static CachePageEvent getPrePageLeftEvent() {
        return null;
    }

    /**
     * Pops the top entry. If the instance has show info, the name is stored as its previous page
     * and the entry stays popped; otherwise the entry is renamed and pushed back.
     */
    public static void setPrePageNameWhenFromBack(String name) {
        PageShowStack pageShowStack = popPageShowStack();
        if (pageShowStack != null) {
            PageShowInfo pageShowInfo = pageShowInfoMap.get(pageShowStack.getPageObjStringValue());
            if (pageShowInfo != null) {
                pageShowInfo.setPrePage(name);
            } else {
                pageShowStack.setPageName(name);
                putPageShow(pageShowStack);
            }
        }
    }


    /**
     * 页面停留时间计算  单位秒
     */
    public long computePageStayTime(String pageObjStringValue, long cpuTime) {
        Long startTime = sPageStayTimeMap.remove(pageObjStringValue);
        if (startTime != null && startTime > 0) {
            return (long) Math.ceil((cpuTime - startTime) / 1000.0);
        }
        return 0l;
    }

    public String getPageName() {
        return pageName;
    }

    public void setPageName(String pageName) {
        this.pageName = pageName;
    }

    public String getPageId() {
        return pageId;
    }

    public void setPageId(String pageClassName) {
        this.pageId = pageClassName;
    }

    public String getViewId() {
        return viewId;
    }

    public void setViewId(String viewId) {
        this.viewId = viewId;
    }

    public Object getData() {
        return data;
    }

    public void setData(Object data) {
        this.data = data;
    }

    public int getEventType() {
        return eventType;
    }


    public void setClientTime(long cTime) {
        this.clientTime = cTime;
    }

    public long getClientTime() {
        return this.clientTime;
    }

    public void setProperties(HashMap<String, String> properties) {
        this.properties = properties;
    }

    public void setServiceId(String serviceId) {
        this.serviceId = serviceId;
    }

    public void setDataId(int dataId) {
        this.dataId = dataId;
    }

    public void setCid(int cid) {
        this.cid = cid;
    }

    public int getCid() {
        return this.cid;
    }


    public void setSeq(long seq) {
        this.seq = seq;
    }

    public HashMap<String, String> getProperties() {
        return properties;
    }


    /**
     * Does nothing unless createErrorInfo was called before parsing.
     */
    private void setError(String key, int errorType) {
        if (error != null) {
            error.putError(key, errorType);
        }
    }

    @Override
    public String toString() {
        return "eventType: " + this.eventType + " viewId: " + this.viewId + " pageId: " + pageId + " pageTitle: " + pageTitle + " pageName: " + pageName + " seq: " + seq;
    }

    /**
     * One entry of the page stack: instance string, page name, page id (stored as pageClassName),
     * state and show time. Leave handling rebuilds the cached current page from these fields.
     */
    public static class PageShowStack {
        private String pageObjStringValue;
        private String pageName;
        private String pageClassName;
        @Event.PageShowStack.PageState
        private int pageState;
        private long showTime;//曝光时间

        @IntDef({PageState.PAGE_SHOWING, PageState.PAGE_HIDDEN})
        @Retention(RetentionPolicy.SOURCE)
        public @interface PageState {
            // Constants of the PageState annotation. PAGE_HIDDEN is the next value after
            // PAGE_SHOWING.
            int PAGE_SHOWING = 0x1010;
            int PAGE_HIDDEN = PAGE_SHOWING + 1;
        }

        public PageShowStack(String pageObjStringValue, String pageName,
                             String pageClassName, @PageState int pageState,
                             long showTime) {
            this.pageObjStringValue = pageObjStringValue;
            this.pageName = pageName;
            this.pageClassName = pageClassName;
            this.pageState = pageState;
            this.showTime = showTime;

        }

        public String getPageObjStringValue() {
            return pageObjStringValue;
        }

        public void setPageObjStringValue(String pageObjStringValue) {
            this.pageObjStringValue = pageObjStringValue;
        }

        public String getPageName() {
            return pageName;
        }

        public void setPageName(String pageName) {
            this.pageName = pageName;
        }

        public String getPageClassName() {
            return pageClassName;
        }

        public void setPageClassName(String pageClassName) {
            this.pageClassName = pageClassName;
        }

        public int getPageState() {
            return pageState;
        }

        public void setPageState(@PageState int pageState) {
            this.pageState = pageState;
        }


        public void setShowTime(long showTime) {
            this.showTime = showTime;
        }

        public long getShowTime() {
            return this.showTime;
        }
    }

    /**
     * Per-instance navigation memory, kept in pageShowInfoMap until removePageShowInfo.
     */
    public static class PageShowInfo {
        private String prePage;
        private int showNum;

        public PageShowInfo(String prePage, int showNum) {
            this.prePage = prePage;
            this.showNum = showNum;
        }

        public String getPrePage() {
            return prePage;
        }

        public void setPrePage(String prePage) {
            this.prePage = prePage;
        }

        public int getShowNum() {
            return showNum;
        }

        public void setShowNum(int showNum) {
            this.showNum = showNum;
        }

        public void addShowNum() {
            this.showNum += 1;
        }

        /**
         * Decrements but never below zero.
         */
        public void letUp() {
            if (this.showNum > 0) {
                this.showNum -= 1;
            }
        }
    }

    /**
     * Wraps the cached current page event. leftTime holds the time it was created with: the show's
     * clientTime, or the stack entry's show time.
     */
    public static class CachePageEvent {
        private long leftTime;
        public Event pageEvent;

        public Event getPageEvent() {
            return pageEvent;
        }

        public CachePageEvent(long lTime, Event event) {
            this.leftTime = lTime;
            this.pageEvent = event;
        }
    }

    public static class PageStayTime {
        public String pageId;
        public long startTime;

        public PageStayTime(String pageId, long startTime) {
            this.pageId = pageId;
            this.startTime = startTime;
        }
    }

    /**
     * moduleName is the attribute's name, or "srcModule" when set through setSrcModuleStr;
     * moduleValue is what pages report.
     */
    public static class SrcModule {
        public String moduleName;
        public String moduleValue;

        public SrcModule(String moduleName, String moduleValue) {
            this.moduleName = moduleName;
            this.moduleValue = moduleValue;
        }
    }
}
