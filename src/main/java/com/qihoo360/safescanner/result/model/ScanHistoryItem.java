/*
 * Holds one scan history entry: display label, description and icon, the raw scanned data and its
 * format, an id, and extra JSON.
 */
package com.qihoo360.safescanner.result.model;

import org.json.JSONObject;

public final class ScanHistoryItem {

    public String label;

    public String description;

    public String icon;

    public String qrData;

    public String format;

    public int id;

    public JSONObject extras;

    @Override
    public String toString() {
        // id and extras are left out of this string, and description is printed under the name
        // des.
        return "ScanHistoryItem{" +
                "label='" + label + '\'' +
                ", des='" + description + '\'' +
                ", icon='" + icon + '\'' +
                ", qrData='" + qrData + '\'' +
                ", format='" + format + '\'' +
                '}';
    }
}
