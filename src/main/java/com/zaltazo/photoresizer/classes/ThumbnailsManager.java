/*
 * Keeps an in-memory LRU cache of thumbnail bitmaps keyed by URI string, a queue of URIs that
 * still need thumbnails, and a pool of spare bitmaps for reuse. A lookup that misses adds the URI
 * to the queue and starts ThumbnailGeneratorService if it is not running. A finished thumbnail
 * arrives through onBitmapInserted, which caches it and broadcasts its URI locally. Bitmaps that
 * leave the cache by eviction or by single-path removal go to the pool, and getAvailableBitmap
 * hands them out again. The cache's monitor guards both the cache and the pool.
 */
package com.zaltazo.photoresizer.classes;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.zaltazo.photoresizer.services.ThumbnailGeneratorService;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Map;

public class ThumbnailsManager
{
   /**
    * Capacity of both the thumbnail cache and the pending-creation queue.
    */
   private static final int DEFAULT_MAX_CACHED_THUMBNAILS = 200;
   private Intent mBitmapLoadedIntent;

   private ThumbnailsLRUCache<String, BitmapItem> mThumbnailsCache;
   /**
    * Spare bitmaps; read and written only while holding the mThumbnailsCache monitor.
    */
   private ArrayList<Bitmap> mListOfAvailableBitmaps;

   /**
    * Pending URIs, each stored as both key and value; guarded by its own monitor, under which
    * mSetOfThumbnailsBeingProcessed is also checked.
    */
   public final MyCommonLRUCache<String, String> mMapOfThumbnailsToCreate  = new MyCommonLRUCache<String, String>(DEFAULT_MAX_CACHED_THUMBNAILS);
   public final HashSet<String> mSetOfThumbnailsBeingProcessed = new HashSet<String>();


   /**
    * A cached thumbnail with the width, height and byte size passed to onBitmapInserted.
    */
   public class BitmapItem
   {
      public Bitmap mBitmap;
      public int    mWidth;
      public int    mHeight;
      public long   mSize;

      public BitmapItem(Bitmap bitmap, int width, int height, long size)
      {
         mBitmap = bitmap;
         mWidth = width;
         mHeight = height;
         mSize = size;
      }
   }
   public class ThumbnailsLRUCache<A, B> extends LRUCache<A, B>
   {
      static final long serialVersionUID = 41L;

      ThumbnailsLRUCache(int aCapacity)
      {
         super(aCapacity);
      }

      // Evicted thumbnails hand their bitmap back to the pool of reusable bitmaps
      @Override
      protected boolean removeEldestEntry(Map.Entry<A, B> aEldest)
      {
         // Here this is mThumbnailsCache itself, the same monitor addAvailableBitmap takes, so
         // that nested lock is re-entered rather than contended.
         synchronized (this)
         {
            if (size() > mCapacity)
            {
               BitmapItem wEvictedItem = ((BitmapItem)aEldest.getValue());
               if (wEvictedItem != null && wEvictedItem.mBitmap != null)
               {
                  addAvailableBitmap(wEvictedItem.mBitmap);
               }

            }
            return size() > mCapacity;
         }
      }
   }

   public ThumbnailsManager()
   {
      mBitmapLoadedIntent = new Intent("com.jag.bitmapLoaded");
      mThumbnailsCache = new ThumbnailsLRUCache<String, BitmapItem>(DEFAULT_MAX_CACHED_THUMBNAILS);
      mListOfAvailableBitmaps = new ArrayList<Bitmap>();
   }

   private void queueThumbnailCreation(String aPath)
   {
      // Callers may already hold the cache monitor, so the lock order is the cache first, then
      // this queue.
      synchronized (mMapOfThumbnailsToCreate)
      {
         // A path whose thumbnail is already being generated is not queued again.
         if (mSetOfThumbnailsBeingProcessed.contains(aPath))
         {
            return;
         }
         mMapOfThumbnailsToCreate.put(aPath,aPath);
      }
      // Starting the service needs Globals.mApplicationContext to be set beforehand.
      if (!ThumbnailGeneratorService.isRunning())
      {
         Intent intent = new Intent(Globals.mApplicationContext, ThumbnailGeneratorService.class);
         Globals.mApplicationContext.startService(intent);
      }
   }

