/*
 * Holds the endpoint addresses and request-parameter names for request code to share, as one class
 * of static constants with no state and no methods. Most endpoint strings are built by appending a
 * path to one of a few base strings (the OAuth2 base, the gateway base, the market host, the
 * collector base, and two private paid paths), so moving one of those hosts means editing only its
 * base. Parameter constants give the wire key for each query or form field, and that key can
 * differ from the Java name. Two nested classes group small integer codes for weekdays and
 * environments. Every field is a constant variable, so javac copies its value into each class that
 * reads it, and a changed value takes effect there only after that class is recompiled.
 */
package com.ximalaya.ting.android.opensdk.constants;

/**
 * 描述传递的常量类
 */
public class DTransferConstants {

	/**
	 * ACCESS_TOKEN_URL, QRCODE_URL, GET_THIRD_LOGIN and SIMPLE_LOGIN are all built on this base.
	 * Each appends a path that starts with a slash, so this value must not end with one.
	 */
	public final static String BASE_OAUTH2_URL = "http://api.ximalaya.com/oauth2";
	/**
	 * GET_MARKET_ACTIVITY and ALBUM_BROWSE_RECORDS use this bare host without the gateway segment
	 * that BASE_URL adds, so their appended paths carry their own service segment.
	 */
	public static final String BASE_MARKET_URL = "http://api.ximalaya.com";


	/**
	 * Joining two constants with + is itself a constant expression, so the compiler produces one
	 * fixed literal: the OAuth2 base, then "/access_token", with a single slash between them.
	 */
	public final static String ACCESS_TOKEN_URL = BASE_OAUTH2_URL + "/access_token";
	/**
	 * QRCODE_URL also serves as a base. GET_GENERATE_QRCODE and GET_PAUTH_AUTHORIZE append
	 * "/generate" and "/authorize" to it in the authorization group further down.
	 */
	public final static String QRCODE_URL = BASE_OAUTH2_URL + "/qrcode";
	/**
	 * Shares the OAuth2 base with ACCESS_TOKEN_URL, and the two differ only in their last path
	 * segment.
	 */
	public final static String SECURE_ACCESS_TOKEN_URL = BASE_OAUTH2_URL + "/secure_access_token";


	/**
	 * Most content endpoints use this gateway base. Each constant built on it begins with this
	 * host plus the "/openapi-gateway-app" segment, and every appended path begins with a slash,
	 * so this value must keep no trailing slash.
	 */
	public final static String BASE_URL = "http://api.ximalaya.com/openapi-gateway-app";

	// 创建请求，对应创建基本类的请求类
	public static final String CATEGORYLIST_URL = BASE_URL + "/categories/list";
	//存分类tag的
	public static final String CUSTOMIZED_CATEGORYLIST_URL = BASE_URL + "/customized/categories";
	//点击分类tag的接口
	public static final String CUSTOMIZED_TRACKLIST_URL = BASE_URL + "/customized/tracks";

	public static final String UPDATE_BATCH_URL = BASE_URL + "/albums/get_update_batch";
	
	/**
	 * The search endpoints differ only in the segment after "/search" on the gateway base: albums,
	 * tracks, radios, announcers and all.
	 */
	public static final String SEARCH_ALBUMLIST_URL = BASE_URL + "/search/albums";
	
	public static final String SEARCH_TRACKLIST_URL = BASE_URL + "/search/tracks";
	
	public static final String SEARCH_RADIOLIST_URL = BASE_URL + "/search/radios";
	
	public static final String SEARCH_ANNOUNCERS_URL = BASE_URL + "/search/announcers";
	
	public static final String SEARCH_ALL_URL = BASE_URL + "/search/all";

	// 根据专辑id序列获取专辑信息列表
	public static final String BATCH_ALBUMLIST_URL = BASE_URL + "/albums/get_batch";

	// 根据专辑id 获取专辑下所有声音ID
	public static final String GET_ALL_TRACK_IDS_IN_ALBUM_URL = BASE_URL + "/albums/get_all_track_ids";

	// 根据声音id获取声音信息列表
	public static final String BATCH_TRACKLIST_URL = BASE_URL + "/tracks/get_batch";
	
