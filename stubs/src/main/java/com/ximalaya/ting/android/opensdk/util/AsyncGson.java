// Stand-in for the maker's SDK background Gson helper: converts off the main thread, answers on it.
package com.ximalaya.ting.android.opensdk.util;

import android.os.Handler;
import android.os.Looper;

import com.google.gson.Gson;

public class AsyncGson<T> {

    public interface IResult {
        void postResult(Object result);

        void postException(Exception e);
    }

    public void toJson(final Object src, final IResult result) {
        final Handler handler = new Handler(Looper.getMainLooper());
        MyAsyncTask.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    final String json = new Gson().toJson(src);
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            result.postResult(json);
                        }
                    });
                } catch (final Exception e) {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            result.postException(e);
                        }
                    });
                }
            }
        });
    }
}
