package com.qihoo.barcodescan;

import java.util.regex.Pattern;

public final class BarcodePatterns {

    /**
     * Web addresses that the browser itself can open.
     */
    public static final Pattern INTERCEPT_PATTERN = Pattern.compile("(?i)((https?|ftp)://|www\\.)\\S+");
}
