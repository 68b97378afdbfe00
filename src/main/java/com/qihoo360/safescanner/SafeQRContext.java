/*
 * Process-wide context wrapper for the QR scanner, created by init from the Application and
 * fetched through getInstance. Construction starts background initialization, records the source
 * string and copies the static debug flag into AppLogger, so debug must be set before init. It
 * also holds the exit and scan-result callbacks, the activity list and a channel read lazily from
 * manifest metadata.
 */
package com.qihoo360.safescanner;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;

import com.qihoo360.safescanner.log.AppLogger;
import com.qihoo360.safescanner.utils.AppUtils;
import com.qihoo360.safescanner.utils.BackgroundInitializer;

import java.util.LinkedList;
import java.util.List;

/**
 * 二维码：上下文
 */
public class SafeQRContext extends ContextWrapper {
	private static final String TAG = "SafeQRContext";

	public List<Activity> activities;
	private SafeQRExitCallBack mSafeQRExitCallBack;
	private ScanResultCallBack mScanResultCallback;

	private static SafeQRContext self;
    public static boolean debug;
	private String from = "";

	private static String channel;

	/**
	 * 初始化
	 */
	private SafeQRContext(Context context, String from) {
		super(context);
		createNewThreadAndInit();
		this.from = from;

		activities = new LinkedList<>();
		AppLogger.debug = debug;
	}

	private void createNewThreadAndInit() {
		BackgroundInitializer.start();
	}

	/**
	 * 获取单例，未初始化时抛出异常
	 */
	public static synchronized SafeQRContext getInstance() {
		// Throws rather than creating an instance, because only init supplies the Context and
		// source string.
		if (self == null) {
			throw new NullPointerException("请在Application里初始化SafeClient");
		}
		return self;
	}


	/**
	 * 在Application中调用；
	 *
	 * @param from    参数表示来源。
	 */
	public static void init(Context context, String from) {
		// Each call replaces the singleton with a new instance, which calls
		// BackgroundInitializer.start again.
		self = new SafeQRContext(context, from);
	}

	public String getChannel() {
		// Cached in a static field, but a null metadata result is not kept, so the lookup repeats
		// on the next call.
		if (channel == null) {
			channel = AppUtils.getAppMetaData(self.getApplicationContext(), "QIHOO_CHANNEL");
		}
		return channel;
	}

	public String getFrom() {
		return from;
	}

	@Deprecated
	public void setFrom(String from) {
		this.from = from;
	}

	public SafeQRExitCallBack getSafeQRExitCallBack() {
		return mSafeQRExitCallBack;
	}

	public void setSafeQRExitCallBack(SafeQRExitCallBack safeQRExitCallBack) {
		mSafeQRExitCallBack = safeQRExitCallBack;
	}

	public interface SafeQRExitCallBack {
		void onSafeQRExit();
	}

	public ScanResultCallBack getScanResultCallBack() {
		return mScanResultCallback;
	}

	public void setScanResultCallBack(ScanResultCallBack scanResultCallback) {
		this.mScanResultCallback = scanResultCallback;
	}

	public interface ScanResultCallBack {
		void overrideSafeQRLoading(String url, String type);
	}
}
