/*
 * List adapter that inflates each row once, stores a subclass holder in the row's tag, and fills
 * it again through fillViewHolder when the row is recycled. Clicks on child views go through the
 * adapter itself: setHolderTags stores the position, data and holder on a view under keyed tags.
 * onClick reads them back and passes them to onItemClick.
 */
package com.ximalaya.ting.android.framework.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.ximalaya.ting.android.framework.FrameworkResourceIds;
import com.ximalaya.ting.android.opensdk.constants.ConstantsOpenSdk;

import java.util.List;

/**
 * 几乎所有用到ListView的地方，都可以用viewholder，减少findViewById，其实findViewById本身挺耗时的
 *
 * @param <T> 被adapter中的item所引用的数据结构
 */
public abstract class ViewHolderAdapter<T> extends BaseListAdapter<T> implements View.OnClickListener {

    /**
     * 列表项的holder，子类继承后保存子view的引用
     */
    public static class ViewHolder {
    }

    public ViewHolderAdapter(Context context, List<T> list) {
        super(context, list);
    }


    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        // A recycled row already carries its holder in its default tag, so createViewHolder runs
        // only for newly inflated rows.
        if (convertView == null) {
            convertView = inflater.inflate(getLayoutId(), parent, false);
            holder = createViewHolder(convertView);
            convertView.setTag(holder);
        }
        else {
            holder = (ViewHolder) convertView.getTag();
        }
        // Positions at or past getCount throw only in debug builds; otherwise the row is returned
        // without being filled and keeps its previous content.
        if (position < getCount()) {
            fillViewHolder(holder, (T) getItem(position), position);
        }
        else if (ConstantsOpenSdk.isDebug) {
            throw new RuntimeException("" + getClass().getName() + " error:getView listData:" + items + "position:" +
                    position);
        }
        return convertView;
    }

    /**
     * 子类可以调用这个方法之来初始化Holder中的设置
     */
    public void handleItemClick(View view, int position) {
        if (view != null && position >= 0) {
            // Expects the row view whose default tag holds the holder; the position is read from
            // items directly, so one past the end throws.
            ViewHolder holder = (ViewHolder) view.getTag();
            fillViewHolder(holder, items.get(position), position);
        }
    }

    /**
     * 设置点击监听，并把位置、数据和holder存入view的tag
     *
     * @param view     item view
     * @param data     对用的数据
     * @param position 位置
     * @param holder   对用的holder
     */
    public void setHolderTags(View view, T data, int position, ViewHolder holder) {
        if (view != null) {
            view.setOnClickListener(this);
            // Rows are recycled, so these tags must be set again on every fill, or onClick would
            // report an earlier row's position and data.
            view.setTag(FrameworkResourceIds.IdRes.framework_view_holder_position, new Integer(position));
            view.setTag(FrameworkResourceIds.IdRes.framework_view_holder_data, data);
            view.setTag(FrameworkResourceIds.IdRes.framework_view_holder, holder);
        }
    }

    /**
     * 响应item中子View的点击事件，通过v.getTag(int position)找到holder和data,这样事件响应函数中不需要在findViewById
     */
    @Override
    public void onClick(View v) {
        // A view not passed through setHolderTags has no position tag, and unboxing that null
        // fails here.
        int position = (Integer) v.getTag(FrameworkResourceIds.IdRes.framework_view_holder_position);
        T data = (T) v.getTag(FrameworkResourceIds.IdRes.framework_view_holder_data);
        ViewHolder holder = (ViewHolder) v.getTag(FrameworkResourceIds.IdRes.framework_view_holder);
        onItemClick(v, data, position, holder);
    }

    /**
     * 获取view的layout id
     *
     * @return R.layout. id
     */
    public abstract int getLayoutId();

    /**
     * 提前保存需要的view的引用，避免每次都重复的findViewById,节省时间
     *
     * @param convertView adapter中的view
     * @return holder
     */
    public abstract ViewHolder createViewHolder(View convertView);

    /**
     * item单击事件
     *
     * @param view     点击的子view
     * @param data     对应的点击位置的data
     * @param position 点击位置
     * @param holder   对应的view
     */
    public abstract void onItemClick(View view, T data, int position, ViewHolder holder);

    /**
     * 填充view到holder中
     *
     * @param holder   holder
     * @param data     data
     * @param position position
     */
    public abstract void fillViewHolder(ViewHolder holder, T data, int position);
}
