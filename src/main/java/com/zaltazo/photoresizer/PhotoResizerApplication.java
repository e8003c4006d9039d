package com.zaltazo.photoresizer;

import android.app.Application;

import com.zaltazo.photoresizer.classes.DatabaseWrapper;
import com.zaltazo.photoresizer.classes.Globals;
import com.zaltazo.photoresizer.classes.ThumbnailsManager;

/**
 * Fills the process-wide Globals before any activity, service or provider runs.
 */
public class PhotoResizerApplication extends Application {
    /**
     * Runs once per process before any component is created, so the code that reads these fields
     * finds them set.
     */
    @Override
    public void onCreate() {
        super.onCreate();
        // Set first: the thumbnails manager and the database wrapper both read it.
        Globals.mApplicationContext = getApplicationContext();
        Globals.mThumbnailsManager = new ThumbnailsManager();
        // A null path opens the default database from Globals.getFullDBPath.
        Globals.mDatabaseWrapper = new DatabaseWrapper(null);
    }
}
