/*
 * Common base for screens: onCreate registers the activity with MyApplication, builds the
 * back-gesture detector and lets xUtils inject the layout, views and @Event handlers. It also
 * builds request URLs and encrypted request bodies, reports errors, and forces portrait on every
 * resume.
 */
package com.veltenia.base;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;

import com.loopj.android.http.RequestParams;
import com.veltenia.MyApplication;
import com.veltenia.R;
import com.veltenia.interfaces.BackGestureListener;
import com.veltenia.interfaces.ThrowableInterfaces;
import com.veltenia.util.AppUtil;
import com.veltenia.util.Endecrypt;

import org.json.JSONObject;
import org.xutils.view.annotation.Event;
import org.xutils.x;

public class BaseActivity extends Activity implements ThrowableInterfaces {
  public Context context;
  GestureDetector mGestureDetector;
  public Window window;
  /** 是否需要后退手势 */
  private boolean mNeedBackGesture = false;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    MyApplication.addActivity(this);
    initGestureDetector();
    this.context = this;
    x.view().inject(this);
  }

  // prevent double layer creation
  private void initGestureDetector() {
    if (mGestureDetector == null) {
      mGestureDetector = new GestureDetector(getApplicationContext(), new BackGestureListener(this));
    }
  }

  /**
   * xUtils wires a click on the img_back view of the injected layout to this method, which closes
   * the screen.
   */
  @Event(R.id.img_back)
  private void onclik(View v) {
    this.finish();
  }

  public static String Url(String url) {
    return AppUtil.baseUrl + url;
  }

  public static String zUrl(String url) {
    return AppUtil.ztouUrl + url;
  }

  /**
   * Serializes data, encrypts it with 3DES through Endecrypt and sends it as the single "data"
   * parameter; BaseResponse.getData undoes this on replies.
   */
  public static RequestParams Data(JSONObject data) {
    RequestParams params = new RequestParams();
    params.put("data", Endecrypt.get3DESEncrypt(data.toString()));
    return params;
  }

  @Override
  protected void onStart() {
    super.onStart();
    window = this.getWindow();
  }

  @Override
  public void onError(Throwable ex) {
    AppUtil.uploadErrorInfo(ex);
    Toast.show("出现错误");
  }

  @Override
  protected void onResume() {
    // Checked on every resume, so a landscape request is reset to portrait before the screen
    // resumes.
    if (getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_PORTRAIT)// 横屏
      setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    super.onResume();
  }

  @Override
  public boolean dispatchTouchEvent(MotionEvent ev) {
    // Only with the back gesture turned on does the detector see the event first; when it reports
    // the event handled, normal dispatch is skipped and the views receive nothing.
    return mNeedBackGesture ? mGestureDetector.onTouchEvent(ev) || super.dispatchTouchEvent(ev)
        : super.dispatchTouchEvent(ev);
  }

  public void setNeedBackGesture(boolean mNeedBackGesture) {
    this.mNeedBackGesture = mNeedBackGesture;
  }

  public void doBack(View view) {
    onBackPressed();
  }
}
