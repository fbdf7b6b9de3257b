/*
 * Shows a paged ranking list together with the user's own rank, name and money, all fetched from
 * "money/ranking.json". onCreate builds the views and requests page 1. After that, the
 * pull-to-refresh header and footer callbacks drive every further request through loadRankingInfo.
 * The fields page and totalPage are shared between these paths: a footer pull moves page forward
 * only while it stays within the last reported totalPage, and a header pull re-requests pages 1
 * through page.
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
import com.veltenia.hoder.RanKingViewHolder;
import com.veltenia.util.AppUtil;
import com.veltenia.util.Endecrypt;
import com.veltenia.util.http.HttpUtil;
import com.veltenia.util.view.ViewUtil;
import com.veltenia.view.PullToRefreshView;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class MePaiHangActivity extends BaseActivity implements PullToRefreshView.OnHeaderRefreshListener,
		PullToRefreshView.OnFooterRefreshListener {

	ListView ranListview;
	AdapterUtil<RanKingViewHolder> RanKingAdapter;
	TextView txt_rank, txt_pai_name, txt_pai_money;
	/**
	 * page is the 1-based number of the last page asked for. totalPage stays 0 until a response
	 * arrives, so a footer pull before then moves page to 2, finds 2 > 0 and steps it back to 1.
	 */
	int page = 1, totalPage = 0, pageSize = 10;
	View li_pai;
	PullToRefreshView mPullToRefreshView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.me_paihang_activity);
		initView();
		// The panel with the user's own rank is shown only when someone is logged in.
		if (AppUtil.userInfo == null) {
			li_pai.setVisibility(View.GONE);
		} else {
			li_pai.setVisibility(View.VISIBLE);
		}
		loadRankingInfo(page,false);
		super.onCreate(savedInstanceState);
	}

	public void initView() {
		ranListview = (ListView) findViewById(R.id.listview_paihang);
		txt_rank = (TextView) findViewById(R.id.txt_rank);
		txt_pai_name = (TextView) findViewById(R.id.txt_pai_name);
		txt_pai_money = (TextView) findViewById(R.id.txt_pai_money);
		li_pai = findViewById(R.id.li_pai);
		RanKingAdapter = new AdapterUtil<RanKingViewHolder>(MePaiHangActivity.this,
				RanKingViewHolder.class, R.layout.me_paihang_item);
		ranListview.setAdapter(RanKingAdapter);
		mPullToRefreshView = (PullToRefreshView) findViewById(R.id.main_pull_refresh_view);
		mPullToRefreshView.setOnHeaderRefreshListener(this);
		mPullToRefreshView.setOnFooterRefreshListener(this);

	}

	/**
	 * The request body carries the page number, the fixed pageSize of 10 and, if logged in, the
	 * token. Footer loads pass scrollToBottom as true so that the list jumps to its last row once
	 * the data is set.
	 */
	public void loadRankingInfo(int no,final boolean scrollToBottom) {
		try {
			JSONObject json = new JSONObject();
			json.put("pageNo", no);
			json.put("pageSize", pageSize);
			if (AppUtil.userInfo != null) {
				json.put("token", AppUtil.userInfo.getToken());
			}
			HttpUtil.post(this, Url("money/ranking.json"), Data(json),
					new BaseResponse(this) {

						@Override
						public void onSuccess(int statusCode, Header[] headers,
								JSONObject response) {
							// The reply's "data" field is a 3DES-encrypted JSON string. It is
							// decrypted first, then parsed, and only code 200 updates the screen;
							// any other code shows the server's "msg".
							String data = Endecrypt.get3DESDecrypt(response
									.optString("data"));
							try {
								JSONObject obj = new JSONObject(data);
								if (obj.optInt("code") == 200) {
									JSONObject datas = obj.optJSONObject("data");
									totalPage = datas.optInt("totalPage");
									txt_rank.setText(""+datas.optInt("myRankIng"));
									txt_pai_name.setText(datas.optString("name"));
									txt_pai_money.setText(datas.optString("money")+"元");
									// The adapter takes the "results" array of this single
									// response; the header fields above are overwritten by each
									// response as well.
									RanKingAdapter.setData(datas.optJSONArray("results"));
									ranListview.setAdapter(RanKingAdapter);
									RanKingAdapter.notifyDataSetChanged();
									if (scrollToBottom) {
										// Selecting position getCount() moves the list to its end
										// after new rows arrive.
										ranListview.setSelection(RanKingAdapter.getCount());
									}
									// The footer is hidden while the list is shorter than the
									// screen and shown once it fills it.
									if (ViewUtil.getHeight(ranListview) < AppUtil.screenHeight) {
										mPullToRefreshView.setFooterView(View.GONE);
									} else {
										mPullToRefreshView.setFooterView(View.VISIBLE);
									}
								} else {
									Toast.show(obj.optString("msg"));
								}
							} catch (JSONException e) {
								super.onError(e);
							}
							// The base onSuccess runs after the handling above, even when parsing
							// threw.
							super.onSuccess(statusCode, headers, response);
						}
					});
		} catch (JSONException e) {
			super.onError(e);
		}
	}

	@Override
	public void onFooterRefresh(PullToRefreshView view) {
		mPullToRefreshView.postDelayed(new Runnable() {

			@Override
			public void run() {
				mPullToRefreshView.onFooterRefreshComplete();
				// Example: with page 3 and totalPage 3, ++page gives 4 > 3, so page returns to 3
				// and the footer is marked as ended. With totalPage 5, page 4 is loaded with
				// scrolling.
				if (++page > totalPage) {
					page--;
					mPullToRefreshView.setFooterEnd();
				} else {
					loadRankingInfo(page, true);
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
				// Example: with page 3 this sends three requests, for pages 1, 2 and 3 in that
				// order, and leaves page itself unchanged.
				for (int i = 0; i < page; i++) {
					loadRankingInfo(i+1,false);
				}
			}
		}, 500);
	}
}
