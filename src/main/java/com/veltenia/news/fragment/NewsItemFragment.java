/*
 * Lists news for one category at a time, with a strip of category tabs and pull-to-refresh paging.
 * Categories arrive through the static setData, which may run before or after the view exists:
 * they are kept in a static field and, if a fragment is live, its tabs are redrawn. Choosing a tab
 * resets to page 1 and loads it. Pulling up loads the next page until totalPage; pulling down
 * requests pages 1 through the current page again. A reply is applied only if its category is
 * still the selected one.
 */
package com.veltenia.news.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.veltenia.R;
import com.veltenia.base.BaseActivity;
import com.veltenia.base.BaseFragment;
import com.veltenia.base.BaseResponse;
import com.veltenia.news.adapter.NewsAdapter;
import com.veltenia.util.AppUtil;
import com.veltenia.util.http.HttpUtil;
import com.veltenia.util.view.ViewUtil;
import com.veltenia.view.PullToRefreshView;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 新闻:按新闻服务器给的类型分栏,分页列出新闻
 */
public class NewsItemFragment extends BaseFragment implements PullToRefreshView.OnHeaderRefreshListener,
		PullToRefreshView.OnFooterRefreshListener {
	/**
	 * Static, so categories set before this fragment exists are still shown once its view is
	 * built.
	 */
	private static JSONArray types;
	/**
	 * The fragment that setData redraws; it is set once the views exist and cleared in
	 * onDestroyView, so setData skips a fragment whose view is gone.
	 */
	private static NewsItemFragment instance;

	LinearLayout li_types;
	ListView mListView;
	TextView txt_no_mess;
	PullToRefreshView mPullToRefreshView;
	NewsAdapter adapter;
	/**
	 * page is the last page loaded; totalPage comes from each reply and stays 0 until the first
	 * one arrives.
	 */
	int typeId = 0, page = 1, totalPage = 0, pageSize = 10;

	/**
	 * 新闻类型,MainActivity取到后设置
	 */
	public static void setData(JSONArray data) {
		types = data;
		if (instance != null)
			instance.showTypes();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.news_fragment, container, false);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		li_types = (LinearLayout) getView().findViewById(R.id.li_newsfrgment);
		mListView = (ListView) getView().findViewById(R.id.news_listview);
		txt_no_mess = (TextView) getView().findViewById(R.id.txt_no_mess);
		mPullToRefreshView = (PullToRefreshView) getView().findViewById(R.id.main_pull_refresh_view);
		mPullToRefreshView.setOnHeaderRefreshListener(this);
		mPullToRefreshView.setOnFooterRefreshListener(this);
		adapter = new NewsAdapter(getActivity());
		mListView.setAdapter(adapter);
		// Set before showTypes, so any later setData call redraws this fragment.
		instance = this;
		showTypes();
	}

	void showTypes() {
		li_types.removeAllViews();
		if (types == null || types.length() == 0)
			return;
		for (int i = 0; i < types.length(); i++) {
			final JSONObject type = types.optJSONObject(i);
			TextView tab = (TextView) LayoutInflater.from(getActivity()).inflate(R.layout.arraydapter_textview,
					li_types, false);
			tab.setText(type.optString("name"));
			// The tag holds the id as an Integer, so selectType can compare it with equals against
			// its boxed id to colour the chosen tab.
			tab.setTag(type.optInt("id"));
			tab.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					selectType(type.optInt("id"));
				}
			});
			li_types.addView(tab);
		}
		// When categories exist, the first is selected automatically, which also starts the first
		// load.
		selectType(types.optJSONObject(0).optInt("id"));
	}

	void selectType(int id) {
		typeId = id;
		for (int i = 0; i < li_types.getChildCount(); i++) {
			TextView tab = (TextView) li_types.getChildAt(i);
			tab.setTextColor(getResources().getColor(
					tab.getTag().equals(id) ? R.color.txt_main_red : R.color.txt_main_blak));
		}
		adapter.clear();
		page = 1;
		// Clears the end-of-list footer state left by the previous category.
		mPullToRefreshView.removeFooterEnd();
		loadNews(1, false);
	}

	void loadNews(int no, final boolean scrollToBottom) {
		// The category is captured when the request is made, so the reply can be checked against
		// typeId when it arrives.
		final int type = typeId;
		String url = BaseActivity.zUrl("news.json?typeId=" + type + "&pageNo=" + no + "&pageSize=" + pageSize);
		HttpUtil.post(getActivity(), url, null, new BaseResponse(getActivity(), false) {
			@Override
			public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
				try {
					// 已切换到别的类型时丢弃
					if (type == typeId) {
						// totalPage is read only in onFooterRefresh, to decide whether another
						// page exists.
						totalPage = response.optInt("totalPage");
						JSONArray results = response.optJSONArray("results");
						if (results != null)
							adapter.setData(results);
						adapter.notifyDataSetChanged();
						txt_no_mess.setVisibility(adapter.getCount() == 0 ? View.VISIBLE : View.GONE);
						if (scrollToBottom)
							mListView.setSelection(adapter.getCount());
						// The footer is hidden when the list is shorter than the screen, because
						// there is nothing to scroll past.
						mPullToRefreshView.setFooterView(
								ViewUtil.getHeight(mListView) < AppUtil.screenHeight ? View.GONE : View.VISIBLE);
					}
					super.onSuccess(statusCode, headers, response);
				} catch (JSONException e) {
					super.onError(e);
				}
			}
		});
	}

	@Override
	public void onFooterRefresh(PullToRefreshView view) {
		mPullToRefreshView.postDelayed(new Runnable() {
			@Override
			public void run() {
				mPullToRefreshView.onFooterRefreshComplete();
				// page is advanced first; past totalPage it is stepped back and the footer is
				// marked as the end. With totalPage 3 and page 3, page becomes 4, falls back to 3
				// and no request is sent.
				if (++page > totalPage) {
					page--;
					mPullToRefreshView.setFooterEnd();
				} else
					loadNews(page, true);
			}
		}, 500);
	}

	@Override
	public void onHeaderRefresh(PullToRefreshView view) {
		mPullToRefreshView.postDelayed(new Runnable() {
			@Override
			public void run() {
				mPullToRefreshView.onHeaderRefreshComplete();
				// Sends one request for each page from 1 to page, so the list is filled back to
				// its current depth; page itself is unchanged.
				for (int i = 0; i < page; i++)
					loadNews(i + 1, false);
			}
		}, 500);
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		instance = null;
	}
}
