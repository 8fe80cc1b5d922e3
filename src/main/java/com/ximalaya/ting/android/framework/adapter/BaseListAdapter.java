/*
 * List adapter that wraps a caller-supplied list without copying it, answers count and item
 * lookups with null-tolerant checks, and offers add, replace and remove helpers. The removal
 * helpers notify observers, while setItems and addItems only change the list. Every notification
 * passes a main-thread check that logs and drops calls made from other threads.
 */
package com.ximalaya.ting.android.framework.adapter;

import android.content.Context;
import android.os.Looper;
import android.util.Log;
import android.view.LayoutInflater;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * 简单的封装，和{@link ViewHolderAdapter}
 *
 * @param <T> 被adapter中的item所引用的数据结构
 */
public abstract class BaseListAdapter<T> extends BaseAdapter {


    protected Context context;
    protected List<T> items;
    protected LayoutInflater inflater;

    public BaseListAdapter(Context context, List<T> items) {
        super();
        this.context = context;
        this.items = items;
        this.inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return items != null ? items.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        // Example: with 3 items, position 3 returns null; a negative position still reaches
        // items.get and throws.
        if (items != null && getCount() > 0 && position < items.size()) {
            return items.get(position);
        }
        else {
            return null;
        }
    }

    /**
     * 如果 item 存在, 替换掉
     * 不存在则无作用
     */
    public void replaceItem(T item) {
        if (items != null) {
            // indexOf matches by equals, so the first equal element is swapped for the given
            // instance.
            int nIndex = items.indexOf(item);
            if (nIndex >= 0) {
                items.set(nIndex, item);
            }
        }
    }

    /**
     * item 对应的 index 下标。
     * 不存在则反回 -1
     */
    public int getPosition(T item) {
        return items != null ? items.indexOf(item) : -1;
    }

    @Override
    public long getItemId(int position) {
        // Ids equal positions, so they shift when items are inserted or removed.
        return position;
    }

    /**
     * 当前列表是否包含某个数据
     */
    public boolean containsItem(T data) {
        return items != null && items.contains(data);
    }

    public List<T> getItems() {
        return items;
    }

    public void setItems(List<T> items) {
        this.items = items;
    }

    public void addItems(List<T> items) {
        // When no list is held, the passed list itself is adopted, so later additions change the
        // caller's list; a null argument while a list is held fails in addAll.
        if (this.items == null) {
            this.items = items;
        }
        else {
            this.items.addAll(items);
        }
    }

    public void addItemsAndNotify(List<T> items) {
        if (this.items == null) {
            this.items = items;
        }
        else {
            this.items.addAll(items);
        }
        notifyDataSetChanged();
    }

    public void removeItemAt(int index) {
        if (items != null && items.size() > index) {
            items.remove(index);
            notifyDataSetChanged();
        }
    }

    public void removeItem(T item) {
        if (items != null) {
            // Observers are notified even when the item was not present.
            items.remove(item);
            notifyDataSetChanged();
        }
    }

    public void clearItems() {
        if (this.items != null) {
            this.items.clear();
            notifyDataSetChanged();
        }
        else {
            // A null list is replaced with an empty one, and no notification is sent.
            this.items = new ArrayList<T>();
        }
    }

    /**
     * 注意, notifyDataSetChanged 必须在ui线程中调用, 否则只打印错误, 不会通知
     */
    @Override
    public void notifyDataSetChanged() {
        // Off the main thread the change is only logged, so views keep showing old data until a
        // later notify from the main thread.
        if (checkMainThread("notifyDataSetChanged")) {
            super.notifyDataSetChanged();
        }
    }

    /**
     * 需确保在ui线程中调用, 否则只打印错误, 不会通知
     */
    @Override
    public void notifyDataSetInvalidated() {
        if (checkMainThread("notifyDataSetInvalidated")) {
            super.notifyDataSetInvalidated();
        }
    }

    /**
     * 检测是否在主线程中
     *
     * @return true, 在主线程中, false, 不在主线程中
     */
    private boolean checkMainThread(String msg) {
        // 1. 不在主线程中, 只打印错误
        if (Looper.myLooper() != Looper.getMainLooper()) {
            Log.e("ERROR", "不能在线程中调用" + msg + "方法" + getClass().getName());
            return false;
        }
        // 2. 在主线程中, 直接让其发送
        else {
            return true;
        }
    }
}
