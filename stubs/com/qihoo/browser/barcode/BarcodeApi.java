package com.qihoo.browser.barcode;

import com.qihoo.messenger.annotation.Keep;

import java.util.Map;

/**
 * Stand-in for the host browser's barcode interface, which the plug-in serves over ReMessenger.
 */
@Keep
public interface BarcodeApi {

    boolean generate(String content, String filePath, Map params);

    String scan(String filePath, Map params);

    void setInterceptor(BarcodeInterceptor barcodeInterceptor);
}
