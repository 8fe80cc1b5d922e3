/*
 * Renders search suggestions from a list that mixes AlbumResult entries (cover, highlighted title,
 * category) and QueryResult entries (one highlighted line). getView picks the row builder by the
 * item's class. Each builder reuses convertView only when the view's tag has the matching class,
 * and otherwise inflates its own layout. highlightKeyword rewrites highlight markup into
 * font-color tags, which Html.fromHtml then renders.
 */
package com.ximalaya.ting.android.aliyun.search;

import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.ximalaya.ting.android.framework.adapter.BaseListAdapter;
import com.ximalaya.ting.android.framework.support.ImageManager;
import com.ximalaya.ting.android.huawei.R;
import com.ximalaya.ting.android.opensdk.model.word.AlbumResult;
import com.ximalaya.ting.android.opensdk.model.word.QueryResult;

import java.util.List;

public class SearchSuggestAdapter extends BaseListAdapter<Object> {

	public SearchSuggestAdapter(Context context, List<Object> items) {
		super(context, items);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Object data = items.get(position);
		if(data instanceof AlbumResult) {
			return getAlbumSuggestView(position, (AlbumResult) data, convertView, parent);
		}		
		// Every item that is not an AlbumResult is cast to QueryResult, so the list may hold only
		// these two types.
		return getQuerySuggestView(position, (QueryResult) data, convertView, parent);
	}
	
	private View getAlbumSuggestView(int position, AlbumResult data, View convertView, ViewGroup parent) {
		// the tag's type tells which layout a recycled view was inflated with
		if (convertView == null || !(convertView.getTag() instanceof AlbumResult)) {
			convertView = LayoutInflater.from(context)
					.inflate(R.layout.item_search_suggest, parent, false);
			// The tag is set only on inflation, so on reuse it still holds the first item bound to
			// that view; only its class matters for the check above.
			convertView.setTag(data);
		}
		
		// The last suggestion hides its bottom border and the others show it, which also resets a
		// recycled view that was last.
		if (position + 1 == getCount()) {
			convertView.findViewById(R.id.border).setVisibility(View.GONE);
		} else {
			convertView.findViewById(R.id.border).setVisibility(View.VISIBLE);
		}

		ImageView cover = (ImageView) convertView.findViewById(R.id.cover);
		ImageManager.getInstance(context).displayImage(cover, data.getCoverUrlSmall(), R.drawable.bg_cover);
		((TextView) convertView.findViewById(R.id.title))
				.setText(Html.fromHtml(highlightKeyword(data.getHightlightAlbumTitle())));
		((TextView) convertView.findViewById(R.id.category))
				.setText(data.getCategoryName() == null ? "" : data.getCategoryName());
		return convertView;
	}
	
	// turns <em> highlight markup into colored font tags
	private String highlightKeyword(String text) {
	    // Non-greedy matching keeps separate highlights apart: "<em>a</em>-<em>b</em>" becomes two
	    // font tags, one around a and one around b, while a greedy match would wrap "a</em>-<em>b"
	    // in one. The dot does not match line breaks, so an em span that crosses a line break is
	    // left as is.
	    return text.replaceAll("<em>(.*?)</em>", "<font color=\"#FC5726\">$1</font>");
	}

	private View getQuerySuggestView(int position, QueryResult data, View convertView, ViewGroup parent) {
		if (convertView == null || !(convertView.getTag() instanceof QueryResult)) {
			convertView = LayoutInflater.from(context)
					.inflate(R.layout.item_search_suggest_text, parent, false);
			convertView.setTag(data);
		}
		
		if (position + 1 == getCount()) {
			convertView.findViewById(R.id.border).setVisibility(View.GONE);
		} else {
			convertView.findViewById(R.id.border).setVisibility(View.VISIBLE);
		}

		((TextView) convertView.findViewById(R.id.text))
				.setText(Html.fromHtml(highlightKeyword(data.getHighlightKeyword())));
		return convertView;
	}
}
