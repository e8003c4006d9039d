/*
 * Checks the navigation drawer. From MainActivity the images, premium and other-apps items start
 * their screens, while the main-screen item starts nothing. Back with the drawer open does not
 * finish the activity. From the image list the main-screen item starts MainActivity, and
 * OtherAppsActivity has no drawer view at all.
 */
package com.zaltazo.photoresizer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import com.google.android.material.navigation.NavigationView;
import com.zaltazo.photoresizer.activity.ListOfImagesInFolderActivity;
import com.zaltazo.photoresizer.activity.MainActivity;
import com.zaltazo.photoresizer.activity.OtherAppsActivity;
import com.zaltazo.photoresizer.activity.PurchasePremiumActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DrawerTest {

    @Test
    public void theDrawerOpensTheOtherScreens() {
        TestHost.start("drawer");
        MainActivity main = Robolectric.setupActivity(MainActivity.class);
        assertEquals(ListOfImagesInFolderActivity.class.getName(), select(main, R.id.navigationImagesInOutputFolder));
        assertEquals(PurchasePremiumActivity.class.getName(), select(main, R.id.navigationPurchasePremium));
        assertEquals(OtherAppsActivity.class.getName(), select(main, R.id.navigationOtherApps));
        // Choosing the current screen's own item starts no activity, so select returns null.
        assertNull(select(main, R.id.navigationMainScreen));

        DrawerLayout drawer = main.findViewById(R.id.drawerLayout);
        // false opens the drawer without animation, so it is already open when back is pressed.
        drawer.openDrawer(GravityCompat.START, false);
        // Back is taken up by the open drawer instead of finishing MainActivity.
        main.onBackPressed();
        assertFalse(main.isFinishing());

        ListOfImagesInFolderActivity images = Robolectric.setupActivity(ListOfImagesInFolderActivity.class);
        assertEquals(MainActivity.class.getName(), select(images, R.id.navigationMainScreen));
        assertNull(Robolectric.setupActivity(OtherAppsActivity.class).findViewById(R.id.navigationView));
    }

    /**
     * Picks the item in the screen's drawer and returns the class of the screen it started, if any.
     */
    private static String select(Activity activity, int itemId) {
        NavigationView navigation = activity.findViewById(R.id.navigationView);
        // performIdentifierAction returns true only when an item with that id was found and
        // handled.
        assertTrue(navigation.getMenu().performIdentifierAction(itemId, 0));
        // getNextStartedActivity takes the intent off the queue, so each select sees only what its
        // own click started, or null.
        Intent started = shadowOf(activity).getNextStartedActivity();
        return started == null ? null : started.getComponent().getClassName();
    }
}
