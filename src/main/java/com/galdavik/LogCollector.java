/*
 * Installs crash capture once per process and sends stored logs on demand, either on any
 * connection or only on Wi-Fi. init keeps the first non-null context in static state and installs
 * the CrashHandler, and upload reads that same context, so init must run before upload.
 * setDebugMode only switches the LogHelper output flags.
 */
package com.galdavik;

import android.content.Context;
import android.util.Log;

import com.galdavik.capture.CrashHandler;
import com.galdavik.upload.UploadLogManager;
import com.galdavik.utils.LogHelper;
import com.veltenia.util.SystemUtil;

/**
 * 错误日志收集
 */

public class LogCollector {

    private static final String TAG = LogCollector.class.getName();
    private static Context mContext;

    /**
     * Set only after the crash handler has been installed, so later init calls do nothing and keep
     * the first context.
     */
    private static boolean isInit = false;

    /**
     * 初始化
     * @param context
     */
    public static void init(Context context){
        if(context != null && !isInit){
            mContext = context;
            CrashHandler crashHandler = CrashHandler.getInstance(context);
            crashHandler.init();

            // 记录初始化，避免重复初始化
            isInit = true;
        }
    }

    /**
     * 日志上传，目前支持wifi环境上传
     * @param wifionly 设置是否仅在WiFi模式上传，true：是
     */
    public static void upload(boolean wifionly){
        // Before init has stored a context, nothing is sent and only a debug line is logged.
        if(mContext == null){
            Log.d(TAG, "please check if init() or not");
            return;
        }
        if(SystemUtil.isNetworkConnected(mContext)){
            boolean isWifiMode = SystemUtil.isWifiConnected(mContext);
            // With wifionly false any connection is enough; with true, mobile data alone skips the
            // upload, because isWifiMode is false.
            if(!wifionly || isWifiMode)
            UploadLogManager.getInstance(mContext).uploadLogFile();
        }
    }
    /**
     * Both flags get the same value, and LogHelper output depends only on enableDefaultLog.
     */
    public static void setDebugMode(boolean isDebug){
        LogHelper.DEBUG = isDebug;
        LogHelper.enableDefaultLog = isDebug;
    }


}
