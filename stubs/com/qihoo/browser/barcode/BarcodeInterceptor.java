package com.qihoo.browser.barcode;

import com.qihoo.messenger.annotation.Keep;

/**
 * Stand-in for the host browser's interceptor interface, handed to the plug-in through BarcodeApi.
 */
@Keep
public interface BarcodeInterceptor {
}
