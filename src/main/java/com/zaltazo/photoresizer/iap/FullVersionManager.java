package com.zaltazo.photoresizer.iap;

import com.zaltazo.photoresizer.classes.CommonFunctions;
import com.zaltazo.photoresizer.classes.Globals;

/**
 * Tells whether the premium version has been bought.
 */
public class FullVersionManager {

    /**
     * Returns the purchase state loaded from the preferences (read once per process) and updated
     * by InAppPurchase.
     */
    public static boolean isPurchased()
    {
        // When no application context is set, preferences are not loaded and Globals.isPurchased
        // is returned unchanged.
        if (Globals.mApplicationContext != null)
            CommonFunctions.loadPreferences();
        return Globals.isPurchased;
    }
}
