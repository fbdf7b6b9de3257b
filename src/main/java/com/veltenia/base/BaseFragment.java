/*
 * Base for support fragments: xUtils inflates and injects the fragment's layout in onCreateView,
 * the host activity is registered with MyApplication, the host window is cached, errors are
 * uploaded and shown, and the host is forced to portrait on resume.
 */
package com.veltenia.base;

import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import com.veltenia.MyApplication;
import com.veltenia.interfaces.ThrowableInterfaces;
import com.veltenia.util.AppUtil;

import org.xutils.x;

public class BaseFragment extends Fragment implements ThrowableInterfaces {
  public Window window;

  @Override
  public void onActivityCreated(Bundle savedInstanceState) {
    // Read here and again in onStart, so window tracks the host's current window.
    window = getActivity().getWindow();
    super.onActivityCreated(savedInstanceState);
    MyApplication.addActivity(this.getActivity());
  }

  @Nullable
  @Override
  public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
    return x.view().inject(this, inflater, container);
  }

  @Override
  public void onError(Throwable ex) {
    AppUtil.uploadErrorInfo(ex);
    Toast.show("出现错误");
  }

  @Override
  public void onStart() {
    window = getActivity().getWindow();
    super.onStart();
  }

  @Override
  public void onResume() {
    // This changes the host activity's orientation, which affects every fragment on it.
    if (getActivity().getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_PORTRAIT)// 横屏
      getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    super.onResume();
  }
}