	// 根据主播id获取主播信息 
	public static final String BATCH_ANNOUNCERS_URL = BASE_URL + "/announcers/get_batch";
	
	// 热门声音
	public static final String TRACKHOTLIST_URL = BASE_URL + "/tracks/hot";
	
	// 热门专辑
	public static final String HOTALBUMSLIST_URL = BASE_URL + "/albums/hot";
	
	// 最近播放的声音
	public static final String LAST_PLAY_TRACKLIST_URL = BASE_URL + "/tracks/get_last_play_tracks";
	
	// 根据元数据id列表返回专辑信息列表
	public static final String METADATA_LIST_URL = BASE_URL + "/metadata/list";
	
	// 获取元数据信息列表 
	public static final String METADATA_ALBUMS_URL = BASE_URL + "/metadata/albums";

	/**
	 * Despite the name, this resolves to the "/albums/browse" route under BASE_URL. Go by the
	 * path, not the constant name, when choosing it.
	 */
	public static final String TRACKLIST_URL = BASE_URL + "/albums/browse";
	
	// 大家都在搜哪些词接口
	public static final String SEARCH_HOT_WORDS_URL = BASE_URL + "/search/hot_words";
	
	// 搜索联想词接口
	public static final String SEARCH_SUGGEST_WORDS_URL = BASE_URL + "/search/suggest_words";

	// 发现页轮播图接口
	public static final String DISCOVERY_BANNERLIST_URL = BASE_URL + "/operation/banners";
	// 分类轮播图接口
	public static final String CATEGORY_BANNERLIST_URL = BASE_URL + "/banners/category_banners";
	// 排行轮播图接口
	public static final String RANK_BANNERLIST_URL = BASE_URL + "/banners/rank_banners";

	//新版分类列表通过分类tag获取专辑
	public static final String ALL_ALBUMLIST_URL = BASE_URL + "/albums/get_all";

	//栏目点播列表
	public static final String COLUMANLIST_URL = BASE_URL + "/column/quality_list";
	//栏目详情
	public static final String COLUMAN_DETAIL_URL = BASE_URL + "/column/detail";

	//排行榜首页（拆分排行榜）
	public static final String RANKLIST_URL = BASE_URL + "/ranks/index_list";
	//排行专辑获取
	public static final String RANK_ALBUMLIST_URL = BASE_URL + "/ranks/albums";
	//排行声音获取
	public static final String RANK_TRACKLIST_URL = BASE_URL + "/ranks/tracks";
	//排行电台获取
	public static final String RANKS_RADIOLIST_URL = BASE_URL + "/ranks/radios";


	// 根据专辑id获取相关专辑 
	public static final String RELATIVE_ALBUMLIST_URL = BASE_URL + "/v2/albums/relative_album";

	// 根据声音id获取相关专辑 
	public static final String RELATIVE_ALBUMLIST_USE_TRACKID_URL = BASE_URL + "/v2/tracks/relative_album";

    // 根据分类id获取此分类下的所有标签
    public static final String TAGLIST_URL = BASE_URL + "/tags/list";

    // 根据分类id获取此分类下的所有标签 v2 提供tag下albumCount
	public static final String TAGLIST_URL_V2 = BASE_URL + "/v2/tags/list";

	// 热门分类下的专辑
	public static final String HOT_AGGREGATION_URL = BASE_URL + "/v2/albums/hot_aggregation";

    //分类下推荐下载专辑
    public static final String RECOMMEND_DOWNLOAD_URL = BASE_URL + "/albums/recommend_download";

    // 获取直播省份城市列表
    public static final String LIVE_PROVINCELIST_URL = BASE_URL + "/live/provinces";
	// 获取直播省份城市电台列表
	public static final String LIVE_RADIOLIST_URL = BASE_URL + "/live/radios";
	// 一周节目单
	public static final String LIVE_SCHEDULELIST_URL = BASE_URL + "/live/schedules";
	// 城市电台
	public static final String LIVE_CITYS_URL = BASE_URL + "/live/cities";
	// 获取电台正在播放节目
	public static final String LIVE_PROGRAMLIST_URL = BASE_URL + "/live/get_playing_program";


