/*
 * BitmapFactory.Options that can be pooled: releasing it clears inBitmap and resets inSampleSize
 * to 1, and initializing does nothing.
 */
package com.zaltazo.photoresizer.pool;

import android.graphics.BitmapFactory;

public class BitmapOptionsPoolObject extends BitmapFactory.Options implements PoolObject {
    @Override
    public void initializePoolObject() {
    }

    @Override
    public void finalizePoolObject() {
        inBitmap=null;
        inSampleSize=1;
    }
}
