// Stand-in for the maker's SDK content-API client: OkHttp 3 calls to the DTransferConstants URLs, Gson results.
package com.ximalaya.ting.android.opensdk.datatrasfer;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.ximalaya.ting.android.opensdk.constants.DTransferConstants;
import com.ximalaya.ting.android.opensdk.httputil.BaseCall;
import com.ximalaya.ting.android.opensdk.httputil.IHttpCallBack;
import com.ximalaya.ting.android.opensdk.httputil.XimalayaException;
import com.ximalaya.ting.android.opensdk.model.ActivityTab;
import com.ximalaya.ting.android.opensdk.model.AlbumBrowseRecord;
import com.ximalaya.ting.android.opensdk.model.album.ActivityListModel;
import com.ximalaya.ting.android.opensdk.model.album.AlbumList;
import com.ximalaya.ting.android.opensdk.model.album.AnnouncerListByIds;
import com.ximalaya.ting.android.opensdk.model.album.BaseModel;
import com.ximalaya.ting.android.opensdk.model.album.BatchAlbumList;
import com.ximalaya.ting.android.opensdk.model.album.DiscoveryRecommendAlbumsList;
import com.ximalaya.ting.android.opensdk.model.album.GussLikeAlbumList;
import com.ximalaya.ting.android.opensdk.model.album.HotAggregationList;
import com.ximalaya.ting.android.opensdk.model.album.RecommendCollectAlbumList;
import com.ximalaya.ting.android.opensdk.model.album.RelativeAlbums;
import com.ximalaya.ting.android.opensdk.model.album.SearchAlbumList;
import com.ximalaya.ting.android.opensdk.model.album.StrategyDetail;
import com.ximalaya.ting.android.opensdk.model.album.UpdateBatchList;
import com.ximalaya.ting.android.opensdk.model.banner.BannersContentList;
import com.ximalaya.ting.android.opensdk.model.banner.CategoryBannerList;
import com.ximalaya.ting.android.opensdk.model.banner.DiscoveryBannerList;
import com.ximalaya.ting.android.opensdk.model.banner.RankBannerList;
import com.ximalaya.ting.android.opensdk.model.category.CategoryList;
import com.ximalaya.ting.android.opensdk.model.column.ColumnDetail;
import com.ximalaya.ting.android.opensdk.model.column.ColumnDetailAlbum;
import com.ximalaya.ting.android.opensdk.model.column.ColumnDetailTrack;
import com.ximalaya.ting.android.opensdk.model.column.ColumnList;
import com.ximalaya.ting.android.opensdk.model.download.RecommendDownload;
import com.ximalaya.ting.android.opensdk.model.pay.BoughtStatuList;
import com.ximalaya.ting.android.opensdk.model.pay.PayInfo;
import com.ximalaya.ting.android.opensdk.model.ranks.RankAlbumList;
import com.ximalaya.ting.android.opensdk.model.ranks.RankList;
import com.ximalaya.ting.android.opensdk.model.ranks.RankTrackList;
import com.ximalaya.ting.android.opensdk.model.tag.TagList;
import com.ximalaya.ting.android.opensdk.model.track.BatchTrackList;
import com.ximalaya.ting.android.opensdk.model.track.CommonTrackList;
import com.ximalaya.ting.android.opensdk.model.track.LastPlayTrackList;
import com.ximalaya.ting.android.opensdk.model.track.SearchTrackList;
import com.ximalaya.ting.android.opensdk.model.track.Track;
import com.ximalaya.ting.android.opensdk.model.track.TrackList;
import com.ximalaya.ting.android.opensdk.model.word.HotWordList;
import com.ximalaya.ting.android.opensdk.model.word.SuggestWords;
import com.ximalaya.ting.android.opensdk.player.advertis.XmAdsRecord;
import com.ximalaya.ting.android.opensdk.util.SharedPreferencesUtil;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import okhttp3.FormBody;
import okhttp3.HttpUrl;
import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * Every call adds the common parameters (app_key, device_id, client_os_type, pack_id, sdk_version and,
 * once signed in, access_token) and answers on the main looper. Errors: 1001 no answer, 1002 unreadable
 * answer, else the server's error_no/error_desc (HTTP status and reason when it sends none).
 */