	// 首页推荐收藏专辑
	public static final String RECOMMEND_COLLECT = BASE_URL + "/albums/recommend_collect";
	// 首页banner
	public static final String BANNERS_GET_CONTENT_LIST = BASE_URL + "/banners/get_content_list";
	// 首页正在播放的电台
	public static final String LIVE_GET_RADIOS_BY_IDS = BASE_URL + "/live/get_radios_by_ids";
	// 猜你喜欢推荐接口
	public static final String ALBUM_GUESS_LIKE = BASE_URL + "/v2/albums/guess_like";
	// 批量获取专辑信息
	public static final String ALBUM_GET_BATCH = BASE_URL + "/albums/get_batch";
	//首页推荐专辑列表
	public static final String ALBUM_DISCOVERY_RECOMMEND = BASE_URL + "/albums/recommend_albums_by_category";
	//分类专辑推荐专辑列表
	public static final String ALBUM_CATEGORY_RECOMMEND = BASE_URL + "/albums/category_recommend_albums";
	//主播详情下的专辑列表
	public static final String ALBUM_BY_ANNOUNCER = BASE_URL + "/announcers/albums";

    /********冷启动相关接口********/
	// 获取一级流派
	public static final String COLD_BOOT_GENRE = BASE_URL + "/coldboot/genres";
	// 获取二级流派
	public static final String COLD_BOOT_SUBGENRE = BASE_URL + "/coldboot/sub_genres";
	// 获取专辑列表
	public static final String ALBUMS_LIST = BASE_URL + "/albums/list";
	/**
	 * In versioned routes the "/v2" segment comes right after the gateway base and before the
	 * resource path. The other v2 constants in this class follow the same order.
	 */
	public static final String ALBUMS_LIST_V2 = BASE_URL + "/v2/albums/list";
	//获取主播分类列表
	public static final String ANNOUNCER_CATEGORY = BASE_URL + "/announcers/categories";
	//获取主播列表
	public static final String ANNOUNCER_LIST = BASE_URL + "/announcers/list";
	// 获取二级流派Tag列表
	public static final String COLD_BOOT_TAG = BASE_URL + "/coldboot/tags";
	// 提交选择的标签
	public static final String COLD_BOOT_SUBMIT_TAG = BASE_URL + "/coldboot/submit_tags";
	// 获取冷启动详情
	public static final String COLD_BOOT_DETAIL = BASE_URL + "/coldboot/detail";
    /*******冷启动相关接口end******/

	// 区域电台
	public static final String GET_RADIOS_BY_CITY = BASE_URL + "/live/get_radios_by_city";
	//根据专辑ID获取专辑节目下所有节目ID
	public static final String GET_ALL_TRACK_IDS = BASE_URL + "/albums/get_all_track_ids";

	//获取电台分类
	public static final String RADIO_CATEGORE = BASE_URL + "/live/radio_categories";
	// 根据分类ID获取分类下的电台
	public static final String GET_RADIOS_BY_CATEGORE = BASE_URL + "/live/get_radios_by_category";
	//根据主播ID获取主播下的节目
	public static final String GET_TRACKS_BY_ANNOUNCER = BASE_URL + "/announcers/tracks";


	/****** 精品赛道接口 *****/
	//客户化栏目接口(精品赛道) - 获取专辑栏目列表(名称、icon、描述标签、背景图等)
	public static final String GET_ALBUM_COLUMNS = BASE_URL + "/v2/customized/album_columns";
	//客户化栏目接口(精品赛道) - 获取声音栏目列表(名称、icon、描述标签、背景图等)
	public static final String GET_TRACK_COLUMNS = BASE_URL + "/v2/customized/track_columns";
	//客户化栏目接口(精品赛道) - 获取专辑栏目内的专辑列表
	public static final String GET_ALBUM_COLUMN_DETAIL = BASE_URL + "/v2/customized/album_column_detail";
	//客户化栏目接口(精品赛道) - 获取声音栏目内的声音列表
	public static final String GET_TRACK_COLUMN_DETAIL = BASE_URL + "/v2/customized/track_column_detail";
	/**** 精品赛道接口 结束 *******/


