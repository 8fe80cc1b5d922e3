/*
 * Keeps a list of failed orders with their reasons in memory and in a serialized file in the app's
 * files directory, newest first. The list field stays null until the first load;
 * loadExceptionOrders fills it from the file in a background task and afterwards answers from
 * memory. addExceptionOrder triggers that load if needed, then prepends the new entry and rewrites
 * the whole file from a copy of the list on a background task. File errors are caught and logged.
 */
package com.ximalaya.ting.android.aliyun.account;

import android.content.Context;
import android.support.annotation.Nullable;

import com.ximalaya.ting.android.aliyun.ALiYunApplication;
import com.ximalaya.ting.android.aliyun.model.ExceptionOrder;
import com.ximalaya.ting.android.aliyun.model.track.OrderDetail;
import com.ximalaya.ting.android.opensdk.datatrasfer.IDataCallBack;
import com.ximalaya.ting.android.opensdk.util.Logger;
import com.ximalaya.ting.android.opensdk.util.MyAsyncTask;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutput;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class ExceptionOrderManager {
    private static final String TAG = ExceptionOrderManager.class.getSimpleName();
    /**
     * Null means not loaded yet; once set, it is the shared cache that both insertion and loading
     * use.
     */
    private List<ExceptionOrder> exceptionOrders;

    private ExceptionOrderManager() {
    }

    public static ExceptionOrderManager getInstance() {
        return InstanceHolder.INSTANCE;
    }

    /**
     * Add an exception order with its reason.
     */
    public void addExceptionOrder(OrderDetail orderDetail, String reason) {
        // A null order detail is ignored and no load or write happens.
        if (orderDetail != null) {
            final ExceptionOrder order = new ExceptionOrder(orderDetail.getOrderId(), reason, orderDetail.getOrderTime());
            if (exceptionOrders == null) {
                // The load must finish first because insertAndPersist adds to the list field,
                // which is null until loaded; the new entry then lands on top of the stored ones.
                loadExceptionOrders(new IDataCallBack<List<ExceptionOrder>>() {
                    @Override
                    public void onSuccess(@Nullable List<ExceptionOrder> object) {
                        insertAndPersist(order);
                    }

                    @Override
                    public void onError(int code, String message) {
                        Logger.e(TAG, "Failed to load exception orders.");
                        // Falls back to an empty list so the order is still recorded and saved.
                        exceptionOrders = new ArrayList<>();
                        insertAndPersist(order);
                    }
                });
            } else {
                insertAndPersist(order);
            }
        }
    }

    /**
     * Load exception orders from local storage, the orders are sorted in descending chronological order.
     */
    public void loadExceptionOrders(final IDataCallBack<List<ExceptionOrder>> callback) {
        // Once cached, the callback runs at once on the caller's thread with the live list, not a
        // copy.
        if (exceptionOrders != null) {
            callback.onSuccess(exceptionOrders);
            return;
        }

        new MyAsyncTask<Void, Void, List<ExceptionOrder>>() {
            @Override
            protected List<ExceptionOrder> doInBackground(Void... params) {
                // A missing or unreadable file makes readObjectFromFile return null, which becomes
                // an empty list.
                List<ExceptionOrder> list = (List<ExceptionOrder>) readObjectFromFile(ALiYunApplication.getAppContext(), "exception_orders");
                if (list == null) {
                    list = new ArrayList<>();
                }
                // Sorts by order time descending: for times 500 and 300 the comparison returns -1,
                // so the 500 order comes first, and equal times keep their relative order because
                // Collections.sort is stable.
                Collections.sort(list, new Comparator() {
                    @Override
                    public int compare(Object o1, Object o2) {
                        return compareOrders((ExceptionOrder) o1, (ExceptionOrder) o2);
                    }

                    public int compareOrders(ExceptionOrder order1, ExceptionOrder order2) {
                        // Returns -1 when order1 is newer, 1 when older and 0 for equal times,
                        // which gives newest first.
                        return (order1.getOrderTime() > order2.getOrderTime()) ? -1
                                : ((order1.getOrderTime() < order2.getOrderTime()) ? 1 : 0);
                    }
                });
                return list;
            }

            @Override
            protected void onPostExecute(List<ExceptionOrder> exceptionOrders) {
                deliverResult(exceptionOrders);
            }

            protected void deliverResult(List<ExceptionOrder> exceptionOrders) {
                // If another load already set the cache while this one ran, that list is kept and
                // this read is dropped, so all callers share one list.
                if (ExceptionOrderManager.this.exceptionOrders == null) {
                    ExceptionOrderManager.this.exceptionOrders = exceptionOrders;
                }
                callback.onSuccess(ExceptionOrderManager.this.exceptionOrders);
            }
        }.myexec();
    }

    private void insertAndPersist(final ExceptionOrder order) {
        // Index 0 keeps the newest-first order that loading establishes.
        exceptionOrders.add(0, order);
        // The background write gets its own copy, so later insertions cannot change the list while
        // it is being serialized.
        final List<ExceptionOrder> snapshot = new ArrayList<>(exceptionOrders);
        MyAsyncTask.execute(new Runnable() {
            @Override
            public void run() {
                writeObjectToFile(ALiYunApplication.getAppContext(), "exception_orders", snapshot);
            }
        });
    }

    private void writeObjectToFile(Context context, String fileName, Object object) {
        ObjectOutput out = null;
        FileOutputStream fos = null;
        try {
            // Each write replaces the whole file; ObjectOutputStream needs the list and its
            // elements to be Serializable, and any failure is only logged.
            fos = new FileOutputStream(context.getFilesDir() + File.separator + fileName);
            out = new ObjectOutputStream(fos);
            out.writeObject(object);
            out.close();
        } catch (IOException e) {
            Logger.e(TAG, "", e);
        } finally {
            if (fos != null) {
                try {
                    fos.close();
                } catch (IOException e) {
                    Logger.e(TAG, "", e);
                }
            }
        }
    }

    private Object readObjectFromFile(Context context, String fileName) {
        Object object = null;
        FileInputStream fis = null;
        try {
            fis = new FileInputStream(context.getFilesDir() + File.separator + fileName);
            // Reads back the single object written by writeObjectToFile; the caller casts it to a
            // list.
            ObjectInputStream ois = new ObjectInputStream(fis);
            object = ois.readObject();
            ois.close();
        } catch (IOException | ClassNotFoundException e) {
            Logger.e(TAG, "", e);
        } finally {
            if (fis != null) {
                try {
                    fis.close();
                } catch (IOException e) {
                    Logger.e(TAG, "", e);
                }
            }
        }
        return object;
    }

    private static class InstanceHolder {
        static ExceptionOrderManager INSTANCE = new ExceptionOrderManager();
    }
}
