/*
 * Shows a paged list of income detail records from the server, reloaded by pulling down and
 * extended by pulling up. onActivityCreated wires the list, adapter and pull-to-refresh listeners,
 * then requests page 1. LoadOtherIncomeInfo posts the request, and its callback hands the page's
 * results to the adapter, records totalPage and shows or hides the footer depending on whether the
 * list fills the screen. The gesture handlers and the response callback share page and totalPage,
 * which bound how far pull-up loading may go.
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
import com.veltenia.hoder.OtherIncomeViewHolder;
import com.veltenia.util.AppUtil;
import com.veltenia.util.Endecrypt;
import com.veltenia.util.http.HttpUtil;
import com.veltenia.util.view.ViewUtil;
import com.veltenia.view.PullToRefreshView;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("InflateParams")
public class OthersIncomeFragment extends BaseFragment implements PullToRefreshView.OnHeaderRefreshListener,
        PullToRefreshView.OnFooterRefreshListener {
    ListView otherListview;
    /**
     * 1-based index of the last page requested by pull-up; onFooterRefresh keeps it between 1 and
     * totalPage once a response has arrived.
     */
    int page = 1;// 上拉加载的当前页
    /**
     * Page count from the latest successful response; it stays 0 until one arrives, so an early
     * pull-up (page 2 > 0) is rolled back without a request.
     */
    int totalPage = 0;
    int pageSize = 10;
    AdapterUtil<OtherIncomeViewHolder> otherArrayAdapter;
    PullToRefreshView mPullToRefreshView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated without a parent, which is what the class-level lint suppression covers.
        return inflater.inflate(R.layout.income_others_fragment, null);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        otherListview = (ListView) getView().findViewById(R.id.listview_others_income);
        // 初始化数据
        otherArrayAdapter = new AdapterUtil<OtherIncomeViewHolder>(getActivity(),
                OtherIncomeViewHolder.class, R.layout.income_others_list_item);
        otherListview.setAdapter(otherArrayAdapter);
        mPullToRefreshView = (PullToRefreshView) getView().findViewById(R.id.main_pull_refresh_view);
        mPullToRefreshView.setOnHeaderRefreshListener(this);
        mPullToRefreshView.setOnFooterRefreshListener(this);
        super.onActivityCreated(savedInstanceState);
        LoadOtherIncomeInfo(1, false);// 加载数据
    }

    /**
     * Sends pageNo, pageSize and the user token for the given page; scrollToBottom makes the
     * callback move the selection to the end of the list after the data is set.
     */
    public void LoadOtherIncomeInfo(int no, final boolean scrollToBottom) {
        JSONObject json = new JSONObject();
        try {
            json.put("pageNo", no);
            json.put("pageSize", pageSize);
            json.put("token", AppUtil.userInfo.getToken());
        } catch (JSONException e) {
            // A JSON failure is reported, but the request below is still sent with whatever fields
            // were already put.
            super.onError(e);
        }
        HttpUtil.post(getActivity(), BaseActivity.Url("user_info/fans_money_detail.json"),
                BaseActivity.Data(json), new BaseResponse(getActivity()) {
                    @Override
                    public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                        // The response's data field is 3DES-encrypted JSON, so it is decrypted
                        // before parsing.
                        String data = Endecrypt.get3DESDecrypt(response.optString("data"));
                        try {
                            JSONObject obj = new JSONObject(data);
                            // Only code 200 changes the list; any other code toasts the server's
                            // msg and leaves the current rows in place.
                            if (obj.optInt("code") == 200) {
                                JSONObject datas = obj.optJSONObject("data");
                                totalPage = datas.optInt("totalPage");
                                otherArrayAdapter.setData(datas.optJSONArray("results"));
                                otherListview.setAdapter(otherArrayAdapter);
                                otherArrayAdapter.notifyDataSetChanged();
                                // Selecting position getCount() targets the end of the list, used
                                // after pull-up loads.
                                if (scrollToBottom)
                                    otherListview.setSelection(otherArrayAdapter.getCount());
                                // 试探判断当前是否满屏
                                if (ViewUtil.getHeight(otherListview) < AppUtil.screenHeight) {
                                    // 影藏底部
                                    mPullToRefreshView.setFooterView(View.GONE);
                                } else {
                                    // The footer is shown only when the list's measured height
                                    // reaches the screen height, so pull-up loading is offered
                                    // only to a list that overflows the screen.
                                    mPullToRefreshView.setFooterView(View.VISIBLE);
                                }
                            } else
                                Toast.show(obj.optString("msg"));
                            // The base handler runs in both branches; invalid decrypted JSON skips
                            // it and goes to onError instead.
                            super.onSuccess(statusCode, headers, response);
                        } catch (JSONException e) {
                            super.onError(e);
                        }
                    }
                });
    }

    @Override
    public void onFooterRefresh(PullToRefreshView view) {

        // The refresh completes and loading starts 500 ms after the gesture.
        mPullToRefreshView.postDelayed(new Runnable() {

            @Override
            public void run() {
                // 完成加载
                mPullToRefreshView.onFooterRefreshComplete();
                page++;
                // Example: with totalPage 3 and page 3, page becomes 4 > 3, is rolled back to 3,
                // and the footer is marked as ended with no request sent.
                if (page > totalPage) {
                    page--;
                    mPullToRefreshView.setFooterEnd();
                    return;
                }
                LoadOtherIncomeInfo(page, true);
            }
        }, 500);

    }

    @Override
    public void onHeaderRefresh(PullToRefreshView view) {

        mPullToRefreshView.postDelayed(new Runnable() {
            @Override
            public void run() {
                // 完成刷新
                mPullToRefreshView.onHeaderRefreshComplete();
                // Re-requests every page from 1 up to page as separate asynchronous requests
                // without scrolling; with page 3 it sends pageNo 1, 2 and 3 in that order.
                for (int i = 0; i < page; i++) {
                    LoadOtherIncomeInfo(i + 1, false);
                }
            }
        }, 500);
    }
}
