package com.ximalaya.ting.android.aliyun.album;

import com.ximalaya.ting.android.framework.view.SlideView;
import com.ximalaya.ting.android.opensdk.datatrasfer.CommonRequest;
import com.ximalaya.ting.android.opensdk.datatrasfer.IDataCallBack;
import com.ximalaya.ting.android.opensdk.model.album.AlbumList;

import java.util.HashMap;
import java.util.Map;

/**
 * The albums of one tag in the paid category, 20 per page. It takes AlbumContentFragment's
 * category arguments and list, and only asks the paid-by-tag endpoint instead.
 */
public class TagAlbumFragment extends AlbumContentFragment {

    public TagAlbumFragment() {
        super();
    }

    public TagAlbumFragment(boolean canReturn, SlideView.OnFinishListener slideListener) {
        super(canReturn, slideListener);
    }

    public static TagAlbumFragment newInstance(int categoryId, String tagName, boolean showTitleBar, boolean canReturn, int fromPage) {
        // The same arguments as a category's tag list.
        TagAlbumFragment fragment = new TagAlbumFragment(canReturn, null);
        fragment.setArguments(newCategoryInstance(categoryId, tagName, showTitleBar, canReturn, fromPage).getArguments());
        return fragment;
    }

    @Override
    protected void loadData() {
        // One request at a time, as in the category list; page is advanced by showAlbums.
        if (loading) {
            return;
        }
        loading = true;

        Map<String, String> params = new HashMap<>();
        params.put("category_id", categoryId);
        params.put("tag_name", tagName);
        params.put("page", "" + page);
        params.put("count", "20");
        CommonRequest.getPaidAlbumByTag(params, new IDataCallBack<AlbumList>() {
            @Override
            public void onSuccess(AlbumList albumList) {
                loading = false;
                if (albumList != null) {
                    showAlbums(albumList.getAlbums(), albumList.getTotalPage());
                } else {
                    showAlbums(null, 0);
                }
            }

            @Override
            public void onError(int code, String message) {
                showError();
            }
        });
    }
}
