/*
 * Hosts a WebViewFragment in the activity's container. onCreate reads the URL and display flags
 * from the launching Intent, trying the direct extra, then a nested bundle, then a fixed host, and
 * passes them to the fragment as arguments. Later intents reload the existing WebView rather than
 * rebuilding the fragment. Activity results reach the fragment before the superclass, and Back
 * walks the WebView history before closing the activity.
 */
package com.ximalaya.ting.android.aliyun.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.webkit.WebView;

import com.ximalaya.ting.android.aliyun.fragment.web.WebViewFragment;
import com.ximalaya.ting.android.huawei.R;

@SuppressLint("NewApi")
public class WebActivityNew extends BaseFragmentActivity2 {
	private WebViewFragment webFragment = null;
    /**
     * Left empty on purpose; the only fragment is added through addFragment in onCreate.
     */
    @Override
    public void attachFragment(Fragment fragment) {
        // 用不到装载Fragment,这里可以屏蔽
    }
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_web);
        
        Intent intent = getIntent();
        String url = null;
        if (intent != null && intent.hasExtra("ExtraUrl")) {
        	url = intent.getStringExtra("ExtraUrl");
        }
        // The bundle is read only when the direct extra is missing or empty. A null bundle leaves
        // url unset, so the default below applies.
        if(TextUtils.isEmpty(url) && intent!=null){
        	Bundle bundle = intent.getBundleExtra("BundleExtra");
        	if(null!=bundle)
        		url = bundle.getString("ExtraUrl");
        }
        // A null intent or a missing extra yields false without reading the boolean.
        boolean isExternalUrl = intent == null || !intent.hasExtra("is_external_url") ? false : intent.getBooleanExtra("is_external_url", false);
        
        if (TextUtils.isEmpty(url)) {
        	url = "www.audio-app.example";
        }
    	boolean showShareBtn = intent!=null && intent.getBooleanExtra("show_share_btn", false);
        String coverPath = intent == null ? "" : intent.getStringExtra("share_cover_path");
        boolean show_titlebar = (intent!=null&&intent.getBooleanExtra(
                "WEB_TITLE_BAR_VISIBLE", false)) ? true : false;
        webFragment = new WebViewFragment();
        Bundle args = new Bundle();
        args.putString("ExtraUrl", url);
        args.putBoolean("show_share_btn", showShareBtn);
        args.putString("share_cover_path", coverPath);
        args.putBoolean("is_external_url", isExternalUrl);
        args.putBoolean("WEB_TITLE_BAR_VISIBLE", show_titlebar);
        webFragment.setArguments(args);
        addFragment(R.id.container_layout, webFragment);
    }   
    
    @Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Unlike onCreate, only the direct extra is read here. An empty URL, or a fragment whose
		// WebView is not yet available, leaves the current page as it is.
		String url = intent.getStringExtra("ExtraUrl");
		if (webFragment != null && !TextUtils.isEmpty(url)) {
			WebView webView = webFragment.getWebView();
			if (webView != null) {
				webView.loadUrl(url);
			}
		}
	}

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The fragment gets the result before the superclass handler runs.
        if (webFragment != null) {
        	webFragment.onActivityResult(requestCode, resultCode, data);
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

	@Override
	public void onBackPressed() {
		if (webFragment != null) {
			// When goBackInWebView reports false, the default Back handling runs.
			if (!webFragment.goBackInWebView()) {
				super.onBackPressed();
			}
		} else {
			super.onBackPressed();
		}
	}
}
