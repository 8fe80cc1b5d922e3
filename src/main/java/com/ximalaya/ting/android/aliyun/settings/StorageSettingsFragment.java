/*
 * Shows a three-row storage screen with the total, downloaded-file and cache sizes, and lets the
 * user clear downloads or cache after confirming. Sizes come from DirSizeTask, whose callback
 * stores them in downloadSize and cacheSize and refreshes StorageAdapter. onResume triggers the
 * measurement, and onStop cancels it. A clear runs in its own background task behind a progress
 * dialog and then measures again, so the rows reflect what was removed.
 */
package com.ximalaya.ting.android.aliyun.settings;

import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.ximalaya.ting.android.aliyun.fragment.BaseFragment;
import com.ximalaya.ting.android.aliyun.helper.CommonUtils;
import com.ximalaya.ting.android.framework.util2.StorageUtil;
import com.ximalaya.ting.android.download.DownloadManager;
import com.ximalaya.ting.android.framework.callback.BackPressListener;
import com.ximalaya.ting.android.framework.support.ImageManager;
import com.ximalaya.ting.android.framework.util2.DisplayUtil;
import com.ximalaya.ting.android.framework.view.dialog.CustomAlertDialog;
import com.ximalaya.ting.android.huawei.R;
import com.ximalaya.ting.android.opensdk.player.XmPlayerManager;

public class StorageSettingsFragment extends BaseFragment {
    private ListView listView;

    /**
     * Row labels loaded in loadData; getView indexes it by position 0 to 2, so the array needs at
     * least three entries.
     */
    private String[] sizeNames;

    /**
     * Holds at most one measuring task; an AsyncTask can only be executed once, so finished tasks
     * are replaced rather than rerun.
     */
    private DirSizeTask sizeTask;
    /**
     * Both sizes start at zero, so rows show zero and hide delete icons until the first
     * measurement returns.
     */
    private long downloadSize;
    private long cacheSize;

    private StorageAdapter adapter;

    public StorageSettingsFragment() {
        super(true, null);
    }

    @Override
    protected View createLoadingView() {
        return null;
    }

    @Override
    protected View createErrorView() {
        return null;
    }

    @Override
    protected View createEmptyView() {
        return null;
    }

    @Override
    protected void initView(Bundle savedInstanceState) {
        // On SDK levels above 18, the title bar is padded by the status bar height so it sits
        // below the status bar.
        if (android.os.Build.VERSION.SDK_INT > 18) {
            int statusBarHeight = DisplayUtil.getStatusBarHeight(getActivity());
            View view1 = findViewInContent(R.id.title_bar_1);
            view1.setPadding(0, statusBarHeight, 0, 0);
        }

        TextView titleText = (TextView) findViewInContent(R.id.title_tv);
        titleText.setText("下载及缓存管理");

        listView = (ListView) findViewInContent(R.id.contain_list);
    }


    @Override
    public void onResume() {
        CommonUtils.trackEvent(getActivity(), "setting_clear");
        // Sizes are recomputed on each resume: setSlideListener runs its callback straight away.
        setSlideListener(new BackPressListener() {
            @Override
            public void onBackPress() {
                refreshSizes();
            }
        });
        super.onResume();
    }

    @Override
    public void onStop() {
        super.onStop();
        // Cancelling and clearing the reference on stop means the next resume builds a fresh task
        // instead of reusing a cancelled one.
        if (sizeTask != null) {
            sizeTask.cancel(true);
            sizeTask = null;
        }
    }

    private void refreshSizes() {
        // A measurement already running is left alone instead of starting a second one.
        if (sizeTask != null && sizeTask.getStatus() == AsyncTask.Status.RUNNING) {
            return;
        }
        if (sizeTask == null || sizeTask.getStatus() == AsyncTask.Status.FINISHED) {
            sizeTask = new DirSizeTask(new DirSizeTask.SizeCallback() {
                @Override
                public void onSizes(long downSize, long cachSize) {
                    downloadSize = downSize;
                    cacheSize = cachSize;
                    adapter.notifyDataSetChanged();
                }
            });
        }
        // A task that exists but is still pending is reused here rather than replaced.
        sizeTask.execute();
    }

