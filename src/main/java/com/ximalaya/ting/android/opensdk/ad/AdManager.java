/*
 * Records ad impressions and handles ad clicks, turning each into a statistics record plus pings
 * to the ad's own show and click URLs. A report goes through batchAdRecord, which copies the ad
 * list into a Runnable, queues it on a static queue, and drains it on one background task guarded
 * by an atomic flag. Clicks from the screen and from voice both meet in CommonHandlerAdClick,
 * which fires the stat URLs, builds the target URL and then opens a web page, an external browser,
 * a download or a local broadcast. The static goMyWebCallBack and adDownloadFileCallBack must be
 * set by the host app, or web and download actions do nothing.
 */
package com.ximalaya.ting.android.opensdk.ad;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.Nullable;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;

import okhttp3.Request;
import okhttp3.Response;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.ximalaya.ting.android.opensdk.datatrasfer.CommonRequest;
import com.ximalaya.ting.android.opensdk.httputil.BaseCall;
import com.ximalaya.ting.android.opensdk.httputil.IHttpCallBack;
import com.ximalaya.ting.android.opensdk.httputil.XimalayaException;
import com.ximalaya.ting.android.opensdk.model.PlayableModel;
import com.ximalaya.ting.android.opensdk.model.advertis.Advertis;
import com.ximalaya.ting.android.opensdk.player.XmPlayerManager;
import com.ximalaya.ting.android.opensdk.player.advertis.OpenSdkUtils;
import com.ximalaya.ting.android.opensdk.player.advertis.XmAdsRecord;
import com.ximalaya.ting.android.opensdk.player.service.XmPlayerService;
import com.ximalaya.ting.android.opensdk.util.BaseUtil;
import com.ximalaya.ting.android.opensdk.util.MyAsyncTask;
import com.ximalaya.ting.android.opensdk.util.NetworkType;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Random;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONObject;

public class AdManager {

	/**
	 *满屏位（整屏广告）
	 */
	public static final String POSTER_ADID="YOUR_POSTER_AD_ID";
	/**
	 * 播放页（大图）
	 */
	public static final String PLAY_CENTER_LARGER_ADID="YOUR_PLAY_CENTER_LARGER_AD_ID";
	/**
	 * 播放页（小图）
	 */
	public static final String PLAY_CENTER_SMALL_ADID="YOUR_PLAY_CENTER_SMALL_AD_ID";

	/**
	 * 弹幕广告
	 */
    public static final String DANMU_ADID="YOUR_DANMU_AD_ID";
    public static final String CATEGORY_DETAIL_ADID="YOUR_CATEGORY_DETAIL_AD_ID";

	/**
	 * 启动欢迎页（图片）
	 */
    public static final String WELCOME_ADID="YOUR_WELCOME_AD_ID";
	/**
	 * 启动欢迎页（原生）
	 */
	public static final String WELCOME_NATIVE_ADID="YOUR_WELCOME_NATIVE_AD_ID";

	public static final String APPID="YOUR_APP_ID";

	/**
	 * Pending report jobs, shared by every caller and consumed only by the single drain task that
	 * batchAdRecord starts.
	 */
	private static LinkedBlockingQueue<Runnable> mRunnableQueues=new LinkedBlockingQueue<Runnable>();

	/**
	 * True while a drain task owns mRunnableQueues; compareAndSet on it ensures at most one drain
	 * task runs at a time.
	 */
	private static AtomicBoolean atomicBoolean=new AtomicBoolean(false);
	/**
	 * Values compared with Advertis.getLinkType() for screen clicks; voice clicks use
	 * getClickType() with the literals 1, 3 and 7 instead.
	 */
	public static final int LINK_TYPE_NONE=0;//无行为
	public static final int LINK_TYPE_WEB=1;//打开web
	public static final int LINK_TYPE_ACTIVITY =2;//下载
	public static final int LINK_TYPE_OPEN_THIRD_BROWSER =3;//打开第三方浏览器
	public static final int LINK_TYPE_ALBUM_INFO=4;//打开专辑详情
	public static final int LINK_TYPE_TRACK_INFO=5;//打开声音详情
	public static final int LINK_TYPE_ANCHOR_INFO=6;//打开主播详情
	public static final int LINK_TYPE_GOTO_AD=7;
	
