/*
 * Factory contract for creating new PoolObject instances when a pool needs one.
 */
package com.zaltazo.photoresizer.pool;

public interface PoolObjectFactory {
    PoolObject createPoolObject();
}
