/*
 * Lists the account's exception orders with a selectable uid header above them. initView builds
 * the list and an empty OrderAdapter, and loadData fills it from ExceptionOrderManager and then
 * switches the load state. Tapping a row expands or collapses its order and payment numbers.
 */
package com.ximalaya.ting.android.aliyun.settings;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.ximalaya.ting.android.aliyun.account.AccountManager;
import com.ximalaya.ting.android.aliyun.account.ExceptionOrderManager;
import com.ximalaya.ting.android.aliyun.fragment.BaseFragment;
import com.ximalaya.ting.android.aliyun.model.ExceptionOrder;
import com.ximalaya.ting.android.framework.adapter.ViewHolderAdapter;
import com.ximalaya.ting.android.framework.fragment.BaseFragment.LoadState;
import com.ximalaya.ting.android.framework.util2.DisplayUtil;
import com.ximalaya.ting.android.huawei.R;
import com.ximalaya.ting.android.opensdk.datatrasfer.IDataCallBack;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class ExceptionOrderFragment extends BaseFragment {

    ViewHolderAdapter<ExceptionOrder> orderAdapter;
    ListView listView;

    public ExceptionOrderFragment() {
        super(true, null);
    }

    @Override
    protected void initView(Bundle savedInstanceState) {
        // On SDK levels above 18, the top layout is padded by the status bar height so the title
        // sits below the status bar.
        if (android.os.Build.VERSION.SDK_INT > 18) {
            int statusBarHeight = DisplayUtil.getStatusBarHeight(getActivity());
            View topLayout = findViewInContent(R.id.top_layout);
            topLayout.setPadding(0, statusBarHeight, 0, 0);
        }
        setTitle(R.string.exception_orders);
        listView = (ListView) findViewInContent(R.id.listview);
        // The header is added before setAdapter because older ListView versions reject header
        // views added after an adapter is set.
        listView.addHeaderView(createUidHeader());
        // Starts with no items; rows appear only once the manager's callback appends them.
        orderAdapter = new OrderAdapter(getContext(), null);
        listView.setAdapter(orderAdapter);
    }

    private TextView createUidHeader() {
        TextView header = new TextView(getContext());
        // The uid text is selectable so it can be copied from the header.
        header.setTextIsSelectable(true);
        header.setText(String.format("uid: %s", AccountManager.getInstance().getUserId()));
        header.setMinimumHeight(getResourcesSafe().getDimensionPixelSize(R.dimen.exception_order_item_height));
        header.setTextColor(getResourcesSafe().getColor(R.color.text_dark));
        header.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
        header.setGravity(Gravity.CENTER_VERTICAL);
        header.setPadding(getResourcesSafe().getDimensionPixelSize(R.dimen.exception_order_item_padding), 0, 0, 0);
        return header;
    }

    @Override
    protected void loadData() {
        ExceptionOrderManager.getInstance().loadExceptionOrders(new IDataCallBack<List<ExceptionOrder>>() {
            @Override
            public void onSuccess(@Nullable List<ExceptionOrder> objectList) {
                onOrdersLoaded(objectList);
            }

            void onOrdersLoaded(@Nullable List<ExceptionOrder> objectList) {
                // A null or empty result switches on the no-content state. Errors are ignored.
                if (objectList != null && objectList.size() > 0) {
                    // Appends the loaded orders to the adapter's current items and re-attaches the
                    // adapter before switching the state to OK.
                    orderAdapter.addItemsAndNotify(objectList);
                    listView.setAdapter(orderAdapter);
                    showState(LoadState.OK);
                } else {
                    showState(LoadState.NOCONTENT);
                }
            }

            @Override
            public void onError(int code, String message) {

            }
        });
    }



    @Override
    public int getLayoutId() {
        return R.layout.fra_list_no_refresh;
    }

    @Override
    protected View createEmptyView() {
        return View.inflate(getContext(), R.layout.view_exception_orders_no_content, null);
    }

    private static class OrderAdapter extends ViewHolderAdapter<ExceptionOrder> {
        OrderAdapter(Context context, List<ExceptionOrder> list) {
            super(context, list);
        }

        @Override
        public void onItemClick(View parentView, final ExceptionOrder curt, int position, ViewHolder viewHolder) {
            OrderViewHolder holder = (OrderViewHolder) viewHolder;
            // The expanded state lives on the row view, so a recycled row keeps whatever expanded
            // state it last had.
            if (holder.extendLayout.getVisibility() == View.GONE) {
                holder.extendLayout.setVisibility(View.VISIBLE);
            } else {
                holder.extendLayout.setVisibility(View.GONE);
            }
        }

        @Override
        public int getLayoutId() {
            return R.layout.item_exception_order;
        }

        @Override
        public ViewHolder createViewHolder(View convertView) {
            OrderViewHolder holder = new OrderViewHolder();
            holder.contentText = (TextView) convertView.findViewById(R.id.tv_content);
            holder.itemView = convertView;
            holder.extendLayout = convertView.findViewById(R.id.ll_extend);
            holder.orderNoText = (TextView) convertView.findViewById(R.id.tv_xm_ordre_no);
            holder.payOrderNoText = (TextView) convertView.findViewById(R.id.tv_pay_order_no);
            return holder;
        }

        @Override
        public void fillViewHolder(ViewHolder viewHolder, ExceptionOrder curt, int position) {
            OrderViewHolder holder = (OrderViewHolder) viewHolder;
            // createTime is treated as epoch milliseconds and formatted in the device's default
            // locale and time zone as year-month-day hour:minute:second.
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
            Date date = new Date(curt.getCreateTime());
            String dateStr = sdf.format(date);
            holder.contentText.setText(dateStr);
            holder.orderNoText.setText(String.format("订单号：%s", curt.getOrderNo()));
            holder.payOrderNoText.setText(String.format("支付订单号：%s", curt.getPayOrderNo()));
            // Tags the row with this order, position and holder; onItemClick later receives that
            // holder and casts it back to OrderViewHolder.
            setHolderTags(holder.itemView, curt, position, holder);
        }

        private class OrderViewHolder extends ViewHolder {
            View itemView;
            TextView contentText;
            TextView orderNoText;
            TextView payOrderNoText;
            View extendLayout;
        }
    }

}
