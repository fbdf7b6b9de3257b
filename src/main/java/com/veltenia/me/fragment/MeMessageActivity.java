/*
 * Lists the user's messages page by page with pull-to-refresh. loadMessageInfo posts the page
 * number, a page size of 10 and the token, then decrypts the reply. It feeds the reply's results
 * array to the adapter and records totalPage. Pulling up loads the next page while page stays
 * within totalPage. Pulling down reissues every page from 1 up to the current one, and a reply
 * without results shows the no-messages label.
 */
package com.veltenia.me.fragment;

import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.veltenia.R;
import com.veltenia.base.AdapterUtil;
import com.veltenia.base.BaseActivity;
import com.veltenia.base.BaseResponse;
import com.veltenia.base.Toast;
import com.veltenia.hoder.MessageViewHolder;
import com.veltenia.util.AppUtil;
import com.veltenia.util.Endecrypt;
import com.veltenia.util.http.HttpUtil;
import com.veltenia.util.view.ViewUtil;
import com.veltenia.view.PullToRefreshView;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;

/**
 * 消息
 */
@ContentView(R.layout.me_message_activity)
public class MeMessageActivity extends BaseActivity implements PullToRefreshView.OnHeaderRefreshListener, PullToRefreshView.OnFooterRefreshListener{
		
		@ViewInject(R.id.listview_message)
		ListView messageListview;
		
		@ViewInject(R.id.txt_no_mess)
		TextView txt_no_mess;
		
		PullToRefreshView mPullToRefreshView;
		AdapterUtil<MessageViewHolder> messageArrayAdapter;
		/**
		 * page is the highest page requested so far; totalPage stays 0 until a reply supplies it.
		 */
		int page= 1,totalPage=0,pageSize = 10;
		@Override
		protected void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			messageArrayAdapter = new AdapterUtil<MessageViewHolder>(this, MessageViewHolder.class, R.layout.me_message_item);
			messageListview.setAdapter(messageArrayAdapter);
			mPullToRefreshView = (PullToRefreshView) findViewById(R.id.main_pull_refresh_view);
			mPullToRefreshView.setOnHeaderRefreshListener(this);
			mPullToRefreshView.setOnFooterRefreshListener(this);
			
			loadMessageInfo(1,false);
		}
		
		public void loadMessageInfo(int no,final boolean scrollToBottom){
			JSONObject json = new JSONObject();
			try {
				json.put("pageNo", no);
				json.put("pageSize",pageSize);
				json.put("token",AppUtil.userInfo.getToken());
			} catch (JSONException e) {
				super.onError(e);
			}
			
			// Only page 1 requests pass true to BaseResponse.
			boolean isFirst = false;
			if(no == 1){
				isFirst = true;
			}
			
			HttpUtil.post(this, Url("user_info/my_message.json"), Data(json),new BaseResponse(this,isFirst) {
				@Override
				public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
					String data = Endecrypt.get3DESDecrypt(response.optString("data"));
					try {
						JSONObject objs = new JSONObject(data);
						if(objs.optInt("code") == 200){
							JSONObject obj = objs.optJSONObject("data");
							if(obj == null){
								Toast.show("服务器在休息");
							}else{
								JSONArray array = obj.optJSONArray("results");
								// A missing and an empty results array both count as no messages.
								if(array != null && array.length() >= 1){
									txt_no_mess.setVisibility(View.GONE);
									totalPage = obj.optInt("totalPage");
									messageArrayAdapter.setData(obj.optJSONArray("results"));
									messageListview.setAdapter(messageArrayAdapter);
									messageArrayAdapter.notifyDataSetChanged();
									if(scrollToBottom){
										// Selecting the last position moves the list to its end
										// after a next-page load.
										messageListview.setSelection(messageArrayAdapter.getCount());
									}
									// The footer is hidden while the measured list height is below
									// AppUtil.screenHeight.
									if(ViewUtil.getHeight(messageListview) < AppUtil.screenHeight){
										mPullToRefreshView.setFooterView(View.GONE);
									}else{
										mPullToRefreshView.setFooterView(View.VISIBLE);
									}
								}else{
									Toast.show("暂时没有消息");
									txt_no_mess.setVisibility(View.VISIBLE);
								}
							}
							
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
			
			// The refresh indicator closes and the next request goes out only after this 500 ms
			// delay.
			mPullToRefreshView.postDelayed(new Runnable() {
				
				@Override
				public void run() {
					mPullToRefreshView.onFooterRefreshComplete();
					// With totalPage 3 and page 3, page becomes 4, is rolled back to 3 and the
					// footer is marked ended; before any reply totalPage is 0, so page 2 ends at
					// once.
					page++;
					if(page > totalPage){
						page--;
						mPullToRefreshView.setFooterEnd();
					}else{
						loadMessageInfo(page,true);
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
					// With page 3 this sends requests for pages 1, 2 and 3, none scrolling to the
					// bottom.
					for (int i = 0; i < page; i++) {
						loadMessageInfo(i+1,false);
					}
				}
			}, 500);
			
		}
		
		
	}
