/*
 * The fragment shows a paged list of recommended ads below a banner header whose four tiles open
 * other screens. On creation it builds the Banner, wires the tile and list-item clicks, then
 * requests the banner and the first ad page. A pull-down reloads the banner and every page loaded
 * so far. A pull-up advances `page` until it passes `totalPage`, which each ad response updates.
 * Both network callbacks decrypt the response's `data` field with Endecrypt, parse the result as
 * JSON and act only when its `code` is 200.
 */
package com.veltenia.getmoney.fragment;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.veltenia.R;
import com.veltenia.base.BaseActivity;
import com.veltenia.base.BaseFragment;
import com.veltenia.base.BaseResponse;
import com.veltenia.base.PopupWindow;
import com.veltenia.getmoney.adapter.GetMoneyAdapter;
import com.veltenia.me.fragment.LoginActivity;
import com.veltenia.util.AppUtil;
import com.veltenia.util.Endecrypt;
import com.veltenia.util.http.HttpUtil;
import com.veltenia.view.Banner;
import com.veltenia.view.PullToRefreshView;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.view.annotation.ContentView;

@SuppressLint("InflateParams")
@ContentView(R.layout.getmoney_fragment)
public class GetMoneyFragment extends BaseFragment implements PullToRefreshView.OnHeaderRefreshListener,PullToRefreshView.OnFooterRefreshListener,View.OnClickListener{

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// The Banner's convert view holds the four tile views looked up next, so it must exist
		// before those findViewById calls; it is added below as a non-selectable list header.
		banner=new Banner(getActivity());
		converts=banner.getConvert();
		mListview=(ListView) getView().findViewById(R.id.getmoney_listview);
		re_new_shou=converts.findViewById(R.id.re_new_shou);
		re_new_shou.setOnClickListener(this);
		re_task=converts.findViewById(R.id.re_task);
		re_task.setOnClickListener(this);
		re_myactivity=converts.findViewById(R.id.re_myactivity);
		re_myactivity.setOnClickListener(this);
		re_friends=converts.findViewById(R.id.re_friends);
		re_friends.setOnClickListener(this);
		txt_mytask=(TextView) getView().findViewById(R.id.txt_mytask);
		txt_mytask.setOnClickListener(this);
		mPullToRefreshView=(PullToRefreshView) getView().findViewById(R.id.main_pull_refresh_view);
		// The header is added here, before any setAdapter call in the load callbacks, because
		// older ListView versions reject headers added after an adapter is set.
		mListview.addHeaderView(banner.getConvert(), null, false);
		mListview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				Intent intent=new Intent(getActivity(), GetMoneyDetailActivity.class);
				// position 0 is the banner header
				JSONObject data=adapter.getData(position - 1);
				// The detail screen receives the ad's url and integer id; optString gives "" and
				// optInt gives 0 when a key is missing.
				intent.putExtra("url",data.optString("url"));
				intent.putExtra("adId", data.optInt("id"));
				startActivity(intent);
			}
		});
		// The adapter must exist before the loads start, because their callbacks call
		// adapter.setData.
		adapter=new GetMoneyAdapter(getActivity());
		LoadBannerData();
		LoadAdData(1, false);
		mPullToRefreshView.setOnHeaderRefreshListener(this);
		mPullToRefreshView.setOnFooterRefreshListener(this);
	}
	View re_new_shou,re_friends,re_myactivity,re_task;
	ListView mListview;
	TextView txt_mytask;
	GetMoneyAdapter adapter=null;
	View converts;
	Banner banner;
	/**
	 * `page` is the highest page requested so far and starts at 1; `totalPage` stays 0 until the
	 * first ad response arrives.
	 */
	int page=1;
	int totalPage=0;
	@Override
	public void onFooterRefresh(PullToRefreshView view) {
		mPullToRefreshView.postDelayed(new Runnable() {

			@Override
			public void run() {
				mPullToRefreshView.onFooterRefreshComplete();
				// Example: with totalPage 3 and page 3, a pull-up raises page to 4; since 4 > 3 it
				// rolls back to 3 and marks the footer as ended, with no request.
				page++;
				if(page>totalPage){
					page--;
					mPullToRefreshView.setFooterEnd();
				}else{
					LoadAdData(page, true);
				}
			}
		}, 500);
	}
	PullToRefreshView mPullToRefreshView;
	@Override
	public void onHeaderRefresh(PullToRefreshView view) {
		mPullToRefreshView.postDelayed(new Runnable() {

			@Override
			public void run() {
				mPullToRefreshView.onHeaderRefreshComplete();
				LoadBannerData();
				// Every page loaded so far is fetched again without scrolling; with page 2, this
				// requests pages 1 and 2.
				for(int i=0;i<page;i++){
					LoadAdData(i+1, false);
				}
				
			}
		}, 500);
		
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.re_new_shou:
			 startActivity(new Intent(getActivity(),NewActivity.class));
			break;
		case R.id.re_friends:
			 // The friends screen needs a logged-in user; otherwise a popup appears whose button
			 // dismisses it and opens LoginActivity.
			 if(AppUtil.userInfo==null){
				 PopupWindow.showPopupWindow(getActivity().getWindow(), v, new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						PopupWindow.dismiss();
						startActivity(new Intent(getActivity(),
	                                com.veltenia.me.fragment.LoginActivity.class));
					}
				},"是否登录", "分享操作需要登录用户");
			 }else{
				 startActivity(new Intent(getActivity(),FriendsActivity.class)); 
			 }
			break;
		case R.id.re_myactivity:
			 // This tile only shows a notice popup whose button dismisses it.
			 PopupWindow.showPopupWindow(getActivity().getWindow(), v, new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						PopupWindow.dismiss();
					}
		            },"温馨提示", "模块正在开发中！");
			break;
		case R.id.re_task:
			 startActivity(new Intent(getActivity(),TaskActivity.class));
			break;
		case R.id.txt_mytask:
			// My-task needs a logged-in user too, so MyTaskActivity is only started when
			// AppUtil.userInfo is set.
			if (AppUtil.userInfo == null) {
                PopupWindow.showPopupWindow(getActivity().getWindow(),
                                v, new View.OnClickListener() {

                                        @Override
                                        public void onClick(View v) {
                                                PopupWindow.dismiss();
                                                startActivity(new Intent(getActivity(),
                                                                LoginActivity.class));
                                        }
                                }, "提示", "您是否需要登录？");
        } else {
            startActivity(new Intent(getActivity(), MyTaskActivity.class));
         }
			
			break;
		default:
			break;
		}
	}
	int pageSize=10;
	/**
	 * Posts pageNo and pageSize to ad/recommended.json. A JSONException while building the body is
	 * only printed, and the request is still sent.
	 */
	public void LoadAdData(int no,final boolean scrollToBottom){
		JSONObject obj=new JSONObject();
	try {
		obj.put("pageNo", no);
		obj.put("pageSize", pageSize);
	} catch (JSONException e) {

		e.printStackTrace();
	}
		HttpUtil.post(getActivity(), BaseActivity.Url("ad/recommended.json"),BaseActivity.Data(obj),
				new BaseResponse(getActivity()){
			@Override
	    	public void onSuccess(int statusCode, Header[] headers,
	    			JSONObject response) {
				try {
					String data=Endecrypt.get3DESDecrypt(response.optString("data"));
					JSONObject obj=new JSONObject(data);
					if(obj.optInt("code")==200){
						JSONObject data_=obj.optJSONObject("data");
						// The last ad response decides how far pull-up paging may go.
						totalPage=data_.optInt("totalPage");
						adapter.setData(data_.optJSONArray("results"));
						mListview.setAdapter(adapter);
						adapter.notifyDataSetChanged();
						if(scrollToBottom){
							// The banner header sits at list position 0, so ad i is at position
							// i+1; getCount() is therefore the list position of the last ad.
							mListview.setSelection(adapter.getCount());
						}
					}
					// The base handler runs for every code, after the list is updated; a parse
					// failure goes to onError instead.
					super.onSuccess(statusCode, headers, response);
				} catch (JSONException e) {
					super.onError(e);
				}
	    	}});
	}
	/**
	 * Posts with no body to banner/money; on code 200 the `data` array is handed to
	 * banner.initData.
	 */
	public void LoadBannerData(){
		HttpUtil.post(getActivity(), BaseActivity.Url("banner/money"),null, 
			              new BaseResponse(getActivity()) {
							@Override
							public void onSuccess(int statusCode, Header[] headers,
									JSONObject response) {
								try {
									String data=Endecrypt.get3DESDecrypt(response.optString("data"));
									JSONObject obj=new JSONObject(data);
									if(obj.optInt("code")==200){
										banner.initData(obj.optJSONArray("data"));
									}
									super.onSuccess(statusCode, headers, response);
								} catch (JSONException e) {
									super.onError(e);
								}
							}
		});
	}
}