public class CommonRequest {
    /** Replaces scheme, host and port of every URL (path and query kept); unset = the URLs as written. */
    private static final String BASE_URL_PROPERTY = "opensdk.base_url";
    static final int ERROR_NETWORK = BaseCall.ERROR_NETWORK;
    static final int ERROR_PARSE = 1002;
    private static final String DEVICE_ID_KEY = "opensdk_device_id";

    private static CommonRequest instance;
    private Context context;
    private String appKey;
    private String packId;
    private String deviceId;
    private ITokenStateChange tokenStateChange;

    public interface IRequestCallBack<T> {
        T success(String response) throws Exception;
    }

    public interface ITokenStateChange {
        boolean getTokenByRefreshSync();

        boolean getTokenByRefreshAsync();

        void tokenLosted();
    }

    public static synchronized CommonRequest getInstanse() {
        if (instance == null) {
            instance = new CommonRequest();
        }
        return instance;
    }

    /**
     * Cancels the calls in flight and forgets the set-up.
     */
    public static synchronized void release() {
        BaseCall.getInstanse().getOkHttpClient(null).dispatcher().cancelAll();
        instance = null;
    }

    /**
     * Reads the manifest meta-data app_key and pack_id (default: the package name) and the device id
     * (ANDROID_ID, else a UUID kept in the preferences). The app secret is not needed by this client.
     */
    public void init(Context context, String appSecret) {
        this.context = context.getApplicationContext();
        Bundle metaData = null;
        try {
            ApplicationInfo info = context.getPackageManager().getApplicationInfo(context.getPackageName(),
                    PackageManager.GET_META_DATA);
            metaData = info.metaData;
        } catch (PackageManager.NameNotFoundException e) {
            // no meta-data: defaults below
        }
        appKey = metaData == null ? null : metaData.getString("app_key");
        packId = metaData == null ? null : metaData.getString("pack_id");
        if (appKey == null) {
            appKey = "";
        }
        if (packId == null) {
            packId = context.getPackageName();
        }
        deviceId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        if (TextUtils.isEmpty(deviceId)) {
            SharedPreferencesUtil preferences = SharedPreferencesUtil.getInstance(context);
            deviceId = preferences.getString(DEVICE_ID_KEY);
            if (TextUtils.isEmpty(deviceId)) {
                deviceId = UUID.randomUUID().toString();
                preferences.saveString(DEVICE_ID_KEY, deviceId);
            }
        }
    }

    Context getContext() {
        return context;
    }

    private void checkInit() throws XimalayaException {
        if (context == null) {
            throw new XimalayaException(-1, "CommonRequest.init has not been called");
        }
    }

    public String getAppKey() throws XimalayaException {
        checkInit();
        return appKey;
    }

    public String getPackId() throws XimalayaException {
        checkInit();
        return packId;
    }

    public String getDeviceId() throws XimalayaException {
        checkInit();
        return deviceId;
    }

    /**
     * No cloud platform id on this device: empty, callers fall back to getDeviceId.
     */
    public String getAliYunUuid() {
        return "";
    }

    public String getSdkVersion() {
        return DTransferConstants.SDK_VERSION_VALUE;
    }

    public void setITokenStateChange(ITokenStateChange tokenStateChange) {
        this.tokenStateChange = tokenStateChange;
    }

    // ---- the request engine ----

    /**
     * The URL with scheme, host and port taken from the opensdk.base_url setting when it is set.
     */
    static HttpUrl mapUrl(String url) {
        HttpUrl httpUrl = HttpUrl.get(url);
        String base = System.getProperty(BASE_URL_PROPERTY);
        if (TextUtils.isEmpty(base)) {
            return httpUrl;
        }
        HttpUrl baseUrl = HttpUrl.get(base);
        return httpUrl.newBuilder().scheme(baseUrl.scheme()).host(baseUrl.host()).port(baseUrl.port()).build();
    }

    private Map<String, String> commonParams() {
        Map<String, String> common = new HashMap<>();
        if (context != null) {
            common.put(DTransferConstants.APPKEY, appKey);
            common.put(DTransferConstants.DEVICE_ID, deviceId);
            common.put(DTransferConstants.PACKID, packId);
            String token = AccessTokenManager.getInstanse().getAccessToken();
            if (!TextUtils.isEmpty(token)) {
                common.put(DTransferConstants.ACCESS_TOKEN, token);
            }
        }
        common.put(DTransferConstants.CLIENT_OS_TYPE, String.valueOf(DTransferConstants.CLIENT_OS_TYPE_VALUE));
        common.put(DTransferConstants.SDK_VERSION, getSdkVersion());
        return common;
    }

