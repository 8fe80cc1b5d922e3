/*
 * Supplies the pages of a banner ViewPager. buildItemViews makes one ImageView per Banner in
 * advance, and instantiateItem loads that banner's image and sets a click handler that routes by
 * content type to a fragment, a web activity, a web view fragment or track playback. The images
 * and banners lists share indexes, so notifyDataSetChanged rebuilds the views before the pager
 * recreates its pages. circular and finite decide whether the count is the real size or
 * open-ended, and focusType decides which click and trace events are sent.
 */
package com.ximalaya.ting.android.aliyun.adapter;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.ximalaya.ting.android.aliyun.activity.MainActivity;
import com.ximalaya.ting.android.aliyun.activity.WebActivityNew;
import com.ximalaya.ting.android.aliyun.album.AlbumContentFragment;
import com.ximalaya.ting.android.aliyun.album.AlbumDetailFragment;
import com.ximalaya.ting.android.aliyun.discover.AlbumListFragment;
import com.ximalaya.ting.android.aliyun.discover.ListenDetailFragment;
import com.ximalaya.ting.android.aliyun.fragment.web.WebViewFragment;
import com.ximalaya.ting.android.aliyun.helper.CommonUtils;
import com.ximalaya.ting.android.aliyun.helper.PlaybackHelper;
import com.ximalaya.ting.android.framework.fragment.BaseFragment;
import com.ximalaya.ting.android.framework.support.ImageManager;
import com.ximalaya.ting.android.framework.util2.DisplayUtil;
import com.ximalaya.ting.android.huawei.R;
import com.ximalaya.ting.android.opensdk.model.banner.Banner;
import com.ximalaya.ting.android.xmtrace.XmTraceApi;

import java.util.ArrayList;
import java.util.List;

public class BannerPagerAdapter extends PagerAdapter {

    /**
     * Must be non-null and stay index-aligned with images; each index i shows banners.get(i).
     */
    private List<Banner> banners;

    private BaseFragment fragment;
    /**
     * Taken once from the fragment in the constructor. Navigation cases cast it to MainActivity,
     * so they require the host activity to be one.
     */
    private Activity activity;
    private ArrayList<ImageView> images = new ArrayList<>();
    /**
     * Six ids shown instead of a download when a banner's URL is the literal "local"; only
     * positions 0 to 5 can use them.
     */
    private int[] placeholderIds = {R.drawable.img_huawei_2019_123, R.drawable.focus_img_nonet
            , R.drawable.focus_img_nonet
            , R.drawable.focus_img_nonet
            , R.drawable.focus_img_nonet
            , R.drawable.focus_img_nonet};

    /**
     * With -1 no click or trace events are sent. With 0 the find_default_focus event and both
     * trace events are sent, and with 1 only find_ranking_focus is sent.
     */
    private int focusType = -1;
    private boolean circular = false;
    private boolean finite = false;

    /**
     * Neither setter notifies the pager; the flag takes effect the next time it reads getCount or
     * instantiates a page.
     */
    public void setCircular(boolean circular) {
        this.circular = circular;
    }

    public void setFinite(boolean finite) {
        this.finite = finite;
    }

    public BannerPagerAdapter(BaseFragment fragment, List<Banner> banners, int focusType) {
        this.banners = banners;
        this.fragment = fragment;
        this.activity = fragment.getActivity();
        this.focusType = focusType;
        buildItemViews();
    }

    public BannerPagerAdapter(BaseFragment fragment, List<Banner> banners) {
        this(fragment, banners, -1);
    }

    /**
     * Returns a new list without banners of content type 1 or 5 and leaves the input untouched; a
     * null input gives an empty list.
     */
    public static List<Banner> filterBanners(List<Banner> banners) {
        List<Banner> data = new ArrayList<>();
        if (banners != null) {
            for (Banner item : banners) {
                if (item.getBannerContentType() != 1
                        && item.getBannerContentType() != 5) {
                    data.add(item);
                }
            }
        }
        return data;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // The page object is the view that was added for this page.
        ImageView imageView = (ImageView) object;
        // Drops the drawable, its callback and the plain tag so the detached view keeps no image;
        // the keyed default_in_src tag stays set.
        imageView.setLayoutParams(new ViewGroup.LayoutParams(DisplayUtil.getScreenShortSide(activity) - DisplayUtil.dp2px(activity, 15) * 2, ViewGroup.LayoutParams.WRAP_CONTENT));
        if (imageView.getDrawable() != null) {
            imageView.getDrawable().setCallback(null);
        }
        imageView.setImageBitmap(null);
        imageView.setTag(null);
        container.removeView(imageView);

    }

