package com.zaltazo.photoresizer.classes;

import android.content.Context;
import android.graphics.Bitmap;

import com.zaltazo.photoresizer.conversionsettings.ConversionSettings;
import com.zaltazo.photoresizer.interfaces.ImageItemForViewer;

import java.io.File;
import java.util.ArrayList;
import java.util.UUID;

/**
 * Process-wide state. mApplicationContext, mThumbnailsManager and mDatabaseWrapper are set by
 * PhotoResizerApplication.onCreate, before any activity, service or provider runs.
 */
public class Globals {
    /**
     * The pools derive their byte count from this: 4 bytes per pixel for ARGB_8888, 2 for RGB_565.
     */
    public static final Bitmap.Config THUMBS_BITMAP_CONFIG = Bitmap.Config.ARGB_8888;

    public static Context mApplicationContext;
    /**
     * MainActivity replaces this with the saved project on start, when there is one.
     */
    public static ConversionSettings mConversionSettings = new ConversionSettings();
    // Images picked for conversion
    public static ArrayList<ImageItem> mImages = new ArrayList<>();
    // Results of the last batch conversion
    public static ArrayList<ResultItem> mResults = new ArrayList<>();
    // Items shown by ViewImageActivity, filled by whoever opens it
    public static ArrayList<ImageItemForViewer> mImageViewerImages = new ArrayList<>();
    // Messages of the errors met during the last batch conversion
    public static ArrayList<String> mErrorMessages = new ArrayList<>();
    public static ThumbnailsManager mThumbnailsManager;
    public static DatabaseWrapper mDatabaseWrapper;

    public static boolean isPurchased = false;
    public static boolean preferencesLoaded = false;
    public static boolean showPurchaseNotification = false;
    public static boolean isFirstTimePurchase = false;

    /**
     * Decode targets and scaling targets are pooled apart, at most 4 bitmaps each.
     */
    private static final BitmapPool mThumbnailsDecodingBitmapPool = new BitmapPool(4);
    private static final BitmapPool mThumbnailsScalingAndRotatingBitmapPool = new BitmapPool(4);

    /**
     * Keeps up to a few bitmaps handed back after use so they can be reused instead of allocated;
     * bitmaps offered when it is full are left to the garbage collector.
     */
    public static class BitmapPool {
        private final int mMaxSize;
        private final ArrayList<Bitmap> mBitmaps = new ArrayList<>();

        BitmapPool(int maxSize) {
            mMaxSize = maxSize;
        }

        /**
         * Returns the bitmap added last, or null when the pool is empty.
         */
        public synchronized Bitmap getBitmap() {
            if (mBitmaps.size() == 0)
                return null;
            // Last in, first out.
            return mBitmaps.remove(mBitmaps.size() - 1);
        }

        /**
         * Returns a pooled bitmap whose memory holds width x height pixels, reshaped to that size,
         * or null when none does.
         */
        public synchronized Bitmap getBitmap(int width, int height) {
            // A 200 x 150 thumbnail needs 200 * 150 * 4 = 120000 bytes; any pooled bitmap with at
            // least that much memory can be reshaped.
            int bytesNeeded = width * height * (THUMBS_BITMAP_CONFIG == Bitmap.Config.RGB_565 ? 2 : 4);
            // Searches from the newest bitmap to the oldest.
            for (int i = mBitmaps.size() - 1; i >= 0; i--) {
                Bitmap bitmap = mBitmaps.get(i);
                if (bitmap.getAllocationByteCount() < bytesNeeded)
                    continue;
                // Taken out before reconfigure. If reconfigure throws, the bitmap is not put back
                // and the search goes on.
                mBitmaps.remove(i);
                try {
                    bitmap.reconfigure(width, height, THUMBS_BITMAP_CONFIG);
                    return bitmap;
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            return null;
        }

        /**
         * Takes the bitmap back for reuse; only mutable bitmaps that are not recycled are kept.
         */
        public synchronized void recycle(Bitmap bitmap) {
            // The contains check keeps one bitmap from being pooled twice and handed to two
            // callers.
            if (bitmap == null || bitmap.isRecycled() || !bitmap.isMutable() || mBitmaps.contains(bitmap))
                return;
            if (mBitmaps.size() < mMaxSize)
                mBitmaps.add(bitmap);
        }
    }

    // Bitmaps offered as BitmapFactory.Options.inBitmap when decoding thumbnails
    public static BitmapPool getThumbnailsDecodingBitmapPool() {
        return mThumbnailsDecodingBitmapPool;
    }

    // Destination bitmaps for scaling and rotating thumbnails
    public static BitmapPool getThumbnailsScalingAndRotatingBitmapPool() {
        return mThumbnailsScalingAndRotatingBitmapPool;
    }

    /**
     * Folder for temporary files under the app cache, created if missing.
     */
    public static String getTempFolder() {
        // Needs mApplicationContext, so not before PhotoResizerApplication.onCreate. An existing
        // folder is kept as it is.
        File folder = new File(mApplicationContext.getCacheDir(), "temp");
        folder.mkdirs();
        return folder.getAbsolutePath();
    }

    /**
     * A new, unused path in the temp folder on each call.
     */
    public static String getFilenameInTempLocation() {
        // Only the path is made; the file is not created here.
        return new File(getTempFolder(), UUID.randomUUID().toString() + ".tmp").getAbsolutePath();
    }

    /**
     * Absolute path of the app database, in the app's databases folder.
     */
    public static String getFullDBPath(Context context) {
        // Takes a context argument rather than mApplicationContext.
        return context.getDatabasePath(DatabaseCreator.DB_NAME).getAbsolutePath();
    }
}
