package com.qihoo360.safescanner.result;

/**
 * Posts the offer of a report to the statistics endpoint.
 */
public final class InformReporter {

    public static void report(String label, String action) {
        ActionReporter.report(label, action);
    }
}
