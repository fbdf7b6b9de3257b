/*
 * Saves a PNG of the activity's window, with the status bar strip cut off, to a given file. shoot
 * opens the file and writes takeScreenShot's bitmap into it. A null path does nothing, and open
 * failures are only printed.
 */
package com.veltenia.util.view;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.view.View;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class ScreenShot {

    public static void shoot(Activity a, File filePath) {
    	if(filePath!=null){
    		// Missing parent folders are made first, since opening a stream inside a missing
    		// folder fails.
    		if(!filePath.getParentFile().exists()){
    			filePath.getParentFile().mkdirs();
    		}
    	
        FileOutputStream fos = null;
        try {
            fos = new FileOutputStream(filePath);
            if (null != fos) {
                // PNG is lossless, so the quality value of 100 has no effect.
                ScreenShot.takeScreenShot(a).compress(Bitmap.CompressFormat.PNG, 100, fos);
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }  finally {
            if (fos != null) {
                try {
                    fos.flush();
                    fos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    	}
    }


    private static Bitmap takeScreenShot(Activity activity) {
        // View是你需要截图的View
        View view = activity.getWindow().getDecorView();
        view.setDrawingCacheEnabled(true);
        view.buildDrawingCache();
        
        Bitmap b1 = view.getDrawingCache();

        // 获取状态栏高度
        Rect frame = new Rect();
        activity.getWindow().getDecorView().getWindowVisibleDisplayFrame(frame);
        int statusBarHeight = frame.top;

        // 获取屏幕长和高
        int width =activity. getWindowManager().getDefaultDisplay().getWidth();
        int height = activity.getWindowManager().getDefaultDisplay().getHeight();
       // E.g. a 1080x1920 display with the frame top at 72 keeps rows 72 to 1919, a 1080x1848
       // bitmap.
       Bitmap  b = Bitmap.createBitmap(b1, 0, statusBarHeight, width, height
                - statusBarHeight);
        // The cache is released only after cropping, since the crop reads from it.
        view.destroyDrawingCache();
        return b;
    }
}
