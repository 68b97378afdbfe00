/*
 * Base plugin activity that applies a common status bar background and adds itself to the shared
 * SafeQRContext activity list on create, then removes itself on destroy. When the last registered
 * activity is destroyed and an exit callback is set, that callback fires after a short delay.
 */
package com.qihoo360.safescanner.base;

import android.os.Bundle;
import android.os.Handler;

import com.qihoo360.replugin.loader.a.PluginFragmentActivity;
import com.qihoo360.safescanner.R;
import com.qihoo360.safescanner.SafeQRContext;
import com.qihoo360.safescanner.utils.StatusBarUtils;

public class BaseActivity extends PluginFragmentActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
            StatusBarUtils.setStatusBarBackground(this,R.drawable.safe_alert_color_bg_common);
            SafeQRContext.getInstance().activities.add(this);

    }
    @Override
    public void onDestroy() {
        super.onDestroy();
        SafeQRContext.getInstance().activities.remove(this);
        if (SafeQRContext.getInstance().activities.size() == 0 && SafeQRContext.getInstance().getSafeQRExitCallBack()!=null) {
            // 延迟 100 毫秒
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    SafeQRContext.getInstance().getSafeQRExitCallBack().onSafeQRExit();
                }
            }, 100);
        }
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
    }

}
