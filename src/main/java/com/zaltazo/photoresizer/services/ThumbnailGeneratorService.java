/*
 * Builds thumbnails for the image uris queued in
 * Globals.mThumbnailsManager.mMapOfThumbnailsToCreate. onStartCommand merges starts that overlap,
 * and onHandleIntent drains the map under a static mutex. Each uri is moved into
 * mSetOfThumbnailsBeingProcessed and handed to a thread pool. Each worker decodes the image at the
 * saved thumbnail size, measures the file, reads its orientation, then scales, crops and rotates
 * the bitmap. The result, with its dimensions and byte size, goes to onBitmapInserted, while
 * mNumActiveItems counts unfinished items to throttle dispatch.
 */
package com.zaltazo.photoresizer.services;

import android.app.IntentService;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Paint;
import android.media.ExifInterface;
import android.net.Uri;

import androidx.documentfile.provider.DocumentFile;

import com.zaltazo.photoresizer.classes.CommonFunctions;
import com.zaltazo.photoresizer.classes.Globals;
import com.zaltazo.photoresizer.classes.MetadataInformation;

import java.io.File;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.atomic.AtomicInteger;

public class ThumbnailGeneratorService extends IntentService {
    static Boolean mIsRunning = false;
    /**
     * True from an accepted start until its intent starts being handled; any start that arrives in
     * that window is dropped.
     */
    static boolean mPendingScanning = false;
    Paint mPaint = new Paint();

    static final Object mutex = new Object();
    ThreadPoolExecutor mExecutor;
    /**
     * The dispatch loop waits while the active items reach this count, so with 1 only one item
     * runs at a time even though the pool has two threads.
     */
    int mNumThreads=1;
    AtomicInteger mNumActiveItems = new AtomicInteger();
    /**
     * Start id of the last dropped start, or 0 if none was dropped; passed to stopSelf after
     * processing.
     */
    int mDroppedStartId;

    public ThumbnailGeneratorService() {
        super("ThumbnailGeneratorService");
    }

    /**
     * A start while one is already queued is dropped; the queued run drains the whole map, so
     * items added meanwhile are still handled, and then stops the service under the dropped id.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        //a scan is already pending
        if (mPendingScanning) {
            mDroppedStartId = startId;
            return START_NOT_STICKY;
        }

        // Set before queuing and cleared when handling begins, so starts that arrive during a
        // running pass are queued normally and cause another pass.
        mPendingScanning = true;

        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        mIsRunning = true;
        mPendingScanning = false;

        // Do the task here
        processQueuedThumbnails();

        mIsRunning = false;
        // stopSelf(int) stops the service only when the id matches the latest start id;
        // IntentService already stops with each handled id, and this call covers a latest start
        // that was dropped.
        stopSelf(mDroppedStartId);
    }

    @Override
    public void onDestroy() {
        // shutdown lets already submitted thumbnail tasks finish but accepts no new ones.
        if (mExecutor != null)
            mExecutor.shutdown();
        super.onDestroy();
    }

    public void processQueuedThumbnails() {

        // The pool is created lazily once per service instance and reused by later passes until
        // onDestroy.
        if (mExecutor == null) {
            int threadPoolSize = 2;

            mExecutor = (ThreadPoolExecutor) Executors.newFixedThreadPool(threadPoolSize);
        }

        mNumActiveItems.set(0);

        synchronized (mutex) {
            while (true) {
                String uri = null;
                // Taking the newest entry, marking it as being processed and removing it all
                // happen under one lock on the map, so code that locks the map sees the uri either
                // still queued or already marked.
                synchronized (Globals.mThumbnailsManager.mMapOfThumbnailsToCreate) {
                    if (Globals.mThumbnailsManager.mMapOfThumbnailsToCreate.size() == 0)
                        break;

                    uri = Globals.mThumbnailsManager.mMapOfThumbnailsToCreate.getNewestValue();
                    Globals.mThumbnailsManager.mSetOfThumbnailsBeingProcessed.add(uri);
                    if (uri != null)
                        Globals.mThumbnailsManager.mMapOfThumbnailsToCreate.remove(uri);
                }

                // The lambda needs an effectively final copy of uri.
                final String localUri=uri;

                // For example, with mNumThreads at 1 the count goes to 1 here, and the loop below
                // sleeps in 20 ms steps until the worker's finally brings it back to 0.
                mNumActiveItems.addAndGet(1);
                mExecutor.execute(() -> {
                    try {
                        processItem(localUri);
                        synchronized (Globals.mThumbnailsManager.mMapOfThumbnailsToCreate) {
                        }

                    } finally {
                        // Decremented in finally so that a failing item still frees its slot;
                        // without this the wait loop below would never end.
                        mNumActiveItems.addAndGet(-1);
                    }
                });

                //wait until a worker is free
                while (mNumActiveItems.get() >= mNumThreads) {
                    try {
                        Thread.sleep(20);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }

    public static boolean isRunning() {
        return mIsRunning;
    }



    /**
     * Decodes fresh at getSavedThumbsSize every time and finishes by calling onBitmapInserted,
     * even when decoding fails, unless something throws first.
     */
    public void processItem(String uri) {
        //the memory cache isn't checked here, the thumbnail is always calculated

        Uri uriObject = Uri.parse(uri);
        Object[] decodeResult = CommonFunctions.decodeFile(uriObject, CommonFunctions.getSavedThumbsSize(), null);
        // decodeFile returns the bitmap at index 0; width and height are read from indexes 1 and 2
        // only when the bitmap is non-null, and otherwise stay 0.
        Bitmap bitmap = (Bitmap) decodeResult[0];
        int width = 0;
        int height = 0;
        long sizeInBytes = 0;

        if (bitmap != null) {
            width = (int) decodeResult[1];
            height = (int) decodeResult[2];


            { //calculate image size
                DocumentFile documentFile = DocumentFile.fromSingleUri(this, uriObject);
                if (documentFile != null) {
                    sizeInBytes = documentFile.length();
                    // A zero length from the provider falls back to reading the uri path as a
                    // plain file, which suits file uris; any failure leaves the size at 0.
                    if (sizeInBytes == 0) {
                        try {
                            File file = new File(uriObject.getPath());
                            sizeInBytes = file.length();
                        } catch (Exception ex) {
                        }
                    }
                }
            }

            //rotating
            int orientation = ExifInterface.ORIENTATION_NORMAL;
            // Without readable metadata the orientation stays ORIENTATION_NORMAL, so the thumbnail
            // is not rotated.
            try {
                MetadataInformation metadataInformation = CommonFunctions.getMetadata(uriObject);
                if (metadataInformation != null)
                    orientation = metadataInformation.orientation;
            } catch (Exception ex) {
                ex.printStackTrace();
            }

            //rotation and scaling to crop
            Bitmap transformedBitmap = CommonFunctions.scaleCropAndRotateBitmap(bitmap, orientation, mPaint);

            // Once transformed, the decoded bitmap goes back to the thumbnail decoding pool, and
            // bitmap now refers to the transformed result.
            Globals.getThumbnailsDecodingBitmapPool().recycle(bitmap);
            bitmap = transformedBitmap;
        }

        // A failed decode still inserts a transparent pixel with zero width, height and size, so
        // the uri still gets an entry.
        if (bitmap == null)
            bitmap = CommonFunctions.getTransparentPixel();


        Globals.mThumbnailsManager.onBitmapInserted(bitmap, uri, width, height, sizeInBytes);
    }
}