	public @interface logType {
	}

	public @interface positionName {
	}

	public @interface ShowType {
	}

	/**
	 * 广告点击跳转网页回调
	 */
	public interface IGoMyWebCallBack{
		boolean goMyWeb(Advertis linkAdvertis, String realClickUrl);
	}


	/**
	 * 广告下载文件回调
	 */
	public interface IAdDownloadFileCallBack { boolean downloadAdFile(Advertis linkAdvertis, String realClickUrl); }

	/**
	 * Host hook for linkType LINK_TYPE_ACTIVITY clicks; while it is null, downloadFile does
	 * nothing.
	 */
	public static IAdDownloadFileCallBack adDownloadFileCallBack;
	/**
	 * Host hook that opens ad web pages in the app; while it is null, gotoWeb does nothing.
	 */
	public static IGoMyWebCallBack goMyWebCallBack;




	/**
	 * Builds one XmAdsRecord from the report model and the ad; returns null if any argument is
	 * null. Whether a track id or a radio id is recorded depends on the kind of the sound now
	 * playing. That sound is read from the player service inside the player process and from
	 * XmPlayerManager elsewhere; if nothing is playing, neither id is set.
	 */
	private static XmAdsRecord thirdAdToAdCollect(Context context, Advertis advertis,
			AdReportModel adReportModel) {

		XmAdsRecord xmAdsRecord = null;
		if (context != null && advertis != null && adReportModel != null) {
			xmAdsRecord = adReportModel.createAdCollectData();
			xmAdsRecord.setAdItemId(advertis.getAdid());
			xmAdsRecord.setAdSource(advertis.getAdtype());//广告类型
			xmAdsRecord.setAndroidId(OpenSdkUtils.getAndroidId(context));//设备id
			xmAdsRecord.setResponseId(advertis.getResponseId());//advertis responseId
			xmAdsRecord.setTime(System.currentTimeMillis());//当前时间
			/**
			 * 播放器进程内从播放服务取当前播放内容，否则通过XmPlayerManager获取
			 */
			if (BaseUtil.isPlayerProcess(context)) {
				XmPlayerService playerService = XmPlayerService.getPlayerSrvice();
				if (playerService != null) {
					PlayableModel playableModel = playerService.getCurrPlayModel();
					if (playableModel != null) {
						if ("track".equals(playableModel.getKind())) {
							xmAdsRecord.setTrackId(advertis.getTrackId());
						}else{
							xmAdsRecord.setRadioId(advertis.getRadioId()+ "");
						}
					}
				}
			} else {
				PlayableModel soundInfo = XmPlayerManager.getInstance(context).getCurrSound();
				if (soundInfo != null) {
					if ("track".equals(soundInfo.getKind())) {
						xmAdsRecord.setTrackId(advertis.getTrackId());
					}else{
						xmAdsRecord.setRadioId(advertis.getRadioId()+"");
					}
				}
			}

			// getToken removes the first show token from the ad's list, so each record uses up one
			// token.
			xmAdsRecord.setShowToken(getToken(advertis.getShowTokens()==null?null:advertis.getShowTokens()));
			xmAdsRecord.setRecSrc(advertis.getRecSrc());
			xmAdsRecord.setRecTrack(advertis.getRecTrack());

			xmAdsRecord.setVersion(CommonRequest.getInstanse().getSdkVersion());
			xmAdsRecord.setAndroidId(OpenSdkUtils.getAndroidId(context));
			xmAdsRecord.setAdSource(advertis.getAdtype());
			xmAdsRecord.setAppid(-2);
			// A failure to read the app key is only printed, and the record is still returned
			// without it.
			try{
				xmAdsRecord.setAppKey(CommonRequest.getInstanse().getAppKey());
			}catch (XimalayaException e){
				e.printStackTrace();
			}
		}
		return xmAdsRecord;
	}

