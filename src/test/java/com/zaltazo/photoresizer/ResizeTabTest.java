/*
 * Drives the resize tab of MainActivity. Each resize mode shows only its own fields, a predefined
 * size fills the width and height, and crop and fill exclude each other while depending on the
 * aspect ratio switch. The one-side popup fills its field. The floating action button stores what
 * the tab shows into Globals.mConversionSettings.mResizeSettings, and an invalid size is refused
 * with a toast: no settings stored and no BatchConvertService started.
 */
package com.zaltazo.photoresizer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;

import androidx.appcompat.widget.SwitchCompat;

import com.zaltazo.photoresizer.activity.MainActivity;
import com.zaltazo.photoresizer.classes.Globals;
import com.zaltazo.photoresizer.conversionsettings.ResizeSettings;
import com.zaltazo.photoresizer.services.BatchConvertService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ResizeTabTest {

    @Test
    public void eachModeShowsItsFieldsAndTheTabStoresWhatItShows() {
        TestHost.start("resizeTab");
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        TestHost.idle();
        View percentage = activity.findViewById(R.id.percentageModeRelativeLayout);
        View pixels = activity.findViewById(R.id.pixelsModeRelativeLayout);
        View oneSide = activity.findViewById(R.id.oneSideResizeModeLinearLayout);
        Spinner mode = activity.findViewById(R.id.resizeModeSpinner);
        // One row per mode in spinner order (percentage, pixels, one side), giving the visibility
        // of each of the three field groups.
        int[][] shown = {{View.VISIBLE, View.GONE, View.GONE}, {View.GONE, View.VISIBLE, View.GONE}, {View.GONE, View.GONE, View.VISIBLE}};
        for (int i = 0; i < 3; i++) {
            mode.setSelection(i);
            TestHost.idle();
            assertEquals(shown[i][0], percentage.getVisibility());
            assertEquals(shown[i][1], pixels.getVisibility());
            assertEquals(shown[i][2], oneSide.getVisibility());
        }

        // A predefined size fills width and height; "Custom" shows them.
        mode.setSelection(ResizeSettings.RESIZE_MODE_PIXELS);
        Spinner sizes = activity.findViewById(R.id.predefinedSizesSpinner);
        View custom = activity.findViewById(R.id.customSize2DLinearLayout);
        // Position 3 is the 640x480 preset; position 0 is Custom, which shows the width and height
        // fields again.
        sizes.setSelection(3);
        TestHost.idle();
        assertEquals(View.GONE, custom.getVisibility());
        assertEquals("640", ((EditText) activity.findViewById(R.id.widthEditText)).getText().toString());
        assertEquals("480", ((EditText) activity.findViewById(R.id.heightEditText)).getText().toString());
        sizes.setSelection(0);
        TestHost.idle();
        assertEquals(View.VISIBLE, custom.getVisibility());

        // Crop and fill exclude each other and are off while the aspect ratio is kept.
        SwitchCompat aspect = activity.findViewById(R.id.preserveAspectRatioSwitch);
        SwitchCompat crop = activity.findViewById(R.id.smartCroppingSwitch);
        SwitchCompat fill = activity.findViewById(R.id.smartFillingSwitch);
        assertTrue(aspect.isChecked());
        // Both switches start disabled, because the aspect ratio switch starts on.
        assertFalse(crop.isEnabled() || fill.isEnabled());
        aspect.setChecked(false);
        assertTrue(crop.isEnabled() && fill.isEnabled());
        crop.setChecked(true);
        fill.setChecked(true);
        // Turning fill on unchecks crop, and turning crop back on unchecks fill, so crop ends as
        // the only one on.
        assertFalse(crop.isChecked());
        crop.setChecked(true);
        assertFalse(fill.isChecked());
        ((SwitchCompat) activity.findViewById(R.id.doNotResizeSmallerImageSwitch)).setChecked(false);
        ((EditText) activity.findViewById(R.id.widthEditText)).setText("300");
        ((EditText) activity.findViewById(R.id.heightEditText)).setText("250");

        // The one-side popup puts its size in the field.
        ((Spinner) activity.findViewById(R.id.predefinedSideSpinner)).setSelection(2);
        ((EditText) activity.findViewById(R.id.percentageEditText)).setText("30");
        mode.setSelection(ResizeSettings.RESIZE_MODE_ONE_SIDE);
        TestHost.idle();
        // The size comes from the popup, not from the spinner, so position 2 of the side spinner
        // only chooses which side gets 640.
        activity.findViewById(R.id.selectOneSidePredefinedSize).performClick();
        // The app's PopupMenu is AndroidX's, shown as a PopupWindow listing the menu items.
        ListView menu = (ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        for (int i = 0; i < menu.getCount(); i++)
            if (((MenuItem) menu.getItemAtPosition(i)).getItemId() == R.id.idSize640)
                menu.performItemClick(null, i, 0);
        assertEquals("640", ((EditText) activity.findViewById(R.id.oneSideSizeEditText)).getText().toString());

        activity.findViewById(R.id.floatingActionButton).performClick();
        ResizeSettings stored = Globals.mConversionSettings.mResizeSettings;
        // Values of modes not currently shown are stored too, such as the percentage of 30 typed
        // while one-side mode was hidden.
        assertEquals(ResizeSettings.RESIZE_MODE_ONE_SIDE, stored.mResizeMode);
        assertEquals(ResizeSettings.ONE_SIDE_LONG_SIDE, stored.mPredefinedSide);
        assertEquals(640, stored.mOneSideSize);
        assertEquals(30, stored.mResizePercentage);
        assertEquals(1, stored.mPredefinedSize);
        // Fill was turned off when crop was turned back on, and the do-not-resize switch was
        // cleared by hand.
        assertFalse(stored.mPreserveAspectRatio || stored.mUseFilling || stored.mDoNotResizeIfImageIsSmaller);
        assertTrue(stored.mUseCropping);
    }

    @Test
    public void aMissingOrNonNumericSizeIsRefusedAndNothingIsStored() {
        TestHost.start("resizeInvalid");
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        TestHost.idle();
        // mode, width, height, one side size
        String[][] cases = {{"1", "", "200", "800"}, {"1", "200", "x", "800"}, {"2", "200", "200", ""}};
        int[] errors = {R.string.error_invalidWidth, R.string.error_invalidHeight, R.string.error_invalidSizeValue};
        for (int i = 0; i < cases.length; i++) {
            String[] c = cases[i];
            ((Spinner) activity.findViewById(R.id.resizeModeSpinner)).setSelection(Integer.parseInt(c[0]));
            ((Spinner) activity.findViewById(R.id.predefinedSizesSpinner)).setSelection(0);
            TestHost.idle();
            ((SwitchCompat) activity.findViewById(R.id.resizeSwitch)).setChecked(false);
            ((EditText) activity.findViewById(R.id.widthEditText)).setText(c[1]);
            ((EditText) activity.findViewById(R.id.heightEditText)).setText(c[2]);
            ((EditText) activity.findViewById(R.id.oneSideSizeEditText)).setText(c[3]);
            activity.findViewById(R.id.floatingActionButton).performClick();
            assertEquals(activity.getString(errors[i]), ShadowToast.getTextOfLatestToast());
            ResizeSettings stored = Globals.mConversionSettings.mResizeSettings;
            // The resize switch was turned off before the click, yet mDoResize is still true and
            // the stored sizes stay at 800x600 and 800. This shows nothing from the screen was
            // written.
            assertTrue(stored.mDoResize);
            assertEquals(ResizeSettings.RESIZE_MODE_PIXELS, stored.mResizeMode);
            assertEquals(800, stored.mWidth);
            assertEquals(600, stored.mHeight);
            assertEquals(800, stored.mOneSideSize);
            // The conversion service must not be started when validation fails.
            assertNull(TestHost.nextStartedService(BatchConvertService.class));
        }
    }
}
