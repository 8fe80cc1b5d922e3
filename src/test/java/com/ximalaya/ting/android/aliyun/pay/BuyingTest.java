package com.ximalaya.ting.android.aliyun.pay;

import static com.ximalaya.ting.android.aliyun.AppTestSupport.find;
import static com.ximalaya.ting.android.aliyun.AppTestSupport.idle;
import static com.ximalaya.ting.android.aliyun.AppTestSupport.tap;
import static com.ximalaya.ting.android.aliyun.AppTestSupport.top;
import static com.ximalaya.ting.android.aliyun.AppTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.huawei.hms.support.api.pay.PayResultInfo;
import com.ximalaya.ting.android.aliyun.AppTestSupport;
import com.ximalaya.ting.android.aliyun.account.ExceptionOrderManager;
import com.ximalaya.ting.android.aliyun.activity.MainActivity;
import com.ximalaya.ting.android.aliyun.activity.PayConfirmActivity;
import com.ximalaya.ting.android.aliyun.dialog2.SingleTrackPurchaseDialog;
import com.ximalaya.ting.android.aliyun.huawei.HuaweiPayActivityNew;
import com.ximalaya.ting.android.aliyun.model.ExceptionOrder;
import com.ximalaya.ting.android.aliyun.model.track.OrderDetail;
import com.ximalaya.ting.android.opensdk.datatrasfer.IDataCallBack;
import com.ximalaya.ting.android.opensdk.model.track.Track;
import com.ximalaya.ting.android.opensdk.player.XmPlayerManager;
import com.ximalaya.ting.android.xmpayordersdk.PayManager;
import com.ximalaya.ting.android.xmpayordersdk.PayResultListener;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import com.ximalaya.ting.android.aliyun.AppTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Buying: buy → sign in first → price → order at the content server → confirm → pay; the HMS
 * stand-in refuses, so nothing unlocks. Only this test's own code marks an order paid.
 */
@RunWith(AppTestRunner.class)
public class BuyingTest {
    private static final long ALBUM = 1010;