    @Override
    protected void loadData() {
        sizeNames = getResources().getStringArray(R.array.space_size_name);
        adapter = new StorageAdapter();
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // Only the download row (1) and the cache row (2) are clearable; the total row (0)
                // ignores taps.
                if (position == 1 || position == 2) {
                    confirmClear(position);
                }

            }
        });
    }

    public void confirmClear(final int type) {

        // type 1 asks to confirm clearing downloaded files; any other value asks to confirm
        // clearing the cache.
        new CustomAlertDialog(getActivity()).setMessage((CharSequence) (type == 1 ? "确定清除已下载文件？" :
                "确定要清除缓存？")).
                setPositiveButton("清空", new CustomAlertDialog.OnButtonClickListener() {

                    @Override
                    public void onButtonClick() {
                        // Clearing only runs when external storage is mounted; otherwise a toast
                        // asks the user to check the SD card and nothing is deleted.
                        if (Environment.getExternalStorageState().equals(
                                Environment.MEDIA_MOUNTED)) {
                            final ProgressDialog dialog = new ProgressDialog(getActivity());
                            new AsyncTask<Void, Void, Void>() {

                                @Override
                                protected Void doInBackground(Void... voids) {
                                    // Downloads are cleared by removing the download records and
                                    // then the download directory; the cache path clears image
                                    // cache and then player cache when a player manager exists.
                                    if (type == 1) {
                                        DownloadManager.getInstance().deleteAllDownloads(null);
                                        StorageUtil.deleteDownloadDir(context);
                                    } else {
                                        ImageManager.clearCache();
                                        XmPlayerManager mXmPlayerManager = XmPlayerManager.getInstance(context);
                                        if (mXmPlayerManager != null) {
                                            mXmPlayerManager.clearPlayCache();
                                        }
                                    }
                                    return null;
                                }

                                @Override
                                protected void onPreExecute() {
                                    // The dialog cannot be dismissed by touching outside it, which
                                    // keeps it up until onPostExecute cancels it.
                                    dialog.show();
                                    dialog.setCanceledOnTouchOutside(false);
                                    dialog.setMessage("正在清空，请等待...");
                                }

                                @Override
                                protected void onPostExecute(Void aVoid) {
                                    dialog.cancel();
                                    // Sizes are measured again after clearing, so the rows and
                                    // delete icons update, e.g. after a download clear row 1 shows
                                    // zero and its icon hides.
                                    refreshSizes();
                                }
                            }.execute();
                        }else {
                            showToast("请检查SD卡是否正常");
                        }
                    }
                }).show();

    }

    @Override
    public int getLayoutId() {
        return R.layout.fra_contain;
    }


    private class StorageAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return 3;
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = LayoutInflater.from(getActivity()).inflate(R.layout.item_space_size, parent, false);
                holder.nameText = (TextView) convertView.findViewById(R.id.txt_spaceName);
                holder.sizeText = (TextView) convertView.findViewById(R.id.txt_spaceSize);
                holder.deleteIcon = convertView.findViewById(R.id.img_delIcon);
                convertView.setTag(holder);
            } else {
                holder =  (ViewHolder) convertView.getTag();
            }

            holder.nameText.setText(sizeNames[position]);
            switch (position) {
                case 0:
                    // The total row adds the two measured sizes, e.g. 3 MB of downloads and 2 MB
                    // of cache show as 5 MB, and it never offers delete.
                    holder.sizeText.setText(StorageUtil.formatSize(downloadSize + cacheSize, false));
                    holder.deleteIcon.setVisibility(View.INVISIBLE);
                    break;

                case  1:
                    holder.sizeText.setText(StorageUtil.formatSize(downloadSize, false));
                    // The delete icon is shown only when there is something to clear; INVISIBLE
                    // rather than GONE keeps the row layout the same.
                    if (downloadSize > 0) {
                        holder.deleteIcon.setVisibility(View.VISIBLE);
                    }else {
                        holder.deleteIcon.setVisibility(View.INVISIBLE);
                    }

                    break;
                case 2:
                    holder.sizeText.setText(StorageUtil.formatSize(cacheSize, false));
                    if (cacheSize > 0) {
                        holder.deleteIcon.setVisibility(View.VISIBLE);
                    }else {
                        holder.deleteIcon.setVisibility(View.INVISIBLE);
                    }
                    break;
            }
            return convertView;
        }

        class ViewHolder {
            TextView nameText;
            TextView sizeText;
            View deleteIcon;
        }

    }
}
