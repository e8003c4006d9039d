package com.zaltazo.photoresizer.classes;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.zaltazo.photoresizer.services.ThumbnailGeneratorService;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Map;

/**
 * Keeps decoded thumbnails in an LRU cache keyed by URI string, queues missing ones for
 * ThumbnailGeneratorService, and pools bitmaps freed by eviction so they can be reused.
 */
public class ThumbnailsManager
{
   private static final int DEFAULT_MAX_CACHED_THUMBNAILS = 200;
   private Intent mBitmapLoadedIntent;

   private ThumbnailsLRUCache<String, BitmapItem> mThumbnailsCache;
   private ArrayList<Bitmap> mListOfAvailableBitmaps;

   /**
    * Paths waiting for generation; bounded to the same capacity as the thumbnail cache, and it is
    * the lock that guards both this and the in-progress set.
    */
   public final MyCommonLRUCache<String, String> mMapOfThumbnailsToCreate  = new MyCommonLRUCache<String, String>(DEFAULT_MAX_CACHED_THUMBNAILS);
   public final HashSet<String> mMapOfThumbnailsBeingProcessed = new HashSet<String>();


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

      ThumbnailsLRUCache(int aI)
      {
         super(aI);
      }

      // Evicted thumbnails hand their bitmap back to the pool of reusable bitmaps
      @Override
      protected boolean removeEldestEntry(Map.Entry<A, B> aP)
      {
         synchronized (this)
         {
            if (size() > mCapacity)
            {
               BitmapItem wID = ((BitmapItem)aP.getValue());
               if (wID != null && wID.mBitmap != null)
               {
                  addAvailableBitmap(wID.mBitmap);
               }

            }
            // Returning true makes the underlying map remove the eldest entry, so the cache never
            // holds more than mCapacity items after a put.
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

   private void createBitmap(String aPath)
   {
      // Checking the in-progress set and queuing under one lock stops a path from being queued
      // again while the service is working on it.
      synchronized (mMapOfThumbnailsToCreate)
      {
         if (mMapOfThumbnailsBeingProcessed.contains(aPath))
         {
            return;
         }
         mMapOfThumbnailsToCreate.put(aPath,aPath);
      }
      // The service is started only when not already running, so repeated misses do not launch it
      // repeatedly.
      if (!ThumbnailGeneratorService.isRunning())
      {
         Intent intent = new Intent(Globals.mApplicationContext, ThumbnailGeneratorService.class);
         Globals.mApplicationContext.startService(intent);
      }
   }

   private void addAvailableBitmap(Bitmap wIB)
   {
      synchronized (this.mThumbnailsCache)
      {
         if (wIB == null)
         {
            return;
         }
         // Pool plus cached thumbnails is held to capacity + 10; with capacity 200 and 200 cached,
         // up to 9 spare bitmaps are kept before the next one is recycled.
         if (this.mThumbnailsCache.getCapacity() + 10 > this.mListOfAvailableBitmaps.size() + this.mThumbnailsCache.size())
         {
            this.mListOfAvailableBitmaps.add(wIB);
         }
         else
         {
            // A recycled bitmap can no longer be drawn, so it must not remain referenced by any
            // cache entry.
            wIB.recycle();
         }
      }
   }

   public Bitmap getThumbnailForPath(Uri aPath)
   {
      Bitmap wB = null;
      // A null URI yields null and queues nothing.
      if (aPath == null)
      {
         return wB;
      }
      synchronized (this.mThumbnailsCache)
      {
         BitmapItem wBI = this.mThumbnailsCache.get(aPath.toString());
         if (wBI != null)
         {
            wB = wBI.mBitmap;
            return wB;
         }

         // A miss queues generation, and the caller gets null until the loaded broadcast arrives
         // for that URI.
         if (!this.mThumbnailsCache.containsKey(aPath.toString()))
         {
            createBitmap(aPath.toString());
         }
      }

      return wB;
   }

   public BitmapItem getBitmapItemForPath(Uri aPath)
   {
      BitmapItem wB = null;
      if (aPath == null)
      {
         return wB;
      }
      synchronized (this.mThumbnailsCache)
      {
         wB = this.mThumbnailsCache.get(aPath.toString());
         if (wB != null)
         {
            return wB;
         }

         return null;
      }
   }

   /**
    * Stores the result and broadcasts the URI locally so views can request the thumbnail again;
    * the cache put here is not done inside the cache lock.
    */
   public void onBitmapInserted(Bitmap wB, String aUriString, int orgAspectRatio, int orgAsoectRatio2, long wTimeDiff)
   {
      BitmapItem wBI = new BitmapItem(wB, orgAspectRatio, orgAsoectRatio2, wTimeDiff);
      mThumbnailsCache.put(aUriString, wBI);
      Intent wIntent = new Intent("com.jag.bitmapLoaded");
      wIntent.putExtra("uri", aUriString);
      LocalBroadcastManager.getInstance(Globals.mApplicationContext).sendBroadcast(wIntent);
   }

   private void removeFromCache(String aUri)
   {
      synchronized (mThumbnailsCache)
      {
         BitmapItem wB = mThumbnailsCache.get(aUri);
         if (wB != null)
         {
            mThumbnailsCache.remove(aUri);
            addAvailableBitmap(wB.mBitmap);
         }
      }

   }

   public void removeFromCache(ArrayList<String> aPathsToRemove)
   {
      removeFromCache(0, aPathsToRemove);
   }

   void removeFromCache(int aAction, ArrayList<String> aPathsToRemove)
   {
      synchronized (mThumbnailsCache)
      {
         for (String wS : aPathsToRemove)
         {
            // Bitmaps removed this way are not returned to the pool or recycled.
            mThumbnailsCache.remove(wS);
         }
      }
   }


   /**
    * Bitmaps are recycled outside the lock, after the cache has been emptied, so no cache entry
    * still points at them.
    */
   private void clearCache()
   {
      ArrayList<BitmapItem> wList = new ArrayList<BitmapItem>();
      synchronized (mThumbnailsCache)
      {
         wList.addAll(mThumbnailsCache.values());
         mThumbnailsCache.clear();
      }

      for (BitmapItem wI : wList)
      {
         wI.mBitmap.recycle();
      }
      System.gc();
   }

   /**
    * Hands out a pooled bitmap for reuse, oldest first, or null when the pool is empty.
    */
   public Bitmap getAvailableBitmap()
   {
      synchronized (this.mThumbnailsCache)
      {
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
