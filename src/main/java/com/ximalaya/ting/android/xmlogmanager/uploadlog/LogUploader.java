/*
 * Takes sync log lines from uploadSyncLog, queues them through a cached pool and drains the queue
 * on one lazily made thread. For each message the drain either only writes it to the local
 * XmLogger or, once shouldThrottle allows, uploads it compressed and XORed with the provider's
 * JSON options in front. Timing state comes from UploadRetryState: the server's nextDelay and
 * failCount decide when the next upload may go out.
 */
package com.ximalaya.ting.android.xmlogmanager.uploadlog;

import android.content.Context;

import okhttp3.OkHttpClient;
import okhttp3.Response;

import com.ximalaya.ting.android.xmlog.XmLogger;
import com.ximalaya.ting.android.xmlog.action.IUploadSyncLogHandler;
import com.ximalaya.ting.httpclient.HttpClient;
import com.ximalaya.ting.httpclient.HttpClientConfig;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;

/**
 * 日志的发送服务
 * <p>同步日志先放入队列, 再由单线程取出, 压缩加密后上传.</p>
 */
public class LogUploader extends UploadRetryState implements IUploadSyncLogHandler {

    /**
     * Once sync logging is seen disabled, this pool is shut down and enqueue submits nothing more.
     */
    private ExecutorService syncExecutor;
    private BlockingQueue<String> queue;
    private ThreadPoolExecutor drainExecutor;
    private UploadConfigProvider configProvider;
    private Context context;
    private String uploadUrl;
    /**
     * Seconds between uploads, taken from the last successful reply; 0 hands timing to canRetry.
     */
    private int nextDelay;

    public LogUploader(Context context, UploadConfigProvider provider) {
        this.configProvider = provider;
        this.uploadUrl = getUploadUrl();
        syncExecutor = Executors.newCachedThreadPool();
        // Bounded to 150: a full queue makes put in SyncTask block its pool thread until the drain
        // takes a message.
        queue = new LinkedBlockingQueue<>(150);
        this.context = context;
    }

    @Override
    public void uploadSyncLog(String log) {
        enqueue(log);
    }

    private void enqueue(String message){
        if (XmLogger.enableSyncLog() && !syncExecutor.isShutdown()){
            syncExecutor.submit(new SyncTask(queue, message));
        }else {
            syncExecutor.shutdown();
        }
    }

    private class SyncTask implements Callable{
        private String message;
        private BlockingQueue<String> queue;

        @Override
        public Object call() throws Exception {
            return runSync();
        }

        public SyncTask(BlockingQueue<String> queue, String message){
            this.queue = queue;
            this.message = message;
        }

        public Void runSync()  {
            // Retries put on unexpected errors, but only while sync logging stays enabled.
            while (XmLogger.enableSyncLog()){
                try {
                    queue.put(message);
                    // Each queued message schedules a DrainTask; later tasks that find the queue
                    // empty return at once.
                    scheduleDrain();
                    break;
                }catch (InterruptedException e){
                    Thread.currentThread().interrupt();
                }catch (Exception e){
                    // 失败时重试
                }
            }
            return null;
        }
    }

    private void scheduleDrain(){
        if (drainExecutor == null){
            synchronized (this){
                if (drainExecutor==null){
                    // Core size 0, one thread at most and an unbounded work queue, so drain tasks
                    // run one at a time in submission order.
                    drainExecutor = new ThreadPoolExecutor(0, 1,0L, TimeUnit.MILLISECONDS,
                            new LinkedBlockingQueue<Runnable>(), new ThreadFactory() {
                        @Override
                        public Thread newThread(Runnable runnable) {
                            return new Thread(runnable, "");
                        }
                    });
                }
            }
        }
        drainExecutor.execute(new DrainTask());
    }

    private class DrainTask implements Runnable{
        @Override
        public void run() {
            // Only the drain thread takes from the queue, so a positive size means take() will not
            // block.
            for(int queueSize = queue.size(); queueSize > 0; queueSize = queue.size()) {
                try {
                    if (!shouldThrottle()) {
                        // 未到上传时间: 只写本地日志, 结束本轮
                        String message = queue.take();
                        if (XmLogger.enableAsyncLog()){
                            XmLogger.log(message);
                        }
                        // Ends this run after one message; the rest wait for the next DrainTask.
                        return;
                    } else {
                        String message = queue.take();
                        Global global = null;
                        try {
                            global = configProvider.provideGlobal();
                        }catch (Exception e){
                            e.printStackTrace();
                        }

                        short headerLength = 0;
                        String messageWithHeaders = null;
                        if (global != null) {
                            String uploadOption = global.createJsonStr();
                            try {
                                // UTF-8 byte length of the options JSON, which gzipPayload writes
                                // ahead of the text; it stays 0 without a Global, and then the
                                // bare message is sent.
                                headerLength = (short) uploadOption.getBytes("UTF-8").length;
                            } catch (UnsupportedEncodingException e) {
                                e.printStackTrace();
                            }
                            messageWithHeaders = uploadOption + message;
                        }
                        String originalMessage = messageWithHeaders != null ? messageWithHeaders : message;
                        // gzipPayload gives null only for empty text, which ends this run.
                        byte[] cert =LogUtils.gzipPayload(originalMessage,headerLength,"UTF-8");
                        if (cert != null){
                            byte[] result = XorCipher.xorBytes(cert, XorCipher.KEY);
                            uploadBatch(message,result);
                        } else {
                            return;
                        }
                    }
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }catch (Exception e){
                    // 忽略, 继续处理队列
                }
            }
        }
    }

    private boolean shouldThrottle() {
        // With lastUploadTime = T and nextDelay = 30, an upload is allowed from T + 30000 ms;
        // before the first upload, or without a server delay, canRetry decides.
        return lastUploadTime > 0 && nextDelay > 0
                ? lastUploadTime + nextDelay * 1000 - System.currentTimeMillis() <= 0
                : canRetry();
    }

    private void configureHttp(){
        // Reinitialises the shared HttpClient for each upload, using the provider's OkHttpClient
        // when one is given, else the default config.
        OkHttpClient headers = null;
        if (configProvider != null){
            headers = configProvider.provideHttpClient();
        }
        if (headers == null){
            HttpClient.getInstance().init(HttpClientConfig.getInstance(context));
        }else {
            HttpClientConfig config = new HttpClientConfig.Builder(context)
                    .setClient(headers).build();
            HttpClient.getInstance().init(config);
        }
    }

    private void uploadBatch(String message, byte[] cert) {
        try{
            configureHttp();
            // Stamped before the request so both waits count from this attempt; resetRetry makes
            // the next canRetry recompute retryAt from the failCount set below.
            lastUploadTime = System.currentTimeMillis();
            resetRetry();
            Response response = HttpClient.getInstance()
                    .newRequest(getUploadUrl())
                    .addBytes("log",null,cert)
                    .execute();
            if (response != null && response.isSuccessful()){
                failCount=0;
                String json = response.body().string();
                // A missing nextDelay gives 0. A failure while reading or parsing the body is
                // caught below and still raises failCount.
                nextDelay = new JSONObject(json).optInt("nextDelay",0);
            }else {
                if (XmLogger.enableAsyncLog()){
                    XmLogger.log(message);
                }
                failCount++;
            }
        }catch (IOException e){
            failCount++;
            e.printStackTrace();
        }catch (Exception e){
                failCount++;
        }
    }
}
