/*
 * Sorts a decoded ZXing result by its barcode format into a two-value string code, so callers can
 * tell the listed linear formats from all other formats.
 */
package com.qihoo360.safescanner.barcode;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;

/**
 * 二维码工具类
 *
 */
public final class BarcodeTypeUtils {

    /**
     * 一维码返回 "1"，其他格式返回 "2"
     */
    public static String getTypeCode(Result rawResult) {
        // Both rawResult and its format are dereferenced, so neither may be null; for example,
        // QR_CODE matches none of the nine checks below and yields "2".
        BarcodeFormat format = rawResult.getBarcodeFormat();
        if (format.equals(BarcodeFormat.CODABAR) ||
                format.equals(BarcodeFormat.CODE_39) ||
                format.equals(BarcodeFormat.CODE_93) ||
                format.equals(BarcodeFormat.CODE_128) ||
                format.equals(BarcodeFormat.EAN_8) ||
                format.equals(BarcodeFormat.ITF) ||
                format.equals(BarcodeFormat.EAN_13) ||
                format.equals(BarcodeFormat.UPC_A) ||
                format.equals(BarcodeFormat.UPC_E)) {
            return "1";
        }

        return "2";
    }
}
