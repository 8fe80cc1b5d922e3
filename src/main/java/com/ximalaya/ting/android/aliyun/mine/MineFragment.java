/*
 * Builds the personal page: the login avatar and name, plus entries for downloads, collections,
 * history and purchased albums. Each entry opens its fragment in the main container, and all but
 * purchased albums also log a usage event. onResume refreshes the login display, so the avatar and
 * name are tappable only while no user is logged in. Saved nickname and avatar come from the
 * account manager, and a fetched announcer profile is written back there.
 */
package com.ximalaya.ting.android.aliyun.mine;

import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.ximalaya.ting.android.aliyun.account.AccountManager;
import com.ximalaya.ting.android.aliyun.activity.MainActivity;
import com.ximalaya.ting.android.aliyun.fragment.BaseFragment;
import com.ximalaya.ting.android.aliyun.download.DownloadingFragment;
import com.ximalaya.ting.android.aliyun.helper.EventReporter;
import com.ximalaya.ting.android.aliyun.helper.StoragePermissionHelper;
import com.ximalaya.ting.android.framework.support.ImageManager;
import com.ximalaya.ting.android.huawei.R;
import com.ximalaya.ting.android.opensdk.datatrasfer.CommonRequest;
import com.ximalaya.ting.android.opensdk.datatrasfer.IDataCallBack;
import com.ximalaya.ting.android.opensdk.model.album.Announcer;
import com.ximalaya.ting.android.opensdk.model.album.AnnouncerListByIds;
import com.ximalaya.ting.android.opensdk.util.SharedPreferencesUtil;

import java.util.HashMap;
import java.util.Map;

public class MineFragment extends BaseFragment implements View.OnClickListener{
	private ImageView avatarView;
	private TextView nameView;
	private SharedPreferencesUtil prefs;
	/**
	 * No loading, error or empty views are supplied, so the base fragment has none to show for
	 * this page.
	 */
	@Override
	protected View createLoadingView() {
		return null;
	}
	
	@Override
	protected View createErrorView() {
		return null;
	}
	
	@Override
	protected View createEmptyView() {
		return null;
	}
	
	/**
	 * The avatar and name get their click listeners in refreshLoginState rather than here, because
	 * whether they respond depends on the login state.
	 */
	@Override
	protected void initView(Bundle savedInstanceState) {
		findViewInContent(R.id.mine_down).setOnClickListener(this);
		findViewInContent(R.id.mine_collect).setOnClickListener(this);
		findViewInContent(R.id.mine_history).setOnClickListener(this);
		avatarView = (ImageView) findViewInContent(R.id.login_mine_iv);
		nameView = (TextView) findViewInContent(R.id.login_mine_name);
		findViewInContent(R.id.tv_my_purchased).setOnClickListener(this);
		prefs=SharedPreferencesUtil.getInstance(getActivity());
	}
	