	//根据自定义分类id搜索声音
	public static final String SEARCH_CUSTOMIZED_TRACKS = BASE_URL + "/customized/search_tracks";
	//自定义分类下的声音集合
	public static final String CUSTOMIZED_TRACK_DETAIL = BASE_URL + "/customized/track_detail";
	//根据声音ID或者专辑id查找精品赛道
	public static final String CUSTOMIZED_SEARCH_ALBUMS_OR_TRACK_COLUMNS = BASE_URL + "/customized/search_albums_or_track_columns";


	/********听吧后台(用户播放记录以及专辑订阅)接口********/
	// 获取用户听过的声音列表
	public static final String GET_HISTORY_BY_UID = BASE_URL + "/play_history/get_by_uid";
	// 上传历史记录
	public static final String UPLOAD_HISTORY = BASE_URL + "/play_history/upload";
	// 批量上传用户听过的历史list
	public static final String BATCH_UPLOAD_HISTORY = BASE_URL + "/play_history/batch_upload";
	// 批量删除历史
	public static final String BATCH_DELE_HISTORY = BASE_URL + "/play_history/batch_delete";

	// 获取用户订阅专辑列表的接口
	public static final String GET_ALBUM_BY_UID = BASE_URL + "/subscribe/get_albums_by_uid";
	// 添加或删除专辑到订阅的接口
	public static final String ADD_OR_DELETE_SUBSCRIBE = BASE_URL + "/subscribe/add_or_delete";
	// 批量增加用户订阅专辑的接口
	public static final String BATCH_ADD_SUBSCRIBE = BASE_URL + "/subscribe/batch_add";
	/******** 听吧后台（用户播放记录以及专辑订阅）end********/

	/******** 授权相关接口 ********/
	// 生成二维码
	public static final String GET_GENERATE_QRCODE = QRCODE_URL + "/generate";
	// 扫描二维码后授权
	public static final String GET_PAUTH_AUTHORIZE = QRCODE_URL + "/authorize";
	// 第三方登陆获取token
	public static final String GET_THIRD_LOGIN = BASE_OAUTH2_URL + "/exchange_access_token";
	// 简单登录授权
	public static final String SIMPLE_LOGIN = BASE_OAUTH2_URL + "/authorize";
	/******* 授权相关接口 end ********/

	/******** 用户信息接口 ********/
	//用户基本信息
	public static final String GET_USER_BASE_INFO = BASE_URL + "/profile/user_info";
	//获取用户的画像数据
	public static final String GET_USER_ALL_INFO = BASE_URL + "/profile/persona";
	/******* 用户信息接口 end ********/


	/******** 付费新接口 ********/
	// 付费接口路径
	private static final String PAID_PATH_V2 = BASE_URL + "/v2/open_pay";
	/**
	 * Both paid paths are private, so only this class builds on them. Every paid endpoint below
	 * appends to this unversioned path except BATCH_GET_PAID_ALBUM, which uses PAID_PATH_V2. Both
	 * must stay above their users, because a static initializer that names a later static field by
	 * simple name does not compile.
	 */
	private static final String PAID_PATH = BASE_URL + "/open_pay";
	//获取付费专辑接口
	public static final String GET_ALL_PAID_ALBUM = PAID_PATH + "/all_paid_albums";
	// 获取付费专辑tag接口
	public static final String GET_TAGS = PAID_PATH + "/tags";
	// 根据tag获取付费专辑
	public static final String GET_PAID_ALBUM_BY_TAG = PAID_PATH + "/paid_albums_by_tag";
	// 专辑下声音分页接口
	public static final String GET_PAID_TRACK_BY_ALBUM = PAID_PATH + "/browse_paid_album_tracks";
	// 批量获取付费专辑信息(v2)
	public static final String BATCH_GET_PAID_ALBUM = PAID_PATH_V2 + "/batch_get_paid_albums";
	// 批量获取付费声音信息接口
	public static final String BATCH_GET_PAID_TRACK = PAID_PATH + "/batch_get_paid_tracks";
	// 获取付费内容榜单
	public static final String GET_PAID_RANK = PAID_PATH + "/paid_content_ranks";
	// 获取榜单专辑
	public static final String GET_RANK_ALBUMS = PAID_PATH + "/rank_albums";
	// 获取已付费专辑列表
	public static final String GET_BOUGHT_ALBUMS = PAID_PATH + "/get_bought_albums";
	//专辑状态查询
	public static final String GET_ALBUM_BOUGHT_STATUS = PAID_PATH + "/album_bought_status";
	//声音购买状态查询
	public static final String GET_TRACK_BOUGHT_STATUS = PAID_PATH + "/track_bought_status";
	//搜索付费专辑
	public static final String SEARCH_PAID_ALBUMS = PAID_PATH + "/search_paid_albums";
	//搜索付费单集
	public static final String SEARCH_PAID_TRACKS = PAID_PATH + "/search_paid_tracks";
	/******** 付费新接口 end ********/

