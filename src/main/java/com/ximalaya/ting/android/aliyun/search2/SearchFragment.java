/*
 * Runs the search screen: a text box, a live suggestion list, a search-history child fragment and
 * a two-tab pager of result pages (albums and sounds). Typing drives the TextWatcher, which swaps
 * between history (empty text), suggestions (non-empty text) and hidden results. performSearch is
 * the single entry that saves history and shows or starts the results. The skipSuggest and
 * searching flags carry state between the watcher and performSearch. The five most recent keywords
 * are stored as JSON in shared preferences.
 */
package com.ximalaya.ting.android.aliyun.search2;

import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewPager;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.astuetz.PagerSlidingTabStrip;
import com.google.gson.Gson;
import com.ximalaya.ting.android.aliyun.search.SearchSuggestAdapter;
import com.ximalaya.ting.android.aliyun.fragment.BaseFragment;
import com.ximalaya.ting.android.framework.adapter.TabPagerAdapter;
import com.ximalaya.ting.android.framework.adapter.TabPagerAdapter.PageInfo;
import com.ximalaya.ting.android.framework.callback.BackPressListener;
import com.ximalaya.ting.android.framework.fragment.BaseFragment.LoadState;
import com.ximalaya.ting.android.framework.util2.ClickThrottle;
import com.ximalaya.ting.android.framework.util2.DisplayUtil;
import com.ximalaya.ting.android.huawei.R;
import com.ximalaya.ting.android.opensdk.datatrasfer.CommonRequest;
import com.ximalaya.ting.android.opensdk.datatrasfer.IDataCallBack;
import com.ximalaya.ting.android.opensdk.model.word.AlbumResult;
import com.ximalaya.ting.android.opensdk.model.word.QueryResult;
import com.ximalaya.ting.android.opensdk.model.word.SuggestWords;
import com.ximalaya.ting.android.opensdk.util.Logger;
import com.ximalaya.ting.android.opensdk.util.SharedPreferencesUtil;
import com.ximalaya.ting.android.xmtrace.XmTraceApi;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 *
 *  搜索
 **/
public class SearchFragment extends BaseFragment implements ViewPager.OnPageChangeListener, View.OnClickListener{

    private EditText searchEt;
    private ListView suggestListView;

    private ImageButton clearButton;
    private View clearLabel;


    private ViewPager viewPager;
    private TabPagerAdapter pagerAdapter;
    private PagerSlidingTabStrip tabStrip;

    private SearchSuggestAdapter suggestAdapter;
    private SearchHistoryFragment searchWordFragment;

    //是否跳过搜索建议
    private boolean skipSuggest = false;

    /**
     * Most recent first and capped at five by addHistory. It is replaced by the stored list when
     * the history fragment reports it.
     */
    private List<String> historyWords = new ArrayList<>();
    /**
     * True once performSearch has started a result search; any text edit resets it. With the same
     * keyword, this stops a repeat call from restarting the search.
     */
    private boolean searching = false;

    public SearchFragment() {
        super(true,null);
    }


