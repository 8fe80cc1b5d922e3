/*
 * Confirms a purchase before payment. It reads the order, album and price extras, logs a page
 * view, and fills in the album name, price, item count, total and discount. Close and back report
 * code 2 to the pay result listener registered for the order number, then finish. The pay button
 * logs a click, starts this app's HUAWEI_PAY activity with the order and total, and finishes the
 * screen.
 */
package com.ximalaya.ting.android.aliyun.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.ximalaya.ting.android.aliyun.model.track.OrderDetail;
import com.ximalaya.ting.android.framework.util2.DisplayUtil;
import com.ximalaya.ting.android.huawei.R;
import com.ximalaya.ting.android.xmpayordersdk.PayFinishModel;
import com.ximalaya.ting.android.xmpayordersdk.PayManager;
import com.ximalaya.ting.android.xmpayordersdk.PayResultListener;
import com.ximalaya.ting.android.xmtrace.XmTraceApi;

import java.util.Locale;

/**
 * 支付确认界面
 */
public class PayConfirmActivity extends BaseFragmentActivity2 {
    private OrderDetail orderDetail;
    private String albumName;
    private long albumId;
    private float unitPrice;
    private PayResultListener payOrder;
    private double totalPrice;
    private TextView unitPriceView;
    private int priceType;
    private float price;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.act_pay_confirm);
        initViews();
    }

    private void initViews(){
        // Without an extra bundle the fields keep their defaults: null order and name, 0 for the
        // ids and prices.
        if(getExtraBundle() != null){
            orderDetail = getExtraBundle().getParcelable("order_detail");
            albumName = getExtraBundle().getString("album_name");
            albumId = getExtraBundle().getLong("album_id");
            unitPrice = getExtraBundle().getFloat("unit_price");
            price = getExtraBundle().getFloat("price");
            priceType = getExtraBundle().getInt("price_type", 1);
        }

        new XmTraceApi.TraceEventBuilder().pageView(14528, "confirmPayment")
                .putParam("currPage", "confirmPayment")
                .putParam("albumId", String.valueOf(albumId))
                .send();

        findViewById(R.id.rl_root).setPadding(0, DisplayUtil.getStatusBarHeight(this), 0, 0);
        findViewById(R.id.tv_close).setOnClickListener(clickListener);

        TextView albumNameView = (TextView) findViewById(R.id.tv_album_name);
        albumNameView.setText(albumName);

        // The unit price row shows the "price" extra with two decimals in the default locale, not
        // unitPrice.
        String unitPriceStr = String.format(Locale.getDefault(), "¥%.2f", price);
        unitPriceView = (TextView) findViewById(R.id.tv_unit_price);
        unitPriceView.setText(unitPriceStr);

        if(orderDetail != null){
            // 获取该订单的支付结果回调
            payOrder = PayManager.getInstance().getPayResultListener(orderDetail.getOrderNo());
            // The item count is the number of comma-separated ids, so "a,b,c" gives 3; an empty
            // string still splits into one element.
            String[] split = orderDetail.getItemIds().split(",");
            String size = split.length + "";
            ((TextView) findViewById(R.id.tv_amount)).setText(size);

            // Stored as double for the pay intent. For example, unitPrice 1.5 and 3 items give
            // 4.5, shown as "¥4.50".
            totalPrice = unitPrice * split.length;
            String totalPriceStr = String.format(Locale.getDefault(), "¥%.2f", unitPrice * split.length);
            ((TextView) findViewById(R.id.tv_total_price)).setText(totalPriceStr);

            findViewById(R.id.ll_discount).setVisibility(View.VISIBLE);
            findViewById(R.id.line_discount).setVisibility(View.VISIBLE);
            // Difference between price and unitPrice, times the item count. Price 2.0, unitPrice
            // 1.5 and 3 items give 1.5, shown as "-¥1.50"; exactly equal prices show "无优惠".
            float discountTotal = split.length * (price - unitPrice);
            TextView viewDiscount = ((TextView) findViewById(R.id.tv_discount));
            if (discountTotal == 0) {
                viewDiscount.setText("无优惠");
            } else {
                String discountStr = String.format(Locale.getDefault(), "-¥%.2f", discountTotal);
                viewDiscount.setText(discountStr);
            }
        }

        findViewById(R.id.btn_pay).setOnClickListener(clickListener);
    }

    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch(v.getId()){
                case R.id.tv_close:
                    cancelPayment();
                    break;
                case R.id.btn_pay:
                    startHuaweiPay();
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    public void onBackPressed() {
        // cancelPayment already calls finish, and super.onBackPressed runs after it.
        cancelPayment();
        super.onBackPressed();
    }

    private void cancelPayment(){
        if(payOrder != null) {
            // Code 2 is the value this screen reports when payment is abandoned by closing or
            // going back.
            payOrder.onPayFinished(PayFinishModel.fromCode(2));
        }
        finish();
    }

    private void startHuaweiPay() {
        Intent intent = new Intent("com.ximalaya.ting.android.HUAWEI_PAY");
        intent.putExtra("order_detail", orderDetail);
        intent.putExtra("total_price", totalPrice);
        // Limits the action to components in this app's own package.
        intent.setPackage(getPackageName());
        startActivity(intent);
        // The screen finishes right after starting payment; the click event is sent afterwards.
        finish();

        new XmTraceApi.TraceEventBuilder().click(14530).putParam("currPage", "confirmPayment")
                .putParam("item", "立即支付")
                .putParam("albumId", String.valueOf(albumId))
                .send();
    }
}
