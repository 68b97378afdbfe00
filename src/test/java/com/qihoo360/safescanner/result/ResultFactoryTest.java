/*
 * Checks which ScanResult type or subclass ResultFactory picks for typical payloads, and that each
 * one parses out its fields.
 */
package com.qihoo360.safescanner.result;

import static org.junit.Assert.*;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ResultFactoryTest {

    private static ScanResult create(String text, BarcodeFormat format) {
        // Wraps the text in a ZXing Result with no raw bytes or points, and passes no server data.
        return ResultFactory.create(new Result(text, null, null, format), null);
    }

    @Test
    public void picksTheResultByCode() {
        assertEquals(ScanResult.Type.COMMON, create("https://www.example.com/", BarcodeFormat.QR_CODE).type);
        assertEquals(ScanResult.Type.BARCODE, create("6901234567892", BarcodeFormat.EAN_13).type);
        assertEquals("123", ((VcardResult) create("MECARD:N:Doe,John;TEL:123;;", BarcodeFormat.QR_CODE)).vcard.getPhoneNumbers()[0]);
        SmsResult sms = (SmsResult) create("smsto:10086:hi", BarcodeFormat.QR_CODE);
        // smsto:10086:hi splits into phone 10086 and body hi.
        assertEquals("10086 hi", sms.phone + " " + sms.body);
        assertEquals("home", ((WifiResult) create("WIFI:S:home;T:WPA;P:secret;;", BarcodeFormat.QR_CODE)).ssid);
        ScanResult text = create("hello", BarcodeFormat.QR_CODE);
        assertTrue(text instanceof TextResult);
        assertEquals("hello", text.getDetails());
    }
}