   private void addAvailableBitmap(Bitmap aBitmap)
   {
      synchronized (this.mThumbnailsCache)
      {
         if (aBitmap == null)
         {
            return;
         }
         // Caps pool plus cache at capacity plus 10. With capacity 200 and 195 cached, a pool of
         // 14 grows to 15 because 210 > 209, and the next bitmap offered is recycled because 210
         // is not greater than 15 + 195.
         if (this.mThumbnailsCache.getCapacity() + 10 > this.mListOfAvailableBitmaps.size() + this.mThumbnailsCache.size())
         {
            this.mListOfAvailableBitmaps.add(aBitmap);
         }
         else
         {
            aBitmap.recycle();
         }
      }
   }

   public Bitmap getThumbnailForPath(Uri aUri)
   {
      Bitmap wBitmap = null;
      if (aUri == null)
      {
         return wBitmap;
      }
      synchronized (this.mThumbnailsCache)
      {
         BitmapItem wBitmapItem = this.mThumbnailsCache.get(aUri.toString());
         if (wBitmapItem != null)
         {
            wBitmap = wBitmapItem.mBitmap;
            return wBitmap;
         }

         // get also returns null for a key stored with a null item, and such a key is not queued
         // again.
         if (!this.mThumbnailsCache.containsKey(aUri.toString()))
         {
            queueThumbnailCreation(aUri.toString());
         }
      }

      return wBitmap;
   }

   /**
    * Unlike getThumbnailForPath, a miss here does not queue generation.
    */
   public BitmapItem getBitmapItemForPath(Uri aUri)
   {
      BitmapItem wBitmapItem = null;
      if (aUri == null)
      {
         return wBitmapItem;
      }
      synchronized (this.mThumbnailsCache)
      {
         wBitmapItem = this.mThumbnailsCache.get(aUri.toString());
         if (wBitmapItem != null)
         {
            return wBitmapItem;
         }

         return null;
      }
   }

   public void onBitmapInserted(Bitmap aBitmap, String aUriString, int aWidth, int aHeight, long aSizeInBytes)
   {
      BitmapItem wBitmapItem = new BitmapItem(aBitmap, aWidth, aHeight, aSizeInBytes);
      // Putting may evict the eldest entry, whose bitmap then goes to the pool.
      mThumbnailsCache.put(aUriString, wBitmapItem);
      Intent wIntent = new Intent("com.jag.bitmapLoaded");
      wIntent.putExtra("uri", aUriString);
      // Receivers registered with LocalBroadcastManager for "com.jag.bitmapLoaded" read the URI
      // from the "uri" extra.
      LocalBroadcastManager.getInstance(Globals.mApplicationContext).sendBroadcast(wIntent);
   }

   private void removeFromCache(String aUri)
   {
      synchronized (mThumbnailsCache)
      {
         BitmapItem wBitmapItem = mThumbnailsCache.get(aUri);
         if (wBitmapItem != null)
         {
            // Removing the entry before pooling its bitmap keeps that bitmap from being cached and
            // handed out at the same time.
            mThumbnailsCache.remove(aUri);
            addAvailableBitmap(wBitmapItem.mBitmap);
         }
      }

   }

   public void removeFromCache(ArrayList<String> aPathsToRemove)
   {
      removeFromCache(0, aPathsToRemove);
   }

   /**
    * Removes each listed path while holding the cache monitor.
    */
   void removeFromCache(int aAction, ArrayList<String> aPathsToRemove)
   {
      synchronized (mThumbnailsCache)
      {
         for (String wPath : aPathsToRemove)
         {
            mThumbnailsCache.remove(wPath);
         }
      }
   }


   private void clearCache()
   {
      ArrayList<BitmapItem> wList = new ArrayList<BitmapItem>();
      // Items are copied out under the lock so that recycling happens after the lock is released.
      synchronized (mThumbnailsCache)
      {
         wList.addAll(mThumbnailsCache.values());
         mThumbnailsCache.clear();
      }

      for (BitmapItem wItem : wList)
      {
         wItem.mBitmap.recycle();
      }
      System.gc();
   }

   public Bitmap getAvailableBitmap()
   {
      synchronized (this.mThumbnailsCache)
      {
         // Takes the first pooled bitmap out of the pool, so the caller owns it and nothing else
         // hands it out; returns null when the pool is empty.
         if (this.mListOfAvailableBitmaps.size() > 0)
         {
            Bitmap wBitmap = this.mListOfAvailableBitmaps.get(0);
            this.mListOfAvailableBitmaps.remove(0);

            return wBitmap;
         }
         return null;
      }
   }
}
