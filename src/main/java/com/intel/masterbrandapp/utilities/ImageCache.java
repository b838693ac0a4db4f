package com.intel.masterbrandapp.utilities;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.util.Log;
import android.util.LruCache;
import android.widget.ImageView;

import com.intel.masterbrandapp.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Arrays;
import java.util.Comparator;

/**
 * Cache of the app's images: bitmaps in memory, their files on disk. An image is known by the
 * file name that ends its key, whatever host the key names; one that is in neither cache is
 * downloaded from the content server's media folder.
 */
public class ImageCache {
    private static final String TAG = ImageCache.class.getSimpleName();

    /**
     * The folder of the assets that hold the bundled images.
     */
    private static final String ASSET_IMAGE_DIR = "Media";

    private final LruCache<String, Bitmap> memoryCache;
    private final File diskCacheDir;

    public ImageCache(Context context) throws IOException {
        // An eighth of the memory the app may use, counted in kilobytes
        int cacheSize = (int) (Runtime.getRuntime().maxMemory() / 1024 / 8);
        memoryCache = new LruCache<String, Bitmap>(cacheSize) {
            @Override
            protected int sizeOf(String key, Bitmap bitmap) {
                return bitmap.getByteCount() / 1024;
            }
        };

        diskCacheDir = new File(context.getCacheDir(), Constants.DISK_CACHE_SUBDIR);
        if (!diskCacheDir.isDirectory() && !diskCacheDir.mkdirs()) {
            throw new IOException("Cannot create the image cache folder " + diskCacheDir);
        }
    }

    /**
     * Shows the image of the key in the view: from memory, else from disk, else downloaded off the
     * main thread. The placeholder shows until then.
     *
     * @param imageView view to show the image in
     * @param key URL or file name of the image
     * @param scaleImage true to fit the image to the view
     */
    public void loadBitmap(ImageView imageView, String key, boolean scaleImage) {
        String name = getFileName(key);
        imageView.setTag(name);
        if (scaleImage) {
            imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        }

        Bitmap bitmap = getBitmap(name);
        if (bitmap != null) {
            imageView.setImageBitmap(bitmap);
        } else {
            imageView.setImageResource(R.drawable.intel_placeholder);
            new DownloadTask(imageView, name).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }
    }

    /**
     * Downloads a fresh copy of the image of the key into the cache, in place of the one there.
     * It runs on the calling thread, which must not be the main one.
     *
     * @param key URL or file name of the image
     * @param scaleImage true when the image is shown fitted to its view
     */
    public void loadBitmap(String key, boolean scaleImage) {
        String name = getFileName(key);
        if (download(name)) {
            memoryCache.remove(name);
        }
    }

    /**
     * Copies the images bundled in the assets into the disk cache.
     */
    public void copyAssets(AssetManager assetManager, Context context) {
        String[] files;
        try {
            files = assetManager.list(ASSET_IMAGE_DIR);
        } catch (IOException e) {
            Log.e(TAG, "Cannot list the bundled images", e);
            return;
        }
        if (files == null) {
            return;
        }
        for (String name : files) {
            try {
                InputStream in = assetManager.open(ASSET_IMAGE_DIR + "/" + name);
                writeToDisk(name, in);
            } catch (IOException e) {
                Log.e(TAG, "Cannot copy the bundled image " + name, e);
            }
        }
        trimDiskCache();
    }

    private static String getFileName(String key) {
        return key.substring(key.lastIndexOf('/') + 1);
    }

    /**
     * Returns the image from memory, else from disk, or null when neither has it.
     */
    private Bitmap getBitmap(String name) {
        Bitmap bitmap = memoryCache.get(name);
        if (bitmap == null) {
            File file = new File(diskCacheDir, name);
            if (file.isFile()) {
                bitmap = BitmapFactory.decodeFile(file.getPath());
                if (bitmap != null) {
                    memoryCache.put(name, bitmap);
                }
            }
        }
        return bitmap;
    }

    /**
     * Downloads the image into the disk cache; true when it is there.
     */
    private boolean download(String name) {
        InputStream in = Utils.downloadFile(Constants.URL_CONTENT_IMAGE_BASE, name);
        if (in == null) {
            return false;
        }
        try {
            writeToDisk(name, in);
            trimDiskCache();
            return true;
        } catch (IOException e) {
            Log.e(TAG, "Cannot store the image " + name, e);
            return false;
        }
    }

    private void writeToDisk(String name, InputStream in) throws IOException {
        File tmp = new File(diskCacheDir, name + ".tmp");
        OutputStream out = new FileOutputStream(tmp);
        try {
            byte[] buffer = new byte[Constants.IO_BUFFER_SIZE];
            int count;
            while ((count = in.read(buffer)) != -1) {
                out.write(buffer, 0, count);
            }
        } finally {
            out.close();
            in.close();
        }
        // An error page or a cut download is no image: the copy in the cache, if any, stays
        BitmapFactory.Options bounds = new BitmapFactory.Options();
        bounds.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(tmp.getPath(), bounds);
        if (bounds.outWidth <= 0 || !tmp.renameTo(new File(diskCacheDir, name))) {
            tmp.delete();
            throw new IOException("Cannot store " + name + " as an image");
        }
    }

    /**
     * Deletes the oldest files until the disk cache fits in its size.
     */
    private synchronized void trimDiskCache() {
        File[] files = diskCacheDir.listFiles();
        if (files == null) {
            return;
        }
        long total = 0;
        for (File file : files) {
            total += file.length();
        }
        Arrays.sort(files, new Comparator<File>() {
            @Override
            public int compare(File a, File b) {
                return Long.compare(a.lastModified(), b.lastModified());
            }
        });
        for (int i = 0; i < files.length && total > Constants.DISK_CACHE_SIZE; i++) {
            total -= files[i].length();
            files[i].delete();
        }
    }

    /**
     * Downloads an image off the main thread, then shows it in the view unless the view has been
     * given another image meanwhile.
     */
    private class DownloadTask extends AsyncTask<Void, Void, Bitmap> {
        private final ImageView imageView;
        private final String name;

        DownloadTask(ImageView imageView, String name) {
            this.imageView = imageView;
            this.name = name;
        }

        @Override
        protected Bitmap doInBackground(Void... params) {
            return download(name) ? getBitmap(name) : null;
        }

        @Override
        protected void onPostExecute(Bitmap bitmap) {
            if (bitmap != null && name.equals(imageView.getTag())) {
                imageView.setImageBitmap(bitmap);
            }
        }
    }
}
