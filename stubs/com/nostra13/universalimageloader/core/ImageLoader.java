// Stand-in for the app's modified Universal Image Loader: loads images on background threads into ImageViews and listeners.
package com.nostra13.universalimageloader.core;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.widget.ImageView;

import com.nostra13.universalimageloader.cache.memory.MemoryCache;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.assist.LoadedFrom;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * Reads http(s)://, file://, content://, assets:// and drawable:// URIs on three background threads
 * and calls listeners on the main thread. A view given a new URI before the old one arrives gets only
 * the new image; the old listener hears onLoadingCancelled.
 */
public class ImageLoader {
    private static ImageLoader instance;

    private final ExecutorService executor = Executors.newFixedThreadPool(3, new ThreadFactory() {
        @Override
        public Thread newThread(Runnable r) {
            Thread thread = new Thread(r, "ImageLoader");
            thread.setDaemon(true);
            return thread;
        }
    });
    /** The latest request of each view; touched on the main thread only. */
    private final Map<ImageView, Object> requests = new WeakHashMap<>();
    private final Object pauseLock = new Object();
    private boolean paused;
    /**
     * Unlike Universal Image Loader, which throws IllegalStateException when used before init,
     * this stub starts with a built default configuration whose context is null.
     */
    private volatile ImageLoaderConfiguration configuration = new ImageLoaderConfiguration.Builder(null).build();

    public static synchronized ImageLoader getInstance() {
        if (instance == null) {
            instance = new ImageLoader();
        }
        return instance;
    }

    public void init(ImageLoaderConfiguration configuration) {
        this.configuration = configuration;
    }

    public MemoryCache getMemoryCache() {
        return configuration.memoryCache;
    }

    public void displayImage(String uri, ImageView view, DisplayImageOptions options) {
        displayImage(uri, view, options, null);
    }

    public void displayImage(String uri, ImageView view, DisplayImageOptions options, ImageLoadingListener listener) {
        start(uri, view, options, listener);
    }

    public void loadImage(String uri, ImageLoadingListener listener) {
        start(uri, null, null, listener);
    }

    public void loadImage(String uri, DisplayImageOptions options, ImageLoadingListener listener) {
        start(uri, null, options, listener);
    }

    /**
     * Loads on the calling thread with the default options; null if the image can't be had.
     */
    public Bitmap loadImageSync(String uri) {
        if (TextUtils.isEmpty(uri)) {
            return null;
        }
        DisplayImageOptions options = configuration.defaultOptions;
        int width = configuration.maxImageWidth, height = configuration.maxImageHeight;
        String key = memoryKey(uri, options, width, height);
        Bitmap bitmap = fromMemory(key, options);
        if (bitmap != null) {
            return bitmap;
        }
        try {
            return decodeAndCache(configuration.context, uri, key, options, width, height);
        } catch (Exception e) {
            return null;
        }
    }

    /** The view's load in flight, if any, is not shown; its listener hears onLoadingCancelled. */
    public void cancelDisplayTask(ImageView view) {
        requests.remove(view);
    }

    /** Background loads wait until resume(); used while lists scroll. */
    public void pause() {
        synchronized (pauseLock) {
            paused = true;
        }
    }

    public void resume() {
        synchronized (pauseLock) {
            paused = false;
            pauseLock.notifyAll();
        }
    }

