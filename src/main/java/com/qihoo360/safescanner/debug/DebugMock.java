package com.qihoo360.safescanner.debug;

import android.text.TextUtils;

import com.qihoo360.safescanner.utils.LocalDataUtils;

/**
 * In debug builds a check answer stored under "debug_mock_data" stands in for the server's.
 */
public final class DebugMock {

    public static boolean isMockEnabled() {
        return !TextUtils.isEmpty(mockData());
    }

    public static String mockData() {
        return LocalDataUtils.getString("debug_mock_data");
    }
}
