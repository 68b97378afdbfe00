package com.qihoo360.safescanner.utils;

import android.app.Activity;
import android.graphics.Color;
import android.view.Window;
import android.view.WindowManager;

public final class StatusBarUtils {

    /**
     * The status bar turns transparent over a window background of the given drawable.
     */
    public static void setStatusBarBackground(Activity activity, int drawableId) {
        Window window = activity.getWindow();
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(Color.TRANSPARENT);
        window.setBackgroundDrawableResource(drawableId);
    }
}