	// 查询营销活动
	public static final String GET_MARKET_ACTIVITY = BASE_MARKET_URL + "/marketing/query_activities";


	/**
	 * Built on the market host, but the appended path repeats the collector segment. The result
	 * therefore falls under the same prefix as BASE_COLLECTOR_URL and the play-record endpoints
	 * built on it.
	 */
	public static final String ALBUM_BROWSE_RECORDS = BASE_MARKET_URL + "/openapi-collector-app/album_browse_records";

	/**
	 * An int code among string keys, so compare it numerically and never with a string. Its
	 * meaning comes from the message noted beside it.
	 */
	public static final int NO_AUTHORIZED_CODE = 726;//msg：无权限访问该开放平台

	/**
	 * CONTENT_TYPE and BANNER_CONTENT_TYPE have different wire names, so a banner request and
	 * another request never read each other's field.
	 */
	public static final String CONTENT_TYPE = "content_type";
	public static final String BANNER_CONTENT_TYPE = "banner_content_type";
	
	// 参数
	public static final String APPKEY = "app_key";
	/**
	 * Only the wire names are stored here. This class holds no key or secret value for either
	 * field.
	 */
	public static final String APPSECRET = "app_secret";
	public static final String AID = "aid";
	public static final String TOP = "top";
	public static final String WEEKDAY = "weekday";
	/**
	 * The value is upper-case "URL", unlike the lower-case snake_case keys around it. Map lookups
	 * by string are case-sensitive, so "url" will not match.
	 */
	public static final String URL = "URL";

	/** 部分api需要 **/
	public static final String ID = "id";

	public static final String PAGE = "page";

	/**
	 * The Java name says page size, but the key sent is "count". Any code that reads or writes
	 * this field by its wire name must use "count".
	 */
	public static final String PAGE_SIZE = "count";

	public static final String TYPE = "type";

	public static final String RADIOID = "radio_id";

	public static final String VCATEGORY_ID = "vcategory_id";

	public static final String ALBUM_ID = "album_id";

	public static final String TRACK_ID = "track_id";

	public static final String STARTED_AT = "started_at";

	public static final String CATEGORY = "category";

	public static final String CATEGORY_ID = "category_id";

	public static final String CATEGORY_NAME = "category_name";

	public static final String PROVINCECODE = "province_code";

	public static final String PROVINCE = "province";

    public static final String CITY_CODE = "city_code";

	public static final String CUSTOMIZED_TRACKLIST_ID = "customized_tracklist_id";

    /** 节目 */
    public static final String PROGRAM = "program";
    /*** 搜索关键字 */
    public static final String SEARCH_KEY = "q";
    /*** 声音部分的，升序(asc)，降序(desc) */
    public static final String SORT = "sort";
    public static final String LOCAL_IS_ASC = "local_is_asc";
    /*** 计算维度 */
    public static final String CALC_DIMENSION = "calc_dimension";
    /*** 标签 */
    public static final String TAG = "tag";
    /**
     * TAG ("tag") and TAG_NAME ("tag_name") are separate keys. A value stored under one is not
     * seen by an endpoint that reads the other.
     */
    public static final String TAG_NAME = "tag_name";
	/** 节目id */
	public static final String PROGRAM_ID = "program_id";
	/** 节目单 */
	public static final String SCHEDULE = "schedule";
	/** 节目单id */
	public static final String PROGRAM_SCHEDULE_ID = "program_schedule_id";
	/**
	 * 专辑、声音
	 */
	public static final String ALBUM = "album";
	/**
	 * ALBUM and TRACK are the plain singular words. They are distinct from the snake_case ALBUM_ID
	 * and TRACK_ID keys and from the camelCase ALBUMID and TRACKID further down.
	 */
	public static final String TRACK = "track";

