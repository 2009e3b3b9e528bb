/*
 * Lazily created singleton that reads the display's full pixel size through the activity
 * OnlineSDKAdApi holds.
 */
package com.tencent.ads.toolbiz;

import android.content.Context;
import android.graphics.Point;
import android.view.WindowManager;

import com.tencent.ads.OnlineSDKAdApi;

public class CommonBiz {
    private static CommonBiz instance;

    public static CommonBiz getInstance() {
        if (instance == null) {
            instance = new CommonBiz();
        }
        return instance;
    }

    /**
     * The real size of the display, in pixels.
     */
    public Point getRelSize() {
        // Needs AdApi.init to have set the activity first; the real size includes the system bars,
        // unlike the usable app area.
        WindowManager manager = (WindowManager) OnlineSDKAdApi.GetContext().getSystemService(Context.WINDOW_SERVICE);
        Point point = new Point();
        manager.getDefaultDisplay().getRealSize(point);
        return point;
    }
}
