/*
 * An IllegalStateException that carries the API name and logs it as an error under the Messenger
 * tag as soon as it is built, even if it is later caught.
 */
package com.qihoo.messenger;

import android.util.Log;

public final class InterfaceIntegrityException extends IllegalStateException {

    public InterfaceIntegrityException(String api) {
    	
        super(api);
        Log.e(Messenger.TAG, "InterfaceIntegrityException: " + api);
    }
}
