/*
 * Binds album rows exactly as AlbumAdapter2 does, then hides info1 on every row.
 */
package com.ximalaya.ting.android.aliyun.adapter2;

import android.content.Context;
import android.view.View;

import com.ximalaya.ting.android.aliyun.adapter.AlbumAdapter;
import com.ximalaya.ting.android.aliyun.adapter.AlbumAdapter2;
import com.ximalaya.ting.android.framework.fragment.BaseFragment;

import java.util.List;

public class HiddenCountAlbumAdapter extends AlbumAdapter2 {

    public HiddenCountAlbumAdapter(Context activity, List<Object> list, BaseFragment baseFragment) {
        super(activity, list, baseFragment);
    }

    @Override
    protected void bindViewHolder(AlbumAdapter.AlbumViewHolder holder, Object object, int position) {
        super.bindViewHolder(holder, object, position);
        // Runs after the parent's bind, so it overrides whatever visibility the parent set; GONE
        // also frees the space.
        holder.info1.setVisibility(View.GONE);
    }
}