	private static void batchAdRecord(final Context context, List<? extends Advertis> advertiList
            ,@logType String logType, @positionName String position){
        batchAdRecord(context,advertiList,AdReportModel.newBuilder(logType,position).build());
	}

	/**
	 * Does nothing for a null context or model, or for a null or empty list; the list is copied so
	 * later changes by the caller do not affect the queued job.
	 */
	private static void batchAdRecord(final Context context, List<? extends Advertis>advertiList
            ,AdReportModel adReportModel){
		if (context != null && advertiList != null&&!advertiList.isEmpty()&&adReportModel!=null) {
            final ArrayList<? extends Advertis> thirdAds = new ArrayList<>(advertiList);


            final AdReportModel reportModel=adReportModel;

			Runnable runnable=new Runnable() {

				@Override
				public void run() {
					// Work runs only when a network is present; with no network the job is
					// dropped, not retried.
					if (NetworkType.isConnectTONetWork(context)) {
                        trimAdReportModel(reportModel);
						int i=0;
						List<XmAdsRecord> records=new ArrayList<>();
						for(Advertis advertis:thirdAds){
							if(advertis==null){
							    continue;
							}else{
                                // 产品经理样式只在位置名后加"_new"，不发送第三方统计请求
                                if(reportModel.isProductManagerStyle()){
                                    reportModel.setPositionName(reportModel.getPositionName()+"_new");
                                }else{
                                    if (advertis.getShowUrls() != null) {
                                        for (String url : advertis.getShowUrls()) {
                                            ThirdAdStatUtil.getInstance(context).thirdAdStatRequest(url);
                                        }
                                    }
                                    if (advertis.getThirdShowStatUrls() != null) {
                                        for (String url : advertis.getThirdShowStatUrls()) {
                                            ThirdAdStatUtil.getInstance(context).thirdAdStatRequest(url);
                                        }
                                    }

                                    updateAdIdFromThirdAd(advertis);
                                    ThirdAdStatUtil.getInstance(context).thirdAdStatRequest(advertis.getThirdStatUrl());
                                }


                                // Frame numbers count only non-null ads, so three ads with a null
                                // in the middle get frames 0 and 1.
                                reportModel.setFrames(i++);

                                XmAdsRecord xmAdsRecord=thirdAdToAdCollect(context,advertis,reportModel);

                                records.add(xmAdsRecord);
							}
						}
						// All records from one job go out in a single statOnlineAd call.
						CommonRequest.statOnlineAd(records, null);
					}
				}
			};
			mRunnableQueues.offer(runnable);
			// Only the caller that flips the flag from false to true starts a drain task; other
			// callers just leave their job in the queue.
			if(atomicBoolean.compareAndSet(false, true)){
				MyAsyncTask.execute(new Runnable() {

					@Override
					public void run() {
						Runnable runnable=null;
						do {
							while((runnable=mRunnableQueues.poll())!=null){
								// Each job runs inside its own try block, so one job's exception
								// does not stop the rest of the queue.
								try{
									runnable.run();
								}catch (Exception e){
									e.printStackTrace();
								}
							}
							// The flag is cleared before the queue is checked again. A job queued
							// after the last poll but while the flag was still true would
							// otherwise be stranded, so the loop takes the flag back and drains
							// once more.
							atomicBoolean.set(false);
						} while(!mRunnableQueues.isEmpty() && atomicBoolean.compareAndSet(false, true));
					}
				});
			}

		}
	}

	  
	/**
	 * 上报一条广告
	 * @param advertis
	 */
	public static void adRecord(Context context,Advertis advertis) {
		// Default report for a voice patch impression: log type "tingShow" at position
		// "sound_patch".
		adRecord(context,advertis, "tingShow", "sound_patch");
	}

