/*
 * Short-lived Activity that performs one Weibo share. It reads a WebShareContent from the
 * "wb_model" extra set by SinaWBShareType, registers the Weibo SDK, builds a WeiboMultiMessage and
 * sends it. The SDK returns its result through onNewIntent into doResultIntent, which calls one of
 * the WbShareCallback methods. Each of those reports a code to SinaWBShareType.ShareCallbackHolder
 * and closes the activity.
 */
package com.ximalaya.ting.android.shareservice;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.sina.weibo.sdk.WbSdk;
import com.sina.weibo.sdk.api.ImageObject;
import com.sina.weibo.sdk.api.TextObject;
import com.sina.weibo.sdk.api.WebpageObject;
import com.sina.weibo.sdk.api.WeiboMultiMessage;
import com.sina.weibo.sdk.auth.AuthInfo;
import com.sina.weibo.sdk.share.WbShareCallback;
import com.sina.weibo.sdk.share.WbShareHandler;
import com.sina.weibo.sdk.utils.Utility;

public class SinaWBShareActivity extends Activity implements WbShareCallback {
    private WbShareHandler shareHandler;

    private ShareContent.WebShareContent shareModel;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A missing extra yields null, and the activity then finishes without creating
        // shareHandler.
        shareModel = (ShareContent.WebShareContent) getIntent().getSerializableExtra("wb_model");
        if (shareModel == null) {
            finish();
        } else {
            //注册新浪分享
            WbSdk.install(getApplicationContext(), new AuthInfo(getApplicationContext(), "YOUR_WEIBO_APP_KEY", "http://share.example", "email,direct_messages_read,direct_messages_write,friendships_groups_read,friendships_groups_write,statuses_to_me_read,follow_app_official_microblog,invitation_write"));
            // The handler must be registered before shareToWeibo sends a message through it.
            shareHandler = new WbShareHandler(SinaWBShareActivity.this);
            shareHandler.registerApp();

            shareToWeibo();
        }
    }

    private void shareToWeibo() {
        WeiboMultiMessage message = new WeiboMultiMessage();
        // For an image-only share the full image is preferred and the thumbnail is used only when
        // imageData is null. Every other type combines text, a webpage card and the thumbnail.
        if(shareModel.getMediaType() == 1){
            message.imageObject = buildImageObject(shareModel.getImageData() != null ? shareModel.getImageData() : shareModel.getThumbData());
        }else{
            message.textObject = buildTextObject();
            message.mediaObject = buildWebpageObject();
            message.imageObject = buildImageObject(shareModel.getThumbData());
        }
        shareHandler.shareMessage(message, false);
    }

    private TextObject buildTextObject() {
        TextObject object = new TextObject();
        // When both strings are non-empty and the text contains the title, every occurrence of the
        // title is removed. For example, title "Song" and text "Song now playing" give " now
        // playing". Otherwise the text is kept as is, null included.
        if (!TextUtils.isEmpty(shareModel.getText()) && !TextUtils.isEmpty(shareModel.getTitle()) && shareModel.getText().contains(shareModel.getTitle())) {
            object.text = shareModel.getText().replace(shareModel.getTitle(),"");
        } else {
            object.text = shareModel.getText();
        }
        return object;
    }

    private ImageObject buildImageObject(byte[] bytes) {
        ImageObject object = new ImageObject();
        object.imageData = bytes;
        return object;
    }

    private WebpageObject buildWebpageObject() {
        WebpageObject object = new WebpageObject();
        // Each webpage object gets a fresh generated identifier.
        object.identify = Utility.generateGUID();
        object.description = shareModel.getDescription();
        // Falls back to the full image bytes when no thumbnail was supplied.
        object.thumbData = shareModel.getThumbData() == null ? shareModel.getImageData() : shareModel.getThumbData();
        object.title = shareModel.getTitle();
        object.actionUrl = shareModel.getUrl();
        return object;
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // shareHandler is null when onCreate finished early for lack of content, so no result is
        // processed then.
        if (shareHandler != null) {
            shareHandler.doResultIntent(intent, this);
        }
    }

    @Override
    public void onWbShareSuccess() {
        // Codes sent here: 0 for success, 2 for cancel and 1 for failure. SinaWBShareType maps
        // them back onto shareSuccess or shareFail.
        SinaWBShareType.ShareCallbackHolder.getInstance().notifyResult(0);
        finish();
    }

    @Override
    public void onWbShareCancel() {
        SinaWBShareType.ShareCallbackHolder.getInstance().notifyResult(2);
        finish();
    }

    @Override
    public void onWbShareFail() {
        SinaWBShareType.ShareCallbackHolder.getInstance().notifyResult(1);
        finish();
    }
}
