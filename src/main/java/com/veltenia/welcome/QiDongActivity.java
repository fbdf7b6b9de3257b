/*
 * Shows a full-screen launch screen that sets up shared UI helpers, the share SDK and push
 * registration, then reports device and location data to the server and shows a timed splash image
 * before opening MainActivity. LocationUtil calls back onSuccess with an address. That method
 * sends an encrypted report, and the response supplies the image URL and the display time. The
 * time drives a TimeUtil countdown that relabels the skip button each second and calls doStart
 * when it ends. The button can also call doStart early. A failed request shows a dialog whose
 * buttons both exit the app.
 */
package com.veltenia.welcome;

import android.app.AlertDialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;

import cn.sharesdk.framework.ShareSDK;

import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.tencent.android.tpush.XGIOperateCallback;
import com.tencent.android.tpush.XGPushManager;
import com.veltenia.MainActivity;
import com.veltenia.MyApplication;
import com.veltenia.R;
import com.veltenia.base.BaseActivity;
import com.veltenia.base.BaseResponse;
import com.veltenia.base.PopuPhoto;
import com.veltenia.base.PopuShare;
import com.veltenia.base.PopupWindow;
import com.veltenia.base.Toast;
import com.veltenia.interfaces.LocationSuccessListener;
import com.veltenia.util.AppUtil;
import com.veltenia.util.Endecrypt;
import com.veltenia.util.LocationUtil;
import com.veltenia.util.http.HttpUtil;
import com.veltenia.util.image.ImageUtil;
import com.veltenia.view.MyButton;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.activity_qidong)
public class QiDongActivity extends BaseActivity implements LocationSuccessListener {


    @ViewInject(R.id.toast_layout_root)
    ViewGroup toastView;
    @ViewInject(R.id.img_qidong)
    ImageView image;
    @ViewInject(R.id.my_tiao_btn)
    MyButton my_tiao_btn;

