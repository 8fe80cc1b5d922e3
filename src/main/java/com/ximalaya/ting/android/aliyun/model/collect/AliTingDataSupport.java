/*
 * Adds static helpers for model subclasses that load or clear a LitePal table inside a MyAsyncTask
 * and report the outcome through a callback. Each helper builds one task, does the database work
 * in doInBackground and delivers the result in onPostExecute; a null callback only skips delivery.
 */
package com.ximalaya.ting.android.aliyun.model.collect;

import android.util.Log;

import com.ximalaya.ting.android.opensdk.util.IDbDataCallBack;
import com.ximalaya.ting.android.opensdk.util.MyAsyncTask;

import java.util.List;

import org.litepal.crud.DataSupport;

public class AliTingDataSupport extends XiMaDataSupport {
    protected static final String TAG = "AliTingDataSupport";

    /**
     * Lets the caller work on the loaded list inside doInBackground and return a Boolean, which is
     * then handed to onFindFinish.
     */
    public interface IDbDataFindCallBack<T>{
        Boolean doInBackground(T t);
        void onFindFinish(Boolean aBoolean);
    }

    public  synchronized static <T> void findAll(final IDbDataCallBack<List<T>> callBack, final Class<T> clazz) {

        MyAsyncTask<Void, Void, List<T>> myAsyncTask = new MyAsyncTask<Void, Void, List<T>>() {

            @Override
            protected List<T> doInBackground(Void... params) {
                // The true flag asks LitePal to load associated models eagerly along with every
                // row.
                List<T> list = DataSupport.findAll(clazz, true);
                return list;
            }

            @Override
            protected void onPostExecute(final List<T> result) {
                if (callBack != null) {
                    callBack.onResult(result);
                }
            }
        };
        myAsyncTask.execute();
    }

    public  synchronized static <T> void findAll(final IDbDataFindCallBack<List<T>> callBack, final Class<T> clazz) {

        MyAsyncTask<Void, Void, Boolean> myAsyncTask = new MyAsyncTask<Void, Void, Boolean>() {

            @Override
            protected Boolean doInBackground(Void... params) {
                List<T> list = DataSupport.findAll(clazz, true);
                // With no callback the task yields null, and onPostExecute then calls nothing.
                return callBack == null ? null : callBack.doInBackground(list);
            }

            @Override
            protected void onPostExecute(final Boolean result) {
                if (callBack != null) {
                    callBack.onFindFinish(result);
                }
            }
        };
        myAsyncTask.execute();
    }

    public  synchronized static <T> void deleteAll(final IDbDataCallBack<Integer> callBack, final Class<?> clazz) {

        MyAsyncTask<Void, Void, Integer> myAsyncTask = new MyAsyncTask<Void, Void, Integer>() {

            @Override
            protected Integer doInBackground(Void... params) {
                Log.e(TAG, "开始删除全部");
                // LitePal returns the number of rows removed, which becomes the task result.
                int count = DataSupport.deleteAll(clazz);
                return count;
            }

            @Override
            protected void onPostExecute(final Integer result) {
                // Zero rows, as with an already empty table, takes the failure log; the callback
                // still receives the count.
                if (result > 0) {
                    Log.e(TAG, "删除全部成功！");
                } else {
                    Log.e(TAG, "删除全部失败");
                }
                if (callBack != null) {
                    callBack.onResult(result);
                }
            }
        };
        myAsyncTask.execute();
    }
}
