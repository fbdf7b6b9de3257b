/*
 * Shows a paged list of money detail records from "user_info/money_detail.json" with the same
 * pull-to-refresh paging as the cash log screen. Each response's "data" field is decrypted with
 * 3DES. With code 200 it fills the list and totalPage; with any other code the server's "msg" is
 * shown instead.
 */
package com.veltenia.me.fragment;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.veltenia.R;
import com.veltenia.base.AdapterUtil;
import com.veltenia.base.BaseActivity;
import com.veltenia.base.BaseFragment;
import com.veltenia.base.BaseResponse;
import com.veltenia.base.Toast;
import com.veltenia.hoder.MineIncomeViewHolder;
import com.veltenia.util.AppUtil;
import com.veltenia.util.Endecrypt;
import com.veltenia.util.http.HttpUtil;
import com.veltenia.util.view.ViewUtil;
import com.veltenia.view.PullToRefreshView;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("InflateParams")
public class MineIncomeFragment extends BaseFragment implements PullToRefreshView.OnHeaderRefreshListener,
PullToRefreshView.OnFooterRefreshListener{
PullToRefreshView mPullToRefreshView;
@Override
public View onCreateView(LayoutInflater inflater, ViewGroup container,
		Bundle savedInstanceState) {
	// Inflated without a parent; the lint warning about this is suppressed at class level.
	return inflater.inflate(R.layout.income_mine_fragment, null);
}
ListView mineListview;
AdapterUtil<MineIncomeViewHolder> mineArrayAdapter;
/**
 * Highest page requested; a footer pull raises it and a header pull reloads pages 1..page.
 */
int page = 1;
int totalPage = 0;
int pageSize = 10;
@Override
public void onActivityCreated(Bundle savedInstanceState) {
	// Views are looked up here because getView() returns the layout inflated in onCreateView.
	mineListview=(ListView)getView().findViewById(R.id.listview_mine_income);
	mineArrayAdapter =new AdapterUtil<MineIncomeViewHolder>(getActivity(),
			MineIncomeViewHolder.class, R.layout.income__mine_list_item);
	mineListview.setAdapter(mineArrayAdapter);
	mPullToRefreshView = (PullToRefreshView) getView().findViewById(R.id.main_pull_refresh_view);
	mPullToRefreshView.setOnHeaderRefreshListener(this);
	mPullToRefreshView.setOnFooterRefreshListener(this);
	super.onActivityCreated(savedInstanceState);
	// Initial load of page 1 without scrolling.
	LoadMineIncomeInfo(1,false);
}
/**
 * Posts the page number, page size and token. When scrollToBottom is true, the selection moves to
 * the end of the rows after the update.
 */
public void LoadMineIncomeInfo(int no,final boolean scrollToBottom){
	JSONObject json = new JSONObject();
	try {
		json.put("pageNo", no);
		json.put("pageSize", pageSize);
		json.put("token", AppUtil.userInfo.getToken());
	} catch (JSONException e) {
		super.onError(e);
	}
	HttpUtil.post(getActivity(), BaseActivity.Url("user_info/money_detail.json"),
			BaseActivity.Data(json),new BaseResponse(getActivity()){
				@Override
		public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
			String data = Endecrypt.get3DESDecrypt(response.optString("data"));
			try {
				JSONObject obj=new JSONObject(data);
				if (obj.optInt("code") == 200) {
					JSONObject datas=obj.optJSONObject("data");
					totalPage = datas.optInt("totalPage");
					mineArrayAdapter.setData(datas.optJSONArray("results"));
					mineListview.setAdapter(mineArrayAdapter);
					mineArrayAdapter.notifyDataSetChanged();
					if(scrollToBottom)
						mineListview.setSelection(mineArrayAdapter.getCount());
					// Hides the pull-up footer when the list is shorter than the screen, and shows
					// it otherwise.
					if (ViewUtil.getHeight(mineListview) < AppUtil.screenHeight) {
						mPullToRefreshView.setFooterView(View.GONE);
					} else {
						mPullToRefreshView.setFooterView(View.VISIBLE);
					}
				}else{
					// Non-200 codes leave the list unchanged and only show the server's message.
					Toast.show(obj.optString("msg"));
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
				// Example: with totalPage 2 and page 2, page becomes 3, which exceeds 2, so it
				// drops back to 2 and the footer is marked as ended.
				if(++page>totalPage){
					page--;
					mPullToRefreshView.setFooterEnd();
				}else{
					LoadMineIncomeInfo(page,true);
				}
			}
		}, 500);
}
@Override
public void onHeaderRefresh(PullToRefreshView view) {
	mPullToRefreshView.postDelayed(new Runnable() {
		@Override
		public void run() {
			mPullToRefreshView.onHeaderRefreshComplete();
			// reload every page loaded so far
			for(int i=0;i<page;i++){
			// With page 2 this reloads pages 1 and 2, neither of them scrolling.
			LoadMineIncomeInfo(i+1, false);
			}
		}
	}, 500);
}
}
