package com.callezo.library.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class ImageUtils {

    /** Longest side, in pixels, of an image prepared for upload. */
    private static final int MAX_SIDE = 800;

    /**
     * Scales the bitmap down so that its longest side is at most 800 px and recompresses it as a
     * JPEG of quality 80.
     */
    public static Bitmap imageScaleCompress(Bitmap bm) {
        int longest = Math.max(bm.getWidth(), bm.getHeight());
        if (longest > MAX_SIDE) {
            // For example, 1600 x 1200 gives a scale of 0.5 and an image of 800 x 600.
            float scale = (float) MAX_SIDE / longest;
            // Math.max(1, ...) keeps a very thin image from rounding a side to 0. For example,
            // 2000 x 1 would give 800 x 0.4, which createScaledBitmap rejects.
            bm = Bitmap.createScaledBitmap(bm, Math.max(1, Math.round(bm.getWidth() * scale)),
                    Math.max(1, Math.round(bm.getHeight() * scale)), true);
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bm.compress(Bitmap.CompressFormat.JPEG, 80, out);
        byte[] bytes = out.toByteArray();
        // Decoding the JPEG back yields a bitmap with the compression applied. If decoding fails,
        // the scaled bitmap is returned uncompressed.
        Bitmap result = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
        return result == null ? bm : result;
    }

    /** Writes the bitmap to file as a JPEG. */
    public static void bmToFile(Bitmap bm, File file) throws IOException {
        // The file is created or truncated. Quality here is 90, not the 80 of imageScaleCompress.
        OutputStream out = new FileOutputStream(file);
        try {
            bm.compress(Bitmap.CompressFormat.JPEG, 90, out);
            out.flush();
        } finally {
            out.close();
        }
    }

    /** Copies the stream into file and closes the stream. */
    public static void isToFile(InputStream is, File file) throws IOException {
        OutputStream out = new FileOutputStream(file);
        try {
            byte[] buffer = new byte[8192];
            int n;
            while ((n = is.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
        } finally {
            // Both streams are closed even when a read or write throws.
            out.close();
            is.close();
        }
    }
}
