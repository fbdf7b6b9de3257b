/*
 * Entry screen that reads the saved isFirst flag. On 0 it shows a four-page guide in a ViewPager
 * built from WFragment pages, with the last page marked as the end. On 1 it goes straight to
 * QiDongActivity. Tapping that last page sets the flag to 1.
 */
package com.veltenia.welcome;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;

import com.veltenia.R;
import com.veltenia.base.BaseFragmentActivity;
import com.veltenia.util.AppUtil;

import java.util.ArrayList;
import java.util.List;

public class WelcomeActivity extends BaseFragmentActivity {
    private List<Fragment> mListFragment = new ArrayList<Fragment>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_welcome);
        super.onCreate(savedInstanceState);

        int isFirst = AppUtil.getInt("isFirst", 0);
        // Any value other than 0 or 1 leaves this screen with no content set up and no navigation.
        if (isFirst == 0) {
            initView();
        } else if (isFirst == 1) {
            Intent intent = new Intent(this, QiDongActivity.class);
            startActivity(intent);
        }
    }

    private void initView() {
        ViewPager mVPActivity = (ViewPager) findViewById(R.id.welcome_viewpager);
        mListFragment.add(get(R.drawable.guide1_2));
        mListFragment.add(get(R.drawable.guide2_2));
        mListFragment.add(get(R.drawable.guide3_2));
        // Only this last page is marked as the end, so only it leads on to the launch screen.
        mListFragment.add(get(R.drawable.guide4, true));
        PagerAdapter mPgAdapter = new ViewPagerAdapter(
                getSupportFragmentManager(), mListFragment);
        mVPActivity.setAdapter(mPgAdapter);
    }

    public WFragment get(int id) {
        WFragment wf = new WFragment();
        wf.init(id);
        return wf;
    }
    public WFragment get(int id,boolean isEnd) {
        WFragment wf = new WFragment();
        wf.init(id, isEnd);
        return wf;
    }

}
