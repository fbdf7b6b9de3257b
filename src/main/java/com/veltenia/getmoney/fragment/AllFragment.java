/*
 * Shows a paged, filterable list of tasks fetched from the server, with type and status filters
 * chosen from a drop-down popup and pull-to-refresh at both ends. When the activity is created it
 * requests the type and status lists, wires the views and requests the first page; each response
 * carries a 3DES-encrypted JSON envelope, and a code of 200 marks success. The chosen filters live
 * in status_json and are sent with every page request, and choosing one clears the adapter and
 * reloads from page 1. Footer pulls fetch the next page until totalPage is reached, header pulls
 * request pages 1 through page again, and the adapter merges rows by id. Tapping a row opens the
 * detail screen with that row's url and id.
 */
package com.veltenia.getmoney.fragment;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.veltenia.R;
import com.veltenia.base.BaseActivity;
import com.veltenia.base.BaseFragment;
import com.veltenia.base.BaseResponse;
import com.veltenia.base.Toast;
import com.veltenia.getmoney.adapter.GetMoneyAdapter;
import com.veltenia.util.AppUtil;
import com.veltenia.util.Endecrypt;
import com.veltenia.util.http.HttpUtil;
import com.veltenia.util.view.ViewUtil;
import com.veltenia.view.PullToRefreshView;

import java.lang.reflect.Field;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