	private static void adRecord(Context context, Advertis advertis, @logType String logType, @positionName String position) {
        adRecord(context,advertis,new AdReportModel.Builder(logType,position).build());
    }

    /**
     * 一条一条上报广告
     *
     * @param context
     * @param advertis
     * @param adReportModel
     */
    public static void adRecord(Context context, final Advertis advertis,
                                AdReportModel adReportModel) {
        if (advertis != null) {
            // Wraps the single ad in a list so that single reports go through the same queued
            // batch path.
            batchAdRecord(context, new ArrayList<Advertis>() {{
                add(advertis);
            }}, adReportModel);
        }
    }

	private static void handlerAdClick(Context context,Advertis linkAdvertis,@positionName String position){
        handlerAdClick(context,linkAdvertis,null,new AdReportModel.Builder("tingClick",position).build());
    }

    private static void handlerAdClick(Context context,Advertis linkAdvertis, AdReportModel adReportModel){
        handlerAdClick(context,linkAdvertis,null,adReportModel);
    }

	private static void handlerAdClick(Context context, Advertis linkAdvertis, IGoMyWebCallBack goMyWebCallBack, AdReportModel adReportModel){
		if(context==null||linkAdvertis==null||adReportModel==null) return;
		// Screen clicks whose clickType is 2 are ignored and produce no stat pings at all.
		if(linkAdvertis.getClickType()==2){
			return;
		}
        // Every caller of this overload passes a null goMyWebCallBack, so web opens fall through
        // to the static hook in gotoWeb.
        CommonHandlerAdClick(context,linkAdvertis,goMyWebCallBack,adReportModel,false);
	}

