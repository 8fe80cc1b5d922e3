/*
 * Shows a web page in an embedded WebView. It reads the URL and display flags from the fragment
 * arguments, adds app and version query parameters to non-external URLs, and loads the result into
 * a WebView set up with JavaScript, DOM storage and a JS bridge. The chrome client drives the
 * progress bar and the title. The view client sends each navigation back into this WebView, into a
 * new instance of this fragment, or out to another app, and switches to the error state when a
 * load fails. Downloads go to DownloadService, and picked or captured images are compressed off
 * the UI thread before being handed once to the pending upload callback.
 */
package com.ximalaya.ting.android.aliyun.fragment.web;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.provider.DocumentsContract;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.DownloadListener;
import android.webkit.SslErrorHandler;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.ximalaya.ting.android.aliyun.activity.MainActivity;
import com.ximalaya.ting.android.aliyun.fragment.BaseFragment;
import com.ximalaya.ting.android.aliyun.payload.TextHolder;
import com.ximalaya.ting.android.aliyun.helper.CommonUtils;
import com.ximalaya.ting.android.aliyun.webbridge.WebJsBridge;
import com.ximalaya.ting.android.framework.fragment.BaseFragment.LoadState;
import com.ximalaya.ting.android.framework.service.DownloadService;
import com.ximalaya.ting.android.framework.util2.AppInfoUtil;
import com.ximalaya.ting.android.framework.util2.DisplayUtil;
import com.ximalaya.ting.android.framework.util2.ImageCompressor;
import com.ximalaya.ting.android.huawei.R;
import com.ximalaya.ting.android.opensdk.util.Logger;

import java.io.File;
import java.net.URI;
import java.net.URLDecoder;
import java.util.Map;

public class WebViewFragment extends BaseFragment implements View.OnClickListener, DownloadListener {
    /**
     * Request codes that onActivityResult uses to tell a camera capture (1) from a picked or
     * cropped image (2).
     */
    private static final int REQUEST_CODE_PHOTO = 1;
    private static final int REQUEST_CODE_PHOTO_CROP = 2;
    private WebView webView;
    private WebSettings webSettings;
    private ImageView backButton;
    private ImageView forwardButton;
    private ImageView refreshButton;
    private ProgressBar progressBar;

    private boolean titleBarVisible = true;

    /**
     * Pending upload callback: deliverUploadResult passes it exactly one Uri and then clears it,
     * so onActivityResult ignores any result while it is null.
     */
    private ValueCallback uploadMessage;
    /**
     * File location the camera result is read from when REQUEST_CODE_PHOTO succeeds; the result
     * Intent's data is not used in that case.
     */
    private Uri captureUri;
    /**
     * Compressed image produced for an upload, set only when compression succeeds; onDestroyView
     * deletes its file, and parseArguments resets it for each new page.
     */
    private Uri photoUri;
    private ChromeClient chromeClient;
    private WebViewClient webClient;
    /**
     * Set from the arguments; the value 8 also hides the bottom navigation bar.
     */
    private int webViewType;
    private View titleBar;
    private ImageView nextImage;

    /**
     * Set in onCreate (default true) and applied at the end of parseArguments, after
     * WEB_TITLE_BAR_VISIBLE, so it decides the title bar's final visibility.
     */
    private boolean showTitle;
    private boolean showShareButton = false;
    private String shareCoverPath;