    /**
     * GET: parameters in the query. POST: a form, or the JSON body with the parameters in the query.
     */
    static Request buildRequest(String url, Map<String, String> params, boolean post, String json) {
        Map<String, String> all = getInstanse().commonParams();
        if (params != null) {
            all.putAll(params);
        }
        HttpUrl.Builder urlBuilder = mapUrl(url).newBuilder();
        Request.Builder builder = new Request.Builder();
        if (!post || json != null) {
            for (Map.Entry<String, String> entry : all.entrySet()) {
                if (entry.getValue() != null) {
                    urlBuilder.addQueryParameter(entry.getKey(), entry.getValue());
                }
            }
        }
        if (json != null) {
            builder.post(RequestBody.create(MediaType.get("application/json; charset=utf-8"), json));
        } else if (post) {
            FormBody.Builder form = new FormBody.Builder();
            for (Map.Entry<String, String> entry : all.entrySet()) {
                if (entry.getValue() != null) {
                    form.add(entry.getKey(), entry.getValue());
                }
            }
            builder.post(form.build());
        }
        return builder.url(urlBuilder.build()).build();
    }

    private static void send(final String url, final Map<String, String> params, final boolean post, final String json,
                             final IDataCallBack callback, final IRequestCallBack parser, final boolean retried) {
        BaseCall.getInstanse().doAsync(buildRequest(url, params, post, json), new IHttpCallBack() {
            @Override
            public void onResponse(Response response) {
                String body;
                try {
                    body = response.body().string();
                } catch (Exception e) {
                    postError(callback, ERROR_NETWORK, String.valueOf(e.getMessage()));
                    return;
                }
                if (response.isSuccessful()) {
                    try {
                        postSuccess(callback, parser.success(body));
                    } catch (Exception e) {
                        postError(callback, ERROR_PARSE, "unreadable answer: " + e.getMessage());
                    }
                    return;
                }
                if (response.code() == 401) {
                    final ITokenStateChange tokenState = getInstanse().tokenStateChange;
                    if (!retried && tokenState != null && tokenState.getTokenByRefreshSync()) {
                        send(url, params, post, json, callback, parser, true);
                        return;
                    }
                    if (tokenState != null) {
                        runOnMain(new Runnable() {
                            @Override
                            public void run() {
                                tokenState.tokenLosted();
                            }
                        });
                    }
                }
                int code = response.code();
                String message = response.message();
                try {
                    JsonObject error = JsonParser.parseString(body).getAsJsonObject();
                    code = error.get("error_no").getAsInt();
                    message = error.get("error_desc").getAsString();
                } catch (Exception e) {
                    // not the server's error shape: keep the HTTP status
                }
                postError(callback, code, message);
            }

            @Override
            public void onFailure(int errorCode, String errorMessage) {
                postError(callback, errorCode, errorMessage);
            }
        });
    }

    private static void runOnMain(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }

    private static void postSuccess(final IDataCallBack callback, final Object result) {
        if (callback != null) {
            runOnMain(new Runnable() {
                @Override
                public void run() {
                    callback.onSuccess(result);
                }
            });
        }
    }

    private static void postError(final IDataCallBack callback, final int code, final String message) {
        if (callback != null) {
            runOnMain(new Runnable() {
                @Override
                public void run() {
                    callback.onError(code, message);
                }
            });
        }
    }

    private static <T> IRequestCallBack<T> gson(final Type type) {
        return new IRequestCallBack<T>() {
            @Override
            public T success(String response) throws Exception {
                return new Gson().fromJson(response, type);
            }
        };
    }

    public static <T> void basePostRequest(String url, Map<String, String> params, IDataCallBack<T> callback,
                                           IRequestCallBack<T> parser) {
        send(url, params, true, null, callback, parser, false);
    }

    public static <T> void baseGetRequest(String url, Map<String, String> params, IDataCallBack<T> callback,
                                          IRequestCallBack<T> parser) {
        send(url, params, false, null, callback, parser, false);
    }

