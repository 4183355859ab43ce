package cc.pelnotra.baseframe.http.cahce;

import android.graphics.Bitmap;
import android.util.LruCache;

import com.android.volley.toolbox.ImageLoader;

/**
 * In-memory bitmap cache for Volley's ImageLoader. Keeps the most recently used bitmaps up to an
 * eighth of the VM's memory and drops the least recently used ones beyond that.
 */
public class VolleyCacheManager implements ImageLoader.ImageCache {

    private final LruCache<String, Bitmap> mCache;

    public VolleyCacheManager() {
        // sizes are counted in KB
        int maxSize = (int) (Runtime.getRuntime().maxMemory() / 1024 / 8);
        mCache = new LruCache<String, Bitmap>(maxSize) {
            @Override
            protected int sizeOf(String key, Bitmap bitmap) {
                return bitmap.getByteCount() / 1024;
            }
        };
    }

    @Override
    public Bitmap getBitmap(String url) {
        return mCache.get(url);
    }

    @Override
    public void putBitmap(String url, Bitmap bitmap) {
        mCache.put(url, bitmap);
    }
}