	/** 排行 **/
	public static final String RANK_KEY = "rank_key";

    public static final String RANK_TYPE = "rank_type";

	/** 版本检查相关 */
	public static final String VERSION_REGULAR_REL = "http://api.ximalaya.com/version/get_latest_version";
	/**
	 * APP_VERSION through SDK_VERSION are field names only. The version-check address just above
	 * is a full URL, not a key, even though it sits among keys.
	 */
	public static final String APP_VERSION = "app_version";
	public static final String API_VERSION = "api_version";
	public static final String CHANNEL = "channel";
	public static final String DEVICE_TYPE = "device_type";
	public static final String SDK_VERSION = "sdk_version";

	/**
	 * Holds the bare version number. SDK_VERSION_VALUE prefixes it with "v" to give "v5.6.0", so
	 * editing the number here updates both forms.
	 */
	public static final String SDK_VERSION_NO_V = "5.6.0";
	public static final String SDK_VERSION_VALUE = "v" + SDK_VERSION_NO_V;
    public static final String IMEI_ID = "imei_id";
    public static final String DISPLAY_COUNT = "display_count";
	/**
	 * An int count, not a wire name. Unlike its neighbours, it is a value rather than a key.
	 */
	public static final int DEFAULT_PAGE_SIZE = 20;
	public static final String METADATA_ATTRIBUTES = "metadata_attributes";
	// 播放记录上报参数
	public static final String LIVE_RECORDS = "live_records";
	/**
	 * Each play-record kind has a single and a batch endpoint below, and all four append their
	 * path to BASE_COLLECTOR_URL.
	 */
	public static final String TRACK_RECORDS = "track_records";
	/** 播放记录上报相关URL */
	public static final String BASE_COLLECTOR_URL = "http://api.ximalaya.com/openapi-collector-app";
	//声音单次播放记录上报
	public static final String TRACK_SINGLE_RECORD = BASE_COLLECTOR_URL +"/track_single_record";

	//声音批量播放记录上报
	public static final String TRACK_BATCH_RECORDS = BASE_COLLECTOR_URL +"/track_batch_records";

	//直播批量播放记录上报
	public static final String LIVE_BATCH_RECORDS = BASE_COLLECTOR_URL +"/live_batch_records";

	//直播单次播放记录上报
	public static final String LIVE_SINGLE_RECORD = BASE_COLLECTOR_URL +"/live_single_record";

	/**
	 * Unlike the bases above, this address ends with a slash, so anything appended to it must not
	 * start with one.
	 */
	public static final String PLAY_RECORD = "http://play.ximalaya.com/";

	/**
	 * ACTIVITY_TAB, GET_STRATEGY_DETAIL and UPDATE_USER_RECORD further down write out this same
	 * prefix in full instead of appending to this constant. Changing the value here does not move
	 * them.
	 */
	public static final String BASE_OPEN_URL = "http://open.ximalaya.com/activities";
	public static final String BASE_OPEN_URL_2 = "http://open.ximalaya.com/activities";
	public static final String URL_SEPARATOR = "__&__";

	public static final String GET_ADVERT = "http://adse.ximalaya.com/soundPatch";

	//广告实时上报
	public static final String XDCS_ONLINE = "http://xdcs-collector.ximalaya.com/api/v1/adRealTime";
	/**
	 * The test collector address differs from XDCS_OFFLINE only by the ".test" host segment. The
	 * path is the same in both.
	 */
	public static final String XDCS_OFFLINE_TEST = "http://xdcs-collector.test.ximalaya.com/api/v1/offline";
	public static final String XDCS_OFFLINE = "http://xdcs-collector.ximalaya.com/api/v1/offline";
	//统计日志上报
	public static final String XDCS_STATISTICS = "http://xdcs-collector.ximalaya.com/api/v1/statistics";


