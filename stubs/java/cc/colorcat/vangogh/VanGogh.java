// Stand-in for cc.colorcat.vangogh.VanGogh (image loader, not served by any registry): downloads
// over HttpURLConnection on a background thread, decodes, transforms, shows on the main thread.
package cc.colorcat.vangogh;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.util.LruCache;
import android.widget.ImageView;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * Image loader with a small in-memory cache. A view shows only the image it was last asked to
 * show, however the downloads finish.
 */
public final class VanGogh {
    private static final String TAG = "VanGogh";
    /**
     * Decoded images are scaled down until neither side exceeds this.
     */
    private static final int MAX_SIDE = 1024;
    private static volatile VanGogh singleton;

    private final boolean enableLog;
    private final ExecutorService executor = Executors.newFixedThreadPool(3, new ThreadFactory() {
        @Override
        public Thread newThread(Runnable r) {
            Thread t = new Thread(r, TAG);
            t.setDaemon(true);
            return t;
        }
    });
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Map<ImageView, String> targets = new WeakHashMap<>();
    private final LruCache<String, Bitmap> cache;

    private VanGogh(Builder builder) {
        enableLog = builder.enableLog;
        int maxKb = (int) Math.min(Runtime.getRuntime().maxMemory() / 1024 / 8, Integer.MAX_VALUE);
        cache = new LruCache<String, Bitmap>(maxKb) {
            @Override
            protected int sizeOf(String key, Bitmap value) {
                return value.getByteCount() / 1024 + 1;
            }
        };
    }

    public static void setSingleton(VanGogh vanGogh) {
        singleton = vanGogh;
    }

    /**
     * The singleton set by setSingleton, or a default one made on first use.
     */
    public static VanGogh with(Context context) {
        if (singleton == null) {
            synchronized (VanGogh.class) {
                if (singleton == null) {
                    singleton = new Builder(context).build();
                }
            }
        }
        return singleton;
    }

    public Creator load(String url) {
        return new Creator(this, url);
    }

    private void submit(final ImageView view, final String url, final List<Transformation> transformations) {
        final String key = keyOf(url, transformations);
        targets.put(view, key);
        Bitmap cached = cache.get(key);
        if (cached != null) {
            view.setImageBitmap(cached);
            return;
        }
        executor.execute(new Runnable() {
            @Override
            public void run() {
                final Bitmap bitmap = fetch(url, transformations);
                if (bitmap == null) {
                    return;
                }
                cache.put(key, bitmap);
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (key.equals(targets.get(view))) {
                            targets.remove(view);
                            view.setImageBitmap(bitmap);
                        }
                    }
                });
            }
        });
    }

    private Bitmap fetch(String url, List<Transformation> transformations) {
        try {
            byte[] bytes = download(url);
            BitmapFactory.Options opts = new BitmapFactory.Options();
            opts.inJustDecodeBounds = true;
            BitmapFactory.decodeByteArray(bytes, 0, bytes.length, opts);
            int sample = 1;
            while (opts.outWidth / sample > MAX_SIDE || opts.outHeight / sample > MAX_SIDE) {
                sample *= 2;
            }
            opts.inJustDecodeBounds = false;
            opts.inSampleSize = sample;
            Bitmap bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length, opts);
            if (bitmap == null) {
                throw new IOException("cannot decode " + url);
            }
            for (Transformation t : transformations) {
                bitmap = t.transform(bitmap);
            }
            return bitmap;
        } catch (IOException e) {
            if (enableLog) {
                Log.w(TAG, "load failed: " + url, e);
            }
            return null;
        }
    }

    private static byte[] download(String url) throws IOException {
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        try {
            conn.setConnectTimeout(10000);
            conn.setReadTimeout(10000);
            int code = conn.getResponseCode();
            if (code < 200 || code >= 300) {
                throw new IOException("HTTP " + code + " " + conn.getResponseMessage());
            }
            InputStream in = conn.getInputStream();
            try {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                byte[] buffer = new byte[8192];
                for (int n = in.read(buffer); n != -1; n = in.read(buffer)) {
                    out.write(buffer, 0, n);
                }
                return out.toByteArray();
            } finally {
                in.close();
            }
        } finally {
            conn.disconnect();
        }
    }

    private static String keyOf(String url, List<Transformation> transformations) {
        StringBuilder sb = new StringBuilder(url);
        for (Transformation t : transformations) {
            sb.append('|').append(t.key());
        }
        return sb.toString();
    }

    /**
     * One load: the URL and its transformations, applied in the order added.
     */
    public static final class Creator {
        private final VanGogh vanGogh;
        private final String url;
        private final List<Transformation> transformations = new ArrayList<>();

        private Creator(VanGogh vanGogh, String url) {
            this.vanGogh = vanGogh;
            this.url = url;
        }

        public Creator addTransformation(Transformation transformation) {
            transformations.add(transformation);
            return this;
        }

        /**
         * Must be called on the main thread.
         */
        public void into(ImageView view) {
            vanGogh.submit(view, url, new ArrayList<>(transformations));
        }
    }

    public static final class Builder {
        private boolean enableLog;

        public Builder(Context context) {
            if (context == null) {
                throw new NullPointerException("context == null");
            }
        }

        /**
         * Kept for the callers; this stand-in has no debug overlay.
         */
        public Builder debug(boolean debug) {
            return this;
        }

        public Builder enableLog(boolean enableLog) {
            this.enableLog = enableLog;
            return this;
        }

        public VanGogh build() {
            return new VanGogh(this);
        }
    }
}
