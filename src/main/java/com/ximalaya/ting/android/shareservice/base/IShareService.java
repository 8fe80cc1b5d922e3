/*
 * Service for sharing. Callers list destinations, look one up by shareKey, start a share either by
 * key or with a destination object, add destinations and reorder the list.
 */
package com.ximalaya.ting.android.shareservice.base;

import android.app.Activity;
import android.support.annotation.NonNull;

import com.ximalaya.ting.android.routeservice.base.IService;
import com.ximalaya.ting.android.shareservice.BaseShareDstType;
import com.ximalaya.ting.android.shareservice.ShareContent;

import java.util.List;

public interface IShareService extends IService {

    /**
     * Elements are BaseShareDstType, whose equals compares only shareKey. Contains or remove
     * checks on this list therefore match any destination with the same key.
     */
    List<BaseShareDstType> getShareDstTypes();

    /**
     * 根据shareKey找到对应的分享类型。
     * @return 对应的分享类型
     */
    BaseShareDstType queryShareType(@NonNull String shareKey);

    /**
     * 分享。
     */
    void share(String shareKey, Activity activity , ShareContent shareContent, IShareResultCallBack callback);

    /**
     * 分享。
     */
    void share(IShareDstType shareDstType, Activity activity, ShareContent shareContent, IShareResultCallBack callback);

    void releaseShareTypeCallback(IShareDstType shareDstType);

    /**
     * 添加新分享目标
     */
    void addShareType(BaseShareDstType shareDstType);

    /**
     * 重新排序当前ShareDstType List
     */
    void sortShareDstType(List<BaseShareDstType> shareDstTypes);

}
