/*
 * Checks a barcode in two steps, each chosen by the "barcode_action" extra of a start command.
 * Action 0 decodes an image file into the static barcodeResult and broadcasts the code's text and
 * type, each encrypted, along with the caller's tag. Action 1 receives encrypted text and type
 * back and goes on only if that text matches the stored result. It then queries ApiClient, and on
 * handler's thread it turns the reply into a ScanResult. From there it opens DetailActivity, runs
 * the result's action, or broadcasts a result. Action 1 depends on an earlier action 0 in the same
 * process, because the static field is its only link to the scan.
 */
package com.qihoo.barcodescan;

import android.app.Service;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.IBinder;
import android.text.TextUtils;
import android.widget.Toast;

import com.google.zxing.Result;
import com.qihoo360.safescanner.action.ContactInserter;
import com.qihoo360.safescanner.action.SmsSender;
import com.qihoo360.safescanner.action.WifiConnector;
import com.qihoo360.safescanner.net.ApiCallback;
import com.qihoo360.safescanner.net.ApiClient;
import com.qihoo360.safescanner.barcode.BarcodeScanView;
import com.qihoo360.safescanner.barcode.BarcodeTypeUtils;
import com.qihoo360.safescanner.log.AppLogger;
import com.qihoo360.safescanner.result.CommonResult;
import com.qihoo360.safescanner.result.ResultFactory;
import com.qihoo360.safescanner.result.ScanResult;
import com.qihoo360.safescanner.result.SmsResult;
import com.qihoo360.safescanner.result.VcardResult;
import com.qihoo360.safescanner.result.WifiResult;
import com.qihoo360.safescanner.utils.AppUtils;
import com.qihoo360.safescanner.utils.LocalDataUtils;
import com.qihoo360.safescanner.utils.ResourceUtils;
import com.qihoo360.safescanner.utils.ThreadUtils;
import com.qihoo360.safescanner.utils.ToastUtils;
import com.qihoo360.safescanner.views.DetailActivity;

import org.json.JSONObject;

public class BarcodeCheckService extends Service {
    /**
     * Holds the last command's "barcode_action"; a missing extra gives -1, and any value other
     * than 0 or 1 does no work in onStartCommand.
     */
    private int action;
    /**
     * Static, so it outlives a single command: action 0 fills it from the runnable passed to
     * ThreadUtils.execute, and action 1 reads it and, once a request is handled, clears it on the
     * handler's thread.
     */
    static Result barcodeResult;
    /**
     * The no-argument Handler binds to the Looper of the thread that constructs the service, so
     * posted runnables, and with them the toasts and activity starts, run on that thread.
     */
    Handler handler = new Handler();

