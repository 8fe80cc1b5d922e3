package com.ximalaya.ting.android.shareservice;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.sina.weibo.sdk.api.ImageObject;
import com.sina.weibo.sdk.api.TextObject;
import com.sina.weibo.sdk.api.WebpageObject;
import com.sina.weibo.sdk.auth.AuthInfo;
import com.sina.weibo.sdk.c.i;
import com.sina.weibo.sdk.share.b_2;

public class SinaWBShareActivity extends Activity implements com.sina.weibo.sdk.share.a_2 {
    private b_2 shareHandler;

    private ShareContent.WebShareContent shareModel;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The extra is put by SinaWBShareType.startShare; without it the activity closes and no
        // result is reported, so the stored callback never fires.
        shareModel = (ShareContent.WebShareContent) getIntent().getSerializableExtra("wb_model");
        if (shareModel == null) {
            finish();
        } else {
            //注册新浪分享
            com.sina.weibo.sdk.b_2.a(getApplicationContext(), new AuthInfo(getApplicationContext(), "YOUR_WEIBO_APP_KEY", "http://share.example", "email,direct_messages_read,direct_messages_write,friendships_groups_read,friendships_groups_write,statuses_to_me_read,follow_app_official_microblog,invitation_write"));
            // The handler is created before shareToWeibo and onNewIntent use it.
            shareHandler = new b_2(SinaWBShareActivity.this);
            shareHandler.a();

            shareToWeibo();
        }
    }

    private void shareToWeibo() {
        com.sina.weibo.sdk.api.a_2 message = new com.sina.weibo.sdk.api.a_2();
        // Media type 1 shares only an image and prefers the full image over the thumbnail. Any
        // other type shares text, a webpage and the thumbnail.
        if(shareModel.getMediaType() == 1){
            message.b = buildImageObject(shareModel.getImageData() != null ? shareModel.getImageData() : shareModel.getThumbData());
        }else{
            message.a = buildTextObject();
            message.c = buildWebpageObject();
            message.b = buildImageObject(shareModel.getThumbData());
        }
        shareHandler.a(message, false);
    }

    private TextObject buildTextObject() {
        TextObject object = new TextObject();
        // Removes the title from the text when the text contains it. For example, text "Song -
        // listen now" with title "Song" becomes " - listen now". If either is empty, the text is
        // used as is.
        if (!TextUtils.isEmpty(shareModel.getText()) && !TextUtils.isEmpty(shareModel.getTitle()) && shareModel.getText().contains(shareModel.getTitle())) {
            object.g = shareModel.getText().replace(shareModel.getTitle(),"");
        } else {
            object.g = shareModel.getText();
        }
        return object;
    }

    private ImageObject buildImageObject(byte[] bytes) {
        ImageObject object = new ImageObject();
        object.g = bytes;
        return object;
    }

    private WebpageObject buildWebpageObject() {
        WebpageObject object = new WebpageObject();
        object.c = i.a();
        object.e = shareModel.getDescription();
        // The thumbnail is preferred here, which is the reverse of the image-only branch.
        object.f = shareModel.getThumbData() == null ? shareModel.getImageData() : shareModel.getThumbData();
        object.a = shareModel.getTitle();
        object.g = shareModel.getUrl();
        return object;
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // The handler is null if onCreate finished early for lack of a model.
        if (shareHandler != null) {
            shareHandler.a(intent, this);
        }
    }

    /**
     * Reports code 0, which SinaWBShareType treats as success.
     */
    @Override
    public void a() {
        SinaWBShareType.ShareCallbackHolder.getInstance().notifyResult(0);
        finish();
    }

    /**
     * Reports code 2, which SinaWBShareType treats as cancel.
     */
    @Override
    public void b() {
        SinaWBShareType.ShareCallbackHolder.getInstance().notifyResult(2);
        finish();
    }

    /**
     * Reports code 1, which SinaWBShareType treats as failure.
     */
    @Override
    public void c() {
        SinaWBShareType.ShareCallbackHolder.getInstance().notifyResult(1);
        finish();
    }
}
