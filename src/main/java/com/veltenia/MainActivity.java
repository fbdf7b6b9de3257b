/*
 * Hosts three tab fragments, news, get-money and me, in one container and switches between them.
 * The chosen tab is shown and the others are hidden, and each fragment is created the first time
 * it is chosen. The bottom-bar icons and text colours change with the tab. On create the start tab
 * comes from the static index, and with a network the type list is loaded and a version check
 * runs. A first back press shows a toast, and a second one within two seconds closes the app.
 */
package com.veltenia;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.veltenia.base.BaseActivity;
import com.veltenia.base.BaseFragmentActivity;
import com.veltenia.base.BaseResponse;
import com.veltenia.base.Toast;
import com.veltenia.getmoney.fragment.GetMoneyFragment;
import com.veltenia.me.fragment.MeFragment;
import com.veltenia.news.fragment.NewsItemFragment;
import com.veltenia.util.AppUtil;
import com.veltenia.util.http.HttpUtil;

import org.apache.http.Header;
import org.json.JSONArray;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

/**
 * Main Fragment
 *
 */
@ContentView(R.layout.activity_main)
public class MainActivity extends BaseFragmentActivity {

    // FragmemtManager
    FragmentManager manager;
    // view
    @ViewInject(R.id.img_news)
    ImageView img_news;
    @ViewInject(R.id.img_getmoney)
    ImageView img_getmoney;
    @ViewInject(R.id.img_me)
    ImageView img_me;
    @ViewInject(R.id.txt_news)
    TextView txt_news;
    @ViewInject(R.id.txt_getmoney)
    TextView txt_getmoney;
    @ViewInject(R.id.txt_me)
    TextView txt_me;
    // General definition
    int selectedColor;
    int unSelectedColor;
    /**
     * Read once in onCreate: 1 opens news, 3 opens me, and any other value opens get-money.
     */
    public static int index = 2;
    // Fragment container
    NewsItemFragment newsItemFragment = null;
    /**
     * Stay null until their tab is first chosen; setFragment then creates and adds them and
     * afterwards only shows or hides them.
     */
    GetMoneyFragment getMoneyFragment = null;
    MeFragment meFragment = null;

    // 退出时间
    private long exitTime = 0;

    /**
     * Requesting no title must happen before any content view is set, so it comes before
     * super.onCreate.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // 无标题
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        // 初始化颜色
        selectedColor = this.getResources().getColor(
                R.color.txt_main_red);
        // Both colours and the fragment manager must be set before the onClick call below, which
        // uses them to set up the start tab.
        unSelectedColor = this.getResources().getColor(
                R.color.txt_main_blak);
        // Initialize the Fragment
        manager = this.getSupportFragmentManager();
        // The tab is chosen as a tap on it chooses it, so the bar shows it too.
        onClick(findViewById(index == 1 ? R.id.li_news : index == 3 ? R.id.li_me : R.id.li_getmoney));
        // This flag is written by the MyApplication polling thread; when it is false,
        // AppUtil.setNetworkMethod shows its network prompt instead of loading data.
        if (MyApplication.NetworkAvailable) {
            // Posted to this thread's looper, so the load and version check run only after
            // onCreate has returned.
            new Handler().post(new Runnable() {
                public void run() {
                    loadType();
                    AppUtil.version(MainActivity.this, txt_me, true);
                }
            });
        } else
            AppUtil.setNetworkMethod(this);
    }

    void loadType() {
        // The current time in milliseconds is added as a query value, so each request URL differs
        // from the last, e.g. type.json?v=123456.
        String url = BaseActivity.zUrl("type.json?v=" + System.currentTimeMillis());
        HttpUtil.post(this, url, null, new BaseResponse(this, false) {
            @Override
            public void onSuccess(int statusCode, Header[] headers,
                                  JSONArray response) {
                // Stored through a static setter, so the data is kept even when the news fragment
                // has not been created yet.
                NewsItemFragment.setData(response);
                super.onSuccess(statusCode, headers, response);
            }
        });
    }

    /**
     * 底部导航点击切换
     *
     * @param view
     */
    @Event({R.id.li_news, R.id.li_getmoney, R.id.li_me})
    private void onClick(View view) {
        // Each case shows its fragment first and then sets all three icons and all three text
        // colours, so only the chosen tab looks selected.
        switch (view.getId()) {
            case R.id.li_news:
                setFragment(1);
                // 更改图片
                img_news.setImageResource(R.drawable.news2);
                img_getmoney.setImageResource(R.drawable.money);
                img_me.setImageResource(R.drawable.personage2);
                // 更改字体颜色
                txt_news.setTextColor(selectedColor);
                txt_getmoney.setTextColor(unSelectedColor);
                txt_me.setTextColor(unSelectedColor);
                break;

            case R.id.li_getmoney:
                setFragment(2);
                // 更改图片
                img_news.setImageResource(R.drawable.news);
                img_getmoney.setImageResource(R.drawable.money2);
                img_me.setImageResource(R.drawable.personage2);
                // 更改字体颜色
                txt_news.setTextColor(unSelectedColor);
                txt_getmoney.setTextColor(selectedColor);
                txt_me.setTextColor(unSelectedColor);
                break;

            case R.id.li_me:
                setFragment(3);
                // 更改图片
                img_news.setImageResource(R.drawable.news);
                img_getmoney.setImageResource(R.drawable.money);
                img_me.setImageResource(R.drawable.personage);
                // 更改字体颜色
                txt_news.setTextColor(unSelectedColor);
                txt_getmoney.setTextColor(unSelectedColor);
                txt_me.setTextColor(selectedColor);
                // MeThis is a static reference set elsewhere; the refresh is skipped while it is
                // null.
                if (MeFragment.MeThis != null)
                    MeFragment.MeThis.refreshUserInfo();
                break;
            default:
                break;
        }
    }