    private static void open(MainActivity activity, String uri) {
        activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(uri), activity, MainActivity.class));
        idle(500);
    }

    /** Plays a track of the album (on mobile data after the traffic warning), so the play list holds it. */
    private static void play(MainActivity activity, long trackId) {
        open(activity, "itingbp://ximalaya/open/track?id=" + trackId);
        while (waitFor(() -> find("继续播放") != null, 2000)) {
            tap("继续播放");
        }
        assertTrue(waitFor(() -> !XmPlayerManager.getInstance(activity).getPlayList().isEmpty(), 15000));
    }

    /** Opens the album page and taps its buy button. */
    private static void buyAlbum(MainActivity activity) {
        open(activity, "itingbp://ximalaya/open/album?id=" + ALBUM + "&isPaid=true");
        assertTrue(waitFor(() -> find("fl_purchase") != null, 15000));
        tap("fl_purchase");
    }

    private static OrderDetail confirmShown() {
        assertTrue(waitFor(() -> top() instanceof PayConfirmActivity, 15000));
        return top().getIntent().getParcelableExtra("order_detail");
    }

    private static JsonObject serverOrder(String orderNo) {
        return ((Map<String, JsonObject>) serverField("orders")).get(orderNo);
    }

    private static Object serverField(String name) {
        try {
            Field field = AppTestSupport.content().getClass().getDeclaredField(name);
            field.setAccessible(true);
            return field.get(AppTestSupport.content());
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Test-side only: the order is paid and its buyer owns the album, in the server's data. */
    private static void markPaid(String orderNo) {
        JsonObject order = serverOrder(orderNo);
        order.addProperty("is_paid", true);
        order.addProperty("xima_order_status", 2);
        ((Map<Long, Set<Long>>) serverField("boughtByUid")).get(order.get("uid").getAsLong()).add(ALBUM);
    }

    private static String text(String idName) {
        return String.valueOf(((TextView) find(idName)).getText());
    }

    private static List<ExceptionOrder> exceptionOrders() {
        List<ExceptionOrder> stored = new ArrayList<>();
        ExceptionOrderManager.getInstance().loadExceptionOrders(new IDataCallBack<List<ExceptionOrder>>() {
            @Override
            public void onSuccess(List<ExceptionOrder> list) {
                stored.addAll(list);
            }

            @Override
            public void onError(int code, String message) {
            }
        });
        return stored;
    }

    private static boolean playListAuthorized(Activity activity) {
        List<Track> list = XmPlayerManager.getInstance(activity).getPlayList();
        return !list.isEmpty() && list.stream().allMatch(Track::isAuthorized);
    }

    @Test
    public void buyingSignsInFirstOrdersAndTheRefusedPaymentUnlocksNothing() throws Exception {
        MainActivity activity = AppTestSupport.launchAgreed();
        play(activity, 100076);

        // not signed in: asked to sign in first; once signed in the order goes on
        buyAlbum(activity);
        assertTrue(ShadowToast.showedToast("请先登录"));
        OrderDetail order = confirmShown();
        assertEquals("" + ALBUM, serverOrder(order.getOrderNo()).get("item_ids").getAsString());
        assertNotNull(find("¥29.90"));

        tap("立即支付");
        assertTrue(waitFor(() -> ShadowToast.showedToast("支付失败"), 15000));
        assertFalse(serverOrder(order.getOrderNo()).get("is_paid").getAsBoolean());
        assertFalse(playListAuthorized(activity));
        assertNull(PayManager.getInstance().getPayResultListener(order.getOrderNo()));

        // one track, from its dialog: confirm shows one item; closing cancels the order
        idle(500);
        Track track = XmPlayerManager.getInstance(activity).getPlayList().get(0);
        SingleTrackPurchaseDialog.newInstance(track, 0.5).show(activity.getSupportFragmentManager(), null);
        idle(300);
        tap("购买本集");
        OrderDetail single = confirmShown();
        assertEquals("" + track.getDataId(), single.getItemIds());
        assertEquals("1", text("tv_amount"));
        tap("关闭");
        assertTrue(waitFor(() -> ShadowToast.showedToast("支付已取消"), 15000));
        assertTrue(waitFor(() -> serverOrder(single.getOrderNo()).get("xima_order_status").getAsInt() == 3, 15000));

        // a batch, from the same dialog: the free tracks cannot be checked; count × price; one order
        idle(500);
        SingleTrackPurchaseDialog.newInstance(track, 0.5).show(activity.getSupportFragmentManager(), null);
        idle(300);
        tap("批量购买");
        assertTrue(waitFor(() -> find("给孩子的科学启蒙课 第3集") != null, 15000));
        tap("给孩子的科学启蒙课 第3集");
        assertNotNull(find("已选1集，合计¥0.50"));
        tap("全选");
        assertNotNull(find("已选4集，合计¥2.00"));
        tap("购买");
        assertEquals("100076,100077,100078,100079", confirmShown().getItemIds());
    }

    @Test
    public void onlyAnOrderTheServerReportsPaidAuthorizesTheTracks() throws Exception {
        MainActivity activity = AppTestSupport.launchAgreed();
        play(activity, 100076);
        buyAlbum(activity);
        OrderDetail order = confirmShown();
        PayResultListener listener = PayManager.getInstance().getPayResultListener(order.getOrderNo());

        // the pay screen's check against the server: unpaid → failure, kept as an exception order
        confirmWithServer(activity, order, listener);
        assertTrue(waitFor(() -> ShadowToast.showedToast("订单状态异常，您可以稍后确认节目购买状态"), 15000));
        assertFalse(playListAuthorized(activity));
        // read once the app has stored it: a second load racing the app's own would replace its list
        assertTrue(waitFor(() -> new File(activity.getFilesDir(), "exception_orders").exists(), 15000));
        assertTrue(exceptionOrders().stream().anyMatch(o -> order.getOrderNo().equals(o.getOrderNo())));

        // test code marks the order paid at the server: the same check now authorizes the tracks
        markPaid(order.getOrderNo());
        confirmWithServer(activity, order, listener);
        assertTrue(waitFor(() -> ShadowToast.showedToast("购买成功"), 15000));
        assertTrue(playListAuthorized(activity));
    }

    /**
     * Runs HuaweiPayActivityNew's server check of a pay result for this order, as it runs once the
     * pay channel reports success (which the stand-in never does).
     */
    private static void confirmWithServer(MainActivity activity, OrderDetail order, PayResultListener listener) throws Exception {
        HuaweiPayActivityNew screen = Robolectric.buildActivity(HuaweiPayActivityNew.class).create().get();
        set(HuaweiPayActivityNew.class, screen, "orderDetail", order);
        set(HuaweiPayActivityNew.class, screen, "payResultListener", listener);
        PayResultInfo info = new PayResultInfo();
        set(PayResultInfo.class, info, "requestId", order.getOrderNo());
        set(PayResultInfo.class, info, "orderID", "HW" + order.getOrderNo());
        Method verify = HuaweiPayActivityNew.class.getDeclaredMethod("verifyPayResult", PayResultInfo.class);
        verify.setAccessible(true);
        verify.invoke(screen, info);
    }

    private static void set(Class<?> type, Object target, String name, Object value) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        field.set(target, value);
    }
}