    @Override
    public int getCount() {
        // Circular without finite reports Integer.MAX_VALUE, when there are banners, so the pager
        // can keep scrolling. Finite always wins over circular.
        if (finite || !circular || images.isEmpty()) {
            return images.size();
        } else {
            return Integer.MAX_VALUE;
        }
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public int getItemPosition(Object object) {
        // POSITION_NONE makes the ViewPager destroy and re-instantiate every page after a change,
        // which is needed because buildItemViews replaces all the ImageViews.
        return POSITION_NONE;
    }

    @Override
    public void notifyDataSetChanged() {
        // Rebuilding comes before super, so the pager sees the new views when it recounts and
        // re-instantiates.
        buildItemViews();
        super.notifyDataSetChanged();
    }

    private void buildItemViews() {
        images.clear();
        // Width is the screen's short side less 20 dp, and height keeps a 0.46875 ratio. For
        // example, a 1080 px side with 20 dp equal to 60 px gives width 1020 and height 478, since
        // the cast truncates 478.125.
        int width = DisplayUtil.getScreenShortSide(activity) - DisplayUtil.dp2px(activity, 20);
        // This one LayoutParams instance is shared by all the views.
        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(width, (int) (width * 0.46875f));
        for (final Banner banner : banners) {
            ImageView imageView = new ImageView(activity);
            imageView.setScaleType(ImageView.ScaleType.FIT_XY);
            imageView.setLayoutParams(params);
            images.add(imageView);
        }
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // With 3 banners, circular position 7 maps to 7 % 3 = 1. Without circular, the position is
        // used as it is and must be below the size.
        if (images.size() != 0 && circular) {
            position = position % images.size();
        }
        ImageView imageView = images.get(position);
        final Banner banner = banners.get(position);
        imageView.setTag(R.id.default_in_src, true);
        imageView.setContentDescription(banner.getBannerShortTitle());
        // A slip trace is sent each time a page is instantiated, including pages the pager builds
        // ahead of the visible one.
        trackFocusSlip(position, banner);

        // The length check keeps a "local" banner at position 6 or above from indexing past the
        // array; such a banner goes to the image loader instead.
        if ("local".equals(banner.getBannerUrl()) && position < placeholderIds.length) {
            imageView.setImageResource(placeholderIds[position]);
        } else {
            ImageManager.getInstance(activity).displayImage(fragment, imageView
                    , banner.getBannerUrl(), R.drawable.focus_img_nonet);
        }
        final int finalPosition = position;
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (focusType >= 0 && activity != null && activity.getApplicationContext() != null) {
                    if (focusType == 0)
                        CommonUtils.trackEvent(activity, "find_default_focus");
                    else if (focusType == 1)
                        CommonUtils.trackEvent(activity, "find_ranking_focus");
                }

                trackFocusClick(finalPosition, banner);

                // Content types with no case, and redirect cases with an empty URL, do nothing
                // beyond the events above.
                switch (banner.getBannerContentType()) {
                    case 2:
                        ((MainActivity) activity).showFragment(
                                AlbumDetailFragment.newInstance(banner.getBannerContentId()));
                        break;
                    case 4:
                        if (!TextUtils.isEmpty(banner.getBannerRedirectUrl())) {
                            // Opens a separate activity and passes the URL plus the banner's share
                            // and external flags as extras.
                            Intent intent = new Intent(activity, WebActivityNew.class);
                            intent.putExtra("ExtraUrl", banner.getBannerRedirectUrl());
                            intent.putExtra("show_share_btn", banner.isCanShare());
                            intent.putExtra("is_external_url", banner.isExternalUrl());
                            activity.startActivity(intent);
                        }
                        break;
                    case 6:
                        ((MainActivity) activity).showFragment(
                                AlbumContentFragment.newFocusInstance(banner.getBannerContentType(), banner.getBannerId(), banner.getBannerTitle()));
                        break;
                    case 7:
                        ((MainActivity) activity).showFragment(
                                AlbumListFragment.newInstance(banner.getBannerContentType(), banner.getBannerId(), banner.getBannerTitle()));
                        break;
                    case 8:
                        // Cases 8 and 10 both open WebViewFragment with the URL and content type.
                        // Case 10 goes through openWebPage, which also skips a finishing activity.
                        if (!TextUtils.isEmpty(banner.getBannerRedirectUrl())) {
                            Bundle webBundle = new Bundle();
                            webBundle.putString("ExtraUrl", banner.getBannerRedirectUrl());
                            webBundle.putInt("web_view_type", banner.getBannerContentType());
                            ((MainActivity) activity).startFragment(WebViewFragment.class, webBundle);
                        }
                        break;
                    case 3:
                        PlaybackHelper.playTrackById(activity, banner.getTrackId());

                        break;
                    case 51:
                        ((MainActivity) activity).startFragment(com.ximalaya.ting.android.aliyun.album.AlbumListFragment.class, null);
                        break;
                    case 10:
                        if (!TextUtils.isEmpty(banner.getBannerRedirectUrl())) {
                            openWebPage(banner);
                        }
                        break;
                    case 9:
                        // The column content type maps to 1 for album and 2 for track. Any other
                        // value breaks out of the switch before startFragment, so nothing opens.
                        Bundle bundle = new Bundle();
                        bundle.putLong("id", banner.getColumnId());
                        if ("album".equals(banner.getColumnContentType())) {
                            bundle.putInt("contentType", 1);
                        } else if ("track".equals(banner.getColumnContentType())) {
                            bundle.putInt("contentType", 2);
                        } else {
                            break;
                        }
                        ((MainActivity) activity).startFragment(ListenDetailFragment.class, bundle);
                        break;
                    default:
                        break;

                }
            }
        });
        // A view can have only one parent. In circular mode one ImageView serves every position
        // with the same remainder, so it is detached first to keep addView from throwing.
        if (imageView.getParent() != null && imageView.getParent() instanceof ViewGroup) {
            ((ViewGroup) imageView.getParent()).removeView(imageView);
        }

        container.addView(imageView);

        return imageView;
    }

    /**
     * Sent only for focusType 0 and a non-null banner; the position is the remapped banner index
     * captured by the listener.
     */
    private void trackFocusClick(int finalPosition, Banner banner) {
        if (banner != null && focusType == 0) {
            new XmTraceApi.TraceEventBuilder().click(30795)
                    .putParam("position", String.valueOf(finalPosition))
                    .putParam("focusTitle", banner.getBannerTitle())
                    .putParam("focusId", String.valueOf(banner.getBannerId()))
                    .putParam("currPage", "recAlbums")
                    .send();
        }
    }

    private void trackFocusSlip(int finalPosition, Banner banner) {
        if (banner != null && focusType == 0) {
            new XmTraceApi.TraceEventBuilder().setMetaId(30796)
                    .setServiceId("slipPage")
                    .putParam("position", String.valueOf(finalPosition))
                    .putParam("focusTitle", banner.getBannerTitle())
                    .putParam("focusId", String.valueOf(banner.getBannerId()))
                    .putParam("currPage", "recAlbums")
                    .send();
        }
    }

    private void openWebPage(Banner banner) {
        // A finishing activity gets no fragment. runOnUiThread runs the block at once when called
        // on the UI thread, as it is from a click.
        if (activity.isFinishing()) {
            return;
        }

        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Bundle bundle = new Bundle();
                bundle.putString("ExtraUrl", banner.getBannerRedirectUrl());
                bundle.putInt("web_view_type", banner.getBannerContentType());
                ((MainActivity) activity).startFragment(WebViewFragment.class, bundle);
            }
        });
    }
}
