/*
 * One guide page whose background is a drawable set through init before the view is created. Only
 * a page flagged as the end reacts to taps: it opens QiDongActivity and saves isFirst as 1, so
 * WelcomeActivity skips the guide on later launches.
 */
package com.veltenia.welcome;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.veltenia.R;
import com.veltenia.base.BaseFragment;
import com.veltenia.util.AppUtil;

public class WFragment extends BaseFragment implements View.OnClickListener{
    public int drawableId;
    public boolean isEnd;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View view = inflater.inflate(R.layout.w_fragment, container,
                false);
        view.setBackgroundResource(drawableId);
        view.setOnClickListener(this);
        return view;
    }
    /**
     * Marks an ordinary page, on which taps do nothing.
     */
    public void init(int drawableId){
        this.drawableId=drawableId;
        isEnd=false;
    }
    public void init(int drawableId,boolean isEnd){
        this.drawableId=drawableId;
        this.isEnd=isEnd;
    }
    @Override
    public void onClick(View v) {
        if(isEnd){
            startActivity(new Intent(getActivity(), QiDongActivity.class));
            AppUtil.putInt("isFirst", 1);
        }
    }
}