    @Override
    protected void initView(Bundle savedInstanceState) {
        String keyword = null;
        Bundle bundle = getArguments();
        if (bundle != null) {
            keyword = bundle.getString("keyword");
        }

        // From API 19 upward the header is padded down by the status bar height.
        if (Build.VERSION.SDK_INT > 18) {
            int statusBarHeight = DisplayUtil.getStatusBarHeight(getActivity());
            findViewInContent(R.id.view_header).setPadding(0, statusBarHeight, 0, 0);
        }

        searchEt = (EditText) findViewInContent(R.id.search_et);
        tabStrip = (PagerSlidingTabStrip) findViewInContent(R.id.tabs);
        tabStrip.setDisallowInterceptTouchEventView((ViewGroup) tabStrip.getParent());
        suggestListView = (ListView) findViewInContent(R.id.suggest_listview);

        suggestAdapter = new SearchSuggestAdapter(getActivity(), new ArrayList<>());
        suggestListView.setAdapter(suggestAdapter);


        // Must run before the keyword branch below, because performSearch reads viewPager, which
        // initTabs assigns.
        initTabs(keyword);

        clearButton = (ImageButton) findViewInContent(R.id.btn_clear);
        clearLabel = findViewInContent(R.id.clear_label);
        //是否跳过显示历史词,如果不为空，则立即执行搜索
        boolean skipHistory = false;
        if (!TextUtils.isEmpty(keyword)) {
            // With a start keyword, both history and suggestions are skipped and the search runs
            // at once.
            skipHistory = true;
            skipSuggest = true;

            // Listeners are bound before setText so the watcher sees skipSuggest=true. It then
            // hides suggestions and clears the flag; otherwise the flag would stay set and swallow
            // the first suggestion request.
            bindListeners();
            searchEt.setText(keyword);
            searchEt.setSelection(searchEt.getText().length());

            clearButton.setVisibility(View.VISIBLE);
            clearLabel.setVisibility(View.VISIBLE);
            performSearch();
            //调整EditText位置
            getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN | WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        } else {
            clearButton.setVisibility(View.GONE);
            clearLabel.setVisibility(View.GONE);
        }

        //如果有关键词，则跳过显示搜索词
        if (!skipHistory) {
            // Results stay hidden until a search runs.
            tabStrip.setVisibility(View.GONE);
            viewPager.setVisibility(View.GONE);

            // Without a start keyword, the history list and the input listeners are attached from
            // this callback.
            setSlideListener(new BackPressListener() {
                @Override
                public void onBackPress() {
                    showSearchWordFragment();
                    bindListeners();
                }
            });

        }

        trackPageView();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        trackPageLeave();
    }

    private void trackPageView() {
        new XmTraceApi.TraceEventBuilder().pageView(30831, "search")
                .putParam("currPage", "search").send();
    }

    private void trackPageLeave() {
        new XmTraceApi.TraceEventBuilder().pageExit(30832).send();
    }

    @Override
    public void onShow() {
        super.onShow();
        // The main view is refreshed on show only while the "playbar_to_visible" preference is
        // true.
        if (SharedPreferencesUtil.getInstance(getContext()).getBoolean("playbar_to_visible")) {
            updateMainView();
        }
    }