	/**
	 * The camelCase keys below ("albumId", "trackId") differ from the snake_case ALBUM_ID and
	 * TRACK_ID. The wire name must match what the target endpoint reads.
	 */
	public static final String PACKID = "pack_id";
	//专辑ID
	public static final String ALBUMID = "albumId";
	//单集ID
	public static final String TRACKID = "trackId";
    //获取付费声音播放信息
    public static final String PLAY_TRACK_INFO = "https://mpay.ximalaya.com/openapi-payfacade-app/open_pay/get_obfuscated_play_info";

	//批量获取付费声音播放信息
	public static final String BATCH_PLAY_TRACK_INFO = "https://mpay.ximalaya.com/openapi-payfacade-app/open_pay/batch_get_obfuscated_play_info";
	//获取价格信息
    public static final String GET_PAY_INFO = "https://mpay.ximalaya.com/openapi-payfacade-app/open_pay/get_price_info";
	//获取支付url
	public static final String GET_PAY_URL = "https://mpay.ximalaya.com/openapi-payfacade-app/open_pay/get_pay_url";
	//客户端下单
	public static final String CLIENT_PLACE_ORDER = "https://mpay.ximalaya.com/openapi-payfacade-app/open_pay/client_place_order";
	//取消订单
	public static final String CANCLE_ORDER_URL = "https://mpay.ximalaya.com/openapi-payfacade-app/open_pay/confirm_order";

	/********************** 直播相关 ********************************/
	public static final String RADIO = "radio";
	public static final String RADIOTYPE = "radio_type";
	public static final String RADIO_CATEGORY_ID = "radio_category_id";
	public static final String RADIO_COUNT = "radio_count";
	/**
	 * ALBUM_IDS, RADIO_IDS and TRACK_IDS all map to the same key, "ids", so the endpoint decides
	 * which kind of id the list holds. A parameter map keyed by wire name can carry only one of
	 * them per request.
	 */
	public static final String ALBUM_IDS = "ids";
	public static final String RADIO_IDS = "ids";
	public static final String TRACK_IDS = "ids";
	/******************** Oauth2授权参数 *************************/

    /**
     * 用户唯一标识id
     */
    public static final String UID = "uid";

    /**
     * 用户唯一标识id
     */
    public static final String OPEN_ID = "open_id";

    /**
     * token的存储的字段名
     */
    public static final String ACCESS_TOKEN = "access_token";
    /**
     * 授权token类型
     */
    public static final String TOKEN_TYPE = "token_type";

	/**
	 * 刷新token
	 */
	public static final String REFRESH_TOKEN = "refresh_token";

	/**
	 * token 过期时间
	 */
	public static final String EXPIRES_IN = "expires_in";

    /******************** Oauth2授权参数  end *************************/


    public static final String PID = "pid";

    public static final String DEVICE_ID = "device_id";

    /**
     * PLAY_TRACK_INFO, GET_PAY_INFO, GET_PAY_URL and the other pay addresses above spell out this
     * prefix in full rather than appending to MPAY_HOST. A change here does not reach them.
     */
    public static final String MPAY_HOST="https://mpay.ximalaya.com/openapi-payfacade-app/open_pay";

    /**
     * A field name whose value reads like "base url". It is a key, not an address, and is never
     * joined with a path in this class.
     */
    public static final String TRACK_BASE_URL="track_base_url";
    /**
     * 客户端系统类型
	 */
    public static final String CLIENT_OS_TYPE = "client_os_type";
	public static final int CLIENT_OS_TYPE_VALUE = 2;

	public static final String PLAYED_SECS = "played_secs";

	public static final String DURATION = "duration";

	public static final String SAMPLE_LENGTH = "sample_length";

	public static final String TOTAL_PAGE = "total_page";

    public static final String FILE_ID = "file_id";

