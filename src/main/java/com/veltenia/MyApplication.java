/*
 * Sets up the app process: it gives AppUtil its preferences and context, starts xUtils and starts
 * a thread that checks the network every two seconds. The first time that thread finds a
 * connection, it starts log collection and upload, the image loader and FIR, once per process. A
 * static list of activities lets exit finish them all before it ends the process. A shared Volley
 * queue is built on first request.
 */
package com.veltenia;

import android.app.Activity;
import android.app.Application;
import android.graphics.Bitmap;
import android.os.Handler;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.ClearCacheRequest;
import com.android.volley.toolbox.DiskBasedCache;
import com.android.volley.toolbox.Volley;
import com.galdavik.LogCollector;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.veltenia.util.AppUtil;
import com.veltenia.util.SystemUtil;

import im.fir.sdk.FIR;

import java.io.File;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import org.xutils.x;

/**
 * 应用全局初始化
 *
 */
public class MyApplication extends Application {
    public static RequestQueue mRequestQueue;
    /**
     * Set at the end of onCreate; getRequestQueue depends on it, so it must not be called before
     * the application is created.
     */
    private static MyApplication myApplication;

    // 定义网络状态
    public static boolean NetworkAvailable = false;
    // 维护activity 的list
    private final static List<Activity> activityList = new LinkedList<>();

    // 是否首次联网初始化
    private static boolean isFirst = true;

    @Override
    public void onCreate() {
        super.onCreate();
        // AppUtil gets its preferences and context first, before the polling thread that calls
        // AppUtil is started.
        AppUtil.init(getSharedPreferences("AppInfo", MODE_PRIVATE), getApplicationContext());
        // Network Test Thread
        new Thread(new TimeHandlerNetwork()).start();
        x.Ext.init(this);// 初始化xUtils(上下文）

        myApplication = this;
    }

    /**
     * 定义单例
     *
     * @return
     */
    public static RequestQueue getRequestQueue() {
        // The queue is built once, but every call starts it again and queues a new request that
        // clears the yoke folder in the cache directory.
        if (mRequestQueue == null)
            mRequestQueue = Volley.newRequestQueue(myApplication);
        // 清除磁盘缓存
        File cacheDir = new File(myApplication.getCacheDir(), "yoke");
        DiskBasedCache cache = new DiskBasedCache(cacheDir);
        mRequestQueue.start();
        mRequestQueue.add(new ClearCacheRequest(cache, null));
        return mRequestQueue;
    }

    /**
     * 提供添加activityList方法
     *
     * @param activity
     */
    public static void addActivity(Activity activity) {
        // 已关闭的界面不再留在列表里
        for (Iterator<Activity> it = activityList.iterator(); it.hasNext(); )
            if (it.next().isFinishing())
                it.remove();
        // No check is made for duplicates, so adding the same activity twice keeps two entries
        // until it is finishing.
        activityList.add(activity);
    }

    /**
     * 异步关闭所有的Activity界面
     */
    public static void exit() {
        // A Handler made with no arguments uses the calling thread's Looper, so exit must be
        // called from a thread that has one, such as the UI thread.
        Handler handler = new Handler();
        handler.post(new Runnable() {
            @Override
            public void run() {
                for (Activity activity : activityList) {
                    if (activity != null)
                        activity.finish();
                }
                // Runs after finish has been called on each listed activity and ends the whole
                // process, including the polling thread.
                System.exit(0);
            }
        });
    }

    /**
     * 网络链接测试
     *
     */
    class TimeHandlerNetwork implements Runnable {
        @Override
        public void run() {
            // This outer loop restarts polling after an interrupt, so the check goes on for the
            // life of the process.
            while (true) {
                try {
                    while (true) {
                        // Written here every two seconds and read by MainActivity to decide
                        // whether to load data.
                        NetworkAvailable = SystemUtil.isNetworkConnected(getApplicationContext());
                        // When the network comes back while the AppUtil prompt is showing, or after
                        // the user followed it to the settings, the prompt is dismissed and the
                        // application restarts.
                        if (NetworkAvailable && AppUtil.isShow) {
                            // When a connection is found while the prompt is showing, the prompt
                            // is closed and the app restarts.
                            AppUtil.dismiss();
                            AppUtil.restartApplication();
                        } else if (!NetworkAvailable) {

                        }
                        // 初始化ERROR
                        if (isFirst && NetworkAvailable) {
                            // 异常处理
                            LogCollector.init(getApplicationContext());
                            // init runs first so that upload has a context; false sends the logs
                            // over any connection type.
                            LogCollector.upload(false);
                            // 初始化ImageLoader
                            DisplayImageOptions.Builder dioBuilder = new DisplayImageOptions.Builder();
                            dioBuilder.cacheInMemory(true);
                            dioBuilder.cacheOnDisk(true);
                            // RGB_565 stores 2 bytes per pixel with no alpha, half the 4 bytes of
                            // ARGB_8888.
                            dioBuilder.bitmapConfig(Bitmap.Config.RGB_565);
                            ImageLoaderConfiguration.Builder builder = new ImageLoaderConfiguration.Builder(getApplicationContext());
                            builder.writeDebugLogs();
                            builder.defaultDisplayImageOptions(dioBuilder.build());
                            ImageLoader.getInstance().init(builder.build());
                            // 初始化FIR.im
                            FIR.init(getApplicationContext());
                            // Cleared only after all three libraries are set up, so this block
                            // runs once, and only after the first time a connection is found.
                            isFirst = false;
                        }
                        Thread.sleep(2000);
                    }
                } catch (InterruptedException e) {
                    // An interrupt is reported through AppUtil, and then the outer loop starts
                    // polling again.
                    AppUtil.uploadErrorInfo(e);
                }
            }
        }
    }
}
