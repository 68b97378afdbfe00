package com.qihoo360.safescanner.utils;

import android.app.Activity;
import android.view.View;
import android.view.WindowManager;

public final class ViewUtils {

    /**
     * Lays the window under a translucent status bar and pads the header down by the bar's height.
     */
    public static void adaptStatusBar(Activity activity, View header) {
        activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        int id = activity.getResources().getIdentifier("status_bar_height", "dimen", "android");
        int height = id > 0 ? activity.getResources().getDimensionPixelSize(id) : 0;
        header.setPadding(header.getPaddingLeft(), header.getPaddingTop() + height, header.getPaddingRight(),
                header.getPaddingBottom());
    }
}
