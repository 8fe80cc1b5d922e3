/*
 * Lists the categories and opens a CategoryContentFragment for the one tapped. loadData asks the
 * server for categories, removes any named "其他" and passes the rest to showCategories, which
 * prepends a paid entry with id 33 and refills the shared list that CategoryAdapter renders. When
 * the server returns nothing or fails, loadCategoriesFromCache parses the bundled category.json on
 * a background thread and feeds the result through the same showCategories path.
 */
package com.ximalaya.ting.android.aliyun.category.fragment;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ListView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.ximalaya.ting.android.aliyun.adapter.category.CategoryAdapter;
import com.ximalaya.ting.android.aliyun.fragment.BaseFragment;
import com.ximalaya.ting.android.aliyun.helper.CommonUtils;
import com.ximalaya.ting.android.framework.fragment.BaseFragment.LoadState;
import com.ximalaya.ting.android.framework.util2.StorageUtil;
import com.ximalaya.ting.android.huawei.R;
import com.ximalaya.ting.android.opensdk.datatrasfer.CommonRequest;
import com.ximalaya.ting.android.opensdk.datatrasfer.IDataCallBack;
import com.ximalaya.ting.android.opensdk.model.category.Category;
import com.ximalaya.ting.android.opensdk.model.category.CategoryList;
import com.ximalaya.ting.android.opensdk.util.MyAsyncTask;
import com.ximalaya.ting.android.xmtrace.XmTraceApi;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class CategoryListFragment extends BaseFragment {

    /**
     * The adapter holds this same list, so it is cleared and refilled in place rather than
     * replaced.
     */
    private List<Category> categories = new ArrayList<>();
    private CategoryAdapter adapter;
    private Iterator<Category> categoryIterator;

    @Override
    public int getLayoutId() {
        return R.layout.fra_list_no_title_no_refresh;
    }

    @Override
    protected void initView(Bundle savedInstanceState) {
        ListView listView = (ListView) findViewInContent(R.id.listview);
        listView.setDividerHeight(1);
        // A border view above the rows and a logo view below them frame the list.
        View header = LayoutInflater.from(getActivity()).inflate(R.layout.view_border, listView, false);
        listView.addHeaderView(header);
        adapter = new CategoryAdapter(getActivity(), categories);
        adapter.setOnItemClickListener(new CategoryAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(int position, Category category, View v) {
                CommonUtils.trackEvent(getActivity(), "find_category_click", "Category", category.getCategoryName());

                // The category id is narrowed from long to int; the name and the high-quality flag
                // set the next screen's title and whether it adds the extra tab.
                CategoryContentFragment fragment = CategoryContentFragment.newInstance((int) category.getId(), category.getCategoryName(), category.isNeedAddHighQualityTag());
                addMainFragment(fragment);

                new XmTraceApi.TraceEventBuilder().click(30824)
                        .putParam("categoryName", category.getCategoryName()).putParam("currPage", "category").send();
            }
        });
        listView.setAdapter(adapter);
        View footer = LayoutInflater.from(getActivity()).inflate(R.layout.view_ximalaya_logo, listView, false);
        listView.addFooterView(footer);
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Only becoming visible sends an event; hiding sends nothing.
        if (isVisibleToUser) {
            CommonUtils.trackEvent(getActivity(), "find_category");
        }
    }

    @Override
    protected void loadData() {
        if (isSafeToUpdate()) {
            showState(LoadState.LOADING);
            Map<String, String> param = new HashMap<>();
            param.put("need_show_high_quality_tag", "true");
            CommonRequest.getCategories(param, new IDataCallBack<CategoryList>() {
                @Override
                public void onSuccess(final CategoryList categoryList) {
                    // The state becomes OK before any cache fallback starts; the cache path sets
                    // OK again when it finishes.
                    if (isSafeToUpdate()) {
                        showState(LoadState.OK);
                        if (categoryList == null || categoryList.getCategories() == null || categoryList.getCategories().isEmpty()) {
                            loadCategoriesFromCache();
                        } else {
                            //过滤掉其他分类
                            categoryIterator = categoryList.getCategories().iterator();
                            // Entries are removed through the iterator, which lets the list change
                            // while it is being walked.
                            while(categoryIterator.hasNext()){
                                Category category = categoryIterator.next();
                                if(TextUtils.equals(category.getCategoryName(),"其他")){
                                    categoryIterator.remove();
                                }
                            }
                            showCategories(categoryList);
                        }
                    }
                }

                @Override
                public void onError(int code, String message) {
                    if (isSafeToUpdate()) {
                        loadCategoriesFromCache();
                    }
                }
            });
        }
    }

    /**
     * Does nothing for a null or empty result, so the rows shown before stay. The paid entry is
     * inserted into the incoming list itself before it is copied; for example, [A, B] is shown as
     * [paid, A, B].
     */
    private void showCategories(CategoryList categoryList) {
        if (categoryList != null && categoryList.getCategories() != null && !categoryList.getCategories().isEmpty()) {
            categories.clear();

            List<Category> categoryList1 = categoryList.getCategories();

            // 在最前面插入付费精品分类
            Category category = new Category();
            category.setCategoryName(getString(R.string.paid_execellent_product));
            category.setKind("fufeijingping");
            category.setId(33L);
            categoryList1.add(0, category);

            categories.addAll(categoryList1);
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
        }
    }

    private void loadCategoriesFromCache() {
        new MyAsyncTask<Void, Void, CategoryList>() {
            @Override
            protected CategoryList doInBackground(Void... params) {
                // With no activity attached, the task cancels itself and returns null, because
                // reading the asset needs a context.
                if (getActivity() == null) {
                    cancel(true);
                    return null;
                }
                CategoryList categoryList = new CategoryList();
                String content = StorageUtil.readAssetFile(getActivity().getApplicationContext(), "category.json");
                // An empty or missing file leaves the categories unset, which showCategories
                // treats as nothing to show.
                if (!TextUtils.isEmpty(content)) {
                    List<Category> categories = new Gson().fromJson(content, new TypeToken<List<Category>>() {
                    }.getType());
                    categoryList.setCategories(categories);
                }
                return categoryList;
            }

            @Override
            protected void onPostExecute(CategoryList categoryList) {
                // The result is applied only if the fragment can still update its views when the
                // background read finishes.
                if (isSafeToUpdate()) {
                    showState(LoadState.OK);
                    showCategories(categoryList);
                }
            }
        }.execute();
    }
}