    /**
     * Click stat URLs are fired first. The target URL is then built: when a real link exists it
     * becomes the target and the decorated linkUrl is pinged at the end; otherwise the decorated
     * linkUrl itself is the target. Ads with adtype 8 or 4 get only that final ping and no
     * navigation. isFromSound chooses the dispatch: clickType for voice clicks, linkType and
     * openlinkType for screen clicks.
     */
    private static void CommonHandlerAdClick(Context context, Advertis linkAdvertis, IGoMyWebCallBack goMyWebCallBack, AdReportModel adReportModel, boolean isFromSound) {
        trimAdReportModel(adReportModel);
        if (linkAdvertis.getClickUrls() != null) {
            for (String url : linkAdvertis.getClickUrls()) {
                ThirdAdStatUtil.getInstance(context).thirdAdStatRequest(url);
            }
        }
        if (linkAdvertis.getThirdClickStatUrls() != null) {
            for (String url : linkAdvertis.getThirdClickStatUrls()) {
                // URLs with these record prefixes are decorated with ad and report fields and
                // pinged directly; all others go through thirdAdStatRequest unchanged.
                if (!TextUtils.isEmpty(url) && (url.startsWith("http://ad.ximalaya.com/adrecord/thirdAdRecord")|| url.startsWith("http://ad.test.ximalaya.com/adrecord/thirdAdRecord"))) {
                    String decorateStr = ThirdAdStatUtil.getInstance(context).execAfterDecorateUrl(url, linkAdvertis, adReportModel);
                    pingUrl(decorateStr);
                } else {
                    ThirdAdStatUtil.getInstance(context).thirdAdStatRequest(url);
                }
            }
        }
        int linkType = linkAdvertis.getLinkType();
        String realClickUrl = "";
        String decorateStr = null;
        if (!TextUtils.isEmpty(linkAdvertis.getRealLink())) {
            realClickUrl = ThirdAdStatUtil.getInstance(context).replaceRequestStr(linkAdvertis.getRealLink(), false, false);
            decorateStr = ThirdAdStatUtil.getInstance(context).execAfterDecorateUrl(linkAdvertis.getLinkUrl(), linkAdvertis, adReportModel);
        } else {
            realClickUrl = ThirdAdStatUtil.getInstance(context).execAfterDecorateUrl(linkAdvertis.getLinkUrl(), linkAdvertis, adReportModel);
        }
        if (linkAdvertis.getAdtype() != 8 && linkAdvertis.getAdtype() != 4) {
            if (isFromSound) {
                // Voice clicks: 1 opens the in-app web hook, 3 opens an external browser, 7 sends
                // the local broadcast "goto_ad_action", and anything else does nothing.
                switch (linkAdvertis.getClickType()) {
                    case 1:
						if(goMyWebCallBack!=null){
							// When a callback is passed in, the static hook in gotoWeb is only
							// called if that callback returns true.
							boolean isIntentIntent=goMyWebCallBack.goMyWeb(linkAdvertis, realClickUrl);
							if(isIntentIntent){
								gotoWeb(linkAdvertis, realClickUrl);
							}
						}else{
							gotoWeb(linkAdvertis,realClickUrl);
						}
                        break;
                    case 3:
                        gotoExteralWeb(context, realClickUrl);
                        break;
                    case 7:{
                        LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent("goto_ad_action"));
                    }
                    break;
                    default:
                        break;
                }
            } else {
                // Screen clicks with no link or a web link open externally when openlinkType is 1
                // and in the app otherwise; LINK_TYPE_ACTIVITY goes to the download hook, and
                // other link types only fire stats.
                if (linkType == LINK_TYPE_WEB||linkType == LINK_TYPE_NONE) {
                    if(linkAdvertis.getOpenlinkType()==1) {
                        gotoExteralWeb(context,realClickUrl);
                    }else{
						if(goMyWebCallBack!=null){
							boolean isIntentIntent=goMyWebCallBack.goMyWeb(linkAdvertis, realClickUrl);
							if(isIntentIntent){
								gotoWeb(linkAdvertis, realClickUrl);
							}
						}else{
							gotoWeb(linkAdvertis,realClickUrl);
						}
                    }


                } else if (linkType == LINK_TYPE_ACTIVITY) {
                    downloadFile(linkAdvertis, realClickUrl);
                }
            }
			if (!TextUtils.isEmpty(decorateStr)) {
				pingUrl(decorateStr);
			}
        } else {
            if (!TextUtils.isEmpty(decorateStr)) {
                pingUrl(decorateStr);
            }
        }
    }



	/**
	 * 语音点击一条广告
	 * @param linkAdvertis
	 */
	public static void handlerSoundAdClick(Context context,Advertis linkAdvertis){
        hanlderSoundAdClick(context,linkAdvertis,AdReportModel.newBuilder("soundClick","sound_patch").build());
	}

    private static void hanlderSoundAdClick(Context context,@Nullable Advertis linkAdvertis,@positionName String position) {
        hanlderSoundAdClick(context,linkAdvertis,AdReportModel.newBuilder("soundClick",position).build());
    }

    /**
     * 点击语音广告。如果广告项为空，或者点击类型为不处理，则中断处理。
     * @param context
     * @param linkAdvertis
     * @param adReportModel
     */
    public static void hanlderSoundAdClick(Context context,@Nullable Advertis linkAdvertis,AdReportModel adReportModel) {
        // Voice clicks are ignored when clickType is 0, unlike screen clicks, which are ignored
        // when it is 2.
        if(context==null||linkAdvertis==null||linkAdvertis.getClickType()==0){
            return;
        }
        CommonHandlerAdClick(context,linkAdvertis,null,adReportModel,true);
    }

	/**
	 * The intent gets FLAG_ACTIVITY_NEW_TASK for a non-Activity context, which Android requires to
	 * start an activity from such a context. The start is posted to the main looper because this
	 * can run on the report worker.
	 */
	private static void gotoExteralWeb(final Context context, String url) {
		if (!TextUtils.isEmpty(url)) {
			final Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
			if (!(context instanceof Activity)) {
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			}
			Handler handler = new Handler(Looper.getMainLooper());
			handler.post(new Runnable() {
				@Override
				public void run() {
					checkIntentAndStartActivity(context, intent);
				}
			});
		}
	}

	/**
	 * 检测intent有效性，并启动。
	 * @param context
	 * @param intent
	 * @return true -又匹配的应用处理该intent，false - 不存在能处理该intent的应用
	 */
	private static boolean checkIntentAndStartActivity(Context context, Intent intent) {
		boolean isHasHandler = false;
		if (context != null && intent != null) {
			if(!(context instanceof Activity)) {
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			}
			// Resolving the intent first means a URL with no handling app is skipped, instead of
			// startActivity throwing.
			if (context != null && intent.resolveActivity(context.getPackageManager()) != null) {
				// 有匹配可以处理的应用
				context.startActivity(intent);
				isHasHandler = true;
			}
		}
		return isHasHandler;
	}

	private static void gotoWeb(Advertis linkAdvertis, String url){
		if (goMyWebCallBack != null ) {
			goMyWebCallBack.goMyWeb(linkAdvertis, url);
		}

	}


	private static void downloadFile(Advertis linkAdvertis, String url){
		if(adDownloadFileCallBack!=null ){
			adDownloadFileCallBack.downloadAdFile(linkAdvertis, url);
		}

	}

	/**
	 * Only ads with an id of zero or below are changed; the id then comes from the "ad" query
	 * parameter of linkUrl, and a value that does not parse as an integer is printed and ignored.
	 */
	public static void updateAdIdFromThirdAd(Advertis ad) {
		if (ad != null) {
			if (ad.getAdid() <= 0) {
                String adId = getAdIdFromUrl(ad);
                if (!TextUtils.isEmpty(adId)) {
                    try {
                        ad.setAdid(Integer.valueOf(adId));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
			}
		}
	}

	private static String getAdIdFromUrl(Advertis adSelected) {
		String url = null;
		if (adSelected != null) {
			url = adSelected.getLinkUrl();
			return getAdIdFromUrl(url);
		}
		return null;
	}

    private static String getAdIdFromUrl(String url) {
        String adId = null;
        if (!TextUtils.isEmpty(url)) {
            if (url.contains("ad")) {
                String parmeters = url.substring(url.indexOf('?') + 1);
                if (!TextUtils.isEmpty(parmeters)) {
                    for (String parmeter : parmeters.split("&")) {
                        String[] keyValue = parmeter.split("=");
                        if ("ad".equals(keyValue[0]) && keyValue.length > 1) {
                            adId = keyValue[1];
                            break;
                        }
                    }
                }
            }
        }
        return adId;
    }

    /**
     * Both ends are inclusive and are compared as epoch milliseconds against the device clock; a
     * null ad is never in delivery time.
     */
    private static boolean isDeliveryTime(Advertis ad) {
        boolean isDeliveryTime=false;
        if (ad != null) {
            long currentTime = new Date().getTime();
            if (ad.getStartAt() <= currentTime
                    && currentTime <= ad.getEndAt()) {
                isDeliveryTime = true;
            }
        }
        return isDeliveryTime;
    }

	/**
	 * Returns the first ad in list order whose delivery window includes now, or null.
	 */
	private static Advertis getFirstDeliverTimeAd(List<Advertis> ads) {
		Advertis ad = null;
		if (!OpenSdkUtils.isEmptyCollects(ads)) {
			for (Advertis advertis : ads) {
                if(isDeliveryTime(advertis)) {
					ad = advertis;
					break;
				}
			}
		}
		return ad;
	}

    private static Advertis getRandomDeliverTimeAd(List<Advertis> ads) {
        Advertis ad = null;
        if (OpenSdkUtils.isEmptyCollects(ads)) {
            return ad;
        }
        List<Advertis> adList = new ArrayList<>();
        for (Advertis advertis : ads) {
            if(isDeliveryTime(advertis)){
                adList.add(advertis);
            }
        }
        if (!OpenSdkUtils.isEmptyCollects(adList)) {
            // nextInt may be negative, so the remainder lies between -(size-1) and size-1, and abs
            // maps it into range. For example, -7 % 3 = -1, which gives index 1.
            int index = Math.abs(new Random().nextInt()%adList.size());
            ad = adList.get(index);
        }
        return ad;
    }

	private static Bitmap addWaterMark(Bitmap bitmap, String mark, float textSize,
			int textColor, int bottomFromBottom, int rightFromRight) {
		Bitmap bmp = null;
		if (bitmap == null || TextUtils.isEmpty(mark)) {
			return bmp;
		}
		Bitmap.Config config = bitmap.getConfig();
		// The source is copied into a mutable bitmap, so the original is left untouched; a null
		// config falls back to ARGB_8888.
		bmp = bitmap.copy(config != null ? config : Bitmap.Config.ARGB_8888, true);
		Canvas mCanvas = new Canvas(bmp);
		Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.DEV_KERN_TEXT_FLAG);
		mPaint.setTextSize(textSize);
		mPaint.setColor(textColor);
		Rect bounds = new Rect();
		mPaint.getTextBounds(mark, 0, mark.length(),
				bounds);
		mPaint.setDither(true);
		mPaint.setFilterBitmap(true);
		// Text is right-aligned with its bounds: width 200, text width 50 and rightFromRight 10
		// give x = 140. The baseline is raised by bounds.bottom so descenders end bottomFromBottom
		// pixels above the edge.
		mCanvas.drawText(mark, (bmp.getWidth() - bounds.width())
				- rightFromRight, (bmp.getHeight() - bounds.bottom)
				- bottomFromBottom, mPaint);
		mCanvas.save(Canvas.ALL_SAVE_FLAG);
		mCanvas.restore();
		return bmp;
	}

	/***
	 * 将对应的字符串转换为ThirdAd列表
	 * @param result
	 * @return
	 */
	private static List<Advertis> parseToThirdAd(String result) throws Exception{
		// Reads "responseId" and the "data" array string and gives every parsed ad that response
		// id; empty input or an empty data field returns null, and malformed JSON throws.
		List<Advertis> ads = null;
		if(!TextUtils.isEmpty(result)){
			JSONObject jsonObject = new JSONObject(result);
			long responseId = jsonObject.optLong("responseId");
			String data = jsonObject.optString("data");
			if(!TextUtils.isEmpty(data)){
				Gson gson = new Gson();
				ads = gson.fromJson(data, new TypeToken<List<Advertis>>() {
				}.getType());
				if(!OpenSdkUtils.isEmptyCollects(ads)){
					for(Advertis ad:ads){
						ad.setResponseId(responseId);
					}
				}
			}
		}
		return ads;
	}

	/**
	 * Two null ads, two ads without images, or two equal image URLs count as unchanged; exactly
	 * one null, or exactly one missing image, counts as changed.
	 */
	private static boolean checkAdImageIsChange(Advertis advertis1, Advertis advertis2) {
	    boolean hasChaged = false ;
		if (advertis1 != null || advertis2 != null) {
			if (advertis1 != null && advertis2 != null) {
				boolean notHasImage1 = TextUtils.isEmpty(advertis1.getImageUrl());
				boolean notHasImage2 = TextUtils.isEmpty(advertis2.getImageUrl());
				if (notHasImage1 && notHasImage2) {
					// 都没有图片，视为未改变
				} else {
					if (notHasImage1 || notHasImage2) {
						hasChaged = true;
					} else {
						if (advertis1.getImageUrl().equals(advertis2.getImageUrl())) {
							// 图片地址相同，未改变
						} else {
                            hasChaged = true;
						}
					}

				}
			}else {
                hasChaged = true;
			}
		}
        return hasChaged;
	}

    /**
	 * 判断图片广告列表是否改变过
	 *
	 * @param oldList
	 * @param newList
	 * @return
	 */
	private static boolean checkAdImageIsChanges(List<Advertis> oldList, List<Advertis> newList) {
        boolean hasChange = false;
		// Empty lists are treated as null, so an empty list and a null list compare as unchanged.
		if (oldList != null && oldList.size() == 0) {
			oldList = null;
		}
		if (newList != null && newList.size() == 0) {
			newList = null;
		}

		if (oldList != null || newList != null) {
			if (oldList != null && newList != null) {

				// Lists of the same length are compared pair by pair at the same index, so the
				// same ads in a new order count as changed.
				if (oldList.size() == newList.size()) {
					for (int i = 0; i < oldList.size(); i++) {
						Advertis advertis1 = oldList.get(i);
						Advertis advertis2 = newList.get(i);
						if (checkAdImageIsChange(advertis1, advertis2)) {
                            hasChange = true;
                            break;
						}
					}
				} else {
                    hasChange = true;
				}

			} else {
                hasChange = true;
			}
		}
		return hasChange;
	}

	/**
	 * 取广告的token
	 *
	 * @param tokens
	 * @return
	 */
	public static String getToken(List<String> tokens) {
		// Returns "" for a null or empty list; otherwise it removes and decrypts the first token,
		// which changes the caller's list.
		String token = "";
		if (!OpenSdkUtils.isEmptyCollects(tokens)) {

			token = tokens.remove(0);

			token = getToken(token);

		}
		return token;
	}

	private static String getToken(String token) {
		if (!TextUtils.isEmpty(token)) {
			try {
				// If decryption fails, the encrypted token is returned as it is.
				token = OpenSdkUtils.AesEcbNopaddingDecrypt(token);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return token;
	}

    private static void trimAdReportModel(AdReportModel model) {
        if(model!=null){
        // For recommendation positions both category ids and the keyword are cleared;
        // "home_category_card" clears only the keyword; category and keyword list positions clear
        // only the subcategory.
        if("home_guess_you_like".equals(model.getPositionName())
                    ||"home_recommend_for_you".equals(model.getPositionName())
                    ||"guess_you_like".equals(model.getPositionName())
                    ||"album_detail_relative_recommend".equals(model.getPositionName())
                    ||"track_detail_relative_recommend".equals(model.getPositionName())
                    ||"search_result_relative_recommend".equals(model.getPositionName())) {
                model.setCategoryId(0);
                model.setSubcategoryId(0);
                model.setKeywordId(null);
            }else if("home_category_card".equals(model.getPositionName())){
                model.setKeywordId(null);
            }else if("category_recommend".equals(model.getPositionName())
                    ||"payable_recommend".equals(model.getPositionName())
                    ||"category_keyword".equals(model.getPositionName())
                    ||"payable_keyword".equals(model.getPositionName())){
                model.setSubcategoryId(0);
            }
        }
    }

    /**
     * Fire-and-forget GET: a URL the request builder rejects is printed and skipped, and the
     * response or failure is ignored.
     */
    static void pingUrl(String url) {
        Request request = null;
        try{
            Request.Builder requestBuilder = new Request.Builder().url(url);
            request = requestBuilder.build();
        }catch (Exception e){
            e.printStackTrace();
        }

        if(request != null){
            BaseCall.getInstanse().doAsync(request, new IHttpCallBack() {
                @Override
                public void onResponse(Response response) {
                }

                @Override
                public void onFailure(int errorCode, String errorMsg) {
                }
            });
        }
    }
}
