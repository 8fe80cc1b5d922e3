/*
 * Adds slide-to-close handling to BaseFragment: once the activity is created, the slide finish
 * listener hands the fragment to the host activity through backToMainActivity. onFocusChanged
 * either finishes the activity or triggers its back handling. The fragment also keeps a list of
 * back-press listeners whose admission depends on three flags.
 */
package com.ximalaya.ting.android.framework.fragment;

import android.os.Bundle;
import android.os.Looper;

import com.ximalaya.ting.android.framework.activity.BaseFragmentActivity;
import com.ximalaya.ting.android.framework.callback.BackPressListener;
import com.ximalaya.ting.android.framework.view.SlideView.OnFinishListener;
import com.ximalaya.ting.android.opensdk.util.Logger;

import java.util.ArrayList;
import java.util.List;

public abstract class SlideBackFragment extends BaseFragment {

	protected List<BackPressListener> backPressListeners = new ArrayList<BackPressListener>();

	protected boolean listenerAllowed = true;

	protected boolean interceptBack = true;

	protected boolean listenersLocked = false;


	public SlideBackFragment() {
		super();

	}

	public SlideBackFragment(boolean slideMode, OnFinishListener finishListener) {
		super(slideMode, finishListener);

	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		// super must run first: it installs the constructor's finish listener, which
		// setSlideListener then replaces. Outside slide mode the replacement is ignored.
		super.onActivityCreated(savedInstanceState);
		// 侧滑关闭时交还给MainActivity处理
		setSlideListener(new OnFinishListener() {
			@Override
			public boolean onFinish() {
				backToMainActivity();
				return true;
			}
		});
	}
	
	public boolean shouldInterceptBack(){
		return false;
	}
	
	/**
	 * Runs at once on the main thread or is posted to the UI thread otherwise. It acts only when
	 * the host class name contains MainActivity, then attaches this fragment through
	 * BaseFragmentActivity.
	 */
	public void backToMainActivity() {
		if(!isAdded()||getActivity()==null)return;
		
		Runnable runnable = new Runnable() {
			
			@Override
			public void run() {
				if(getActivity() == null || !getActivity().getClass().getName().contains("MainActivity")){
					return;
				}
				((BaseFragmentActivity) getActivity()).attachFragment(SlideBackFragment.this);
			}
		};
		if(Looper.myLooper() == Looper.getMainLooper()){
			runnable.run();
		}else if(getActivity()!=null){
			getActivity().runOnUiThread(runnable);
		}
		
	}

	protected void goBackToPrevious() {

		onFocusChanged(false);
	}

	/**
	 * finish为true时结束Activity，否则执行Activity的返回
	 */
	protected void onFocusChanged(boolean finish) {

		
		Logger.d("backPress",getClass().getSimpleName());
		
		// Checks only isAdded; any exception from finish or onBackPressed is printed and
		// swallowed.
		boolean isSafeToUpdate = isAdded();
		try {
			if (isSafeToUpdate) {
				if (finish) {
					getActivity().finish();
				}else{
					getActivity().onBackPressed();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	@Override
	public boolean popChildFragment() {
		return false;
	}

	public void addBackPressListener(BackPressListener s) {
		if (s != null) {
			// Adds the listener when both interceptBack and listenerAllowed are set, or when
			// listeners are unlocked; otherwise it is removed and invoked at once. With the
			// defaults it is added.
			if ( (interceptBack && listenerAllowed) || (!listenersLocked)) {
				backPressListeners.add(s);
			} else {
				backPressListeners.remove(s);
				s.onBackPress();
			}
		}

	}

}
