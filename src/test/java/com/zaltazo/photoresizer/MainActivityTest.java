/*
 * Tests MainActivity's start, convert and validation. Saved project settings fill the tab fields
 * at start. Convert starts BatchConvertService with the image Uris in order. Running that service
 * writes the scaled files, opens ResultsActivity and stores the settings to load on the next
 * start. A width that is not a number brings the pager back to the Resize tab with a toast, starts
 * no service and saves nothing. setPixels is also used by the other test classes.
 */
package com.zaltazo.photoresizer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.widget.EditText;
import android.widget.Spinner;

import androidx.appcompat.widget.SwitchCompat;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.zaltazo.photoresizer.activity.MainActivity;
import com.zaltazo.photoresizer.activity.ResultsActivity;
import com.zaltazo.photoresizer.classes.DatabaseWrapper;
import com.zaltazo.photoresizer.classes.Globals;
import com.zaltazo.photoresizer.conversionsettings.ConversionSettings;
import com.zaltazo.photoresizer.services.BatchConvertService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Test
    public void startShowsTheThreeTabsWithTheSavedProject() {
        TestHost.start("start");
        ConversionSettings saved = new ConversionSettings();
        saved.mResizeSettings.mPredefinedSize = 1;
        saved.mResizeSettings.mWidth = 321;
        saved.mResizeSettings.mHeight = 123;
        saved.mFileSettings.mImageQuality = 42;
        // Saved first, so MainActivity loads these values when it is set up below.
        Globals.mDatabaseWrapper.saveProjectSettings(saved, "saved", true);

        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        TabLayout tabs = activity.findViewById(R.id.tabLayout);
        assertEquals(3, tabs.getTabCount());
        assertEquals("Resize", tabs.getTabAt(0).getText().toString());
        assertEquals("Rename", tabs.getTabAt(1).getText().toString());
        assertEquals("File", tabs.getTabAt(2).getText().toString());
        // The tabs exist right after setup, but the fields are filled only after posted work runs.
        TestHost.idle();
        assertEquals("321", ((EditText) activity.findViewById(R.id.widthEditText)).getText().toString());
        assertEquals("123", ((EditText) activity.findViewById(R.id.heightEditText)).getText().toString());
        assertEquals("42", ((EditText) activity.findViewById(R.id.imageQualityEditText)).getText().toString());
    }

    @Test
    public void convertResizesTheSharedImagesAndOpensTheResults() throws Exception {
        File folder = TestHost.start("convert");
        Uri landscape = TestHost.writeImage(new File(folder, "in/landscape.jpg"), 400, 300, Bitmap.CompressFormat.JPEG);
        Uri portrait = TestHost.writeImage(new File(folder, "in/portrait.png"), 300, 400, Bitmap.CompressFormat.PNG);
        File output = new File(folder, "out");
        // The output folder is set before the convert, which the service then writes into.
        Globals.mConversionSettings.mFileSettings.setOutputUriString(TestHost.treeUri(output).toString());

        MainActivity activity = TestHost.share(landscape, portrait);
        setPixels(activity, "200", "200");
        activity.findViewById(R.id.floatingActionButton).performClick();

        Intent started = TestHost.nextStartedService(BatchConvertService.class);
        ArrayList<String> uris = started.getStringArrayListExtra("uris");
        // The Uris keep the order of the shared images.
        assertEquals(2, uris.size());
        assertEquals(landscape.toString(), uris.get(0));
        assertEquals(portrait.toString(), uris.get(1));

        // The service is built with the captured intent, and handleIntent runs its work right away
        // in this thread.
        Robolectric.buildIntentService(BatchConvertService.class, started).create().handleIntent();
        TestHost.idle();
        assertEquals(ResultsActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        Bitmap landscapeResult = TestHost.decode(new File(output, "landscape.jpg"));
        assertEquals(200, landscapeResult.getWidth());
        // 400x300 into a 200x200 box with the aspect ratio kept: scale = min(200/400, 200/300) =
        // 0.5, giving 200x150; the 300x400 portrait gives 150x200.
        assertEquals(150, landscapeResult.getHeight());
        Bitmap portraitResult = TestHost.decode(new File(output, "portrait.png"));
        assertEquals(150, portraitResult.getWidth());
        assertEquals(200, portraitResult.getHeight());

        // A separate DatabaseWrapper reads back the settings the convert stored, showing they were
        // persisted, not only held in Globals.
        ConversionSettings saved = new DatabaseWrapper(null).getProjectSettingsToLoadOnStart();
        assertEquals(200, saved.mResizeSettings.mWidth);
        assertEquals(200, saved.mResizeSettings.mHeight);
        assertEquals(TestHost.treeUri(output).toString(), saved.mFileSettings.getOutputUriString());
    }

    @Test
    public void aWidthThatIsNoNumberKeepsTheUserOnTheResizeTab() {
        TestHost.start("invalid");
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        TestHost.idle();
        ViewPager pager = activity.findViewById(R.id.viewPagerView);
        // Index 2 is the File tab, going by the tab order checked above.
        pager.setCurrentItem(2);
        setPixels(activity, "abc", "200");
        activity.findViewById(R.id.floatingActionButton).performClick();

        // The invalid width sends the pager back to index 0, the Resize tab.
        assertEquals(0, pager.getCurrentItem());
        assertEquals(activity.getString(R.string.error_invalidWidth), ShadowToast.getTextOfLatestToast());
        assertNull(TestHost.nextStartedService(BatchConvertService.class));
        // Nothing was saved, since the convert stopped at validation.
        assertNull(Globals.mDatabaseWrapper.getProjectSettingsToLoadOnStart());
    }

    /**
     * Pixels mode with the "Custom" size, aspect ratio kept.
     */
    static void setPixels(MainActivity activity, String width, String height) {
        ((Spinner) activity.findViewById(R.id.resizeModeSpinner)).setSelection(1);
        ((Spinner) activity.findViewById(R.id.predefinedSizesSpinner)).setSelection(0);
        // Runs the posted spinner selection handling before the switch and the size fields are
        // set.
        TestHost.idle();
        ((SwitchCompat) activity.findViewById(R.id.preserveAspectRatioSwitch)).setChecked(true);
        ((EditText) activity.findViewById(R.id.widthEditText)).setText(width);
        ((EditText) activity.findViewById(R.id.heightEditText)).setText(height);
    }
}
