/*
 * Shows a paged list fetched from "user_info/my_disciple.json" inside a pull-to-refresh ListView.
 * onCreate wires the adapter and both refresh listeners, then asks for page 1. loadFansInfo posts
 * the page number, page size and stored token, decodes the reply and hands its "results" array to
 * the adapter. Footer pulls move the shared page counter forward up to the server's totalPage,
 * while header pulls re-request every page from 1 up to that counter.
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
import com.veltenia.hoder.MeFansViewHolder;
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

@ContentView(R.layout.me_fans_activity)
public class MeFansActivity extends BaseActivity implements PullToRefreshView.OnHeaderRefreshListener, PullToRefreshView.OnFooterRefreshListener {
    /**
     * Row adapter built on MeFansViewHolder; it receives each page's JSONArray through setData.
     */
    AdapterUtil<MeFansViewHolder> fansArrayAdapter;
    @ViewInject(R.id.listview_fans)
    ListView fansListView;
    @ViewInject(R.id.main_pull_refresh_view)
    PullToRefreshView mPullToRefreshView;
    /**
     * 1-based number of the last page requested. Only footer refresh raises it, and it is stepped
     * back when it passes totalPage.
     */
    int page = 1;
    /**
     * Starts at 0 and is set only when a reply holds a non-empty results array. Until then, a
     * footer pull takes page from 1 to 2, finds 2 > 0 and ends the footer.
     */
    int totalPage = 0;
    /**
     * Sent as pageSize with every request.
     */
    int pageSize = 10;
    @ViewInject(R.id.txt_no_mess)
    TextView txt_no_mess;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        fansArrayAdapter = new AdapterUtil<MeFansViewHolder>(this, MeFansViewHolder.class, R.layout.me_fans_item);
        fansListView.setAdapter(fansArrayAdapter);
        mPullToRefreshView.setOnHeaderRefreshListener(this);
        mPullToRefreshView.setOnFooterRefreshListener(this);
        loadFansInfo(1, false);
    }

    /**
     * no is the 1-based page to fetch. scrollToBottom is true only for footer loads, which jump
     * the list to its end once the data is applied.
     */
    public void loadFansInfo(int no, final boolean scrollToBottom) {
        JSONObject json = new JSONObject();
        try {
            json.put("pageNo", no);
            json.put("pageSize", pageSize);
            // Expects AppUtil.userInfo to be set, because getToken is called on it directly.
            json.put("token", AppUtil.userInfo.getToken());
        } catch (JSONException e) {
            // A failed put is reported, but the request below is still sent with the fields added
            // so far.
            super.onError(e);
        }
        // Only page 1 passes true to the BaseResponse constructor.
        boolean isFirst = no == 1;
        HttpUtil.post(this, Url("user_info/my_disciple.json"), BaseActivity.Data(json), new BaseResponse(this, isFirst) {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                // The reply's "data" field is a string. It goes through Endecrypt.get3DESDecrypt
                // and is parsed as a second JSON object holding "code" and "data".
                String data = Endecrypt.get3DESDecrypt(response.optString("data"));
                try {
                    JSONObject objs = new JSONObject(data);
                    // Any code other than 200 changes nothing on screen; it only reaches
                    // super.onSuccess.
                    if (objs.optInt("code") == 200) {
                        JSONObject obj = objs.optJSONObject("data");
                        if (obj == null) {
                            Toast.show("服务器在休息");
                        } else {
                            JSONArray array = obj.optJSONArray("results");
                            // A missing or empty results array shows a toast and the empty-state
                            // text, and leaves totalPage and the adapter as they were.
                            if (array == null || array.length() < 1) {
                                Toast.show("暂时没有消息");
                                txt_no_mess.setVisibility(View.VISIBLE);
                            } else {
                                txt_no_mess.setVisibility(View.GONE);
                                // optInt yields 0 when the server omits totalPage, which makes the
                                // next footer pull stop at once.
                                totalPage = obj.optInt("totalPage");
                                fansArrayAdapter.setData(obj.optJSONArray("results"));
                                fansListView.setAdapter(fansArrayAdapter);
                                fansArrayAdapter.notifyDataSetChanged();
                                if (scrollToBottom) {
                                    // Selecting the position equal to the row count moves the list
                                    // to its last rows.
                                    fansListView.setSelection(fansArrayAdapter.getCount());
                                }
                                // The footer is hidden when the list's measured height is below
                                // the screen height, meaning every row already fits, and shown
                                // otherwise.
                                if (ViewUtil.getHeight(fansListView) < AppUtil.screenHeight) {
                                    mPullToRefreshView.setFooterView(View.GONE);
                                } else {
                                    mPullToRefreshView.setFooterView(View.VISIBLE);
                                }
                            }
                        }
                    }
                    // Reached on every parsed reply, whatever the code. A JSONException skips it
                    // and goes to onError instead.
                    super.onSuccess(statusCode, headers, response);
                } catch (JSONException e) {
                    super.onError(e);
                }
            }
        });
    }

    @Override
    public void onFooterRefresh(PullToRefreshView view) {
        // Waits 500 ms, then closes the pull animation before deciding whether to load.
        mPullToRefreshView.postDelayed(new Runnable() {
            @Override
            public void run() {
                mPullToRefreshView.onFooterRefreshComplete();
                // With page=1 and totalPage=3, page becomes 2 and page 2 loads with scrolling.
                // With page=3 and totalPage=3, 4 > 3, so page returns to 3 and the footer is
                // marked as ended.
                page++;
                if (page > totalPage) {
                    page--;
                    mPullToRefreshView.setFooterEnd();
                } else {
                    loadFansInfo(page, true);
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
                // With page=3, this sends three requests for pages 1, 2 and 3. Only the first is
                // flagged as a first load, and none scroll.
                for (int i = 0; i < page; i++) {
                    loadFansInfo(i + 1, false);
                }
            }
        }, 500);
    }
}