    /**
     * 当启动Service时调用该方法
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        try {
            if (intent != null) {
                action = intent.getIntExtra("barcode_action", -1);
                if (0 == action) {
                    final String filePath = intent.getStringExtra("barcode_path");
                    final String tag = intent.getStringExtra("barcode_tag");
                    // The file path and the tag are both required; the tag is echoed in the
                    // broadcast so the receiver can match the reply to its request, and without
                    // either one the service stops at once.
                    if (!TextUtils.isEmpty(filePath) && !TextUtils.isEmpty(tag)) {
                        // The view is built on the calling thread and used only for decodeBitmap
                        // inside the runnable.
                        final BarcodeScanView barcodeScanView = new BarcodeScanView(this);
                        final Runnable scanCodeRunnable = new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    // decodeFile returns null for a missing or unreadable image;
                                    // nothing is broadcast then, but the finally block still stops
                                    // the service.
                                    Bitmap bitmap = BitmapFactory.decodeFile(filePath);
                                    if (bitmap != null) {
                                        // Stored statically so that a later action 1 can check the
                                        // text it receives against this scan.
                                        barcodeResult = barcodeScanView.decodeBitmap(bitmap);
                                        if (barcodeResult != null) {
                                            String barcode_url = barcodeResult.getText();
                                            String barcode_type = BarcodeTypeUtils.getTypeCode(barcodeResult);
                                            Intent intent = new Intent("com.qihoo.barcodescan.check");
                                            intent.putExtra("tag", tag);

                                            // The text is capped at 500 characters before
                                            // encryption, and action 1 caps the stored text the
                                            // same way before comparing. A 620-character code is
                                            // therefore sent as its first 500 characters, and the
                                            // returned value still equals the capped stored text.
                                            if (!TextUtils.isEmpty(barcode_url)) {
                                                if (barcode_url.length() > 500) {
                                                    barcode_url = barcode_url.substring(0, 500);
                                                }
                                                // getBytes uses the platform default charset, and
                                                // BarcodeCrypto.decrypt rebuilds the String with the
                                                // same default, so the round trip matches on one
                                                // device.
                                                intent.putExtra("barcode_url", BarcodeCrypto.encrypt(barcode_url.getBytes()));
                                            }

                                            // The type code gets the same 500-character cap and
                                            // encryption as the text; an empty type is simply left
                                            // out of the intent.
                                            if (!TextUtils.isEmpty(barcode_type)) {
                                                if (barcode_type.length() > 500) {
                                                    barcode_type = barcode_type.substring(0, 500);
                                                }
                                                intent.putExtra("barcode_type", BarcodeCrypto.encrypt(barcode_type.getBytes()));
                                            }
                                            sendBroadcast(AppUtils.toSettingPackage(intent));
                                        }
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                } finally {
                                    // Stops the service after every decode attempt, whether it
                                    // succeeded, found no code, or threw.
                                    stopSelf();
                                }
                            }
                        };
                        // onStartCommand returns right after handing off the runnable; the decode
                        // and the broadcast happen inside it.
                        ThreadUtils.execute(scanCodeRunnable);
                    } else {
                        stopSelf();
                    }
                } else if (1 == action) {
                    String encryptUrl = intent.getStringExtra("barcode_url");
                    String encryptType = intent.getStringExtra("barcode_type");
                    // decrypt returns "" for an empty extra or a failed decryption, and null when
                    // the Base64 gives no bytes; the isEmpty check below treats all three as a
                    // missing value.
                    final String url = BarcodeCrypto.decrypt(encryptUrl);
                    final String type = BarcodeCrypto.decrypt(encryptType);

                    String setting_pkg = intent.getStringExtra("pkg");
                    if (!TextUtils.isEmpty(setting_pkg)) {
                        // Saved under the same key that MainActivity writes from its own "pkg"
                        // extra.
                        LocalDataUtils.putString("barcode_setting_pkg", setting_pkg);
                    }

                    if (TextUtils.isEmpty(url) || TextUtils.isEmpty(type)) {
                        stopSelf();
                    } else if (barcodeResult != null) {
                        String scannedUrl = barcodeResult.getText();
                        if (scannedUrl != null) {
                            if (scannedUrl.length() > 500) {
                                scannedUrl = scannedUrl.substring(0, 500);
                            }
                        }
                        // Only a request whose decrypted text equals the stored scan text, capped
                        // to 500 characters, triggers the server query; any other text stops the
                        // service.
                        if (scannedUrl.equals(url)) {
                            ApiClient.queryUrlWithType(url, type, new ApiCallback() {
                                @Override
                                public void onResult(final int errType, final String errMsg, final JSONObject json) {
                                    if (handler != null) {
                                        // The reply is re-posted to handler so that the result
                                        // handling and its UI work run on the handler's thread.
                                        handler.post(new Runnable() {
                                            @Override
                                            public void run() {
                                                // barcodeResult is read again because a new action 0
                                                // or another finished request may have replaced or
                                                // cleared it during the query; the work goes on only
                                                // if it still matches url.
                                                if (barcodeResult != null) {
                                                    String barcodeUrl = barcodeResult.getText();
                                                    if (barcodeUrl != null) {
                                                        if (barcodeUrl.length() > 500) {
                                                            barcodeUrl = barcodeUrl.substring(0, 500);
                                                        }
                                                    }

                                                    if (barcodeUrl.equals(url)) {
                                                        // Builds the typed result from the decoded barcode
                                                        // plus the server JSON; json may be null when the
                                                        // query failed.
                                                        final ScanResult scanResult = ResultFactory.create(barcodeResult, json);
                                                        boolean showDetail = false;
                                                        // These three error codes still open the detail
                                                        // page; errType 0 is handled below, and any other
                                                        // code only shows errMsg in a toast.
                                                        if (errType == -103 || errType == -100 || errType == 1007) {
                                                            AppLogger.debug("BarcodeCheckService", "other errmsg ,model id->" + scanResult.modelId + " models size->" + ScanResult.models.size());
                                                            showDetail = true;
                                                        } else if (errType == 0) {
                                                            // When page_show is "2" the action runs directly
                                                            // without the detail page; any other value, or null
                                                            // json, falls to the else branch and shows the
                                                            // detail page.
                                                            if (json != null && json.optString("page_show").equals("2")) {
                                                                // This local type shadows the decrypted request
                                                                // type, so the code below uses the mapped code. For
                                                                // example, COMMON becomes "1" and BARCODE becomes
                                                                // "6", and any other kind stays "0".
                                                                String type = "0";
                                                                switch (scanResult.type) {
                                                                    case COMMON:
                                                                        type = "1";
                                                                        break;
                                                                    case VCARD:
                                                                        type = "2";
                                                                        break;
                                                                    case SMS:
                                                                        type = "3";
                                                                        break;
                                                                    case WIFI:
                                                                        type = "4";
                                                                        break;
                                                                    case TEXT:
                                                                        type = "5";
                                                                        break;
                                                                    case BARCODE:
                                                                        type = "6";
                                                                        break;
                                                                    default:
                                                                        break;
                                                                }
                                                                AppLogger.info("BarcodeCheckService", "not show detail page");
                                                                // For an app-intercept result, a COMMON result whose
                                                                // trimmed url does not fully match INTERCEPT_PATTERN
                                                                // goes to the detail page; all other results are
                                                                // broadcast back as a result instead.
                                                                if (scanResult.actionInfo.isAppIntercept()) {
                                                                    AppLogger.info("BarcodeCheckService", "app intecept");
                                                                    if (!BarcodePatterns.INTERCEPT_PATTERN.matcher(url.trim()).matches() && "1".equals(type)) {
                                                                        showDetail = true;
                                                                    } else {
                                                                        // Uses the same payload as MainActivity's result
                                                                        // broadcast: "ret" and "type" are capped at 500
                                                                        // characters and encrypted, and barcode_check_type
                                                                        // is set to false here.
                                                                        Intent intent = new Intent("com.qihoo.barcodescan.result");
                                                                        String resultUrl = url;
                                                                        String resultType = type;
                                                                        if (!TextUtils.isEmpty(resultUrl)) {
                                                                            if (resultUrl.length() > 500) {
                                                                                resultUrl = resultUrl.substring(0, 500);
                                                                            }
                                                                            intent.putExtra("ret", BarcodeCrypto.encrypt(resultUrl.getBytes()));
                                                                        }
                                                                        if (!TextUtils.isEmpty(resultType)) {
                                                                            if (resultType.length() > 500) {
                                                                                resultType = resultType.substring(0, 500);
                                                                            }
                                                                            intent.putExtra("type", BarcodeCrypto.encrypt(resultType.getBytes()));
                                                                        }
                                                                        intent.putExtra("barcode_check_type", false);
                                                                        sendBroadcast(AppUtils.toSettingPackage(intent));
                                                                    }
                                                                } else if ("action_copy".equals(scanResult.actionInfo.action)) {
                                                                    String resultText = scanResult.getText();

                                                                    ResourceUtils.copyToClipboard(BarcodeCheckService.this, resultText);
                                                                    ToastUtils.show(BarcodeCheckService.this, "已复制到剪贴板!");
                                                                } else if ("action_conn_wifi".equals(scanResult.actionInfo.action)) {
                                                                    // Starts the connection with the result's
                                                                    // credentials, then opens the WiFi settings screen
                                                                    // through the base context.
                                                                    WifiConnector.connect(((WifiResult) scanResult).ssid, ((WifiResult) scanResult).password, ((WifiResult) scanResult).security);
                                                                    WifiConnector.openWifiSettings(getBaseContext());
                                                                } else if ("action_send_sms".equals(scanResult.actionInfo.action)) {
                                                                    SmsSender.sendSms(BarcodeCheckService.this, ((SmsResult) scanResult).phone, ((SmsResult) scanResult).body);
                                                                } else if ("action_add_contact".equals(scanResult.actionInfo.action)) {
                                                                    ContactInserter.addContact(BarcodeCheckService.this, ((VcardResult) scanResult).vcard);
                                                                } else if ("action_open_app".equals(scanResult.actionInfo.action)) {
                                                                    // An installed app at the required version is
                                                                    // launched by intent data first, then by intent
                                                                    // action, and only if both fail by a plain start of
                                                                    // its package.
                                                                    if (AppUtils.getIsAppInstalled(BarcodeCheckService.this, ((CommonResult) scanResult).actionInfo.packageName, ((CommonResult) scanResult).actionInfo.appVersion)) {
                                                                        if (!(AppUtils.tryStartSupportAppByIntentData(BarcodeCheckService.this, scanResult.actionInfo.intentData, scanResult.actionInfo.packageName) || AppUtils.tryStartSupportAppByIntentAction(BarcodeCheckService.this, scanResult.actionInfo.intentAction, scanResult.actionInfo.packageName))) {
                                                                            AppUtils.startApp(BarcodeCheckService.this, ((CommonResult) scanResult).actionInfo.packageName);
                                                                        }
                                                                    } else if (!(TextUtils.isEmpty(scanResult.actionInfo.packageName) || AppUtils.startAppInMarket(BarcodeCheckService.this, scanResult.actionInfo.packageName, "com.qihoo.appstore"))) {
                                                                        AppUtils.openInBrowser(BarcodeCheckService.this, scanResult.getText());
                                                                    }
                                                                } else if ("action_goto_url".equals(scanResult.actionInfo.action)) {
                                                                    // Unlike action_open_app, here an empty package
                                                                    // name, or a failed market launch, opens the text in
                                                                    // the browser.
                                                                    if (TextUtils.isEmpty(scanResult.actionInfo.packageName) || !AppUtils.startAppInMarket(BarcodeCheckService.this, scanResult.actionInfo.packageName, "com.qihoo.appstore")) {
                                                                        AppUtils.openInBrowser(BarcodeCheckService.this, scanResult.getText());
                                                                    }
                                                                } else if (!TextUtils.isEmpty(scanResult.actionInfo.action)) {
                                                                    ToastUtils.show(BarcodeCheckService.this, "扫码结果：" + scanResult.getText());
                                                                }
                                                            } else {
                                                                AppLogger.debug("BarcodeCheckService", "before detail");
                                                                AppLogger.debug("BarcodeCheckService", "model id->" + scanResult.modelId + " models size->" + ScanResult.models.size());
                                                                showDetail = true;
                                                            }
                                                        } else {
                                                            Toast.makeText(BarcodeCheckService.this, errMsg + "，请重试", Toast.LENGTH_LONG).show();
                                                            AppLogger.error("BarcodeCheckService", "unkown err ,errType->" + errType);
                                                        }

                                                        // showDetail is set only by the three listed error
                                                        // codes, a page_show value other than "2", or an
                                                        // intercepted COMMON result whose url does not match
                                                        // INTERCEPT_PATTERN.
                                                        if (showDetail) {
                                                            startDetailActivity(scanResult);
                                                        }
                                                        // Clearing the shared result makes a repeated action
                                                        // 1 for the same code stop at once instead of
                                                        // querying again.
                                                        barcodeResult = null;
                                                        stopSelf();
                                                    }
                                                }
                                            }
                                        });
                                    }
                                }
                            });
                        } else {
                            // A text that does not match the stored scan is dropped without a
                            // query.
                            stopSelf();
                        }
                    } else {
                        stopSelf();
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Binding is not supported, so the service is used only through start commands.
        return null;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (handler != null) {
            // Drops runnables still queued on the handler so they do not run after the service is
            // destroyed.
            handler.removeCallbacksAndMessages(null);
        }
    }

    /**
     * Puts the result into the static ScanResult.models map under its modelId before starting
     * DetailActivity, which gets only "model_id" in the intent; FLAG_ACTIVITY_NEW_TASK is required
     * because the start comes from a Service context and not from an Activity.
     */
    final void startDetailActivity(ScanResult scanResult) {
        try {
            if (scanResult != null) {
                Intent intent = new Intent(BarcodeCheckService.this, DetailActivity.class);
                intent.putExtra("model_id", scanResult.modelId);
                intent.putExtra("show_history", false);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                ScanResult.models.put(scanResult.modelId, scanResult);
                AppLogger.debug("BarcodeCheckService", "other errmsg ,model id->" + scanResult.modelId + " models size->" + ScanResult.models.size());
                startActivity(intent);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