    private static <T> void get(String url, Map<String, String> params, IDataCallBack<T> callback, Type type) {
        baseGetRequest(url, params, callback, CommonRequest.<T>gson(type));
    }

    /**
     * Track pages keep their request (plus track_base_url and total_page) in params, so the player
     * and the saved play list can fetch the next pages.
     */
    private static <L extends CommonTrackList<Track>> void getTrackList(final String url, final Map<String, String> params,
                                                                       IDataCallBack<L> callback, final Class<L> type) {
        baseGetRequest(url, params, callback, new IRequestCallBack<L>() {
            @Override
            public L success(String response) throws Exception {
                L list = new Gson().fromJson(response, type);
                Map<String, String> pageParams = new HashMap<>();
                if (params != null) {
                    pageParams.putAll(params);
                }
                pageParams.put(DTransferConstants.TRACK_BASE_URL, url);
                pageParams.put(DTransferConstants.TOTAL_PAGE, String.valueOf(list.getTotalPage()));
                list.setParams(pageParams);
                return list;
            }
        });
    }

    // ---- the content API ----

    public static void getCategories(Map<String, String> params, IDataCallBack<CategoryList> callback) {
        get(DTransferConstants.CATEGORYLIST_URL, params, callback, CategoryList.class);
    }

    public static void getTags(Map<String, String> params, IDataCallBack<TagList> callback) {
        get(DTransferConstants.TAGLIST_URL, params, callback, TagList.class);
    }

    public static void getPaidTags(Map<String, String> params, IDataCallBack<TagList> callback) {
        get(DTransferConstants.GET_TAGS, params, callback, TagList.class);
    }

    public static void getAlbumList(Map<String, String> params, IDataCallBack<AlbumList> callback) {
        get(DTransferConstants.ALBUMS_LIST, params, callback, AlbumList.class);
    }

    public static void getHotAggregationList(Map<String, String> params, IDataCallBack<HotAggregationList> callback) {
        get(DTransferConstants.HOT_AGGREGATION_URL, params, callback, HotAggregationList.class);
    }

    public static void getCategoryBannerList(Map<String, String> params, IDataCallBack<CategoryBannerList> callback) {
        get(DTransferConstants.CATEGORY_BANNERLIST_URL, params, callback, CategoryBannerList.class);
    }

    public static void getBatch(Map<String, String> params, IDataCallBack<BatchAlbumList> callback) {
        get(DTransferConstants.ALBUM_GET_BATCH, params, callback, BatchAlbumList.class);
    }

    public static void batchGetPaidAlbum(Map<String, String> params, IDataCallBack<BatchAlbumList> callback) {
        get(DTransferConstants.BATCH_GET_PAID_ALBUM, params, callback, BatchAlbumList.class);
    }

    public static void getTracks(Map<String, String> params, IDataCallBack<TrackList> callback) {
        getTrackList(DTransferConstants.TRACKLIST_URL, params, callback, TrackList.class);
    }

    public static void getPaidTrackByAlbum(Map<String, String> params, IDataCallBack<TrackList> callback) {
        getTrackList(DTransferConstants.GET_PAID_TRACK_BY_ALBUM, params, callback, TrackList.class);
    }

    public static void getLastPlayTracks(Map<String, String> params, IDataCallBack<LastPlayTrackList> callback) {
        getTrackList(DTransferConstants.LAST_PLAY_TRACKLIST_URL, params, callback, LastPlayTrackList.class);
    }

    public static void getBatchTracks(Map<String, String> params, IDataCallBack<BatchTrackList> callback) {
        get(DTransferConstants.BATCH_TRACKLIST_URL, params, callback, BatchTrackList.class);
    }

    public static void batchPaidTracks(Map<String, String> params, IDataCallBack<BatchTrackList> callback) {
        get(DTransferConstants.BATCH_GET_PAID_TRACK, params, callback, BatchTrackList.class);
    }

    public static void getSearchedAlbums(Map<String, String> params, IDataCallBack<SearchAlbumList> callback) {
        get(DTransferConstants.SEARCH_ALBUMLIST_URL, params, callback, SearchAlbumList.class);
    }

    public static void getSearchedTracks(Map<String, String> params, IDataCallBack<SearchTrackList> callback) {
        get(DTransferConstants.SEARCH_TRACKLIST_URL, params, callback, SearchTrackList.class);
    }

