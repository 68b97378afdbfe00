/*
 * Encodes text into a barcode image file and reads barcode text back from an image file. generate
 * fills in defaults for any missing options (UTF-8, QR code, 500x500, black on white), has ZXing
 * encode a bit matrix, paints it pixel by pixel into a bitmap and saves it to the given path. scan
 * loads the file as a bitmap and hands it to a scan view for decoding. setInterceptor only
 * forwards to the shared BarcodeManager.
 */
package com.qihoo.barcodescan;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.common.BitMatrix;
import com.qihoo.browser.barcode.BarcodeApi;
import com.qihoo.browser.barcode.BarcodeInterceptor;
import com.qihoo360.replugin.RePlugin;
import com.qihoo360.safescanner.BarcodeManager;
import com.qihoo360.safescanner.barcode.BarcodeScanView;
import com.qihoo360.safescanner.utils.ImageUtils;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

public final class BarcodeApiImpl implements BarcodeApi {

	final Context context;

	public BarcodeApiImpl(Context context) {
		this.context = context;
	}

	@Override
	public boolean generate(String content, String filePath, Map params) {

		try {

			// A charset the caller supplied is kept. A null map is replaced with a new one so that
			// the later lookups and puts have a map to work on.
			if (params == null || !params.containsKey(EncodeHintType.CHARACTER_SET)) {
				if (params == null)
					params = new HashMap();
				params.put(EncodeHintType.CHARACTER_SET, "utf-8");
			}

			BarcodeFormat barcodeFormat = parseFormat(params);

			// Missing or non-positive sizes fall back to 500, so width 0 and height 300 asks for
			// 500x300. The values must be Integer objects; any other type fails the cast, and
			// generate then returns false.
			int width = params.containsKey("width") ? (int) params.get("width") : 0;
			int height = params.containsKey("height") ? (int) params.get("height") : 0;

			if (width <= 0) {
				width = 500;
			}
			if (height <= 0) {
				height = 500;
			}

			// The whole params map goes in as hints, so the custom keys such as "width" and
			// "code_format" travel along with the EncodeHintType entries.
			BitMatrix matrix = new MultiFormatWriter().
					encode(content, barcodeFormat, width, height, (Map<EncodeHintType, ?>) params);

			int background = Color.WHITE;
			int foreground = Color.BLACK;

			background = params.containsKey("background") ? (int) params.get("background") : background;
			foreground = params.containsKey("foreground") ? (int) params.get("foreground") : foreground;

			Bitmap bitmap = toBitmap(matrix, background, foreground);
			File outFile = new File(filePath);
			ImageUtils.saveBitmap(bitmap, outFile.getParent(), outFile.getName());

			matrix.clear();
			bitmap.recycle();

			// The result only says whether a file exists at filePath after saving.
			return outFile.exists();

		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
	}

	@Override
	public String scan(String filePath, Map params) {

		Bitmap bitmap = null;

		try {
			// Load errors are logged and left to the null check below, which turns them into an
			// empty string.
			bitmap = ImageUtils.loadBitmap(RePlugin.getPluginContext(), Uri.fromFile(new File(filePath)));
		} catch (Exception e) {
			e.printStackTrace();
		}

		if (bitmap == null || bitmap.isRecycled()) {
			return "";
		}

		try {

			// A decode failure is logged and gives an empty string. In both cases the finally
			// block recycles the bitmap.
			return new BarcodeScanView(context).decodeBitmap(bitmap).getText();

		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			bitmap.recycle();
		}

		return "";
	}

	@Override
	public void setInterceptor(BarcodeInterceptor barcodeInterceptor) {

		BarcodeManager.getInstance().setInterceptor(barcodeInterceptor);
	}

	private static Bitmap toBitmap(BitMatrix matrix, int background, int foreground) {

		if (matrix == null) {
			return null;
		}

		int h = matrix.getHeight();
		int w = matrix.getWidth();

		// RGB_565 stores no alpha, so any transparency in the colours is dropped. Each set cell
		// gets foreground and each clear cell gets background, so a 500x500 matrix costs 250,000
		// setPixel calls.
		Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.RGB_565);

		for (int x = 0; x < w; x++) {
			for (int y = 0; y < h; y++) {
				bitmap.setPixel(x, y, matrix.get(x, y) ? foreground : background);
			}
		}

		return bitmap;
	}

	private static BarcodeFormat parseFormat(Map map) {

		BarcodeFormat format = BarcodeFormat.QR_CODE;

		if (map != null && map.containsKey("code_format")) {
			try {
				// The name must match an enum constant exactly, such as "CODE_128". An unknown
				// name is logged and falls back to QR_CODE.
				format = Enum.valueOf(BarcodeFormat.class, String.valueOf(map.get("code_format")));
			} catch (Exception e) {
				e.printStackTrace();
				format = BarcodeFormat.QR_CODE;
			}
		}

		return format;
	}
}
