/*
 * Shows a paged list of cash log records from the "user_info/get_cashlog.json" endpoint, which can
 * be filtered by type and by status. Both filter headers share one PopupWindow and one ListView.
 * The list's tag records which filter is open, and the chosen index goes into status_json, which
 * LoadInfo reads on every request. Each response's "data" field is decrypted with 3DES and checked
 * for code 200 before it reaches the adapter. Pulling up the footer moves page forward until
 * totalPage, and pulling down the header reloads pages 1 through page.
 */
package com.veltenia.me.fragment;

import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.veltenia.R;
import com.veltenia.base.AdapterUtil;
import com.veltenia.base.BaseActivity;
import com.veltenia.base.BaseResponse;
import com.veltenia.hoder.MeTiXianViewHolder;
import com.veltenia.util.AppUtil;
import com.veltenia.util.Endecrypt;
import com.veltenia.util.http.HttpUtil;
import com.veltenia.util.view.ViewUtil;
import com.veltenia.view.PullToRefreshView;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class MeTiXianLogActivity extends BaseActivity implements View.OnClickListener,
PullToRefreshView.OnHeaderRefreshListener, PullToRefreshView.OnFooterRefreshListener {

	View re_log_type,re_log_state;
	ImageView img_type,img_status;
	TextView txt_type,txt_state;
	View view_line;
	ListView list_tixian;
	PopupWindow mPopupWindow;
	ListView list_s_t;
	ArrayAdapter<String> arrayAdapter;
	ArrayAdapter<String> arrayAdapters;
	AdapterUtil<MeTiXianViewHolder> adapter;
	Dialog dialog;
	/**
	 * Highest page requested so far, starting at 1. A footer pull raises it, a header pull reloads
	 * pages 1..page, and a filter change resets it to 1.
	 */
	int page = 1;
	/**
	 * Taken from each successful response. While it is still 0, a footer pull moves page to 2,
	 * sees 2 > 0 and drops back to 1.
	 */
	int totalPage = 0;
	int pageSize = 10;
	PullToRefreshView mPullToRefreshView;
	/**
	 * Labels indexed by popup position; position 0 means "no filter" for both arrays.
	 */
	String[] typeData={"全部方式","话费充值","支付宝提现","银联卡提现"};
	String[] statusData={"全部状态","正在处理","提现成功","提现失败"};
	/**
	 * Active filters: "type" holds the popup position (1..3) and "status" holds the position minus
	 * 1 (0..2). A key is absent when its "all" entry (position 0) is picked.
	 */
	JSONObject status_json=new JSONObject();
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// initView creates mPopupWindow and list_s_t, so it must run before the listeners below
		// are attached to them.
		setContentView(R.layout.metixian_record_activity);
		initView();
		adapter=new AdapterUtil<MeTiXianViewHolder>(MeTiXianLogActivity.this, MeTiXianViewHolder.class,
				R.layout.me_tixian_item);
		// Resets both headers on any dismiss, whichever header opened the popup.
		mPopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {  
		     @Override  
		        public void onDismiss() {  
		         img_type.setImageResource(R.drawable.icon_drop_down);
		         txt_type.setTextColor(Color.BLACK);
		         img_status.setImageResource(R.drawable.icon_drop_down);
		         txt_state.setTextColor(Color.BLACK);
		        }  
		    });  
		list_s_t.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> adapterView, View view, int pos,
					long id) {
				try {
					// The tag set in onClick decides which array the clicked position indexes. Any
					// other tag leaves everything unchanged.
					if ("type".equalsIgnoreCase(list_s_t.getTag()
							.toString())) {
						txt_type.setText(typeData[pos]);
						if(pos==0){
							status_json.remove("type");
						}else{
							status_json.put("type", pos);
						}
					}else if ("status".equalsIgnoreCase(list_s_t.getTag()
							.toString())) {
						txt_state.setText(statusData[pos]);
						if(pos==0){
							status_json.remove("status");
						}else{
							// For example, picking the label at position 2 sends status 1.
							status_json.put("status",pos-1);
						}
					}else{
						return;
					}
					// Clears the rows and restarts at page 1 so the new filter is applied from the
					// first page.
					adapter.clear();
					adapter.notifyDataSetChanged();
					page=1;
					LoadInfo(1, false);
					mPopupWindow.dismiss();
				} catch (Exception e) {
				}
			}
		});
		// First load of page 1. Passing true moves the selection to the end of the loaded rows.
		LoadInfo(1, true);
		super.onCreate(savedInstanceState);
	}
	public void initView(){
		re_log_type=findViewById(R.id.re_log_type);
		re_log_state=findViewById(R.id.re_log_state);
		re_log_type.setOnClickListener(this);
		re_log_state.setOnClickListener(this);
		img_type=(ImageView)findViewById(R.id.img_type);
		img_status=(ImageView)findViewById(R.id.img_status);
		txt_type=(TextView)findViewById(R.id.txt_type);
		txt_state=(TextView)findViewById(R.id.txt_state);
		view_line=findViewById(R.id.lines);
		list_tixian=(ListView)findViewById(R.id.list_tixian);
		// The popup content is inflated once, and its single ListView serves both filters.
		View contentView = LayoutInflater.from(this).inflate(R.layout.popu_type_state_list, null);
		mPopupWindow = new PopupWindow(contentView,
				LayoutParams.MATCH_PARENT, 
				LayoutParams.WRAP_CONTENT);
		list_s_t =(ListView)contentView.findViewById(R.id.list_type);
		mPullToRefreshView = (PullToRefreshView) findViewById(R.id.main_pull_refresh_view);
		mPullToRefreshView.setOnHeaderRefreshListener(this);
		mPullToRefreshView.setOnFooterRefreshListener(this);
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.re_log_type:
			if(typeData!=null){
				// Built on first use and reused on later taps.
				if (arrayAdapter == null) {
					arrayAdapter = new ArrayAdapter<String>(
							MeTiXianLogActivity.this,
							R.layout.arraydapter_textview,
							R.id.txt_array, typeData);
				}
				// Read by the item click listener to route the selection to the type filter.
				list_s_t.setTag("type");
				list_s_t.setAdapter(arrayAdapter);
				arrayAdapter.notifyDataSetChanged();
				mPopupWindow.setFocusable(true);
				// The background drawable, together with focusability, is what lets a touch
				// outside the popup dismiss it.
				mPopupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
				// Tapping the header while the popup is open closes it instead; the dismiss
				// listener then restores the header colours.
				if(mPopupWindow.isShowing()){
					mPopupWindow.dismiss();
					break;
				}else{
					txt_type.setTextColor(Color.RED);
					img_type.setImageResource(R.drawable.icon_drop);
					mPopupWindow.showAsDropDown(view_line, 0, 0);
				}
			}
			break;
		case R.id.re_log_state:
			if(statusData!=null){
				if (arrayAdapters == null) {
					arrayAdapters = new ArrayAdapter<String>(
							MeTiXianLogActivity.this,
							R.layout.arraydapter_textview,
							R.id.txt_array, statusData);
				}
				list_s_t.setTag("status");
				list_s_t.setAdapter(arrayAdapters);
				arrayAdapters.notifyDataSetChanged();
				mPopupWindow.setFocusable(true);
				mPopupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
				if(mPopupWindow.isShowing()){
					mPopupWindow.dismiss();
					break;
				}else{
					txt_state.setTextColor(Color.RED);
					img_status.setImageResource(R.drawable.icon_drop);
					mPopupWindow.showAsDropDown(view_line, 0, 0);
				}
			}
			break;
		}
	}
	/**
	 * Builds the request from the page number, the fixed page size, the user's token and the
	 * current filters, then posts it. no is the 1-based page to fetch.
	 */
	public void LoadInfo(int no,final boolean scrollToBottom){
		JSONObject obj = new JSONObject();
		try {
			obj.put("pageNo", no);
			obj.put("pageSize", pageSize);
			obj.put("token", AppUtil.userInfo.getToken());
			// A filter key absent from status_json is sent as -1.
			obj.put("status", status_json.optInt("status", -1));
			obj.put("type",status_json.optInt("type", -1));
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
		HttpUtil.post(MeTiXianLogActivity.this,
				Url("user_info/get_cashlog.json"), Data(obj),new BaseResponse(MeTiXianLogActivity.this){
			@Override
			public void onSuccess(int statusCode, Header[] headers,
					JSONObject response) {
				try {
					// The "data" field of the response is decrypted and parsed. Only code 200
					// updates the list and totalPage.
					String data = Endecrypt.get3DESDecrypt(response
							.optString("data"));
					JSONObject obj = new JSONObject(data);
					if (obj.optInt("code") == 200) {
						JSONObject data_ = obj.optJSONObject("data");
						totalPage = data_.optInt("totalPage");
						adapter.setData(data_.optJSONArray("results"));
						// The adapter is attached again on every successful response.
						list_tixian.setAdapter(adapter);
						adapter.notifyDataSetChanged();
						if(scrollToBottom)
							list_tixian.setSelection(adapter.getCount());
						// Hides the pull-up footer when the list is shorter than the screen, and
						// shows it otherwise.
						if (ViewUtil.getHeight(list_tixian) < AppUtil.screenHeight) {
							mPullToRefreshView.setFooterView(View.GONE);
						} else {
							mPullToRefreshView.setFooterView(View.VISIBLE);
						}
					}
					// Reached for every decrypted response, including ones whose code is not 200.
					super.onSuccess(statusCode, headers, response);
				} catch (JSONException e) {
					super.onError(e);
				}
			}

		});
	}
	@Override
	public void onFooterRefresh(PullToRefreshView view) {
		// Waits 500 ms, then ends the refresh animation before deciding what to load.
		mPullToRefreshView.postDelayed(new Runnable() {
			@Override
			public void run() {
				mPullToRefreshView.onFooterRefreshComplete();
				// Example: with totalPage 3 and page 3, page becomes 4, which exceeds 3, so it
				// drops back to 3 and the footer is marked as ended. With page 2 it becomes 3 and
				// page 3 is loaded with scrolling.
				if(++page>totalPage){
					page--;
					mPullToRefreshView.setFooterEnd();
				}else{
					LoadInfo(page,true);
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
					// With page 3 this calls LoadInfo for pages 1, 2 and 3, none of them
					// scrolling.
					LoadInfo(i+1, false);
				}
			}
		}, 500);
	}
	
}
