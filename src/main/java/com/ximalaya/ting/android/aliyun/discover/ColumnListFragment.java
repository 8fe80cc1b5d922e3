/*
 * Shows a paged, newest-first feed of columns grouped under date headings, and opens a column's
 * detail screen on tap. loadData asks for 20 columns of the current page. Its callback sorts them
 * by release time, passes them through buildItemsWithDates to insert date strings, and appends the
 * result to items for the adapter. The page field is the shared cursor: onPreLoad resets it to 1,
 * a successful load advances it only while more pages remain, and onLoadMore reuses whatever value
 * it holds.
 */
package com.ximalaya.ting.android.aliyun.discover;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;

import com.ximalaya.ting.android.aliyun.adapter.content.ColumnAdapter;
import com.ximalaya.ting.android.aliyun.fragment.BaseListFragment;
import com.ximalaya.ting.android.aliyun.helper.CommonUtils;
import com.ximalaya.ting.android.framework.fragment.BaseFragment.LoadState;
import com.ximalaya.ting.android.framework.util2.ClickThrottle;
import com.ximalaya.ting.android.framework.view.refreshload.RefreshLoadMoreListView;
import com.ximalaya.ting.android.huawei.R;
import com.ximalaya.ting.android.opensdk.datatrasfer.CommonRequest;
import com.ximalaya.ting.android.opensdk.datatrasfer.IDataCallBack;
import com.ximalaya.ting.android.opensdk.model.column.Column;
import com.ximalaya.ting.android.opensdk.model.column.ColumnList;
import com.ximalaya.ting.android.xmtrace.XmTraceApi.TraceEventBuilder;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class ColumnListFragment extends BaseListFragment {
	
	private int page = 1;
	private ColumnAdapter adapter;
	private RefreshLoadMoreListView listView;
	/**
	 * Date heading Strings interleaved with Column objects, in display order.
	 */
	private ArrayList<Object> items = new ArrayList<Object>();

	public ColumnListFragment() {
		super(false, null);
	}

	@Override
	protected View createEmptyView() {
		return View.inflate(getActivity(), R.layout.view_no_content, null);
	}

	@Override
	protected View createLoadingView() {
		return null;
	}

	@Override
	protected void initView(Bundle savedInstanceState) {
		listView = (RefreshLoadMoreListView)findViewInContent(R.id.listview);
		adapter = new ColumnAdapter(getActivity(), items, this);
		listView.setAdapter(adapter);
		bindListeners();
		page = 1;
	}

	@Override
	protected void loadData() {
		Map<String,String> params = new HashMap<String,String>();
		params.put("page", ""+page);
		params.put("count", "20");
		CommonRequest.getColumnList(params,new IDataCallBack<ColumnList>() {

			@Override
			public void onSuccess(ColumnList object) {
				handleColumnList(object);
			}

			public void handleColumnList(ColumnList object) {
				if (isSafeToUpdate()&&adapter!=null) {
					showState(LoadState.OK);
					// On the first page the old rows are dropped, so a refresh replaces the list
					// instead of extending it.
					if (page == 1)
						items.clear();
					if (object != null && object.getColumns() != null && !object.getColumns().isEmpty()) {
						List<Column> columns = object.getColumns();
						// Each page is sorted on its own, newest release time first; rows already
						// in items are not re-sorted.
						Collections.sort(columns, new Comparator<Object>() {
							@Override
							public int compare(Object col1, Object col2) {
								return compareColumns((Column)col1,(Column)col2);
							}

							public int compareColumns(Column col1, Column col2) {
								// A later releasedAt returns -1 and so sorts first; with a null
								// col2 the result stays 1.
								int result = 1;
								if (col2 != null) {
									if (col1.getReleasedAt() > col2.getReleasedAt()) {
										result = -1;
									} else if (col1.getReleasedAt() == col2
											.getReleasedAt()) {
										result = 0;
									} else {
										result = 1;
									}
								}
								return result;
							}
						});
					
						List<Object> builders = buildItemsWithDates(columns);
						if (builders != null && builders.size() > 0) {
							items.addAll(builders);
							adapter.notifyDataSetChanged();
							// With totalPage 3 and page 1, refreshComplete gets true and page
							// becomes 2; once page reaches totalPage it gets false and stops
							// advancing.
							if (object.getTotalPage() > page) {
								listView.refreshComplete(true);
								page = page + 1;
							} else {
								listView.refreshComplete(false);
							}
						}
					} else {
						// An empty or missing column list switches to the no-content state on any
						// page, not just the first.
						showState(LoadState.NOCONTENT);
						listView.refreshComplete(false);
					}
				}
			}

			@Override
			public void onError(int arg0, String arg1) {
				if (isSafeToUpdate()) {
					// A failed first page empties the list and shows the network error state. A
					// failed later page keeps its rows and only toasts, and page is left unchanged
					// so the next load-more asks for it again.
					if (page == 1) {
						adapter.clearItems();
						listView.refreshComplete(true);
						listView.setHasMoreNoFooterView(false);
						showState(LoadState.NETWOEKERROR);
					}else{
						showToastResId(R.string.net_error);
						listView.refreshComplete(true);
					}

				}

			}
		
		});
	}

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		if(isVisibleToUser){
			// Logs the visit event each time the fragment becomes visible.
			CommonUtils.trackEvent(getActivity(), "find_soundlist");
		}
	}

	/**
	 * 分组按日期
	 */
	private List<Object> buildItemsWithDates(List<Column> columns) {
		// Puts a heading String before each new MM/dd/yyyy day, followed by that day's columns.
		// lastCursor holds the day of the last Column already shown, so a page continuing that day
		// gets no repeated heading. Example: the shown list ends on day A and the page has days A,
		// A, B, giving [c1, c2, B, c3]. If nothing is shown yet, lastCursor stays null and the
		// first day gets a heading.
		List<Object> items = new ArrayList<Object>();
		if (columns != null && !columns.isEmpty()) {
			String lastCursor = null;
			if (this.items != null && this.items.size() > 0) {
				Object lastItem = this.items.get(this.items.size() - 1);
				if (lastItem instanceof Column) {
					Column column = (Column) lastItem;
					lastCursor = CommonUtils.formatDate(column.getReleasedAt(), "MM/dd/yyyy");
				}
			}

			String currentRow = CommonUtils.formatDate(columns.get(0).getReleasedAt(), "MM/dd/yyyy");

			if (TextUtils.isEmpty(lastCursor) || !lastCursor.equals(currentRow)) {
				items.add(currentRow);
			}
			
			Iterator<Column> iterator = columns.iterator();
			// The first column is added before the loop because currentRow already holds its day;
			// each later column is compared with the day of the one before it.
			items.add(iterator.next());
			while (iterator.hasNext()) {
				Column column = iterator.next();
				String cursor = CommonUtils.formatDate(column.getReleasedAt(), "MM/dd/yyyy");
				if (!TextUtils.equals(currentRow, cursor)) {
					 items.add(cursor);
				}
				items.add(column);
				currentRow = cursor;
			}
			return items;
		}else{
			return items;
		}
	}

	@Override
	public int getLayoutId() {
		return R.layout.fra_list_no_title;
	}

	private void bindListeners() {
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View clickView, int position, long id) {
				if (!ClickThrottle.getInstance().isClickAllowed(clickView)) {
					return;
				}
				CommonUtils.trackEvent(getActivity(), "find_soundlist_click");
				// Header views are subtracted to get an adapter index; heading rows are Strings,
				// so only Column rows open the detail screen.
				int index = position - listView.getRefreshableView().getHeaderViewsCount();
				if (index >= 0 && index < adapter.getCount()) {
					Object item = adapter.getItem(index);
					if(item instanceof Column){
						Column column = (Column)item;
						addMainFragment(ListenDetailFragment.newInstance(column.getColumnId(),
								column.getColumnContentType(),column.getColumnTitle()));
						// position+1 is the raw list position, which still counts header views and
						// heading rows.
						new TraceEventBuilder().click(30827)
								.putParam("specialId", String.valueOf(column.getColumnId()))
								.putParam("currPage", "special")
                                .putParam("specialTitle", column.getColumnTitle())
                                .putParam("position",String.valueOf(position+1))
								.send();
					}
				}
			}
		});
		listView.setOnRefreshLoadMoreListener(this);
	}
	
	
	@Override
	public void onVisibilityAndResumeChanged(boolean isVisible, boolean isResume) {
	}
	

	@Override
	public void onPreLoad() {
		// Restarting at page 1 also makes the success callback clear the old rows.
		page = 1;
		loadData();
	}

	@Override
	public void onLoadMore() {
		loadData();
	}
	
	@Override
	public void onClick(View clickView) {
		
	}
	
	@Override
	public void onItemClick(AdapterView<?> arg0, View clickView, int position, long id) {
	}
	
	@Override
	protected void loadData(int currentPage, Map<String, Object> params) {
	}
}
