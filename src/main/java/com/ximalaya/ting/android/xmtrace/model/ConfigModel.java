/*
 * Models one page's trace configuration as Gson fills it: exposure and departure events, scroll
 * events and track events, each with attribute and resource lists. Scroll extends TrackEvent with
 * numeric path ids, which ConfigDataModel resolves through its pathMap. DialogView bundles the
 * tracks and exposure for a dialog. findLogicPages reduces each track's viewId to a prefix and
 * records it in logicPagesSet, a concurrent map used as a set.
 */
package com.ximalaya.ting.android.xmtrace.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.ximalaya.ting.android.opensdk.model.album.BaseModel;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class ConfigModel extends BaseModel {

    /**
     * 页面曝光事件
     */
    @SerializedName(value = "exposure")
    public ExposureEvent exposureEvent;

    /**
     * 页面离开事件
     */
    @SerializedName(value = "departure")
    public ExposureEvent departureEvent;
    public String pageName;
    /*
     * "scrolls": [] 滑动事件
     */
    @SerializedName(value = "scrolls")
    public List<Scroll> scrolls;
    /*
     * 事件采集
     */
    @SerializedName(value = "tracks")
    public List<TrackEvent> trackEvens;
    /*
     * id
     */
    public String pageId;

    /**
     * Keys are viewId prefixes and every value is "0", so only the keys carry meaning.
     * findLogicPages creates the map lazily.
     */
    public ConcurrentHashMap<String, Object> logicPagesSet;

    public static class ExposureEvent extends BaseModel {

        /**
         * isShowPage tests eventType against the literal 0, which equals PAGE_SHOW.
         */
        static final public int PAGE_SHOW = 0;
        static final public int PAGE_QUIT = 1;

        /**
         * 事件Id
         */
        @Expose
        @SerializedName(value = "dataId", alternate = {"id"})
        public int dataId;
        /**
         * 指标模型Id
         */
        @Expose
        @SerializedName(value = "metaId")
        public int metaId;
        /**
         * 事件名称
         */
        @Expose
        public String name;
        /**
         * 事件描述
         */
        @Expose
        public String desc;
        @Expose
        public int eventType;
        /**
         * 事件指标属性项数组
         */
        @Expose
        @SerializedName(value = "attrs")
        public List<Attr> attrs;
        /**
         * 事件资源列表
         */
        @SerializedName(value = "gres")
        public List<GRes> greses;

        /**
         * Transient, so Gson neither reads nor writes it. It starts false and is only changed
         * through setNeedWaiting.
         */
        transient private boolean needWaiting = false;

        public boolean isShowPage() {
            return eventType == 0;
        }

        public void setNeedWaiting(boolean needWaiting) {
            this.needWaiting = needWaiting;
        }

        public boolean isNeedWaiting() {
            return needWaiting;
        }

        @Override
        public String toString() {
            return " name: " + name + "\n" +
                    " desc: " + desc + "\n eventType：" + eventType + "\n" +
                    "dataId" + dataId + "\n" +
                    "attrs: " + attrs;
        }
    }


    public static class Attr extends BaseModel {

        /**
         * 指标属性名称
         */
        public String name;
        /**
         * 指标属性类型
         */
        public String type;
        /**
         * 指标属性取值表达式
         */
        @SerializedName(value = "expression")
        public String express;

        @Override
        public String toString() {
            return " name: " + name + "\n" +
                    "type: " + type + "\n" +
                    "express: " + express;
        }
    }

    /**
     * Adds a transient runtime flag that, like needWaiting, never comes from JSON.
     */
    public static class Exposure extends ExposureEvent {
        transient private boolean hasPrePage;
        public void setHasPrePage(boolean hasPrePage) {
            this.hasPrePage = hasPrePage;
        }

        public boolean isHasPrePage() {
            return hasPrePage;
        }
    }

    public static class Departure extends ExposureEvent {

    }

    public static class TrackEvent extends BaseModel {

        /**
         * 事件Id
         */
        @Expose
        @SerializedName(value = "dataId", alternate = {"trackId"})
        public int dataId;
        /**
         * 事件类型
         */
        @Expose
        public int type;
        /**
         * 指标模型Id
         */
        @Expose
        @SerializedName(value = "metaId")
        public int metaId;
        /**
         * 事件名称
         */
        @Expose
        public String name;
        /**
         * 事件描述
         */
        @Expose
        public String desc;
        @Expose
        public String viewId;

        /**
         * 事件指标属性项数组
         */
        @Expose
        @SerializedName(value = "attrs")
        public List<Attr> attrs;
        /**
         * 事件资源列表
         */
        @SerializedName(value = "gres")
        public List<GRes> greses;
        /**
         * Transient, so this flag is set only at runtime, never parsed.
         */
        transient public boolean isMultiTrack;

        @Override
        public String toString() {
            return " viewId: " + viewId + "\n" +
                    " type: " + type + "\n" +
                    "name: " + name + "\n" +
                    "desc: " + desc + "\n" +
                    "dataId" + dataId + "\n" +
                    "atrrs: " + attrs;
        }
    }

    public static class Scroll extends TrackEvent {

        /**
         * Package-private so ConfigDataModel, in the same package, can read it. Each value is an
         * id looked up as a string key in pathMap.
         */
        @SerializedName(value = "scrollPaths")
        List<Integer> scrollPaths;
    }

    public static class DialogView extends BaseModel {
        /**
         * JSON "pageId" fills path and "pageName" fills name.
         */
        @SerializedName(value = "pageId")
        public String path;

        @SerializedName(value = "pageName")
        public String name;
        /**
         * 描述
         */
        public String desc;

        @SerializedName(value = "tracks")
        public List<ConfigModel.TrackEvent> trackEvens;

        @SerializedName("exposure")
        public DialogExposure dialogExposure;
    }

    public static class DialogExposure extends BaseModel {
        public int dataId;
        public int metaId;
        public String name;
        @Expose
        @SerializedName(value = "attrs")
        List<Attr> exposureAttrs;
    }

    public static class GRes extends BaseModel {
        @SerializedName(value = "attrs")
        public List<ConfigModel.Attr> attrs;
        public String name;
        public Map<String, String> props;
        /**
         * Static, so all instances share one list, and Gson skips static fields by default.
         */
        public static List<GRes> greses;

        @Override
        public String toString() {
            return " name: " + name + "\n" +
                    "attrs: " + attrs + "\n";
        }
    }

    @Override
    public String toString() {
        return " pageId: " + pageId + "\n" +
                "pageName: " + pageName + "\n";
    }


    /**
     * Repeated calls add to the existing map without clearing it. A page with no tracks still gets
     * an empty map.
     */
    public void findLogicPages() {
        if (logicPagesSet == null) {
            logicPagesSet = new ConcurrentHashMap<>();
        }
        if (trackEvens == null) {
            return;
        }

        for (TrackEvent trackEvLis : trackEvens) {
            // A null viewId, or one whose split yields no parts, throws here; the catch skips that
            // event and the loop goes on.
            try {
                String path;
                // With '#', the part before the first '#' is kept with the '#' re-added, so
                // "Main#list-3" becomes "Main#". Without '#', the part before the first '-' is
                // kept, so "Main-list-3" becomes "Main".
                if (trackEvLis.viewId.contains("#")) {
                    String[] spliStr = trackEvLis.viewId.split("#");
                    path = spliStr[0] + "#";
                } else {
                    String[] spliStr = trackEvLis.viewId.split("-");
                    path = spliStr[0];
                }
                /*
                 * Map的key去重
                 */
                logicPagesSet.put(path, "0");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

}