    /**
     * Countdown created only after a successful response; it stays null until then, which doStart
     * checks.
     */
    TimeUtil mTask;
    /**
     * Splash display time in milliseconds as sent by the server; optLong yields 0 when the field
     * is missing.
     */
    Long times;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Android requires the title feature to be requested before content is set, so both window
        // calls come before super.onCreate, and the injected button is used only after it.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        super.onCreate(savedInstanceState);
        my_tiao_btn.setTextColori(Color.WHITE);
        my_tiao_btn.setFillet(true);
        my_tiao_btn.setRadius(25);
        my_tiao_btn.setBackColor(Color.GRAY);
        my_tiao_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                doStart();
            }
        });
        // Starts the location lookup with this activity as listener; onSuccess below receives the
        // address and sends the startup report.
        new LocationUtil(getApplicationContext(),this);

        // Binds the shared toast, popup and share helpers to views in this activity's layout, so
        // it needs the content view already set.
        Runnable initTask=new Runnable() {
            @Override
            public void run() {
                Toast.init(getApplicationContext(), toastView);
                ViewGroup popuView = (ViewGroup) findViewById(R.id.popu_util);
                PopupWindow.init(getApplicationContext(), popuView);
                ViewGroup popuView_phone = (ViewGroup) findViewById(R.id.popu_phone);
                PopuPhoto.init(getApplicationContext(), popuView_phone);
                ClipboardManager myClipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                ViewGroup popuView2 = (ViewGroup) findViewById(R.id.popu_share);
                PopuShare.init(getApplicationContext(), popuView2, myClipboard);

                ShareSDK.initSDK(getApplicationContext());

                // Screen size is measured only while either stored dimension is still zero, so
                // later launches keep the first values.
                if (AppUtil.screenHeight == 0 || AppUtil.screenWidth == 0) {
                    DisplayMetrics dm = new DisplayMetrics();
                    getWindowManager().getDefaultDisplay().getMetrics(dm);
                    AppUtil.screenWidth = dm.widthPixels;
                    AppUtil.screenHeight = dm.heightPixels;
                }

                XGPushManager.registerPush(getApplicationContext(), new XGIOperateCallback() {
                    @Override
                    public void onSuccess(Object data, int flag) {
                        // The push token is posted only when a user is loaded; with none,
                        // registration still succeeds but nothing is sent.
                        if (AppUtil.userInfo != null) {
                            JSONObject body = new JSONObject();
                            try {
                                body.put("token", AppUtil.userInfo.getToken());
                                body.put("push_token", data);
                            } catch (JSONException e) {
                                // A put failure is reported, yet the request is still posted with
                                // whatever fields were added.
                                onError(e);
                            }
                            HttpUtil.post(QiDongActivity.this, Url("user_info/update_push.json"), Data(body), new JsonHttpResponseHandler());
                        }
                    }

                    @Override
                    public void onFail(Object data, int errCode, String msg) {
                        AppUtil.uploadErrorInfo(data.toString() + " " + errCode, msg + " " + errCode);
                    }
                });
            }
        };
        // Posting to the main-thread queue runs the setup after onCreate returns rather than
        // inside it.
        new Handler().post(initTask);
    }

    @Override
    public void onSuccess(JSONObject address) {
        try {
            RequestParams params = new RequestParams();
            JSONObject json = AppUtil.getAppInfo();
            json.put("address", address);
            // Tries to restore a saved user before choosing whether to add user fields; if it is
            // still null the report goes without them.
            if (AppUtil.userInfo == null) {
                AppUtil.loadUserInfo();
            }
            if (AppUtil.userInfo != null) {
                JSONObject userInfo = new JSONObject();
                userInfo.put("id", AppUtil.userInfo.getId());
                userInfo.put("name", AppUtil.userInfo.getName());
                json.put("userInfo", userInfo);

            }

            params.put("data",
                    Endecrypt.get3DESEncrypt(json.toString()));
            HttpUtil.post(QiDongActivity.this, Url("e/s"),
                    params, new BaseResponse(this, false) {

                        @Override
                        public void onSuccess(int statusCode, Header[] headers,
                                              JSONObject response) {
                            try {
                                JSONObject data = getData(response);
                                // Only code 200 shows the image and starts the countdown; any
                                // other code leaves the screen with no timer and no navigation
                                // from here.
                                if (data.optInt("code") == 200) {
                                    ImageUtil.myloadImage( image,data.getJSONObject("data").optString("img"));
                                    times = data.getJSONObject("data").optLong("time");
                                    my_tiao_btn.setVisibility(View.VISIBLE);
                                    // The extra 50 ms keeps the first tick on whole seconds: with
                                    // time 3000 the timer runs 3050 ms and the first tick shows
                                    // 3050/1000 = 3, matching the label set below.
                                    mTask=new TimeUtil(times+50,1000);
                                    mTask.start();
                                    my_tiao_btn.setText("跳过" + times / 1000 + "s");

                                }
                            } catch (Exception e) {
                                // Errors while reading the response are only reported; unlike the
                                // outer catch, they do not move on to MainActivity.
                                onError(e);
                            }
                        }

                        @Override
                        public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                            // Both dialog buttons close the app, so a failed report never reaches
                            // MainActivity.
                            AlertDialog.Builder builder = new AlertDialog.Builder(context);
                            builder.setTitle("服务器没有反应过来")
                                    .setMessage("服务太累了正在休息中")
                                    .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int which) {
                                            MyApplication.exit();
                                        }
                                    })
                                    .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int which) {
                                            MyApplication.exit();
                                        }
                                    });
                            builder.show();
                        }
                    });
        } catch (Exception e) {
            // If building or sending the report throws, the splash is skipped and the main screen
            // opens at once.
            onError(e);
            doStart();
        }
    }
    /**
     * Opens MainActivity from the skip button, the end of the timer or a failed report. Cancelling
     * the timer first keeps onFinish from starting MainActivity a second time after a manual skip.
     * This activity is not finished here.
     */
    public void doStart() {
        if(mTask!=null){
            mTask.cancel();
        }
        Intent mIntent = new Intent();
        mIntent.setClass(QiDongActivity.this, MainActivity.class);
        startActivity(mIntent);
    }
    /**
     * Countdown tied to the skip button: each tick shows the remaining whole seconds, so 2999 ms
     * shows 2, and the end jumps to MainActivity.
     */
    class TimeUtil extends CountDownTimer {



        /**
         *
         * @param millisInFuture millisInFuture毫秒数
         * @param countDownInterval 间隔
         */
        public TimeUtil(long millisInFuture,long countDownInterval) {
            super(millisInFuture,countDownInterval);
        }

        public void onFinish() {//计时完毕时触发
            my_tiao_btn.setText("跳过0s");
            doStart();
        }

        public void onTick(long millisUntilFinished) {//计时过程显示
            my_tiao_btn.setText("跳过" + millisUntilFinished / 1000 + "s");
        }
    }
}
