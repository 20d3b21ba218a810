/*
 * Loads an image from a URL on a background thread and shows it in an ImageView. When caching is
 * enabled in Settings, doInBackground first looks in the shared in-memory cache. Otherwise it
 * decodes the image twice, once for bounds and once downscaled to about the screen width, then
 * stores the result in the cache. onPostExecute runs on the UI thread and sets the bitmap only
 * when one was produced.
 */
package com.fendavan.sdk.http;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.WindowManager;
import android.widget.ImageView;

import com.fendavan.sdk.rokomobi.Settings;

import java.io.InputStream;
import java.net.URL;

public class DownloadImageTask extends AsyncTask<String, String, Bitmap> {

    private ImageView imageView;
    private String TAG = DownloadImageTask.class.getSimpleName();
    private InMemoryImageCache imageCache;

    /**
     * Doubles the sample size until the decoded width fits the target width. For a 4000-pixel
     * image on a 1080-pixel screen, widths of 4000 and 2000 are too wide, so the result is 4,
     * which gives 1000 pixels.
     */
    public int calculateInSampleSize(BitmapFactory.Options options) {
        final int width = options.outWidth;
        int inSampleSize = 1;
        while (width / inSampleSize > this.width) {
            inSampleSize *= 2;
        }
        return inSampleSize;
    }

    private int height = 160;
    private int width = 160;

    public DownloadImageTask(ImageView imageView, InMemoryImageCache imageCache) {
        this.imageView = imageView;

        // The target width becomes the display width in pixels; without a context it stays at 160.
        DisplayMetrics displaymetrics = new DisplayMetrics();
        if (imageView.getContext() != null) {
            ((WindowManager) imageView.getContext().getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getMetrics(displaymetrics);
            width = displaymetrics.widthPixels;
        }
        this.imageCache = imageCache;
    }

    @Override
    protected void onPostExecute(Bitmap result) {
        if (imageView != null && result != null) {
            imageView.setImageBitmap(result);
        }
    }

    @Override
    protected Bitmap doInBackground(String... options) {
        boolean loadedFromMemory = false;
        Bitmap image = null;
        if (imageCache != null && Settings.cacheImageInMemory) {
            if (imageCache.getFromCache(options[0]) != null) {
                image = imageCache.getFromCache(options[0]);
                loadedFromMemory = true;
            }
        }

        if (!loadedFromMemory) {
            try {
                // first pass reads only the bounds to pick a sample size
                InputStream in = new URL(options[0]).openStream();
                final BitmapFactory.Options decodeOptions = new BitmapFactory.Options();
                decodeOptions.inJustDecodeBounds = true;
                BitmapFactory.decodeStream(in, null, decodeOptions);
                in.close();

                in = new URL(options[0]).openStream();
                decodeOptions.inJustDecodeBounds = false;
                decodeOptions.inSampleSize = calculateInSampleSize(decodeOptions);

                image = BitmapFactory.decodeStream(in, null, decodeOptions);
                in.close();
                if (Settings.cacheImageInMemory && imageCache != null) {
                    imageCache.addInCache(options[0], image);
                }
            } catch (Exception e) {
                // Download and decode errors are only logged; onPostExecute skips a null image, so
                // the view is left unchanged.
                Log.e(TAG, "Error " + e.getMessage());
            }
        }
        return image;
    }

}
