package net.cyneza.common.util;

import android.graphics.Bitmap;
import android.graphics.Bitmap.CompressFormat;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.util.Base64;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Static helpers for saving, downsampling and Base64 round-tripping image files.
 */
public class PictureUtil {
    /**
     * Save a Bitmap to a JPEG file.
     *
     * @return false if the file could not be created or written
     */
    public static boolean saveJpgFile(Bitmap pBitmap, String filePath) {
        // Stays true when the file already exists; a failed createNewFile or an IOException while
        // writing or closing turns it false. The stream is closed once, in finally.
        boolean isSuc = true;
        File file = new File(filePath);
        BufferedOutputStream stream = null;
        try {
            if (!file.exists()) {
                if (!file.createNewFile())
                    isSuc = false;
            }
            if (isSuc) {
                // Always save the image with white background
                Bitmap outB = pBitmap.copy(Bitmap.Config.ARGB_8888, true);
                // JPEG has no alpha, so transparent pixels are painted white first rather than
                // left to the encoder.
                Canvas canvas = new Canvas(outB);
                canvas.drawColor(Color.WHITE);
                canvas.drawBitmap(pBitmap, 0, 0, null);
                stream = new BufferedOutputStream(new FileOutputStream(file));
                // Quality 80 of 100.
                outB.compress(CompressFormat.JPEG, 80, stream);
                stream.flush();
            }
        } catch (IOException e) {
            isSuc = false;
            e.printStackTrace();
        } finally {
            if (stream != null) {
                try {
                    stream.close();
                } catch (IOException e) {
                    isSuc = false;
                    e.printStackTrace();
                }
            }
        }
        return isSuc;
    }

    /**
     * Read the picture from the filepath, downsample it by the larger requested
     * length and return a Bitmap.
     *
     * @param ImageFile      picture file name
     * @param nRequireWidth  requested width
     * @param nRequireHeight requested height
     * @return Bitmap the decoded picture
     */
    public static Bitmap ScaleImage(String ImageFile, int nRequireWidth, int nRequireHeight) {
        BitmapFactory.Options op = new BitmapFactory.Options();
        op.inJustDecodeBounds = true;
        Bitmap myBitmap = BitmapFactory.decodeFile(ImageFile, op);
        int nSampleSize = 1;
        // Sample against the side matching the larger requested length
        int nReqSize, nRealSize;
        // A 0 request side never wins against a positive one, so only the larger requested side
        // decides the sample size.
        if (nRequireWidth >= nRequireHeight) {
            nReqSize = nRequireWidth;
            nRealSize = op.outWidth;
        } else {
            nReqSize = nRequireHeight;
            nRealSize = op.outHeight;
        }
        // RGB_565 uses 2 bytes per pixel instead of 4 and drops alpha.
        op.inPreferredConfig = Bitmap.Config.RGB_565;
        nSampleSize = calculateInSampleSize(nRealSize, nReqSize);
        op.inSampleSize = nSampleSize;
        op.inJustDecodeBounds = false;
        myBitmap = BitmapFactory.decodeFile(ImageFile, op);
        return myBitmap;
    }

    /**
     * Doubles the sample size while half the image still exceeds the request, giving a power of
     * two. Example: ImageSize 1000, reqSize 100 gives halfSize 500; 500/4 is 125 > 100, 500/8 is
     * 62, so 8. A reqSize of 0 with halfSize 0 returns 1.
     */
    public static int calculateInSampleSize(int ImageSize, int reqSize) {
        final int halfSize = ImageSize / 2;
        int inSampleSize = 1;
        while ((halfSize / inSampleSize) > reqSize) {
            inSampleSize = inSampleSize * 2;
        }
        return inSampleSize;
    }

    /**
     * encode a file to string
     * use string to transform a picture
     *
     * @return string encoded
     */
    @SuppressWarnings("resource")
    public static String encodeBase64File(String path) throws Exception
    {
        File file = new File(path);
        // The whole file is held in memory; the cast to int limits this to files under 2 GB.
        byte[] buffer = new byte[(int)file.length()];
        try (FileInputStream inputFile = new FileInputStream(file)) {
            // A single read is assumed to fill the buffer.
            inputFile.read(buffer);
        }
        return Base64.encodeToString(buffer, Base64.DEFAULT);
    }

    /**
     * decode the string to a file
     */
    @SuppressWarnings("resource")
    public static void decoderBase64File(String base64Code,String savePath) throws Exception {
        // Overwrites any existing file at savePath.
        byte[] buffer = Base64.decode(base64Code, Base64.DEFAULT);
        try (FileOutputStream out = new FileOutputStream(savePath)) {
            out.write(buffer);
        }
    }

}
