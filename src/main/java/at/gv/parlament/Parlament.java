/*
 * Sets up the process-wide image loader once, when the application object is created. It uses a 2
 * MiB memory cache and a 5 MiB disk cache.
 */
package at.gv.parlament;

import android.app.Application;

import com.nostra13.universalimageloader.cache.memory.impl.LruMemoryCache;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.utils.StorageUtils;

public class Parlament extends Application {

    @Override
    public void onCreate() {
        super.onCreate();

        // The returned directory is not kept.
        StorageUtils.getCacheDirectory(this);
        // 2 * 1024 * 1024 = 2,097,152 bytes for memory; 5 * 1024 * 1024 = 5,242,880 bytes on disk.
        // Only one decoded size per image is kept in memory.
        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(this)
                .denyCacheImageMultipleSizesInMemory().memoryCache(new LruMemoryCache(2 * 1024 * 1024))
                .memoryCacheSize(2 * 1024 * 1024)
                .diskCacheSize(5 * 1024 * 1024)
                .writeDebugLogs() // Not necessary in common
                .build();
        // Application.onCreate runs before any activity, so the singleton is ready before screens
        // load images.
        ImageLoader.getInstance().init(config);
    }

}
