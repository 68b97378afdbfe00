/*
 * Chooses the ScanResult subclass for a decoded code and has it parse the raw result, the parsed
 * result and the server data in one step, so callers get a ready result.
 */
package com.qihoo360.safescanner.result;

import com.google.zxing.Result;
import com.google.zxing.client.result.ParsedResult;
import com.google.zxing.client.result.ResultParser;
import com.qihoo360.safescanner.barcode.BarcodeTypeUtils;

import org.json.JSONObject;

public final class ResultFactory {

    /**
     * One-dimensional codes are BARCODE; other codes go by ZXing's parsed type, TEXT for the rest.
     */
    public static ScanResult create(Result rawResult, JSONObject serverData) {
        // Parsing runs for every code, one-dimensional ones included, because parse needs the
        // ParsedResult either way.
        ParsedResult parsedResult = ResultParser.parseResult(rawResult);
        ScanResult scanResult;
        // The type code "1" is checked first, so such a code is never classified by its content.
        if ("1".equals(BarcodeTypeUtils.getTypeCode(rawResult))) {
            scanResult = new CommonResult(ScanResult.Type.BARCODE);
        } else {
            switch (parsedResult.getType()) {
                case URI:
                    scanResult = new CommonResult(ScanResult.Type.COMMON);
                    break;
                case ADDRESSBOOK:
                    scanResult = new VcardResult();
                    break;
                case SMS:
                    scanResult = new SmsResult();
                    break;
                case WIFI:
                    scanResult = new WifiResult();
                    break;
                default:
                    // Any other parsed type, such as plain text or a calendar event, becomes a
                    // text result.
                    scanResult = new TextResult(ScanResult.Level.DEFAULT);
                    break;
            }
        }
        // parse stores the server data before it calls parseResult, so subclasses can read that
        // data while parsing.
        scanResult.parse(rawResult, parsedResult, serverData);
        return scanResult;
    }
}
