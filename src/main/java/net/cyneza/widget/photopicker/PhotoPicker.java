package net.cyneza.widget.photopicker;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;

/**
 * Entry point of the photo picker: {@code PhotoPicker.builder().setPhotoCount(n)...start(...)}
 * opens {@link PhotoPickerActivity}. On success the result is RESULT_OK with the chosen file paths
 * as an {@code ArrayList<String>} under {@link #KEY_SELECTED_PHOTOS}.
 */
public class PhotoPicker {
    public static final int REQUEST_CODE = 233;
    public static final String KEY_SELECTED_PHOTOS = "SELECTED_PHOTOS";

    static final String EXTRA_MAX_COUNT = "MAX_COUNT";
    static final String EXTRA_SHOW_GIF = "SHOW_GIF";

    public static PhotoPickerBuilder builder() {
        return new PhotoPickerBuilder();
    }

    public static class PhotoPickerBuilder {
        private final Intent mIntent = new Intent();

        /**
         * At most this many photos (default 1); with 1 a tap picks and returns at once.
         */
        public PhotoPickerBuilder setPhotoCount(int count) {
            mIntent.putExtra(EXTRA_MAX_COUNT, count);
            return this;
        }

        /**
         * Accepted for the callers; this picker lists stored images only and has no camera entry.
         */
        public PhotoPickerBuilder setShowCamera(boolean show) {
            return this;
        }

        /**
         * Whether GIF images are listed (default true).
         */
        public PhotoPickerBuilder setShowGif(boolean show) {
            mIntent.putExtra(EXTRA_SHOW_GIF, show);
            return this;
        }

        /**
         * Accepted for the callers; this picker has no preview screen.
         */
        public PhotoPickerBuilder setPreviewEnabled(boolean enabled) {
            return this;
        }

        public void start(Activity activity, int requestCode) {
            activity.startActivityForResult(intent(activity), requestCode);
        }

        /**
         * The result goes to the fragment's onActivityResult.
         */
        public void start(Context context, Fragment fragment, int requestCode) {
            fragment.startActivityForResult(intent(context), requestCode);
        }

        private Intent intent(Context context) {
            return new Intent(mIntent).setClass(context, PhotoPickerActivity.class);
        }
    }
}