    private void bindListeners() {
        findViewInContent(R.id.btn_clear).setOnClickListener(this);
        searchEt.setOnClickListener(this);
        searchEt.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Only the IME search action triggers a search. Returning true consumes every
                // editor action, including the others.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    performSearch();
                }
                return true;
            }
        });

        suggestListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The position is shifted past any list headers and bounds-checked against the
                // adapter before use.
                position -= suggestListView.getHeaderViewsCount();
                if (position >= 0 && position < suggestAdapter.getCount()) {
                    Object item = suggestAdapter.getItem(position);
                    if (item != null) {
                        // Album suggestions fill the box with the album title; keyword suggestions
                        // fill it with the keyword. skipSuggest keeps this setText from requesting
                        // new suggestions.
                        skipSuggest = true;
                        if (item instanceof AlbumResult) {
                            AlbumResult albumResult = (AlbumResult) item;
                            searchEt.setText(albumResult.getAlbumTitle());
                        } else if (item instanceof QueryResult) {
                            QueryResult queryResult = (QueryResult) item;
                            searchEt.setText(queryResult.getKeyword());
                        }
                        performSearch();
                    }
                }
            }
        });

        searchEt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Any edit hides the results and clears searching, so the next performSearch
                // restarts even for the same keyword.
                searching = false;
                tabStrip.setVisibility(View.GONE);
                viewPager.setVisibility(View.GONE);

                // Empty text, for example after the clear button, shows the history fragment and
                // empties and hides suggestions. Non-empty text removes the history fragment.
                if (s.length() == 0) {
                    clearButton.setVisibility(View.GONE);
                    clearLabel.setVisibility(View.GONE);
                    showSearchWordFragment();

                    suggestAdapter.clearItems();
                    suggestListView.setVisibility(View.GONE);
                } else {
                    clearButton.setVisibility(View.VISIBLE);
                    clearLabel.setVisibility(View.VISIBLE);
                    removeSearchWordFragment();

                    if (!skipSuggest) {
                        requestSuggestions(s.toString());
                    } else {
                        suggestListView.setVisibility(View.GONE);
                        skipSuggest = false;
                    }

                }
            }
        });
    }

    /**
     * 查询搜索建议词
     */
    protected void requestSuggestions(String kw) {
        // Empty input does nothing. Otherwise the list is shown right away and filled when the
        // response arrives.
        if (!TextUtils.isEmpty(kw)){
            suggestListView.setVisibility(View.VISIBLE);
            Map<String, String> params = new HashMap<String, String>();
            params.put("q", kw);
            CommonRequest.getSuggestWord(params, new IDataCallBack<SuggestWords>() {
                @Override
                public void onSuccess(SuggestWords suggestWords) {
                    // Responses arriving after the fragment can no longer update are dropped.
                    // Album suggestions come before keyword suggestions in the combined list,
                    // which replaces the old items.
                    if (!isSafeToUpdate() || suggestWords == null) return;
                    List<Object> suggestions = new ArrayList<Object>();
                    if (suggestWords.getAlbumList() != null) {
                        suggestions.addAll(suggestWords.getAlbumList());
                    }
                    if (suggestWords.getKeyWordList() != null) {
                        suggestions.addAll(suggestWords.getKeyWordList());
                    }
                    suggestAdapter.clearItems();
                    suggestAdapter.addItemsAndNotify(suggestions);
                }

                @Override
                public void onError(int i, String s) {
                    if(!isSafeToUpdate()){
                        return;
                    }
                    // On failure the suggestion list is hidden, not left showing stale items.
                    suggestListView.setVisibility(View.GONE);
                }

            });
        }
    }

    private void initTabs(String keyword) {
        tabStrip.setTextSizeId(R.dimen.text_size_14);
        // Initialize the ViewPager and set an adapter
        viewPager = (ViewPager) findViewInContent(R.id.content);
        // The pager is built here only for a start keyword. Otherwise the first performSearch
        // builds it.
        if (!TextUtils.isEmpty(keyword)) {
            setupPager(keyword);
        }
        tabStrip.setOnPageChangeListener(this);

        tabStrip.setTabBackground(R.drawable.bg_tabs_left_selected_shape);
        tabStrip.setTabBackgroundProvider(new PagerSlidingTabStrip.TabBackgroundProvider() {
            @Override
            public int getTabBackgroundResId(int position) {
                // Tab 0 uses the left-rounded background and tab 1 the right one. Any other
                // position falls back to the left shape.
                switch (position) {
                    case 0:
                        return R.drawable.bg_tabs_left_selected_shape;
                    case 1:
                        return R.drawable.bg_tabs_right_selected_shape;
                    default:
                        return R.drawable.bg_tabs_left_selected_shape;
                }
            }
        });
    }

    /**
     * 初始化搜索结果分页
     */
    private void setupPager(String keyword) {
        // Both pages are SearchResultFragment. content_type 0 gives albums and 1 gives sounds, and
        // each gets the keyword in its arguments.
        List<PageInfo> pages = new ArrayList<PageInfo>();
        Bundle albumBundle = new Bundle();
        albumBundle.putInt("content_type", 0);
        albumBundle.putString("keyword", keyword);
        pages.add(new PageInfo(SearchResultFragment.class, "专辑", albumBundle));

        Bundle soundBundle = new Bundle();
        soundBundle.putInt("content_type", 1);
        soundBundle.putString("keyword", keyword);
        pages.add(new PageInfo(SearchResultFragment.class, "声音", soundBundle));

        pagerAdapter = new TabPagerAdapter(getChildFragmentManager(), pages);
        viewPager.setAdapter(pagerAdapter);
        tabStrip.setViewPager(viewPager);
        // The first (album) tab is marked active.
        tabStrip.updateActivateTab(0);
    }

    @Override
    protected void loadData() {
        showState(LoadState.OK);
    }

    /**
     * 搜索主方法
     */
    private void performSearch() {
        // The text is trimmed, so input of only spaces counts as empty and gives the toast.
        String keyword = searchEt.getText() == null ? "" : searchEt.getText().toString().trim();
        if (TextUtils.isEmpty(keyword)) {
            showToast("请输入搜索关键字!");
        } else {
            hideKeyboard();
            // The keyword is moved to the front of history and the list is persisted at once.
            addHistory(keyword);
            saveHistory();

            suggestListView.setVisibility(View.GONE);
            removeSearchWordFragment();
            //根据关键词加载搜索结果
            if (viewPager.getAdapter() == null) {
                setupPager(keyword);
            }
            tabStrip.setVisibility(View.VISIBLE);
            viewPager.setVisibility(View.VISIBLE);
            // If the page fragment is not cached yet, nothing is started here; its own arguments
            // carry the keyword passed to setupPager.
            SearchResultFragment fragment = (SearchResultFragment) pagerAdapter.getCachedFragment(viewPager.getCurrentItem());
            // The search restarts unless it is already running with the same keyword. For example,
            // searching=true with "abc" again is skipped, but "abd", or any search after an edit,
            // restarts it.
            if (fragment != null && (!searching || !TextUtils.equals(fragment.getKeyword(), keyword))) {
                searching = true;
                fragment.setKeyword(keyword);
                fragment.startSearch();
            }

            new XmTraceApi.TraceEventBuilder()
                    .pageView(30836, "searchResult")
                    .putParam("searchWord", keyword)
                    .putParam("currPage", "searchResult").send();
        }
    }

    private void hideKeyboard() {
        // Focus is cleared and the soft keyboard is hidden using the text box's window token.
        if (searchEt != null) {
            searchEt.clearFocus();
        }
        if (getActivity() != null) {
            InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            if (imm != null) {
                imm.hideSoftInputFromWindow(searchEt.getWindowToken(), 0);
            }
        }
    }


    @Override
    public int getLayoutId() {
        return R.layout.fra_search;
    }

    private void showSearchWordFragment() {

        // The history fragment is added only when none is held. removeSearchWordFragment nulls the
        // field, so the next call creates and adds a fresh instance.
        if (getFragmentManager() == null) return;

        FragmentTransaction transaction = getChildFragmentManager().beginTransaction();

        if (searchWordFragment == null) {
            searchWordFragment = SearchHistoryFragment.newInstance();
            searchWordFragment.setListener(new SearchHistoryFragment.SearchListener() {
                @Override
                public void onWordClicked(View view, String kw) {
                    hideKeyboard();
                    skipSuggest = true;
                    // skipSuggest is set before setText so the watcher does not fetch suggestions
                    // for the picked word.
                    searchEt.setText(kw);
                    searchEt.setSelection(searchEt.getText().length());
                    searchEt.requestFocus();
                    performSearch();
                }

                @Override
                public void onHistoryLoaded(List<String> words) {
                    if (historyWords == null) {
                        historyWords = new ArrayList<String>();
                    }

                    // The stored history replaces the in-memory list, so later addHistory calls
                    // deduplicate against it. A null list leaves the current words unchanged.
                    if (words != null) {
                        historyWords.clear();
                        historyWords.addAll(words);
                    }
                }

                @Override
                public void onClearClicked(View v) {
                    clearHistory();
                }
            });

            transaction.add(R.id.fragment_container, searchWordFragment, "search_word");
            transaction.commitAllowingStateLoss();
        }
    }

    @Override
    public void onClick(View v) {
        // Clicks rejected by ClickThrottle are ignored.
        if (ClickThrottle.getInstance().isClickAllowed(v)) {
            switch (v.getId()) {
                case R.id.search_et:
                    // Tapping the unfocused box moves the cursor to the end of the text.
                    if (!searchEt.isFocused() && searchEt.getText() != null) {
                        searchEt.setSelection(searchEt.getText().length());
                    }
                    break;

                case R.id.btn_clear:
                    new XmTraceApi.TraceEventBuilder()
                            .click(30838)
                            .putParam("searchWord", String.valueOf(searchEt.getText()))
                            .putParam("currPage", "searchResult")
                            .send();
                    new XmTraceApi.TraceEventBuilder()
                            .pageExit(30837)
                            .putParam("searchWord", String.valueOf(searchEt.getText()))
                            .send();
                    // Clearing the text lets the watcher take the empty branch, which shows
                    // history and hides results and suggestions.
                    searchEt.setText("");
                    break;
                default:
                    break;
            }

        }
    }

    private void removeSearchWordFragment() {
        FragmentManager fragmentManager = getChildFragmentManager();
        if (fragmentManager == null) return;
        // Removes the fragment tagged "search_word" if present and drops the reference, so
        // showSearchWordFragment will add a new one.
        if (fragmentManager.findFragmentByTag("search_word") != null) {
            FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
            transaction.remove(fragmentManager.findFragmentByTag("search_word"));
            transaction.commitAllowingStateLoss();
            searchWordFragment = null;
        }
    }

    @Override
    public void onDestroyView() {
        // The tab strip's resources and page listener are released before the view is destroyed.
        tabStrip.realseRes();
        tabStrip.setOnPageChangeListener(null);
        super.onDestroyView();
    }


    @Override
    public void onPageScrollStateChanged(int arg0) {
    }

    @Override
    public void onPageScrolled(int arg0, float arg1, int arg2) {
    }

    @Override
    public void onPageSelected(int position) {

        tabStrip.setTabSwitch(true);
        // Switching tabs reruns performSearch for the newly current page. Its guard starts the
        // search only if that page is not already searching with this keyword.
        performSearch();

        new XmTraceApi.TraceEventBuilder()
                .click(30839)
                .putParam("searchWord", String.valueOf(searchEt.getText()))
                .putParam("item", position == 0 ? "专辑" : "声音")
                .putParam("currPage", "searchResult")
                .send();

        if (getSlideView() != null) {
            // Sliding is enabled only on the first tab and disabled on the second.
            if (position == 0) {
                getSlideView().setSlide(true);
            } else {
                getSlideView().setSlide(false);
            }
        }
    }


    @Override
    public void onPause() {
        hideKeyboard();
        // Persists history when leaving, including words set by onHistoryLoaded.
        saveHistory();
        super.onPause();
    }

    private void addHistory(String word) {
        if (historyWords == null) {
            historyWords = new ArrayList<>();
        }
        // An existing copy of the word is removed first, then the word goes to the front. For
        // example, [a,b,c,d,e] plus "c" gives [c,a,b,d,e]; adding "f" then gives six items,
        // trimmed to [f,c,a,b,d].
        for (String item : historyWords) {
            if (TextUtils.equals(item, word)) {
                historyWords.remove(item);
                break;
            }
        }

        if (!TextUtils.isEmpty(word)) {
            historyWords.add(0, word);
        }

        // Only the first five entries are kept. The field then holds a subList view of the earlier
        // list.
        if (historyWords.size() > 5) {
            historyWords = historyWords.subList(0, 5);
        }
    }

    private void saveHistory() {
        SharedPreferencesUtil pref = SharedPreferencesUtil.getInstance(getActivity());
        if (historyWords != null) {
            try {
                // The list is written as a Gson JSON array under "search_history_word".
                // Serialization errors are logged and the write is skipped.
                String json = new Gson().toJson(historyWords);
                pref.saveString("search_history_word", json);
            } catch (Exception e) {
                Logger.e(e);
            }
        }
    }

    private void clearHistory() {
        if (historyWords != null) {
            // Clearing writes the empty list back, so stored history is emptied too.
            historyWords.clear();
            saveHistory();
        }
    }

}