    /**
     * Only the URL is stored, so the other keys take their defaults: title shown, no share button,
     * and not external, which means the app and version parameters get added.
     */
    public static WebViewFragment newInstance(String url) {
        WebViewFragment fragment = new WebViewFragment();
        Bundle args = new Bundle();
        args.putString("ExtraUrl", url);
        fragment.setArguments(args);
        return fragment;
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        if (bundle != null) {
            showTitle = bundle.getBoolean("show_title", true);
        } else {
            showTitle = true;
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        initViews();
        initWebSettings();
        parseArguments();
    }

    private void parseArguments() {
        photoUri = null;
        Bundle arguments = getArguments();
        String transUrl = null;
        boolean isExternalUrl = false;
        if (arguments != null) {
            if (arguments.containsKey("ExtraUrl")) {
                transUrl = arguments.getString("ExtraUrl");
            }
            if (arguments.containsKey("web_view_type")) {
                int intExtra = arguments.getInt("web_view_type");
                webViewType = intExtra;
                if (intExtra == 8) {
                    findViewInContent(R.id.bottom_menu_bar).setVisibility(View.GONE);
                }
            }
            //判断是否设置了标题
            if (arguments.containsKey("WEB_TITLE_BAR_VISIBLE")) {
                titleBarVisible = arguments.getBoolean("WEB_TITLE_BAR_VISIBLE");
                updateTitleBarVisibility();
            }
            if (arguments.containsKey("is_external_url")) {
                isExternalUrl = arguments.getBoolean("is_external_url", false);
            }
            if (arguments.containsKey("show_share_btn")) {
                showShareButton = arguments.getBoolean("show_share_btn", false);
            }
            if (arguments.containsKey("share_cover_path")) {
                shareCoverPath = arguments.getString("share_cover_path");
            }
        }
        // A missing or empty URL becomes "" so the string operations below need no null checks.
        if (TextUtils.isEmpty(transUrl)) {
            transUrl = "";
        }

        if (!isExternalUrl) {
            int anchorPos = transUrl.lastIndexOf("#");
            String anchor = "";
            // The fragment is cut off first so the parameters land in the query and not after the
            // "#". A "#" at index 0 is left in place because the check requires anchorPos > 0.
            if (anchorPos > 0) {
                anchor = transUrl.substring(anchorPos, transUrl.length());
                transUrl = transUrl.substring(0, anchorPos);
            }
            if (!transUrl.contains("?")) {
                transUrl = transUrl + "?app=tingcar&version=" + AppInfoUtil.getVersionName(getActivity());
            } else {
                Uri uri = null;
                // If parsing throws, uri stays null, query stays null, and neither parameter is
                // added.
                try {
                    uri = Uri.parse(transUrl);
                } catch (Exception exception) {
                }
                Map<String, String> query = null;
                if (uri != null) {
                    query = CommonUtils.parseQuery(uri.getQuery());
                }
                if (query != null && !query.containsKey("app")) {
                    transUrl = transUrl + "&app=tingcar";
                }
                if (query != null && !query.containsKey("version")) {
                    transUrl = transUrl + "&version=" + AppInfoUtil.getVersionName(getActivity());
                }
            }
            transUrl = transUrl + anchor;
        }

        // This runs after updateTitleBarVisibility, so showTitle overrides the
        // WEB_TITLE_BAR_VISIBLE argument.
        titleBar.setVisibility(showTitle ? View.VISIBLE : View.GONE);
        nextImage = (ImageView) findViewInContent(R.id.next_img);
        // The share button appears only when it was requested and the title bar ended up visible.
        if (showShareButton && titleBar.getVisibility() == View.VISIBLE) {
            nextImage.setImageResource(R.drawable.share_btn_bg_orange);
            nextImage.setVisibility(View.VISIBLE);
            findViewInContent(R.id.next_label).setVisibility(View.VISIBLE);
        }
        nextImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                TextHolder textHolder = new TextHolder();
                textHolder.value = webView.getTitle();
            }
        });

        loadUrl(transUrl);
    }

    private String ensureScheme(String transUrl) {
        if (!transUrl.contains("://")) {
            transUrl = "http://" + transUrl;
        }
        return transUrl;
    }

    /**
     * Empty URLs are ignored. Otherwise any current load is stopped, the progress and error view
     * are reset, and the title is cleared until onReceivedTitle supplies the new one. WebClient
     * also routes in-page http links here, so each of those navigations gets the same reset.
     */
    private void loadUrl(String url) {
        if (!TextUtils.isEmpty(url)) {
            String transUrl = ensureScheme(url);
            webView.stopLoading();
            progressBar.setProgress(0);
            setErrorVisible(false);
            webView.loadUrl(transUrl);
            setTitle("");
        }
    }

    /**
     * Switches the base fragment's state view and the WebView together. loadData treats a GONE
     * WebView as the sign that the error view is showing.
     */
    private void setErrorVisible(boolean visible) {
        showState(visible ? LoadState.NETWOEKERROR : LoadState.OK);
        webView.setVisibility(visible ? View.GONE : View.VISIBLE);
    }

    private void initWebSettings() {
        // The title bar's back button closes the whole page, while the bottom-bar buttons move
        // through the WebView history; onClick tells them apart by id.
        titleBar.findViewById(R.id.back_btn).setOnClickListener(this);
        backButton.setOnClickListener(this);
        forwardButton.setOnClickListener(this);
        refreshButton.setOnClickListener(this);
        resumeHook();
        // These named JavaScript interfaces are removed both before and after the clients are
        // installed, so the page cannot call them.
        webView.removeJavascriptInterface("searchBoxJavaBridge_");
        webView.removeJavascriptInterface("accessibilityTraversal");
        webView.removeJavascriptInterface("accessibility");
        webSettings = webView.getSettings();
        webSettings.setDomStorageEnabled(true);
        webSettings.setJavaScriptEnabled(true);
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        webSettings.setBlockNetworkLoads(false);
        webSettings.setSavePassword(false);
        // Reads the platform's default user agent first so the added token is appended to it
        // rather than replacing it.
        webSettings.setUserAgentString(webSettings.getUserAgentString() + " sample_fm/1.0.0 partner_os");
        // From API 21, HTTP sub-resources are blocked on HTTPS pages; initViews sets the same mode
        // earlier.
        if (Build.VERSION.SDK_INT >= 21) {
            webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW);
        }
        webSettings.setAppCacheEnabled(true);
        // The app cache goes in the private "cache" directory with a cap of 1024 * 1024 * 8 =
        // 8,388,608 bytes. initViews has already set the HTTP cache mode to LOAD_NO_CACHE.
        String cacheDirPath = getActivity().getDir("cache", Context.MODE_PRIVATE).getPath();
        webSettings.setAppCachePath(cacheDirPath);
        webSettings.setAppCacheMaxSize(1024 * 1024 * 8);
        webSettings.setAllowFileAccess(false);
        chromeClient = new ChromeClient();
        webClient = new WebClient();
        webView.setWebChromeClient(chromeClient);
        webView.setWebViewClient(webClient);
        // With this fragment as the download listener, links the WebView cannot display reach
        // onDownloadStart.
        webView.setDownloadListener(this);

        webView.removeJavascriptInterface("accessibility");
        webView.removeJavascriptInterface("accessibilityTraversal");
        webView.removeJavascriptInterface("searchBoxJavaBridge_");
        webView.removeJavascriptInterface("searchBoxJavaBridge_");
        webView.removeJavascriptInterface("accessibilityTraversal");
        webView.removeJavascriptInterface("accessibility");
    }

    public WebView getWebView() {
        return webView;
    }

    private void resumeHook() {
    }

    private void pauseHook() {
    }

    @SuppressLint("NewApi") private void initViews() {
        webView = (WebView) findViewInContent(R.id.web_view);
        if (Build.VERSION.SDK_INT >= 21) {
            webView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW);
        }
        webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        backButton = (ImageView) findViewInContent(R.id.btn_back);
        forwardButton = (ImageView) findViewInContent(R.id.btn_forward);
        refreshButton = (ImageView) findViewInContent(R.id.btn_refresh);
        progressBar = (ProgressBar) findViewInContent(R.id.progress_bar);
        titleBar = findViewInContent(R.id.title_bar);
        if (Build.VERSION.SDK_INT >= 17) {
            webView.addJavascriptInterface(new WebJsBridge(this), "android");
        }

    }

    /**
     * 设置WebView动作条是否可见
     */
    private void updateTitleBarVisibility() {
        if (titleBarVisible) {
            titleBar.setVisibility(View.VISIBLE);
        } else {
            titleBar.setVisibility(View.GONE);

        }
    }

    /**
     * The WebView is paused before super.onPause; onResume does the reverse, resuming it before
     * super.onResume.
     */
    @Override public void onPause() {
        if (webView != null) {
            webView.onPause();
        }
        pauseHook();
        super.onPause();
    }

    @Override public void onResume() {
        if (webView != null) {
            webView.onResume();
        }
        resumeHook();
        super.onResume();
    }

    @Override
    public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
        // Does nothing once the fragment is detached, since getActivity would be null.
        if (isAdded()) {
            try {
                String fileName = "";
                if (!TextUtils.isEmpty(contentDisposition)) {
                    // Adding 10 skips the text 'filename="', and the end index drops the closing
                    // quote. Example: 'attachment; filename="a%20b.mp3"' gives "a%20b.mp3", which
                    // decodes to "a b.mp3". A parse failure is caught below and no download is
                    // started.
                    int s = contentDisposition.indexOf("filename") + 10;
                    fileName = contentDisposition.substring(s, contentDisposition.length() - 1);
                    fileName = URLDecoder.decode(fileName, "utf-8");
                }

                // The service is started with the application context, so its start is not tied to
                // this activity.
                Intent intent = new Intent(getActivity().getApplicationContext(), DownloadService.class);
                intent.putExtra("download_url", url);
                intent.putExtra("file_name", fileName);
                getActivity().getApplicationContext().startService(intent);

                showToast(fileName + "");
                // The page is closed when the download URL is the page itself or there is no
                // history to go back to, so a page opened only to start the download does not stay
                // open.
                if (url.equals(webView.getUrl()) || !webView.canGoBack()) {
                    closeWebPage();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override public void onClick(View v) {
        int id = v.getId();
        if (id == backButton.getId()) {
            if (webView.canGoBack()) {
                webView.goBack();
            }
        } else if (id == forwardButton.getId()) {
            if (webView.canGoForward()) {
                webView.goForward();
            }
        } else if (id == refreshButton.getId()) {
            // The same reset as loadUrl, but reload keeps the current URL.
            webView.stopLoading();
            setErrorVisible(false);
            webView.reload();
        } else if (id == R.id.back_btn) {
            closeWebPage();
        }
    }

    /**
     * Inside MainActivity, the fragment is popped from that activity's full-screen fragment stack;
     * in any other host the activity itself is finished.
     */
    public void closeWebPage() {
        Activity activity = getActivity();
        if (activity instanceof MainActivity) {
            ((MainActivity)activity).getFullFragment().popFragment();
        } else {
            if (activity != null) {
                activity.finish();
            }

        }
    }

    /**
     * Deletes the compressed upload file, then loads about:blank so the page stops running before
     * the view is torn down.
     */
    @Override public void onDestroyView() {
        pauseHook();
        deleteCaptureFile();
        if (webView != null) {
            webView.loadUrl("about:blank");
        }
        super.onDestroyView();
    }


    /**
     * Results are handled only while an upload callback is pending. A cancelled or failed result
     * still delivers null, so the page's file chooser completes instead of waiting.
     */
    @Override public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == REQUEST_CODE_PHOTO) {
            if (uploadMessage != null) {
                if (resultCode == Activity.RESULT_OK) {
                    processPickedImage(captureUri, true);
                } else {
                    deliverUploadResult((Uri) null);
                }
            }
        } else if (requestCode == REQUEST_CODE_PHOTO_CROP) {
            if (uploadMessage != null) {
                if (resultCode == Activity.RESULT_OK && data != null) {
                    // The picked content Uri is resolved to a file Uri first; this can yield null
                    // when no MediaStore row matches.
                    processPickedImage(getRealPathFromUri(data.getData()), false);
                } else {
                    deliverUploadResult((Uri) null);
                }
            }
        }
    }

    /**
     * Compression finishes on a callback that may run off the UI thread, so the result is posted
     * to the UI thread. If the fragment has been detached by then, nothing is delivered and the
     * callback stays set.
     */
    private void processPickedImage(Uri imageUri, boolean shouldUseCaptureUri) {
        ImageCompressor.compressImageAsync(imageUri, shouldUseCaptureUri, new ImageCompressor.CompressCallback() {
            @Override
            public void onCompressed(final Uri uri, final boolean isSucc) {
                if (isAdded()) {
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // Only a successful result is kept for deletion in onDestroyView; the
                            // uri is delivered either way.
                            photoUri = isSucc ? uri:null;
                            deliverUploadResult(uri);
                        }
                    });
                }
            }
        });
    }

    /**
     * Precondition: uploadMessage is non-null, which every caller checks first. Clearing it
     * afterward ensures a single delivery per request.
     */
    private void deliverUploadResult(Uri uri) {
        Logger.d("uploadMsg",String.valueOf(uri));
        uploadMessage.onReceiveValue(uri);
        uploadMessage = null;
    }

    /**
     * Turns a content Uri into a file Uri through the MediaStore DATA column, and returns null
     * when no row or path is found.
     */
    @SuppressLint("NewApi") private Uri getRealPathFromUri(Uri contentUri) {
        String result = null;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && DocumentsContract.isDocumentUri(getActivity(), contentUri)) {
            // Document ids have the form "type:id", so "image:42" yields "42", which is matched
            // against _ID in external images.
            String wholeId = DocumentsContract.getDocumentId(contentUri);
            // Split at colon, use second item in the array
            String id = wholeId.split(":")[1];
            String[] column = { MediaStore.Images.Media.DATA };
            Cursor cursor = null;
            try {
                cursor = getActivity().getContentResolver().
                        query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                                column, MediaStore.Images.Media._ID + "=?", new String[] { id }, null);
                if (cursor != null) {
                    int columnIndex = cursor.getColumnIndex(column[0]);
                    if (cursor.moveToFirst()) {
                        result = cursor.getString(columnIndex);
                    }
                }

            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
        } else {
            String[] proj = { MediaStore.Images.Media.DATA };
            // For non-document Uris, the Uri itself is queried and the first row's DATA column is
            // read.
            Cursor cursor = getActivity().getContentResolver().query(contentUri, proj, null, null, null);
            if (cursor != null) {
                int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
                cursor.moveToFirst();
                result = cursor.getString(column_index);
                cursor.close();
            }
        }

        return result == null ? null : Uri.fromFile(new File(result));

    }

    /**
     * photoUri holds a file Uri, so converting it to a java.net.URI gives the File to delete.
     */
    private void deleteCaptureFile() {
        if (photoUri != null) {
            File captureFile = new File(URI.create(photoUri.toString()));
            if (captureFile.exists()) {
                captureFile.delete();
            }
        }
    }

    /**
     * Returns true when the WebView consumed the back action by moving back in its history, and
     * false to let the caller handle it.
     */
    @Override public boolean popChildFragment() {
        return goBackInWebView();
    }

    public boolean goBackInWebView() {
        boolean handle = false;
        if(webView != null && webView.canGoBack()) {
            webView.goBack();
            handle = true;
        }
        return handle;
    }

    /**
     * Hides the progress bar once loading reaches 100 and shows it again on the next load below
     * 100.
     */
    class ChromeClient extends WebChromeClient {

        @Override public void onProgressChanged(WebView view, int newProgress) {
            super.onProgressChanged(view, newProgress);
            progressBar.setProgress(newProgress);
            if (newProgress >= 100) {
                progressBar.setVisibility(View.GONE);
            } else {
                progressBar.setVisibility(View.VISIBLE);
            }
        }

        @Override public void onReceivedTitle(WebView view, String title) {
            super.onReceivedTitle(view, title);
            // The page title becomes the fragment's title; loadUrl clears it first so a stale
            // title is not shown.
            setTitle(title);
        }

    }

    class WebClient extends WebViewClient {
        private final String TAG = WebClient.class.getSimpleName();

        @Override public void onPageStarted(WebView view, String url, Bitmap favicon) {
            // Callbacks that arrive after detach are ignored; only http(s) URLs are passed to the
            // default handling.
            if (!isAdded()) {
                return;
            }
            if (url != null && (url.startsWith("http") || url.startsWith("https"))) {
                super.onPageStarted(view, url, favicon);
            }
        }

        @Override public boolean shouldOverrideUrlLoading(WebView view, String url) {
            if (!isAdded()) {
                // Returning true after detach cancels the navigation, since there is no fragment
                // left to show it.
                return true;
            }

            if (url != null) {
                if (url.startsWith("itingbp://openh5?url=")) {
                    String realUrl = url.substring("itingbp://openh5?url=".length());
                    WebViewFragment webViewFragment = WebViewFragment.newInstance(realUrl);
                    addMainFragment(webViewFragment);
                    return true;
                } else if (url.contains("itingbp://")) {
                    return openExternalApp(url);
                } else if (url.contains("&target=_blank") || url.contains("?target=_blank")) {
                    WebViewFragment webViewFragment = WebViewFragment.newInstance(url);
                    addMainFragment(webViewFragment);
                    return true;
                } else if (url.startsWith("http") || url.startsWith("https")) {
                    loadUrl(url);
                    return true;
                } else {
                    return openExternalApp(url);
                }

            }
            return false;
        }

        /**
         * Returns false when no activity accepts the Intent, which lets the WebView attempt the
         * URL itself.
         */
        private boolean openExternalApp(String url) {
            try {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse(url));
                startActivity(intent);
                return true;
            } catch (Exception e) {
                Logger.e(TAG, "", e);
            }
            return false;

        }

        @Override public void onPageFinished(WebView view, String url) {
        }

        @Override public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            super.onReceivedError(view, errorCode, description, failingUrl);
            // A load error hides the WebView and shows the base fragment's network-error state,
            // whose retry goes through loadData.
            setErrorVisible(true);
        }

        @Override
        public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                // Every SSL error cancels the load, so such pages fail instead of loading.
                handler.cancel();
        }
    }


    /**
     * Above API 18, the title bar gets top padding equal to the status bar height and grows by the
     * same amount. For example, a 100 px bar under a 60 px status bar becomes 160 px, with its
     * content starting 60 px down.
     */
    @Override protected void initView(Bundle savedInstanceState) {
        if(Build.VERSION.SDK_INT > 18) {
            View titleBar = findViewInContent(R.id.title_bar);
            int statusBarHeight = DisplayUtil.getStatusBarHeight(getActivity());
            titleBar.setPadding(0, statusBarHeight, 0, 0);
            ViewGroup.LayoutParams layoutParams = titleBar.getLayoutParams();
            layoutParams.height += statusBarHeight;
            // The height is changed on the existing LayoutParams object, and setting it again
            // makes the view apply the change.
            titleBar.setLayoutParams(titleBar.getLayoutParams());
        }
    }

    @Override protected void loadData() {
        // The error view's retry (the page is hidden then): the page shows again and reloads.
        if (webView != null && webView.getVisibility() == View.GONE) {
            setErrorVisible(false);
            webView.reload();
        }
    }

    /**
     * The layout must contain every id looked up in initViews and parseArguments.
     */
    @Override public int getLayoutId() {
        return R.layout.fra_web;
    }


}
