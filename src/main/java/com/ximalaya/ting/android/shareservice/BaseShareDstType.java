/*
 * Base class for one share destination. doShareAction stores the result callback, rejects a null
 * or finishing Activity with failure code 6, and otherwise keeps the content and hands off to the
 * subclass's startShare. Subclasses report the outcome through shareSuccess or shareFail, which
 * forward to the stored callback until releaseData clears it. Equality and hashing depend only on
 * shareKey.
 */
package com.ximalaya.ting.android.shareservice;

import android.app.Activity;

import com.ximalaya.ting.android.shareservice.base.IShareDstType;
import com.ximalaya.ting.android.shareservice.base.IShareResultCallBack;
import com.ximalaya.ting.android.shareservice.base.ShareFailMsg;

public abstract class BaseShareDstType implements IShareDstType {

    protected ShareContent shareContent;
    private IShareResultCallBack callback;

    public String shareKey;

    @Override
    public void shareSuccess() {
        if(callback!=null){
            callback.onShareSuccess();
        }
    }

    @Override
    public void shareFail(ShareFailMsg msg) {
        if(callback!=null){
            callback.onShareFail(msg);
        }
    }

    @Override
    public void doShareAction(Activity activity , ShareContent shareContent, IShareResultCallBack callback) {
        // The callback is stored before the activity check so that the invalid-activity failure on
        // the next lines can still reach the caller.
        this.callback = callback;
        if(activity == null || activity.isFinishing()){
            this.shareFail(new ShareFailMsg(6, "无效的参数！"));
            return;
        }
        this.shareContent = shareContent;
        this.startShare(activity);
    }

    @Override
    public void releaseData(){
        this.callback = null;
        this.shareContent = null;
    }

    protected abstract void startShare(Activity activity);

    @Override
    public int hashCode() {
        // A null key hashes to 0 and any other key to its hash plus 629, which keeps it consistent
        // with equals: equal keys give equal hashes.
        return shareKey==null?0:shareKey.hashCode()+629;
    }

    @Override
    public boolean equals(Object o) {
        // Two null keys count as equal, so keyless destinations all match one another.
        return o != null && o instanceof BaseShareDstType && (shareKey == null ? ((BaseShareDstType) o).shareKey == null : shareKey.equals(((BaseShareDstType) o).shareKey));
    }
}
