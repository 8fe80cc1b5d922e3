/*
 * Shows the search page's recent-history and hot-word grids and reports word taps, clears and
 * loaded history to the host through SearchListener. loadData starts two independent loads.
 * HistoryLoadTask reads a JSON list of saved words from shared preferences on a background task
 * and shows up to six of them. requestHotWords asks the server for hot words and shows up to nine.
 * Both result paths return early when isSafeToUpdate reports false, so late results do not touch
 * views. Each grid gets a fresh WordAdapter whose mode chooses the tracking sent when a word is
 * tapped.
 */
package com.ximalaya.ting.android.aliyun.search2;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.ximalaya.ting.android.aliyun.fragment.BaseFragment;
import com.ximalaya.ting.android.aliyun.helper.CommonUtils;
import com.ximalaya.ting.android.framework.util2.DisplayUtil;
import com.ximalaya.ting.android.framework.view.GridViewInScrollView;
import com.ximalaya.ting.android.huawei.R;
import com.ximalaya.ting.android.opensdk.datatrasfer.CommonRequest;
import com.ximalaya.ting.android.opensdk.datatrasfer.IDataCallBack;
import com.ximalaya.ting.android.opensdk.model.word.HotWord;
import com.ximalaya.ting.android.opensdk.model.word.HotWordList;
import com.ximalaya.ting.android.opensdk.util.MyAsyncTask;
import com.ximalaya.ting.android.opensdk.util.SharedPreferencesUtil;
import com.ximalaya.ting.android.xmtrace.XmTraceApi;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SearchHistoryFragment extends BaseFragment {
    private RelativeLayout historyLayout;
    private RelativeLayout hotLayout;

    private GridViewInScrollView historyGrid;
    private GridViewInScrollView hotGrid;

    /**
     * Border and label above the hot grid; only the hot-word error path hides them, together with
     * the grid.
     */
    private View hotBorder;
    private View hotLabel;


    /**
     * Host callbacks; when null, taps are ignored and no click tracking is sent, though the clear
     * button still hides the history section.
     */
    private SearchListener listener;

    public static SearchHistoryFragment newInstance() {
        return new SearchHistoryFragment();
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
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRetainInstance(false);
    }

    @Override
    protected void initView(Bundle savedInstanceState) {
        historyLayout = (RelativeLayout) findViewInContent(R.id.history_layout);
        hotLayout = (RelativeLayout) findViewInContent(R.id.hot_search_relative_layout);
        historyGrid = (GridViewInScrollView) findViewInContent(R.id.history_section);
        hotGrid = (GridViewInScrollView) findViewInContent(R.id.hot_section);

        // The fragment does not touch stored history here; it hands the click to the listener and
        // only hides the history section itself.
        findViewInContent(R.id.clear_history).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onClearClicked(v);
                }
                setHistoryVisible(false);
                new XmTraceApi.TraceEventBuilder().click(30834).putParam("currPage", "search").send();
            }
        });

        hotLabel = findViewInContent(R.id.label_hot);
        hotBorder = findViewInContent(R.id.border);
    }

    private void setHistoryVisible(boolean visible) {
        historyLayout.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    @Override
    protected void loadData() {
        // The two loads do not depend on each other, so a failed hot-word request still leaves the
        // history grid working.
        refreshHistory();
        requestHotWords();
    }

    /**
     * Public so the host can re-read saved history after it changes; every call starts a new task,
     * and whichever finishes last sets the adapter.
     */
    public void refreshHistory() {
        new HistoryLoadTask().execute();
    }

    private void requestHotWords() {
        Map<String, String> map = new HashMap<>();
        // Asks for nine words, which matches the nine-item cap applied when the result arrives.
        map.put("top", "9");
        CommonRequest.getHotWords(map, new IDataCallBack<HotWordList>() {
            @Override
            public void onSuccess(HotWordList hotWordList) {
                onHotWordsLoaded(hotWordList);
            }

            void onHotWordsLoaded(HotWordList hotWordList) {
                // The network callback can arrive after the fragment's views are gone;
                // isSafeToUpdate gates every view change below.
                if (!isSafeToUpdate()) {
                    return;
                }
                if (hotWordList != null && hotWordList.getHotWordList() != null && !hotWordList.getHotWordList().isEmpty()) {
                    // Trims the list to nine even if the server returns more, e.g. 12 words are
                    // shown as the first 9.
                    if (hotWordList.getHotWordList().size() > 9) {
                        WordAdapter adapter = new WordAdapter(toWordStrings(hotWordList.getHotWordList().subList(0, 9)), 1);
                        hotGrid.setAdapter(adapter);
                        adapter.notifyDataSetChanged();
                    } else {
                        WordAdapter adapter = new WordAdapter(toWordStrings(hotWordList.getHotWordList()), 1);
                        hotGrid.setAdapter(adapter);
                        adapter.notifyDataSetChanged();
                    }
                    if (hotLayout.getVisibility() != View.VISIBLE) {
                        hotLayout.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (hotLayout.getVisibility() != View.GONE) {
                        hotLayout.setVisibility(View.GONE);
                    }
                }
            }

            @Override
            public void onError(int i, String s) {
                if (!isSafeToUpdate()) {
                    return;
                }
                // On error the border, label and grid are hidden one by one, while hotLayout keeps
                // its current visibility; an empty success hides hotLayout instead.
                hotBorder.setVisibility(View.GONE);
                hotLabel.setVisibility(View.GONE);
                hotGrid.setVisibility(View.GONE);
            }
        });
    }

    /**
     * Keeps the server's order and returns an empty list for null input, so the adapter never
     * receives null.
     */
    private List<String> toWordStrings(List<HotWord> hotWordList) {
        List<String> list = new ArrayList<>();
        if (hotWordList != null) {
            for (HotWord hotword : hotWordList) {
                list.add(hotword.getSearchword());
            }
        }
        return list;
    }

    @Override
    public int getLayoutId() {
        return R.layout.fra_search_history_hot;
    }

    public void setListener(SearchListener listener) {
        this.listener = listener;
    }

    private class HistoryLoadTask extends MyAsyncTask<Void, Void, List<String>> {

        @Override
        protected List<String> doInBackground(Void... params) {
            List<String> words = new ArrayList<>();
            if (getActivity() != null) {
                SharedPreferencesUtil manager = SharedPreferencesUtil.getInstance(getActivity());
                // The value is expected to be a JSON array of strings; when the key is absent or
                // empty, the list stays empty.
                String jsonHistory = manager.getString("search_history_word");

                if (!TextUtils.isEmpty(jsonHistory)) {
                    try {
                        // Malformed JSON throws and is caught, which leaves an empty list; a
                        // literal JSON null parses to null and is skipped by the check below.
                        List<String> wordsFromSP = new Gson().fromJson(jsonHistory, new TypeToken<List<String>>() {
                        }.getType());
                        if (wordsFromSP != null) {
                            words.addAll(wordsFromSP);
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
            return words;
        }

        @Override
        protected void onPostExecute(List<String> strings) {
            showHistory(strings);
        }

        protected void showHistory(List<String> historyWords) {
            if (!isSafeToUpdate()) {
                return;
            }
            if (listener != null) {
                // The listener receives the full list before it is trimmed, so the host sees every
                // saved word, not just the six shown.
                listener.onHistoryLoaded(historyWords);
            }

            if (historyWords == null || historyWords.isEmpty()) {
                setHistoryVisible(false);
            } else {
                // subList returns a view of the loaded list, e.g. 10 saved words are shown as the
                // first 6, and an empty list hides the section instead.
                if (historyWords.size() > 6) {
                    historyWords = historyWords.subList(0, 6);
                }
                WordAdapter adapter = new WordAdapter(historyWords, 2);
                historyGrid.setAdapter(adapter);
                adapter.notifyDataSetChanged();
                setHistoryVisible(true);
            }
            super.onPostExecute(historyWords);
        }
    }

    private class WordAdapter extends BaseAdapter {

        private List<String> words;
        //1, 热搜热词 2， 历史
        private int mode;

        public WordAdapter(List<String> words, int mode) {
            this.words = words;
            this.mode = mode;
        }

        @Override
        public int getCount() {
            return words.size();
        }

        @Override
        public Object getItem(int position) {
            // Returns the position index, not the word; click handling reads the text straight
            // from words.
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            TextView textView;
            // Only newly inflated views are sized; recycled views keep the layout params they were
            // given on inflation.
            if (convertView == null) {
                textView = (TextView) LayoutInflater.from(getActivity()).inflate(R.layout.item_search_text, parent, false);
                int screenWidth = DisplayUtil.getScreenShortSide(getActivity());
                // Cell width is the screen's short side minus 31 and 36, split across three
                // columns, e.g. 1080 gives (1080 - 67) / 3 = 337.
                AbsListView.LayoutParams lp = new AbsListView.LayoutParams((screenWidth - 31 - 36) / 3,
                        DisplayUtil.dp2px(getActivity(), 30f));
                textView.setLayoutParams(lp);
            } else {
                textView = (TextView) convertView;
            }
            textView.setText(words.get(position));
            TextView clickedView = textView;
            // The listener is replaced on every bind, so a recycled view reports its current
            // position's word rather than the one it was first built for.
            textView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        // Hot-word taps log a tracking event before the listener runs; the trace
                        // event is sent afterwards, with a click id chosen by mode.
                        if (mode == 1) {
                            CommonUtils.trackEvent(getActivity(), "search_hot_click");
                        }
                        listener.onWordClicked(clickedView, words.get(position));
                        if (mode == 2) {
                            new XmTraceApi.TraceEventBuilder().click(30833).putParam("searchWord", words.get(position)).putParam("currPage", "search").send();
                        } else if (mode == 1) {
                            new XmTraceApi.TraceEventBuilder().click(30835).putParam("searchWord", words.get(position)).putParam("currPage", "search").send();
                        }
                    }
                }
            });
            return textView;
        }
    }

    public interface SearchListener {
        void onWordClicked(View view, String word);

        void onClearClicked(View view);

        void onHistoryLoaded(List<String> historyWords);
    }
}