    /**
     * Show the corresponding interface
     *
     * @param index
     */
    public void setFragment(int index) {
        // 开始事务
        FragmentTransaction tran = manager.beginTransaction();
        // 隐藏所有的Fragmen
        if (newsItemFragment != null)
            tran.hide(newsItemFragment);
        if (getMoneyFragment != null)
            tran.hide(getMoneyFragment);
        if (meFragment != null)
            tran.hide(meFragment);
        // An index outside 1 to 3 leaves every fragment hidden and none shown, since all hides
        // were already queued above.
        if (index == 1) {
            // Adding to R.id.content only once and then showing it again keeps the fragment's view
            // and state between tab switches.
            if (newsItemFragment == null) {
                newsItemFragment = new NewsItemFragment();
                tran.add(R.id.content, newsItemFragment);
            } else
                tran.show(newsItemFragment);
        } else if (index == 2) {
            if (getMoneyFragment == null) {
                getMoneyFragment = new GetMoneyFragment();
                tran.add(R.id.content, getMoneyFragment);
            } else
                tran.show(getMoneyFragment);
        } else if (index == 3) {
            if (meFragment == null) {
                meFragment = new MeFragment();
                tran.add(R.id.content, meFragment);
            } else
                tran.show(meFragment);
        }
        // 提交事务
        tran.commit();
    }

    /**
     * Starts the home screen as a new task, so this activity goes to the background instead of
     * finishing.
     */
    @Override
    public void onBackPressed() {
        Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.addCategory(Intent.CATEGORY_HOME);
        startActivity(intent);
    }

    /**
     * Without the super call, neither the activity's nor its fragments' state is written to the
     * bundle.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // 不保存状态
    }

    @Override
    protected void onStart() {
        // The Me fragment's onStart is called by hand, so its refresh runs each time this activity
        // comes back into view. A Me fragment made in onCreate is not attached yet on the first start.
        if (meFragment != null && meFragment.isAdded())
            meFragment.onStart();
        super.onStart();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The first press stores the time and shows a toast, and the second press exits only
        // inside 2000 ms. E.g. a press at 10000 with exitTime 0 gives 10000 > 2000, so a toast is
        // shown; a press at 11500 gives 1500, so the app exits.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && event.getAction() == KeyEvent.ACTION_DOWN) {
            // 判断用户多长时间按了一次返回键
            if ((System.currentTimeMillis() - exitTime) > 2000) {
                // 如果超过两秒钟，则提示用户
                Toast.show("再按一次退出");
                // 把新得到的时间设给exitTime
                exitTime = System.currentTimeMillis();
            } else
                // 两秒内再次点击返回键，执行退出操作
                MyApplication.exit();
            // Consumes the back key-down without passing it to super.
            return true;
        }
        // Keys other than back, and back events that are not key-down, go to the default handling.
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