	@Override
	public void onClick(View v) {
	    switch (v.getId()){
	    case R.id.login_mine_iv:
	    case R.id.login_mine_name:
	        // onClick calls logout when no one is logged in, and logout opens the login screen.
	        if(!AccountManager.getInstance().isLoggedIn()){
				logout();
			} else {
				Toast.makeText(getActivity().getApplicationContext(), "已经登录", Toast.LENGTH_SHORT).show();
			}
			EventReporter.getInstance(getActivity().getApplicationContext()).saveEvent(hostActivity, 
		    		"view 排行  page", "2101", 230, "", "from_page", 10, "Personal", "Login", 0.0);
	        break;
	    case R.id.mine_down:
			// From API 23 storage access is granted at runtime, so the downloads page opens only
			// after the helper reports the permission was granted.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
				StoragePermissionHelper.requestStoragePermission((MainActivity)hostActivity, new StoragePermissionHelper.PermissionCallback() {
					@Override
					public void onGranted() {
						addMainFragment(new DownloadingFragment());
			    		EventReporter.getInstance(getActivity().getApplicationContext()).saveEvent(hostActivity, 
			    				"view 排行  page", "2101", 230, "", "from_page", 10, "Personal", "Download", 0.0);
					}

					@Override
					public void onDenied() {
						Toast.makeText(context,"尚未获得读取SD卡权限，请授权后使用！",Toast.LENGTH_SHORT).show();						
					}
				});
			} else {
				addMainFragment(new DownloadingFragment());
	    		EventReporter.getInstance(getActivity().getApplicationContext()).saveEvent(hostActivity, 
	    				"view 排行  page", "2101", 230, "", "from_page", 10, "Personal", "Download", 0.0);
			}
	        break;
	    case R.id.mine_collect:
	    	addMainFragment(new CollectionFragment());
    		EventReporter.getInstance(getActivity().getApplicationContext()).saveEvent(hostActivity, 
    				"view 排行  page", "2101", 230, "", "from_page", 10, "Personal", "Collect", 0.0);
	        break;
	    case R.id.mine_history:
	        addMainFragment(new HistoryFragment());
    		EventReporter.getInstance(getActivity().getApplicationContext()).saveEvent(hostActivity, 
    				"view 排行  page", "2101", 230, "", "from_page", 10, "Personal", "History", 0.0);
	        break;
	    case R.id.tv_my_purchased:
	    	addMainFragment(new PurchasedAlbumsFragment());
	        break;
	    default:
	        break;
	    }
	}
	
	/**
	 * Fetches the announcer profile only when neither a name nor an avatar has been saved yet.
	 * super.onResume runs last, after the views are updated.
	 */
	@Override
	public void onResume() {
	    refreshLoginState();
        String name = AccountManager.getInstance().getSavedName(getContext());
        String pic=AccountManager.getInstance().getSavedPic(getContext());
        if(TextUtils.isEmpty(name)&&TextUtils.isEmpty(pic)){
            loadAnnouncerInfo();
        }
        if(prefs!=null&&prefs.getBoolean("playbar_to_visible")){
            updateMainView();
        }
        super.onResume();
	}
	
    /**
     * When logged in, removes the avatar and name listeners so a tap does not open login again.
     * When logged out, shows the default avatar and makes both views open login.
     */
    private void refreshLoginState() {
        if (AccountManager.getInstance().isLoggedIn()) {
            String name = AccountManager.getInstance().getSavedName(getContext());
            String pic=AccountManager.getInstance().getSavedPic(getContext());
            nameView.setText(name);
            ImageManager.getInstance(getActivity()).displayImage(this, avatarView, pic.trim(), R.drawable.mine_default);
            avatarView.setOnClickListener(null);
            nameView.setOnClickListener(null);
        } else {
            nameView.setText("点击登录");
            avatarView.setImageDrawable(getResources().getDrawable(R.drawable.mine_default));
            avatarView.setOnClickListener(this);
            nameView.setOnClickListener(this);
        }
    }

    private void loadAnnouncerInfo(){
        //只有登录方式为喜马拉雅账号时才同步主播信息
        if ("com.ximalaya.ting.android.HUAWEI_LOGIN".equals("com.ximalaya.ting.android.XIMALAYA_LOGIN")) {
            if (!AccountManager.getInstance().isLoggedIn()) {
                return;
            }
            // The request is keyed by the logged-in user's id. The first announcer returned is
            // saved, so the next onResume finds a name and skips the request.
            Map<String,String> map = new HashMap<>();
            map.put("ids", AccountManager.getInstance().getUserId());
            CommonRequest.getAnnouncersBatch(map, new IDataCallBack<AnnouncerListByIds>() {
                @Override
                public void onSuccess(AnnouncerListByIds object) {
                    if(object!=null&&object.getAnnouncers()!=null&&object.getAnnouncers().size()>0){
                        Announcer announcer=object.getAnnouncers().get(0);
                        AccountManager.getInstance().saveUserInfo(getContext(), announcer.getNickname(), announcer.getAvatarUrl());
                        nameView.setText(announcer.getNickname());
                        ImageManager.getInstance(getContext()).displayImage(MineFragment.this,avatarView,announcer.getAvatarUrl(),R.drawable.mine_default);
                    }
                }
    
                @Override
                public void onError(int code, String message) {
    
                }
            });
        }
    }

	/**
	 * Uses the same profile load as onResume, and it also depends on the login check inside.
	 */
	@Override
	protected void loadData() {
		loadAnnouncerInfo();
	}
	@Override
	public void onVisibilityAndResumeChanged(boolean isVisibleToUser,
			boolean isResume) {
		
	}
	
	@Override
	public int getLayoutId() {
		return R.layout.fra_mine;
	}
	
	/**
	 * Opens the login screen through the account manager; it is only reached from onClick when no
	 * user is logged in.
	 */
	public void logout()
	{
	    AccountManager.getInstance().launchLoginScreen();
	}
}