    private void start(final String uri, final ImageView view, DisplayImageOptions options,
                       final ImageLoadingListener listener) {
        final DisplayImageOptions o = options != null ? options : configuration.defaultOptions;
        final Object request = new Object();
        if (view != null) {
            requests.put(view, request);
        }
        if (listener != null) {
            listener.onLoadingStarted(uri, view);
        }
        if (TextUtils.isEmpty(uri)) {
            if (view != null) {
                requests.remove(view);
                view.setImageDrawable(o.imageForEmptyUri);
            }
            if (listener != null) {
                listener.onLoadingComplete(uri, view, null);
            }
            return;
        }

        final int width = targetSide(view == null ? 0 : view.getWidth(),
                view == null || view.getLayoutParams() == null ? 0 : view.getLayoutParams().width,
                configuration.maxImageWidth);
        final int height = targetSide(view == null ? 0 : view.getHeight(),
                view == null || view.getLayoutParams() == null ? 0 : view.getLayoutParams().height,
                configuration.maxImageHeight);
        final String key = memoryKey(uri, o, width, height);
        Bitmap cached = fromMemory(key, o);
        if (cached != null) {
            finish(uri, view, o, listener, cached, null, LoadedFrom.MEMORY);
            return;
        }

        if (view != null) {
            if (o.imageOnLoading != null) {
                view.setImageDrawable(o.imageOnLoading);
            } else if (o.imageOnLoadingRes != 0) {
                view.setImageResource(o.imageOnLoadingRes);
            } else if (o.resetViewBeforeLoading) {
                view.setImageDrawable(null);
            }
        }
        final Context context = view != null ? view.getContext() : configuration.context;
        executor.execute(new Runnable() {
            @Override
            public void run() {
                synchronized (pauseLock) {
                    while (paused) {
                        try {
                            pauseLock.wait();
                        } catch (InterruptedException e) {
                            return;
                        }
                    }
                }
                Bitmap bitmap = null;
                Exception error = null;
                try {
                    bitmap = decodeAndCache(context, uri, key, o, width, height);
                } catch (Exception e) {
                    error = e;
                }
                final Bitmap loaded = bitmap;
                final Exception failure = error;
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        if (view != null && requests.get(view) != request) {
                            if (listener != null) {
                                listener.onLoadingCancelled(uri, view);
                            }
                            return;
                        }
                        // This stub keeps no disk cache, so an http(s) image is reported as from
                        // the network on every fetch and any other scheme as from disk.
                        LoadedFrom from = uri.startsWith("http") ? LoadedFrom.NETWORK : LoadedFrom.DISK;
                        finish(uri, view, o, listener, loaded, failure, from);
                    }
                });
            }
        });
    }

    private void finish(String uri, ImageView view, DisplayImageOptions o, ImageLoadingListener listener,
                        Bitmap bitmap, Exception error, LoadedFrom from) {
        if (view != null) {
            requests.remove(view);
            if (bitmap != null) {
                if (o.displayer != null) {
                    o.displayer.display(bitmap, view, from);
                } else {
                    view.setImageBitmap(bitmap);
                }
            }
        }
        if (listener == null) {
            return;
        }
        if (bitmap != null) {
            listener.onLoadingComplete(uri, view, bitmap);
        } else {
            listener.onLoadingFailed(uri, view, new FailReason(error));
        }
    }

    /**
     * The view's size, else its layout size, else the configured largest size (0 for none); never above
     * the largest size.
     */
    private static int targetSide(int measured, int layout, int max) {
        int side = measured > 0 ? measured : Math.max(layout, 0);
        // A largest size of 0 here means no limit, so an unmeasured view with no layout size gets
        // the full image; Universal Image Loader falls back to the screen size instead.
        return side == 0 || (max > 0 && side > max) ? max : side;
    }

    private static String memoryKey(String uri, DisplayImageOptions o, int width, int height) {
        return o.useRequestUrlAsMemoryKey ? uri : uri + "_" + width + "x" + height;
    }

    private Bitmap fromMemory(String key, DisplayImageOptions o) {
        if (!o.cacheInMemory || o.forceDownload) {
            return null;
        }
        Bitmap bitmap = configuration.memoryCache.get(key);
        return bitmap == null || bitmap.isRecycled() ? null : bitmap;
    }

    private Bitmap decodeAndCache(Context context, String uri, String key, DisplayImageOptions o,
                                  int width, int height) throws IOException {
        byte[] bytes = read(context, uri);
        BitmapFactory.Options bounds = new BitmapFactory.Options();
        bounds.inJustDecodeBounds = true;
        BitmapFactory.decodeByteArray(bytes, 0, bytes.length, bounds);
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inSampleSize = 1;
        while ((width > 0 || height > 0) && covers(bounds.outWidth, options.inSampleSize * 2, width)
                && covers(bounds.outHeight, options.inSampleSize * 2, height)) {
            options.inSampleSize *= 2;
        }
        Bitmap bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length, options);
        if (bitmap == null) {
            throw new IOException("Not an image: " + uri);
        }
        if (o.imageScaleType == ImageScaleType.EXACTLY && (width > 0 || height > 0)) {
            float scale = Math.max((float) width / bitmap.getWidth(), (float) height / bitmap.getHeight());
            if (scale < 1) {
                Bitmap scaled = Bitmap.createScaledBitmap(bitmap, Math.max(1, Math.round(bitmap.getWidth() * scale)),
                        Math.max(1, Math.round(bitmap.getHeight() * scale)), true);
                if (scaled != bitmap) {
                    bitmap.recycle();
                }
                bitmap = scaled;
            }
        }
        if (o.cacheInMemory) {
            configuration.memoryCache.put(key, bitmap);
        }
        return bitmap;
    }

    /** Whether a side subsampled by sample still covers the target side (0: no target). */
    private static boolean covers(int side, int sample, int target) {
        return target <= 0 || side / sample >= target;
    }

    private static byte[] read(Context context, String uri) throws IOException {
        InputStream in;
        if (uri.startsWith("http://") || uri.startsWith("https://")) {
            HttpURLConnection connection = (HttpURLConnection) new URL(uri).openConnection();
            int code = connection.getResponseCode();
            if (code != HttpURLConnection.HTTP_OK) {
                connection.disconnect();
                throw new IOException("HTTP " + code + " for " + uri);
            }
            in = connection.getInputStream();
        } else if (uri.startsWith("file://")) {
            in = new FileInputStream(Uri.parse(uri).getPath());
        } else if (uri.startsWith("content://")) {
            in = context.getContentResolver().openInputStream(Uri.parse(uri));
        } else if (uri.startsWith("assets://")) {
            in = context.getAssets().open(uri.substring("assets://".length()));
        } else if (uri.startsWith("drawable://")) {
            in = context.getResources().openRawResource(Integer.parseInt(uri.substring("drawable://".length())));
        } else {
            throw new IOException("Unsupported URI: " + uri);
        }
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) != -1; ) {
                out.write(buffer, 0, n);
            }
            return out.toByteArray();
        } finally {
            in.close();
        }
    }
}
