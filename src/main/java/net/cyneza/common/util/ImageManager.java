package net.cyneza.common.util;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import net.cyneza.common.model.ApiService;
import net.cyneza.common.model.MiListener;

import java.io.File;

/**
 * Image cache on disk (the app's cache dir, folder "images"), one file per key. An image is
 * downloaded into a temporary file and replaces the old one of its key only once complete.
 */
public class ImageManager {
    private final Resources mResources;
    private final File mDir;

    public ImageManager(@NonNull Context context) {
        mResources = context.getResources();
        mDir = new File(context.getCacheDir(), "images");
    }

    /**
     * Downloads the image at url in the background and stores it under key. A url that is not an
     * http(s) one is ignored, and a failed download keeps the old image.
     */
    public void saveImage(@NonNull final String key, String url) {
        if (!Utils.isHttpUrl(url) || (!mDir.isDirectory() && !mDir.mkdirs())) {
            return;
        }
        final File temp = new File(file(key).getPath() + "." + System.nanoTime() + ".tmp");
        ApiService.download(url, temp, new MiListener<File>() {
            @Override
            public void onSuccess(File file) {
                if (!temp.renameTo(file(key))) {
                    L.e("ImageManager: can not store the image of " + key);
                }
            }

            @Override
            public void onFailure(int code, String msg) {
                L.e("ImageManager: download of " + key + " failed, " + code + " " + msg);
            }

            @Override
            public void onFinish() {
                if (temp.exists()) {
                    temp.delete();
                }
            }
        });
    }

    /**
     * @return the image stored under key, or null if there is none
     */
    @Nullable
    public Bitmap getBitmap(@NonNull String key) {
        File file = file(key);
        return file.isFile() ? BitmapFactory.decodeFile(file.getAbsolutePath()) : null;
    }

    /**
     * A drawable showing the selectedKey image in the selected state and the normalKey image
     * otherwise, both scaled to fit width x height dp.
     *
     * @return null unless both images are stored
     */
    @Nullable
    public Drawable getSelector(@NonNull String selectedKey, @NonNull String normalKey, int width, int height) {
        float density = mResources.getDisplayMetrics().density;
        int w = Math.round(width * density);
        int h = Math.round(height * density);
        Bitmap selected = scaledBitmap(selectedKey, w, h);
        Bitmap normal = scaledBitmap(normalKey, w, h);
        if (selected == null || normal == null) {
            return null;
        }
        StateListDrawable drawable = new StateListDrawable();
        drawable.addState(new int[]{android.R.attr.state_selected}, new BitmapDrawable(mResources, selected));
        drawable.addState(new int[]{}, new BitmapDrawable(mResources, normal));
        return drawable;
    }

    /**
     * @return the bytes taken by the stored images
     */
    public long cacheSize() {
        long size = 0L;
        File[] files = mDir.listFiles();
        if (files != null) {
            for (File file : files) {
                size += file.length();
            }
        }
        return size;
    }

    /**
     * Removes all stored images.
     */
    public void clear() {
        File[] files = mDir.listFiles();
        if (files != null) {
            for (File file : files) {
                file.delete();
            }
        }
    }

    private Bitmap scaledBitmap(String key, int width, int height) {
        File file = file(key);
        return file.isFile() ? AndroidUtils.uniformScaledBitmap(file.getAbsolutePath(), width, height) : null;
    }

    private File file(String key) {
        // Keys may hold any characters (tab names), so the file name is a hash of the key.
        return new File(mDir, CryptoUtils.sha256(key));
    }
}
