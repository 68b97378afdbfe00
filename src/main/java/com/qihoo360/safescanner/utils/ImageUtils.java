/*
 * Writes bitmaps to files as PNG and reads them back from content URIs, closing each stream in a
 * finally block even when compress or decode fails.
 */
package com.qihoo360.safescanner.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public final class ImageUtils {

    /**
     * Writes the bitmap as a PNG named name in the folder dir.
     */
    public static void saveBitmap(Bitmap bitmap, String dir, String name) throws IOException {
        OutputStream out = new FileOutputStream(new File(dir, name));
        try {
            // PNG is lossless, so the quality value of 100 is ignored.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        } finally {
            out.close();
        }
    }

    public static Bitmap loadBitmap(Context context, Uri uri) throws IOException {
        // Throws FileNotFoundException, which is an IOException, when the URI cannot be opened.
        InputStream in = context.getContentResolver().openInputStream(uri);
        try {
            // decodeStream gives null for data that is not a decodable image, so callers must
            // check the result.
            return BitmapFactory.decodeStream(in);
        } finally {
            in.close();
        }
    }
}
