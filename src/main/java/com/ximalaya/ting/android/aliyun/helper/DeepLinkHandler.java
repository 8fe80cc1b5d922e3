/*
 * Routes deep-link URIs to screens inside MainActivity. A string is parsed into a Uri and checked
 * for the expected scheme and host. Its path then picks one action: playing a track, opening an
 * album, web page, category, rank, recommendation list or paid content page, or starting an album
 * purchase. Query parameters carry the id and the other arguments. Parse and decode failures in
 * most branches are caught and logged, so a malformed link does nothing instead of crashing.
 */
package com.ximalaya.ting.android.aliyun.helper;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.ximalaya.ting.android.aliyun.activity.MainActivity;
import com.ximalaya.ting.android.aliyun.activity.WebActivityNew;
import com.ximalaya.ting.android.aliyun.album.AlbumDetailFragment;
import com.ximalaya.ting.android.aliyun.category.fragment.CategoryContentFragment;
import com.ximalaya.ting.android.aliyun.discover.ListenDetailFragment;
import com.ximalaya.ting.android.aliyun.discover.RankDetailFragment;
import com.ximalaya.ting.android.aliyun.pay.PurchaseHelper;
import com.ximalaya.ting.android.framework.util.StringUtils;
import com.ximalaya.ting.android.huawei.R;
import com.ximalaya.ting.android.opensdk.util.Logger;

import java.net.URLDecoder;

/**
 * 处理deeplink跳转。
 */
public class DeepLinkHandler {
    private String tag = DeepLinkHandler.class.getSimpleName();

    public void handleUrl(Activity activity, String url) {
        // Null or empty strings are ignored before parsing.
        if (!StringUtils.isEmpty(url)) {
            handleUri(activity, Uri.parse(url));
        }
    }

    /**
     * 处理 itingbp://ximalaya 形式的 uri，仅在 MainActivity 中生效。
     */
    public void handleUri(Activity activity, Uri uri) {
        MainActivity mainActivity;
        if (activity instanceof MainActivity) {
            mainActivity = (MainActivity) activity;
        } else {
            mainActivity = null;
        }
        // Any other activity, scheme or host makes the call a no-op, and so does an empty path
        // below.
        if (mainActivity != null && uri != null && "itingbp".equals(uri.getScheme()) && "ximalaya".equals(uri.getHost())) {
            String path = uri.getPath();
            if (!TextUtils.isEmpty(path)) {
                // id is shared by the track, album, list and purchase branches; it is null when
                // the link omits it.
                String id = uri.getQueryParameter("id");
                String isPaidValue = uri.getQueryParameter("isPaid");
                boolean isPaid = false;
                switch (path) {
                    case "/open/track":// 播放某一首声音
                        try {
                            // A missing id also ends here, because parsing null throws
                            // NumberFormatException, which is logged.
                            PlaybackHelper.playTrackById(mainActivity, Long.parseLong(id));
                        } catch (NumberFormatException e) {
                            Logger.e(tag, "", e);
                        }
                        //TODO id 要求是 long 型，数据格式错误。
                        break;
                    case "/open/album":// 打开某一个专辑
                        if (id != null) {
                            try {
                                // Only a value equal to "true", ignoring case, sets isPaid; any
                                // other value, or a missing one, gives false.
                                isPaid = isPaidValue != null ? Boolean.parseBoolean(isPaidValue) : false;
                                mainActivity.showFragment(AlbumDetailFragment.newInstance(Long.parseLong(id), isPaid));
                            } catch (Exception e) {
                                Logger.e(tag, "", e);
                                //TODO id 要求是 long 型，数据格式错误。
                            }
                        }
                        break;
                    case "/open/h5":// 打开指定的H5地址
                        Intent intent = new Intent(mainActivity, WebActivityNew.class);
                        try {
                            String url = uri.getQueryParameter("url");
                            // The url parameter arrives percent-encoded and is decoded as UTF-8. A
                            // missing url makes decode throw, which leaves the intent without
                            // either extra.
                            intent.putExtra("ExtraUrl", URLDecoder.decode(url, "utf-8"));
                            intent.putExtra("is_external_url", uri.getBooleanQueryParameter("isExternal", false));
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        // This runs even after a failure above, so the web screen can open without
                        // a URL.
                        mainActivity.startActivity(intent);
                        break;
                    case "/open/category":// 打开某一分类内容页
                        try {
                            // Here id must parse as an int, not a long, and the name is decoded.
                            // The flag is false when absent or when it is "false" or "0", and true
                            // for any other value.
                            mainActivity.showFragment(CategoryContentFragment.newInstance(Integer.parseInt(id),
                                    URLDecoder.decode(uri.getQueryParameter("name"), "utf-8"),
                                    uri.getBooleanQueryParameter("needAddHighQualityTag", false)));
                        } catch (Exception e) {
                            Logger.e(tag, "", e);
                        }
                        break;
                    case "/open/rank":// 打开榜单详情
                        try {
                            mainActivity.showFragment(
                                    RankDetailFragment.newInstance(
                                            uri.getQueryParameter("key"),
                                            URLDecoder.decode(uri.getQueryParameter("title"), "utf-8"),
                                            uri.getQueryParameter("type"),
                                            uri.getBooleanQueryParameter("isPaid", false)
                                    )
                            );
                        } catch (Exception e) {
                            Logger.e(tag, "", e);
                        }
                        break;
                    case "/open/listenDetail":// 打开推荐列表
                        try {
                            // type must parse as an int and id as a long; if either fails, the
                            // fragment is not shown.
                            int type = Integer.parseInt(uri.getQueryParameter("type"));
                            String title = uri.getQueryParameter("title");
                            mainActivity.showFragment(ListenDetailFragment.newInstance(Long.parseLong(id), type, title));
                        } catch (Exception e) {
                            Logger.e(tag, "", e);
                        }
                        break;
                    case "/open/treasures": {// 打开付费精品内容页
                        // This local tag hides the logging field inside the block.
                        String tag = uri.getQueryParameter("tag");
                        mainActivity.showFragment(CategoryContentFragment.newInstance(
                                33, mainActivity.getString(R.string.paid_execellent_product), false, tag, 0));
                        break;
                    }
                    case "/buy/album":// 购买专辑
                        if (id != null) {
                            String title = uri.getQueryParameter("title");
                            try {
                                // The title is passed on as received, without decoding.
                                PurchaseHelper.payAlbum(Long.parseLong(id), title, mainActivity);
                            } catch (NumberFormatException e) {
                                Logger.e(tag, "", e);
                            }
                        }
                        break;
                    default:
                        break;
                }
            }
        }
    }
}
