/*
 * Provides the public entry points for buying an album or tracks. Each builds a PayResultListener
 * that grants local access and shows a toast, then runs PaymentFlow once a user id is present.
 * requireLogin runs the action at once when a user is logged in. Otherwise it shows a prompt and
 * registers an AccountManager listener that starts the purchase after a later successful login.
 * Result codes 1 and 200 count as success; any other code shows the model's description.
 */
package com.ximalaya.ting.android.aliyun.pay;

import android.content.Context;
import android.text.TextUtils;
import android.widget.Toast;

import com.ximalaya.ting.android.aliyun.account.AccountManager;
import com.ximalaya.ting.android.aliyun.account.TrackAuthorizationManager;
import com.ximalaya.ting.android.framework.BaseApplication;
import com.ximalaya.ting.android.huawei.R;
import com.ximalaya.ting.android.opensdk.util.Logger;
import com.ximalaya.ting.android.xmpayordersdk.PayFinishModel;
import com.ximalaya.ting.android.xmpayordersdk.PayResultListener;

import java.util.List;

public class PurchaseHelper {
    private static final String TAG = PurchaseHelper.class.getSimpleName();

    /**
     * Falls back to the application context when the caller passes null, so the toasts below
     * always have a context.
     */
    private static Context resolveContext(Context context) {
        if (context != null) {
            return context;
        } else {
            return BaseApplication.getAppContext();
        }
    }

    /**
     * Pay for an album
     *
     * @param albumId   Album ID
     * @param albumName Album name
     * @param context   App context
     */
    public static void payAlbum(final long albumId, final String albumName, final Context context) {
        final PayResultListener callback = new PayResultListener() {
            @Override
            public void onPayFinished(PayFinishModel payFinishModel) {
                Logger.i(TAG, "payFinishModel: " + payFinishModel);
                final Context _context = resolveContext(context);
                // On success the whole album is authorized locally before the toast is shown.
                if (payFinishModel.getCode() == 1 || payFinishModel.getCode() == 200) {
                    TrackAuthorizationManager.getInstance().authorizeAlbum(albumId);
                    Toast.makeText(_context, R.string.purchase_success, Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(_context, payFinishModel.getDes(), Toast.LENGTH_SHORT).show();
                }
            }
        };

        requireLogin(context, new Runnable() {
            @Override
            public void run() {
                PaymentFlow.placeOrder(albumId, albumName, context, callback);
            }
        });
    }

    /**
     * Pay for tracks
     *
     * @param albumId   Album ID
     * @param albumName Album name
     * @param trackIds  Track IDs
     * @param context   App context
     */
    public static void payTracks(final long albumId, final String albumName, final List<Long> trackIds, final Context context) {
        final PayResultListener callback = new PayResultListener() {
            @Override
            public void onPayFinished(PayFinishModel payFinishModel) {
                Logger.i(TAG, "payFinishModel: " + payFinishModel);
                final Context _context = resolveContext(context);
                if (payFinishModel.getCode() == 1 || payFinishModel.getCode() == 200) {
                    // A single track uses authorizeTrack and several use authorizeTracks. A null
                    // or empty list authorizes nothing but still shows the success toast.
                    if (trackIds != null && trackIds.size() > 0) {
                        if (trackIds.size() == 1) {
                            TrackAuthorizationManager.getInstance().authorizeTrack(albumId, trackIds.get(0));
                        } else {
                            TrackAuthorizationManager.getInstance().authorizeTracks(albumId, trackIds);
                        }
                    }
                    Toast.makeText(_context, R.string.purchase_success, Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(_context, payFinishModel.getDes(), Toast.LENGTH_SHORT).show();
                }
            }
        };

        requireLogin(context, new Runnable() {
            @Override
            public void run() {
                PaymentFlow.placeOrderForTracks(albumId, albumName, trackIds, context, callback);
            }
        });
    }

    private static void requireLogin(Context context, final Runnable action) {
        // Login is judged only by a non-empty user id.
        if (TextUtils.isEmpty(AccountManager.getInstance().getUserId())) {
            Toast.makeText(resolveContext(context), R.string.please_login_first, Toast.LENGTH_SHORT).show();
            // A listener is added on each call and is not removed here. Each pending purchase runs
            // after the next successful login, and a failed login leaves the listener in place.
            AccountManager.getInstance().addListener(new AccountManager.Listener() {
                @Override
                public void onLoginSuccess() {
                    action.run();
                }

                @Override
                public void onLoginFailure() {
                    // Do nothing
                }
            });
        } else {
            action.run();
        }
    }
}