@SuppressLint({ "InflateParams", "CutPasteId" })
@ContentView(R.layout.allfragment)
public class  AllFragment extends BaseFragment implements
		View.OnClickListener, PullToRefreshView.OnHeaderRefreshListener,
		PullToRefreshView.OnFooterRefreshListener {
	/****
	 * 控件
	 */
	ImageView img_type, img_status;
	TextView txt_type, txt_state;
	@ViewInject(R.id.txt_no_messs)
	TextView txt_no_messs;
	ListView list_task, list_s_t;
	View view_line;
	/***
	 * adapter数据
	 */
	GetMoneyAdapter adapter = null;
	/***
	 * 下拉刷新
	 */
	PullToRefreshView mPullToRefreshView;
	/***
	 * 显示东西，下拉菜单
	 */
	PopupWindow mPopupWindow;
	/***
	 * 网络请求地址
	 */
	String url, statusData[], typeData[];
	// page is the last page requested and starts at 1; totalPage comes from the latest non-empty
	// response and stays 0 until then, so a footer pull before any results marks the end at once.
	int page = 1, totalPage = 0, pageSize = 10;
	ArrayAdapter<String> arrayAdapter, arrayAdapters;
	// Full type and status objects, in the same order as the names shown in the popup, so a popup
	// position maps directly to its id.
	JSONArray status_data, type_data;
	// Current filters; the type and status keys are added only once the user picks them.
	JSONObject status_json = new JSONObject();

	/***
	 * 设置访问数据地址
	 *
	 * @param url
	 */
	public void setUrl(String url) {
		// Must be set before onActivityCreated, which makes the first task request with it.
		this.url = url;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		// xUtils inflates the layout named in @ContentView and fills @ViewInject fields such as
		// txt_no_messs.
		return x.view().inject(this,inflater,container);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Until these responses arrive, typeData and statusData stay null and onClick ignores the
		// filter headers.
		LoadTypeInfo();
		LoadStateInfo();
		img_type = (ImageView) getView().findViewById(R.id.img_type);
		img_status = (ImageView) getView().findViewById(R.id.img_status);
		txt_type = (TextView) getView().findViewById(R.id.txt_type);
		txt_state = (TextView) getView().findViewById(R.id.txt_state);
		View re_type = getView().findViewById(R.id.re_type);
		re_type.setOnClickListener(this);
		View re_state = getView().findViewById(R.id.re_state);
		re_state.setOnClickListener(this);
		view_line = getView().findViewById(R.id.lines);
		list_task = (ListView) getView().findViewById(R.id.list_task);
		// Final locals for the listeners below; they find the same views as the fields set above.
		final TextView txt_type = (TextView) getView().findViewById(
				R.id.txt_type);
		final TextView txt_state = (TextView) getView().findViewById(
				R.id.txt_state);
		mPullToRefreshView = (PullToRefreshView) getView().findViewById(
				R.id.main_pull_refresh_view);
		View contentView = LayoutInflater.from(getActivity()).inflate(
				R.layout.popu_type_state_list, null);
		// Full-width drop-down, shown under view_line by onClick.
		mPopupWindow = new PopupWindow(contentView, ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		// One list serves both filters; the tag set in onClick tells the item listener which array
		// a position refers to.
		list_s_t = (ListView) contentView.findViewById(R.id.list_type);
		list_s_t.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				try {
					if ("type".equalsIgnoreCase(list_s_t.getTag().toString())) {
						txt_type.setText(type_data.optJSONObject(position).optString(
								"name"));
						// Ids are read as strings and parsed to int before being stored in the
						// filter object.
						int typeId = Integer.parseInt(type_data.optJSONObject(position)
								.optString("id"));
						status_json.put("type", typeId);
					} else if ("status".equalsIgnoreCase(list_s_t.getTag()
							.toString())) {
						txt_state.setText(status_data.optJSONObject(position).optString(
								"name"));
						int statusId = Integer.parseInt(status_data.optJSONObject(
								position).optString("id"));
						status_json.put("status", statusId);
					}
					// Clearing first drops the old filter's rows; otherwise the adapter would
					// merge the new results into them.
					adapter.clear();
					adapter.notifyDataSetChanged();
					page = 1;
					LoadTaskInfo(page, false, status_json);
					// Removes any end mark left by the previous filter's paging, so the new filter
					// can page again.
					mPullToRefreshView.removeFooterEnd();
					mPopupWindow.dismiss();
				} catch (JSONException e) {
					AppUtil.uploadErrorInfo(e);
				}

			}
		});

		list_task.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				Intent intent = new Intent(getActivity(),
						GetMoneyDetailActivity.class);
				// The position matches adapter order because getView and getData use the same
				// index map.
				JSONObject data = adapter.getData(position);
				intent.putExtra("url", data.optString("url"));
				intent.putExtra("adId", data.optInt("id"));
				startActivity(intent);
			}
		});
		mPopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
			@SuppressLint("ResourceAsColor")
			@Override
			public void onDismiss() {
				// Runs for every popup close and puts both headers back to the grey, collapsed
				// look.
				ViewUtil.backgroundAlpha(window, 1f);
				img_type.setImageResource(R.drawable.icon_drop_down);
				txt_type.setTextColor(Color.GRAY);
				img_status.setImageResource(R.drawable.icon_drop_down);
				txt_state.setTextColor(Color.GRAY);
			}
		});
		// Created before the first load so the response callback finds it; it is attached to
		// list_task only when a non-empty page arrives.
		adapter = new GetMoneyAdapter(getActivity());
		LoadTaskInfo(1, false, status_json);
		mPullToRefreshView.setOnHeaderRefreshListener(this);
		mPullToRefreshView.setOnFooterRefreshListener(this);
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.re_type:
			if (typeData == null)
				break;
			if (arrayAdapter == null)
				arrayAdapter = new ArrayAdapter<String>(getActivity(),
						R.layout.arraydapter_textview, R.id.txt_array, typeData);
			list_s_t.setTag("type");
			list_s_t.setAdapter(arrayAdapter);
			arrayAdapter.notifyDataSetChanged();
			mPopupWindow.setFocusable(true);
			mPopupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

			// Tapping the same header while the popup is open closes it; the dismiss listener then
			// restores the colors and the alpha.
			if (mPopupWindow.isShowing()) {
				mPopupWindow.dismiss();
			} else {
				txt_type.setTextColor(Color.RED);
				img_type.setImageResource(R.drawable.icon_drop);
				mPopupWindow.showAsDropDown(view_line, 0, 0);
				ViewUtil.backgroundAlpha(window, 0.5f);
			}
			break;
		case R.id.re_state:
			if (statusData == null)
				break;
			if (arrayAdapters == null)
				arrayAdapters = new ArrayAdapter<String>(getActivity(),
						R.layout.arraydapter_textview, R.id.txt_array,
						statusData);
			list_s_t.setTag("status");
			list_s_t.setAdapter(arrayAdapters);
			arrayAdapters.notifyDataSetChanged();
			mPopupWindow.setFocusable(true);
			mPopupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

			if (mPopupWindow.isShowing()) {
				mPopupWindow.dismiss();
				// These run after the dismiss listener, so the status label ends black here rather
				// than grey.
				img_status.setImageResource(R.drawable.icon_drop_down);
				txt_state.setTextColor(Color.BLACK);
			} else {
				txt_state.setTextColor(Color.RED);
				img_status.setImageResource(R.drawable.icon_drop);
				mPopupWindow.showAsDropDown(view_line, 0, 0);
				ViewUtil.backgroundAlpha(window, 0.5f);
			}

			break;

		default:
			break;
		}
	}

	@Override
	public void onStart() {
		super.onStart();
		// Taken on each start; the popup handlers dim and restore this window.
		window=getActivity().getWindow();
	}

	@Override
	public void onFooterRefresh(PullToRefreshView view) {
		// The page step runs 500 ms later on the view's thread.
		mPullToRefreshView.postDelayed(new Runnable() {
			@Override
			public void run() {
				mPullToRefreshView.onFooterRefreshComplete();
				// Example: with totalPage 3 and page 3, page becomes 4, exceeds 3, is put back to
				// 3, and the footer is marked as ended.
				page++;
				if (page > totalPage) {
					page--;
					mPullToRefreshView.setFooterEnd();
				} else
					LoadTaskInfo(page, true, status_json);
			}
		}, 500);
	}

	@Override
	public void onHeaderRefresh(PullToRefreshView view) {
		mPullToRefreshView.postDelayed(new Runnable() {
			@Override
			public void run() {
				mPullToRefreshView.onHeaderRefreshComplete();
				// Requests every page loaded so far again, for example pages 1, 2 and 3 when page
				// is 3; the adapter merges by id, so rows are updated rather than duplicated.
				for (int i = 0; i < page; i++) {
					LoadTaskInfo(i + 1, false, status_json);
				}
			}
		},500);
	}

	/**
	 * 加载任务
	 */
	public void LoadTaskInfo(int page, final boolean scrollToBottom, JSONObject json) {
		// The request body holds pageNo and pageSize and, when json is given, status and type;
		// optInt sends 0 for any filter not chosen yet.
		JSONObject obj = new JSONObject();
		try {
			obj.put("pageNo", page);
			obj.put("pageSize", pageSize);
			if (json != null) {
				obj.put("status", json.optInt("status"));
				obj.put("type", json.optInt("type"));
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}

		// url comes from setUrl and is resolved through BaseActivity.Url, and the body is passed
		// through BaseActivity.Data.
		HttpUtil.post(getActivity(), BaseActivity.Url(url), BaseActivity.Data(obj),
				new BaseResponse(getActivity()) {
					@Override
					public void onSuccess(int statusCode, Header[] headers,
							JSONObject response) {
						try {
							// The response's data field holds the encrypted envelope, which
							// decrypts to JSON with a code and a data field.
							String data = Endecrypt.get3DESDecrypt(response
									.optString("data"));
							JSONObject obj = new JSONObject(data);
							if (obj.optInt("code") == 200) {
								JSONObject data_ = obj.optJSONObject("data");
								if (data_ == null) {
									Toast.show("服务器在休息");
								} else {
									JSONArray arry = data_
											.optJSONArray("results");
									// An empty page shows the no-data text and a toast but keeps
									// any rows already loaded.
									if (arry == null || arry.length() < 1) {
										txt_no_messs.setVisibility(View.VISIBLE);
										Toast.show("没有数据");
										adapter.notifyDataSetChanged();
									} else {
										// totalPage is updated only from non-empty pages.
										totalPage = data_.optInt("totalPage");
										adapter.setData(data_
												.optJSONArray("results"));
										list_task.setAdapter(adapter);
										adapter.notifyDataSetChanged();
										txt_no_messs.setVisibility(View.GONE);
										// After a footer load, the list jumps to the end so the
										// new rows come into view.
										if (scrollToBottom)
											list_task.setSelection(adapter
													.getCount());
									}
								}
								// The footer is hidden when the list is shorter than the screen,
								// so short lists offer no pull for more.
								if (ViewUtil.getHeight(list_task) < AppUtil.screenHeight)
									mPullToRefreshView.setFooterView(View.GONE);
								else
									mPullToRefreshView
											.setFooterView(View.VISIBLE);
							}
							// Runs for every response that decrypts and parses, including those
							// whose code is not 200.
							super.onSuccess(statusCode, headers, response);
						} catch (JSONException e) {
							super.onError(e);
						}
					}
				});
	}

	/**
	 * 加载类型
	 */

	public void LoadTypeInfo() {

		// No body is sent; the type list does not depend on the filters.
		HttpUtil.post(getActivity(), BaseActivity.Url("ad_list/type.json"), null,
				new BaseResponse(getActivity()) {
					@Override
					public void onSuccess(int statusCode, Header[] headers,
							JSONObject response) {
						try {
							String data = Endecrypt.get3DESDecrypt(response
									.optString("data"));
							JSONObject obj = new JSONObject(data);
							if (obj.optInt("code") == 200) {
								JSONArray arry = obj.optJSONArray("data");
								// Names fill typeData for the popup, while type_data keeps the
								// full objects with their ids.
								for (int i = 0; i < arry.length(); i++) {
									if (typeData == null) {
										typeData = new String[arry.length()];
									}
									typeData[i] = arry.optJSONObject(i)
											.optString("name");
								}
								type_data = arry;
							} else {
								// On a code other than 200, the decrypted text itself is shown as
								// a toast.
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
	 * 加载申请状态
	 */

	public void LoadStateInfo() {
		HttpUtil.post(getActivity(), BaseActivity.Url("ad_list/status.json"), null,
				new BaseResponse(getActivity()) {
					@Override
					public void onSuccess(int statusCode, Header[] headers,
							JSONObject response) {
						try {
							String data = Endecrypt.get3DESDecrypt(response
									.optString("data"));
							JSONObject obj = new JSONObject(data);
							if (obj.optInt("code") == 200) {
								JSONArray arry = obj.optJSONArray("data");
								for (int i = 0; i < arry.length(); i++) {
									// Sized from the first response that fills it, in the same way
									// as typeData.
									if (statusData == null) {
										statusData = new String[arry
												.length()];
									}
									statusData[i] = arry.optJSONObject(i)
											.optString("name");
								}
								status_data = arry;
							} else {
								Toast.show( data);
							}
							super.onSuccess(statusCode, headers, response);
						} catch (JSONException e) {
							super.onError(e);
						}
					}
				});
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		try {
			// Clears the support Fragment's private child FragmentManager by reflection after the
			// view is destroyed; if the field is absent, the RuntimeException ends the app.
			Field childFragmentManager = Fragment.class
					.getDeclaredField("mChildFragmentManager");
			childFragmentManager.setAccessible(true);
			childFragmentManager.set(this, null);

		} catch (NoSuchFieldException e) {
			throw new RuntimeException(e);
		} catch (IllegalAccessException e) {
			throw new RuntimeException(e);
		}
	}
}
