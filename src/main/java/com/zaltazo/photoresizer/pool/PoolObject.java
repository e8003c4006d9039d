package com.zaltazo.photoresizer.pool;

/*
Interface for objects that can be reused by a pool.
 */
public interface PoolObject {
    //initialize pooled object
    void initializePoolObject();
    //free object for resources
    void finalizePoolObject();
}
