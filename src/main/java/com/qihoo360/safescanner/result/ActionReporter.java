package com.qihoo360.safescanner.result;

import com.qihoo360.safescanner.helper.ReportHelper;

/**
 * Posts what the user did with a result to the statistics endpoint.
 */
public final class ActionReporter {

    public static void report(String label, String action) {
        ReportHelper.reportWithMd5(action, label);
    }
}