    public static void getSuggestWord(Map<String, String> params, IDataCallBack<SuggestWords> callback) {
        get(DTransferConstants.SEARCH_SUGGEST_WORDS_URL, params, callback, SuggestWords.class);
    }

    public static void getHotWords(Map<String, String> params, IDataCallBack<HotWordList> callback) {
        get(DTransferConstants.SEARCH_HOT_WORDS_URL, params, callback, HotWordList.class);
    }

    public static void getDiscoveryBannerList(Map<String, String> params, IDataCallBack<DiscoveryBannerList> callback) {
        get(DTransferConstants.DISCOVERY_BANNERLIST_URL, params, callback, DiscoveryBannerList.class);
    }

    public static void getRankBannerList(Map<String, String> params, IDataCallBack<RankBannerList> callback) {
        get(DTransferConstants.RANK_BANNERLIST_URL, params, callback, RankBannerList.class);
    }

    public static void getBannersContentList(Map<String, String> params, IDataCallBack<BannersContentList> callback) {
        get(DTransferConstants.BANNERS_GET_CONTENT_LIST, params, callback, BannersContentList.class);
    }

    public static void getDiscoveryRecommendAlbums(Map<String, String> params,
                                                   IDataCallBack<DiscoveryRecommendAlbumsList> callback) {
        get(DTransferConstants.ALBUM_DISCOVERY_RECOMMEND, params, callback, DiscoveryRecommendAlbumsList.class);
    }

    public static void getGuessLikeAlbum(Map<String, String> params, IDataCallBack<GussLikeAlbumList> callback) {
        get(DTransferConstants.ALBUM_GUESS_LIKE, params, callback, GussLikeAlbumList.class);
    }

    public static void getPaidAlbumByTag(Map<String, String> params, IDataCallBack<AlbumList> callback) {
        get(DTransferConstants.GET_PAID_ALBUM_BY_TAG, params, callback, AlbumList.class);
    }

    public static void getRelativeAlbums(Map<String, String> params, IDataCallBack<RelativeAlbums> callback) {
        get(DTransferConstants.RELATIVE_ALBUMLIST_URL, params, callback, RelativeAlbums.class);
    }

    public static void getRelativeAlbumsUseTrackId(Map<String, String> params, IDataCallBack<RelativeAlbums> callback) {
        get(DTransferConstants.RELATIVE_ALBUMLIST_USE_TRACKID_URL, params, callback, RelativeAlbums.class);
    }

    public static void getRecommendCollect(Map<String, String> params, IDataCallBack<RecommendCollectAlbumList> callback) {
        get(DTransferConstants.RECOMMEND_COLLECT, params, callback, RecommendCollectAlbumList.class);
    }

    public static void getUpdateBatch(Map<String, String> params, IDataCallBack<UpdateBatchList> callback) {
        get(DTransferConstants.UPDATE_BATCH_URL, params, callback, UpdateBatchList.class);
    }

    public static void getRecommendDownloadList(Map<String, String> params, IDataCallBack<RecommendDownload> callback) {
        get(DTransferConstants.RECOMMEND_DOWNLOAD_URL, params, callback, RecommendDownload.class);
    }

    public static void getColumnList(Map<String, String> params, IDataCallBack<ColumnList> callback) {
        get(DTransferConstants.COLUMANLIST_URL, params, callback, ColumnList.class);
    }

    /**
     * Answers a ColumnDetailAlbum (columnContentType 1) or a ColumnDetailTrack (2).
     */
    public static void getComlumnDetail(Map<String, String> params, IDataCallBack<ColumnDetail> callback) {
        baseGetRequest(DTransferConstants.COLUMAN_DETAIL_URL, params, callback, new IRequestCallBack<ColumnDetail>() {
            @Override
            public ColumnDetail success(String response) throws Exception {
                int type = JsonParser.parseString(response).getAsJsonObject().get("columnContentType").getAsInt();
                return new Gson().fromJson(response, type == 2 ? ColumnDetailTrack.class : ColumnDetailAlbum.class);
            }
        });
    }

    public static void getRankList(Map<String, String> params, IDataCallBack<RankList> callback) {
        get(DTransferConstants.RANKLIST_URL, params, callback, RankList.class);
    }

