/*
 * The activity lists the logged-in user's tasks, filtered by type and status chosen from one
 * shared drop-down popup. onCreate starts loading the type and status option lists, builds the
 * popup and its list, then loads task page 1. Picking an option stores its id in status_json,
 * clears the list and reloads from page 1 with that filter. Paging follows page and totalPage: a
 * pull-up advances up to totalPage, and a pull-down reloads pages 1 through page. Each request
 * decrypts the response's `data` field, parses it as JSON and proceeds only on code 200; otherwise
 * it shows a toast.
 */
package com.veltenia.getmoney.fragment;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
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
import com.veltenia.base.Toast;
import com.veltenia.hoder.MyTask;
import com.veltenia.util.AppUtil;
import com.veltenia.util.Endecrypt;
import com.veltenia.util.http.HttpUtil;
import com.veltenia.util.view.ViewUtil;
import com.veltenia.view.PullToRefreshView;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.view.annotation.ViewInject;

@SuppressLint("ResourceAsColor")
public class MyTaskActivity extends BaseActivity implements View.OnClickListener,PullToRefreshView.OnHeaderRefreshListener,PullToRefreshView.OnFooterRefreshListener {
	TextView txt_my_type,txt_my_state;
	ImageView img_my_type,img_my_state;	
	ListView list_task;
	View view_line;
	Dialog dialog;
	AdapterUtil<MyTask> adapter;
	int page=1;
	int totalPage=0;
	int pageSize=10;
	@SuppressLint("InflateParams")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
	    setContentView(R.layout.mytask_activity);
		// These requests start before any view is looked up; their callbacks only fill arrays. The
		// header taps check typeData and statusData for null, so a tap before a response arrives
		// does nothing.
		LoadTypeInfo();
		LoadStateInfo();
		txt_my_state=(TextView) findViewById(R.id.my_txt_state);
		txt_my_type=(TextView) findViewById(R.id.my_txt_type);
		img_my_state=(ImageView) findViewById(R.id.img_my_state);
		img_my_type=(ImageView) findViewById(R.id.img_my_type);
		View re_my_type=findViewById(R.id.re_my_type);
		re_my_type.setOnClickListener(this);
		View re_my_state=findViewById(R.id.re_my_state);
		re_my_state.setOnClickListener(this);
		view_line=findViewById(R.id.lines);
		list_task=(ListView) findViewById(R.id.list_mytask);
		// status_json starts empty, so LoadTaskInfo sends 0 for both status and type until the
		// user picks an option.
		status_json=new JSONObject();
		mPullToRefreshView=(PullToRefreshView) findViewById(R.id.main_pull_refresh_view);
		View contentView=LayoutInflater.from(this).inflate(R.layout.popu_type_state_list, null);
		// The popup spans the full width and wraps its height. Its single list, list_s_t, serves
		// both menus, and its tag records which menu is open.
		mPopupWindow = new PopupWindow(contentView,ViewGroup.LayoutParams.MATCH_PARENT, 
				                           ViewGroup.LayoutParams.WRAP_CONTENT);
		list_s_t=(ListView) contentView.findViewById(R.id.list_type);
		list_s_t.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int index,
					long id) {
				try {
				// The tag is set to "type" or "status" in onClick. Index i matches type_data or
				// status_data because the name arrays were filled in the same order.
				if("type".equalsIgnoreCase(list_s_t.getTag().toString())){
					txt_my_type.setText(type_data.optJSONObject(index).optString("name"));
					int typeId=Integer.parseInt(type_data.optJSONObject(index).optString("id"));
					// Keys accumulate: picking a type after a status keeps both, so the next
					// request filters on both.
					status_json.put("type", typeId);
				}else{
					txt_my_state.setText(status_data.optJSONObject(index).optString("name"));
					int statusId=Integer.parseInt(status_data.optJSONObject(index).optString("id"));
					status_json.put("status", statusId);
				}
				// The list is cleared and paging restarts at page 1 with the current filter. The
				// footer-end marker is removed so pull-up paging can resume.
				adapter.clear();
				adapter.notifyDataSetChanged();
				page=1;
				LoadTaskInfo(1, false, status_json);
				mPullToRefreshView.removeFooterEnd();
				mPopupWindow.dismiss();
				} catch (JSONException e) {
					AppUtil.uploadErrorInfo(e);
				}
				
			}
		});
		list_task.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Intent intent=new Intent(MyTaskActivity.this,MyTaskDetailActivity.class);
				// This list has no header, so the click position indexes the adapter directly.
				intent.putExtra("id", adapter.getData(position).optString("id"));
				startActivity(intent);
			}
		});
		mPopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
			
			@Override
			public void onDismiss() {
				// On any dismissal, the window alpha and both headers' colour and icon are
				// restored, whichever menu was open.
				ViewUtil.backgroundAlpha(getWindow(), 1f);
				img_my_state.setImageResource(R.drawable.icon_drop_down);
				txt_my_type.setTextColor(Color.GRAY);
				img_my_type.setImageResource(R.drawable.icon_drop_down);
				txt_my_state.setTextColor(Color.GRAY);
			}
		});
		// The adapter is created before LoadTaskInfo is first called, because its callback uses
		// it.
		adapter=new AdapterUtil<MyTask>(this, MyTask.class, R.layout.mytask_list_item);
		LoadTaskInfo(1, false, status_json);
		mPullToRefreshView.setOnHeaderRefreshListener(this);
		mPullToRefreshView.setOnFooterRefreshListener(this);
		// Base-class setup runs only after the views, popup, listeners and first load are in
		// place.
		super.onCreate(savedInstanceState);
	}
	static Window window=null;
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.re_my_type:
			if(typeData!=null){
				// The adapter is built once, on the first open, and wraps the typeData array.
				if(arrayAdapter==null){
				arrayAdapter=new ArrayAdapter<String>(this, R.layout.arraydapter_textview, R.id.txt_array,typeData);
				}
				list_s_t.setTag("type");
				 list_s_t.setAdapter(arrayAdapter);
				 arrayAdapter.notifyDataSetChanged();
				 mPopupWindow.setFocusable(true);
				 mPopupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
				  // Tapping a header while the popup shows closes it. Otherwise the header is
				  // highlighted, the popup drops below view_line and the window is dimmed to half
				  // opacity.
				  if (mPopupWindow.isShowing()) {
	                     mPopupWindow.dismiss();
	              } else {
		          	txt_my_type.setTextColor(Color.RED);
				  	img_my_type.setImageResource(R.drawable.icon_drop);
		          	mPopupWindow.showAsDropDown(view_line, 0, 0);
		            	ViewUtil.backgroundAlpha(getWindow(), 0.5f);
		          }
			}
			break;
		case R.id.re_my_state:
			if(statusData!=null){
				if(arrayAdapters==null){
				  arrayAdapters=new ArrayAdapter<String>(this, R.layout.arraydapter_textview, R.id.txt_array,statusData);
				}
				list_s_t.setTag("status");
				 list_s_t.setAdapter(arrayAdapters);
				 arrayAdapters.notifyDataSetChanged();
				 mPopupWindow.setFocusable(true);
				 mPopupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
				  if (mPopupWindow.isShowing()) {
		              mPopupWindow.dismiss();
		             } else {
				       txt_my_state.setTextColor(Color.RED);
			   	       img_my_state.setImageResource(R.drawable.icon_drop);
	                   mPopupWindow.showAsDropDown(view_line, 0, 0);
	                   ViewUtil.backgroundAlpha(getWindow(), 0.5f);
	             }
			}
			break;
		default:
			break;
		}
	}
	ListView list_s_t;
	PopupWindow mPopupWindow;
	/**
	 * The arrays run in parallel: typeData[i] is the name of type_data[i], and statusData[i] is
	 * the name of status_data[i].
	 */
	JSONArray type_data,status_data;
	String[] typeData,statusData;
	public void LoadTypeInfo(){
		HttpUtil.post(this, Url("ad_list/type.json"),null, 
				new BaseResponse(this) {

					@Override
					public void onSuccess(int statusCode, Header[] headers,
							JSONObject response) {
						try {
							String data=Endecrypt.get3DESDecrypt(response.optString("data"));
							JSONObject obj=new JSONObject(data);
							
							if(obj.optInt("code")==200){
								JSONArray arry=obj.optJSONArray("data");
								for(int i=0;i<arry.length();i++){
									// The array is sized from the first response that has any
									// element; three types give String[3]. An empty list leaves it
									// null, so that menu never opens.
									if(typeData==null){
										typeData=new String[arry.length()];
									}
									typeData[i]=arry.optJSONObject(i).optString("name");
								}
								type_data=arry;
								
							}else{
								Toast.show(data);
							}
							super.onSuccess(statusCode, headers, response);
						} catch (JSONException e) {
							super.onError(e);
						}
					}
				});
	}
	/**
	 * The status option list is loaded the same way, into statusData and status_data.
	 */
	public void LoadStateInfo(){
		HttpUtil.post(this, Url("ad_list/status.json"),null, 
				new BaseResponse(this) {
					@Override
					public void onSuccess(int statusCode, Header[] headers,
							JSONObject response) {
						try {
							String data=Endecrypt.get3DESDecrypt(response.optString("data"));
							JSONObject obj=new JSONObject(data);
							if(obj.optInt("code")==200){
								JSONArray arry=obj.optJSONArray("data");
								for(int i=0;i<arry.length();i++){
									if(statusData==null){
										statusData=new String[arry.length()];
									}
									statusData[i]=arry.optJSONObject(i).optString("name");
								}
								status_data=arry;
							}else{
								Toast.show(data);
							}
							super.onSuccess(statusCode, headers, response);
						} catch (JSONException e) {
							super.onError(e);
						}
					}
				});
	}
	ArrayAdapter<String> arrayAdapter,arrayAdapters;
	PullToRefreshView mPullToRefreshView;
	@Override
	public void onFooterRefresh(PullToRefreshView view) {
		mPullToRefreshView.postDelayed(new Runnable() {

			@Override
			public void run() {
				mPullToRefreshView.onFooterRefreshComplete();
				// Example: with totalPage 2 and page 2, a pull-up raises page to 3, rolls back to
				// 2 and marks the footer as ended, with no request.
				page++;
				if(page>totalPage){
					page--;
					mPullToRefreshView.setFooterEnd();
				}else{
					LoadTaskInfo(page, true, status_json);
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
				// Each page up to `page` is requested again with the current filter and no
				// scrolling.
				for(int i=0;i<page;i++){
					LoadTaskInfo(i+1, false, status_json);
				}
			}
		}, 500);
	}
	JSONObject status_json;
	/**
	 * The body carries pageNo, pageSize, the user's token and, when json is non-null, status and
	 * type; a key never set is sent as 0.
	 */
	public void LoadTaskInfo(int no,final boolean scrollToBottom,JSONObject json){
		 JSONObject obj=new JSONObject();
            try {
                    obj.put("pageNo", no);
                    obj.put("pageSize", pageSize);
                    // AppUtil.userInfo must be set here. GetMoneyFragment opens this screen only
                    // when it is.
                    obj.put("token", AppUtil.userInfo.getToken());
                    if(json!=null){
                    obj.put("status", json.optInt("status"));
                    obj.put("type", json.optInt("type"));
                    }
            } catch (JSONException e1) {
                    e1.printStackTrace();
            }
			HttpUtil.post(MyTaskActivity.this, Url("user_info/mytask.json"),Data(obj), 
					new BaseResponse(MyTaskActivity.this) {
						@Override
						public void onSuccess(int statusCode, Header[] headers,
								JSONObject response) {
							try {
								String data=Endecrypt.get3DESDecrypt(response.optString("data"));
								JSONObject obj=new JSONObject(data);
								if(obj.optInt("code")==200){
									 JSONObject data_=obj.optJSONObject("data");
									// When `data` is missing, a toast is shown and the list and
									// totalPage stay as they were.
									if(data_==null){
										Toast.show("服务器在休息");
									}else{
										 JSONArray arry=data_.optJSONArray("results");
										// An empty page shows the no-message view and keeps
										// totalPage and the adapter's contents; after a filter
										// change the adapter was cleared, so the list appears
										// empty.
										if(arry==null||arry.length()<1){
											txt_no_mess.setVisibility(View.VISIBLE);
											Toast.show("没有数据");
											adapter.notifyDataSetChanged();
										}else{
											txt_no_mess.setVisibility(View.GONE);
											totalPage=data_.optInt("totalPage");
											adapter.setData(data_.optJSONArray("results"));
											list_task.setAdapter(adapter);
											adapter.notifyDataSetChanged();
											if(scrollToBottom){
												// With no header, getCount() is one past the last
												// item's position.
												list_task.setSelection(adapter.getCount());
											}
										}
										// hide the footer when the list does not fill the screen
										if(ViewUtil.getHeight(list_task)<AppUtil.screenHeight){
											mPullToRefreshView.setFooterView(View.GONE);
										}else{
											mPullToRefreshView.setFooterView(View.VISIBLE);
										}
									}
								}else{
									Toast.show(obj.optString("msg"));
								}
								// The base handler runs for every code; a parse failure goes to
								// onError instead.
								super.onSuccess(statusCode, headers, response);
							} catch (JSONException e) {
								super.onError(e);
							}
						}
					});
		
	}
	/**
	 * xUtils injects this view through the annotation instead of a findViewById call; the
	 * task-load callback toggles its visibility.
	 */
	@ViewInject(R.id.txt_no_mess)
	TextView txt_no_mess;
	
}