    public static final String PRE_PAGE = "pre_page";

    public static final String ICON_SET_ID = "icon_set_id";

    /***
     * 组件化参数
     * */

    //一级标签 id
    public static final String COLDBOOT_GENRE = "coldboot_genre";
    //二级标签 id
    public static final String COLDBOOT_SUB_GENRE = "coldboot_sub_genre";
    //所有二级标签名称，以英文逗号", "分隔
    public static final String COLDBOOT_TAGS = "coldboot_tags";
	/** ip与host分隔串 */
	public static final String IP_HOST_SEPARATOR = "__#__";
	/** 分享支付订单号 */
	public static final String SHARE_PAY_ORDER_NO = "share_pay_order_no";

    public static final String ALBUM_TITLE = "album_title";
	/***
	 * 活动相关
	 */
	public static final String EP = "ep";
	public static final String LIKE_COUNT = "like_count"; //喜欢的数量
	//一周七天的天数，周日=0, 周一为1，周二为2，以此类推，周六为6。
	public class WeekDay {
		/**
		 * SUNDAY is 0 and SATURDAY is 6. In java.util.Calendar, SUNDAY is 1, so subtract one when
		 * converting: Calendar.MONDAY (2) becomes MONDAY (1). WeekDay is a non-static inner class,
		 * but its fields are compile-time constants, so DTransferConstants.WeekDay.MONDAY is read
		 * without any instance.
		 */
		public static final int SUNDAY = 0;
		public static final int MONDAY = 1;
		public static final int TUESDAY = 2;
		public static final int WEDNESDAY = 3;
		public static final int THURSDAY = 4;
		public static final int FRIDAY = 5;
		public static final int SATURDAY = 6;
	}
	/*** 廣告相关 */
	public static final String PLAY_TYPE = "play_type";

	public static final String PAY_DOMAIN = "domain";//域名
	/**
	 * These are bare lower-case words with no slash or host. They are not addresses and cannot
	 * stand in for the similarly named endpoint constants.
	 */
	public static final String BATCHALBUM="batchalbum";
	public static final String BATCHTRACK="batchtrack";
	public static final String SEARCHALBUM="searchalbum";
	public static final String SEARCHTRACK="searchtrack";
	public static final String TRACKHOT="trackhot";

	/*****************鉴权所需参数*****************/
	public static final String OTP = "otp";
	/**
	 * The signature travels under the short key "sig". The OTP value is generated through
	 * GENERATE_OTP_URL, whose address is written in full.
	 */
	public static final String SIGNATURE = "sig";
	/*****************鉴权所需参数*****************/
	public static final boolean isRelease = true;
	/** 环境ID*/
	public class EnvironmentId{
		/**
		 * ONLINE, DEVELOP and TEST are 1, 2 and 4, so each has one distinct bit set and no two are
		 * equal. Nothing in this class combines them.
		 */
		public static final int ONLINE = 1;
		public static final int DEVELOP = 2;
		public static final int TEST = 4;
	}

	/**生成动态码*/
	public static final String GENERATE_OTP_URL = "http://api.ximalaya.com/openapi-platformcoorp-authenticate-app/platformcoorp/generate_otp";

    /**
     * Holds a bare host name with no scheme or path, unlike the address constants around it. A
     * scheme must be added before it can be used as an address.
     */
    public static final String BASE_TEST_IP = "api.test.ximalaya.com";

	public static final String ACTIVITY_TAB = "http://open.ximalaya.com/activities/h5ActivityApp/queryOnlineActivity";

	/**
	 * 更新触发锚点URL
	 */
	public static final String GET_STRATEGY_DETAIL = "http://open.ximalaya.com/activities/marketing/strategy/get_strategy_detail";
	/**
	 * 更新触发上报URL
	 */
	public static final String UPDATE_USER_RECORD = "http://open.ximalaya.com/activities/marketing/strategy/update_user_record";

	public static final String IMAGE_SCALE = "image_scale";

    /**
     * A key like the others: only the field name "contains_paid" is stored, and nothing here fixes
     * the values it takes.
     */
    public static final String CONTAINS_PAID = "contains_paid";

}
