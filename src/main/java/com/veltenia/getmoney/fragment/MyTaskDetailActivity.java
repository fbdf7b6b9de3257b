/*
 * Shows one task's detail screen: a list header filled with summary figures and a paged list of
 * entries below it, inside a pull-to-refresh container. Both loaders post the intent's "id" extra
 * and the user token, then decrypt the response's "data" field with 3DES and read it as JSON
 * carrying a "code" and an inner "data". The views must exist before any response arrives, so
 * onCreate runs initView first. The page and totalPage fields are shared by the list loader and
 * the footer handler to decide whether more pages remain.
 */
package com.veltenia.getmoney.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.veltenia.R;
import com.veltenia.base.AdapterUtil;
import com.veltenia.base.BaseActivity;
import com.veltenia.base.BaseResponse;
import com.veltenia.base.Toast;
import com.veltenia.hoder.MineIncomeViewHolder;
import com.veltenia.util.AppUtil;
import com.veltenia.util.Endecrypt;
import com.veltenia.util.http.HttpUtil;
import com.veltenia.util.image.ImageUtil;
import com.veltenia.view.PullToRefreshView;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 我的任务详情
 */
public class MyTaskDetailActivity extends BaseActivity implements
		PullToRefreshView.OnHeaderRefreshListener,
		PullToRefreshView.OnFooterRefreshListener {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.mytask_detail_activity);
		initView();
		adapter = new AdapterUtil<MineIncomeViewHolder>(this,
				MineIncomeViewHolder.class, R.layout.mytask_detail_list_item);
		loadDetailInfo();
		// Loads the first page. It does not scroll, because nothing is on screen yet to scroll
		// past.
		loadDetailInfo(1, false);
		// The header is attached here, before any list response can call setAdapter. Older Android
		// versions throw if addHeaderView is called after setAdapter.
		mListView.addHeaderView(convert);
		mPullToRefreshView.setOnHeaderRefreshListener(this);
		mPullToRefreshView.setOnFooterRefreshListener(this);
		super.onCreate(savedInstanceState);
	}

	View convert;
	ListView mListView;
	PullToRefreshView mPullToRefreshView;
	AdapterUtil<MineIncomeViewHolder> adapter;
	TextView txt_mytask_allmoney, txt_mytask_count, txt_mytask_money,
			txt_mytask_sum, txt_mytask_name;
	ImageView img_title_task;

	/**
	 * page is the highest page requested so far. totalPage stays 0 until the first list response
	 * arrives. pageSize is sent with every list request.
	 */
	int page = 1, totalPage = 0, pageSize = 10;

	public void initView() {
		// Inflated with no parent because it is added to the list as a header view. Its child
		// views are therefore looked up on convert, not on the activity.
		convert = LayoutInflater.from(this).inflate(
				R.layout.head_mytask_detail, null);
		txt_mytask_allmoney = (TextView) convert
				.findViewById(R.id.txt_mytask_allmoney);
		txt_mytask_count = (TextView) convert
				.findViewById(R.id.txt_mytask_count);
		txt_mytask_money = (TextView) convert
				.findViewById(R.id.txt_mytask_money);
		txt_mytask_sum = (TextView) convert.findViewById(R.id.txt_mytask_sum);
		txt_mytask_name = (TextView) convert.findViewById(R.id.txt_mytask_name);
		img_title_task = (ImageView) convert.findViewById(R.id.img_title_mytask);
		// These two views come from the activity layout itself, not from the header.
		mListView = (ListView) findViewById(R.id.mytask_detail_listview);
		mPullToRefreshView = (PullToRefreshView) findViewById(R.id.main_pull_refresh_view);
	}

	public void loadDetailInfo() {
		String id = this.getIntent().getStringExtra("id");
		JSONObject json = new JSONObject();
		try {
			json.put("token", AppUtil.userInfo.getToken());
			json.put("adId", id);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		HttpUtil.post(this, Url("money/mytask_detail.json"), Data(json),
				new BaseResponse(this) {
					@Override
					public void onSuccess(int statusCode, Header[] headers,
							JSONObject response) {
						// The payload is itself a JSON string, so it has to be decrypted before it
						// can be parsed.
						String data = Endecrypt.get3DESDecrypt(response
								.optString("data"));
						try {
							JSONObject obj = new JSONObject(data);
							if (obj.optInt("code") == 200) {
								JSONObject datas = obj.optJSONObject("data");
								String name = datas.optString("name");
								// optDouble yields NaN when the key is absent, so the text would
								// read "NaN元". A value of 12.5 shows as "12.5元".
								Double allmoney = datas.optDouble("summoney");
								String count = datas.optString("djcount");
								String sum = datas.optString("djsum");
								Double money = datas.optDouble("unitMoney");
								ImageUtil.LoadImage(img_title_task, datas.optString("img"));
								txt_mytask_allmoney.setText(allmoney + "元");
								txt_mytask_count.setText(count + "人");
								txt_mytask_money.setText(money + "元/次");
								txt_mytask_name.setText(name);
								txt_mytask_sum.setText(sum + "人");
							} else {
								Toast.show(obj.optString("msg"));
							}
							// The base handler runs on both code branches, after the views are
							// updated. It is skipped only when the decrypted text is not valid
							// JSON, in which case onError runs instead.
							super.onSuccess(statusCode, headers, response);
						} catch (JSONException e) {
							super.onError(e);
						}
					}
				});

	}

	public void loadDetailInfo(int pageNo, final boolean scrollToBottom) {
		String id = this.getIntent().getStringExtra("id");
		JSONObject json = new JSONObject();
		try {
			json.put("pageNo", pageNo);
			json.put("pageSize", pageSize);
			json.put("token", AppUtil.userInfo.getToken());
			json.put("adId", id);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		HttpUtil.post(this, Url("money/mytask_detail_more.json"), Data(json),
				new BaseResponse(this) {
					@Override
					public void onSuccess(int statusCode, Header[] headers,
							JSONObject response) {
						String data = Endecrypt.get3DESDecrypt(response
								.optString("data"));
						try {
							JSONObject obj = new JSONObject(data);
							if (obj.optInt("code") == 200) {
								JSONObject datas = obj.optJSONObject("data");
								// Stored for onFooterRefresh, which compares page against it.
								totalPage = datas.optInt("totalPage");
								// The adapter receives only the results array of the page just
								// requested.
								adapter.setData(datas.optJSONArray("results"));
								mListView.setAdapter(adapter);
								adapter.notifyDataSetChanged();
								if (scrollToBottom) {
									// When scrolling is requested, this moves the list to its last
									// row so the newly loaded page is in view.
									mListView.setSelection(adapter.getCount());
								}
							} else {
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
		// Waits 500 ms, then closes the footer spinner before deciding whether to load anything.
		mPullToRefreshView.postDelayed(new Runnable() {
			@Override
			public void run() {
				mPullToRefreshView.onFooterRefreshComplete();
				// Example: with totalPage 3 and page 2, page becomes 3 and page 3 is loaded. With
				// page 3, it becomes 4, is rolled back to 3 and the footer is marked as ended. If
				// no list response has arrived yet, totalPage is 0, so the footer ends at once.
				if (++page > totalPage) {
					page--;
					mPullToRefreshView.setFooterEnd();
				} else {
					loadDetailInfo(page, true);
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
				// Sends one request per page already reached, pages 1 through page, none of them
				// scrolling.
				for (int i = 0; i < page; i++) {
					loadDetailInfo(i + 1, false);
				}
			}
		}, 500);
	}

}
