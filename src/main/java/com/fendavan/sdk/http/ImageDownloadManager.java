package com.fendavan.sdk.http;

import android.widget.ImageView;

import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

/**
 * Loads images from URLs into views with DownloadImageTask, on a pool of the given size, sharing
 * one in-memory cache. A null URL leaves the view as it is.
 */
public class ImageDownloadManager {
    private static final InMemoryImageCache imageCache = new InMemoryImageCache();
    private final Executor executor;

    public ImageDownloadManager(int threads) {
        executor = Executors.newFixedThreadPool(threads);
    }

    public void loadImage(String url, ImageView target) {
        if (url == null || target == null) {
            return;
        }
        new DownloadImageTask(target, imageCache).executeOnExecutor(executor, url);
    }
}
