/*
 * Factory that creates new BitmapOptionsPoolObject instances as pool objects.
 */
package com.zaltazo.photoresizer.pool;

public class BitmapOptionsPoolObjectFactory implements PoolObjectFactory {

    @Override
    public PoolObject createPoolObject() {
        return new BitmapOptionsPoolObject();
    }
}