    public static void getPaidRank(Map<String, String> params, IDataCallBack<RankList> callback) {
        get(DTransferConstants.GET_PAID_RANK, params, callback, RankList.class);
    }

    public static void getRankAlbumList(Map<String, String> params, IDataCallBack<RankAlbumList> callback) {
        get(DTransferConstants.RANK_ALBUMLIST_URL, params, callback, RankAlbumList.class);
    }

    public static void getPaidRankAlbumList(Map<String, String> params, IDataCallBack<RankAlbumList> callback) {
        get(DTransferConstants.GET_RANK_ALBUMS, params, callback, RankAlbumList.class);
    }

    public static void getRankTrackList(Map<String, String> params, IDataCallBack<RankTrackList> callback) {
        get(DTransferConstants.RANK_TRACKLIST_URL, params, callback, RankTrackList.class);
    }

    public static void getAnnouncersBatch(Map<String, String> params, IDataCallBack<AnnouncerListByIds> callback) {
        get(DTransferConstants.BATCH_ANNOUNCERS_URL, params, callback, AnnouncerListByIds.class);
    }

    public static void getMarketingActivities(Map<String, String> params, IDataCallBack<ActivityListModel> callback) {
        get(DTransferConstants.GET_MARKET_ACTIVITY, params, callback, ActivityListModel.class);
    }

    public static void getActivityTab(Map<String, String> params, IDataCallBack<ActivityTab> callback) {
        get(DTransferConstants.ACTIVITY_TAB, params, callback, ActivityTab.class);
    }

    public static void getStrategyDetail(IDataCallBack<StrategyDetail> callback) {
        get(DTransferConstants.GET_STRATEGY_DETAIL, null, callback, StrategyDetail.class);
    }

    public static void updateUserRecord(String strategyDetailId, IDataCallBack<BaseModel> callback) {
        Map<String, String> params = new HashMap<>();
        params.put(DTransferConstants.ID, strategyDetailId);
        basePostRequest(DTransferConstants.UPDATE_USER_RECORD, params, callback, CommonRequest.<BaseModel>gson(BaseModel.class));
    }

    /**
     * Sent as records=[{...},{...}] (each record's own JSON text).
     */
    public static void albumBrowseRecords(List<AlbumBrowseRecord> records, IDataCallBack<BaseModel> callback) {
        List<String> texts = new ArrayList<>();
        for (AlbumBrowseRecord record : records) {
            texts.add(record.toString());
        }
        Map<String, String> params = new HashMap<>();
        params.put("records", "[" + TextUtils.join(",", texts) + "]");
        basePostRequest(DTransferConstants.ALBUM_BROWSE_RECORDS, params, callback, CommonRequest.<BaseModel>gson(BaseModel.class));
    }

    /**
     * The records as a JSON array body; the answer body is handed on as text.
     */
    public static void statOnlineAd(List<XmAdsRecord> records, IDataCallBack<Object> callback) {
        send(DTransferConstants.XDCS_ONLINE, null, true, new Gson().toJson(records), callback, new IRequestCallBack<Object>() {
            @Override
            public Object success(String response) {
                return response;
            }
        }, false);
    }

    public static void getPriceInfo(Map<String, String> params, IDataCallBack<PayInfo> callback) {
        get(DTransferConstants.GET_PAY_INFO, params, callback, PayInfo.class);
    }

    public static void getBoughtAlbumStatus(Map<String, String> params, IDataCallBack<BoughtStatuList> callback) {
        get(DTransferConstants.GET_ALBUM_BOUGHT_STATUS, params, callback, BoughtStatuList.class);
    }

    public static void getBoughtAlbums(Map<String, String> params, IDataCallBack<AlbumList> callback) {
        get(DTransferConstants.GET_BOUGHT_ALBUMS, params, callback, AlbumList.class);
    }

    /**
     * Exchanges an sso code for a token; the answer (access_token, refresh_token, expires_in, uid) is
     * handed on as text.
     */
    public static void simpleLogin(Map<String, String> params, IDataCallBack<String> callback) {
        basePostRequest(DTransferConstants.SIMPLE_LOGIN, params, callback, new IRequestCallBack<String>() {
            @Override
            public String success(String response) {
                return response;
            }
        });
    }
}
