/*
 * Tests batch renaming through MainActivity. A pattern of name, size, date, time and counter
 * tokens becomes the output file names. The token picker dialog inserts at the cursor and survives
 * a screen rotation. Unparsable counter fields fall back to 1, and unpaid users are sent to the
 * purchase screen. startPaid prepares two images with a fixed modification time and turns the
 * rename switch on; each test then converts into OUT and compares the sorted folder listing.
 */
package com.zaltazo.photoresizer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.widget.EditText;

import androidx.appcompat.widget.SwitchCompat;
import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.RecyclerView;

import com.android.externalstorage.ExternalStorageProvider;
import com.android.vending.billing.PlayStoreBillingStandIn;
import com.zaltazo.photoresizer.activity.MainActivity;
import com.zaltazo.photoresizer.activity.PurchasePremiumActivity;
import com.zaltazo.photoresizer.classes.Globals;
import com.zaltazo.photoresizer.classes.ImageItem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
public class RenameTest {

    @Test
    public void thePatternBuiltWithTheTokenPickerNamesTheOutputs() throws Exception {
        ActivityController<MainActivity> controller = startPaid();
        MainActivity activity = controller.get();
        EditText pattern = activity.findViewById(R.id.patternEditText);
        pattern.setText("{#name#}__{#width#}x{#height#}_{#date#}_{#time#}");
        // Index 9 sits between the two underscores after {#name#} (8 characters), which is where
        // the picked token must land.
        pattern.setSelection(9);
        activity.findViewById(R.id.addPatternItemButton).performClick();
        TestHost.idle();
        // The screen turns while the picker is open.
        activity = controller.recreate().get();
        TestHost.idle();
        pattern = activity.findViewById(R.id.patternEditText);
        DialogFragment picker = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("pickBatchRenameItem");
        RecyclerView items = picker.getDialog().findViewById(R.id.mainRecyclerView);
        // A RecyclerView creates no view holders until it has been measured and laid out. The
        // 5000-pixel height makes sure position 19 is laid out, so
        // findViewHolderForAdapterPosition does not return null.
        items.measure(0, 0);
        items.layout(0, 0, 1080, 5000);
        // Position 19 of the picker list is the counter token, as the expected pattern below
        // shows.
        items.findViewHolderForAdapterPosition(19).itemView.findViewById(R.id.mainLinearLayout).performClick();
        TestHost.idle();
        // Picking an item must dismiss the dialog as well as insert the token.
        assertFalse(picker.isAdded());
        // {#counter#} is 11 characters long, so inserting it at 9 leaves the cursor at 20.
        assertEquals("{#name#}_{#counter#}_{#width#}x{#height#}_{#date#}_{#time#}", pattern.getText().toString());
        assertEquals(20, pattern.getSelectionStart());

        ((EditText) activity.findViewById(R.id.counterStartEditText)).setText("5");
        ((EditText) activity.findViewById(R.id.counterIntervalEditText)).setText("2");
        // Counter start 5 and interval 2 give a.jpg the number 5 and b.png 7, following their
        // order in Globals.mImages.
        File output = TestHost.convert(activity, OUT);
        // Date and time tokens come from the files' modification time, so this format reproduces
        // {#date#}_{#time#} joined by its underscore in the default time zone.
        String date = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US).format(LAST_MODIFIED);
        // The width and height tokens give the source sizes 400x300 and 300x200, not the
        // 200x200-limited output sizes, and each output keeps its own extension.
        assertEquals(Arrays.asList("a_5_400x300_" + date + ".jpg", "b_7_300x200_" + date + ".png"), sorted(output));
    }

    @Test
    public void unparsableCounterFieldsFallBackToOne() throws Exception {
        MainActivity activity = startPaid().get();
        ((EditText) activity.findViewById(R.id.patternEditText)).setText("{#name#}_{#counter#}");
        EditText start = activity.findViewById(R.id.counterStartEditText);
        EditText interval = activity.findViewById(R.id.counterIntervalEditText);
        // "x" cannot be parsed and the empty interval has no value; both become 1 and are written
        // back into the fields.
        start.setText("x");
        interval.setText("");
        File output = TestHost.convert(activity, OUT);
        // Start 1 with interval 1 numbers a as 1 and b as 2.
        assertEquals(Arrays.asList("a_1.jpg", "b_2.png"), sorted(output));
        assertEquals("1", start.getText().toString());
        assertEquals("1", interval.getText().toString());
    }

    @Test
    public void unpaidTheRenameSwitchGoesBackOffAndThePurchaseScreenOpens() {
        TestHost.start("RenameTest");
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        TestHost.idle();
        SwitchCompat renameSwitch = activity.findViewById(R.id.renameSwitch);
        renameSwitch.performClick();
        assertFalse(renameSwitch.isChecked());
        Intent purchase = shadowOf(activity).getNextStartedActivity();
        assertEquals(PurchasePremiumActivity.class.getName(), purchase.getComponent().getClassName());
        assertEquals(activity.getString(R.string.activityPurchasePremium_batchRenamingOnlyAvailableInPremium), purchase.getStringExtra("firstTimePurchase"));
    }

    /**
     * A fixed modification time in milliseconds, from which the expected date and time text is
     * formatted.
     */
    private static final long LAST_MODIFIED = 1600000000000L;
    /**
     * sorted() lists every name in this folder, so each assertion expects exactly the files of one
     * conversion.
     */
    private static final File OUT = new File(ExternalStorageProvider.ROOT_FOLDER, "RenameTest/out");

    /**
     * The paid app on a.jpg (400x300) and b.png (300x200), last modified at LAST_MODIFIED, with
     * the rename switch turned on.
     */
    private static ActivityController<MainActivity> startPaid() throws Exception {
        File folder = TestHost.start("RenameTest");
        PlayStoreBillingStandIn.setOwned("photoresizer_premium");
        Globals.mImages.add(new ImageItem(TestHost.writeImage(new File(folder, "in/a.jpg"), 400, 300, Bitmap.CompressFormat.JPEG)));
        Globals.mImages.add(new ImageItem(TestHost.writeImage(new File(folder, "in/b.png"), 300, 200, Bitmap.CompressFormat.PNG)));
        // setLastModified reports failure by returning false. It is asserted so that a silent
        // failure cannot leave names that disagree with LAST_MODIFIED.
        for (File file : new File(folder, "in").listFiles())
            assertTrue(file.setLastModified(LAST_MODIFIED));
        // buildActivity().setup() is used rather than setupActivity so the controller is kept for
        // recreate().
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity activity = controller.get();
        TestHost.idle();
        MainActivityTest.setPixels(activity, "200", "200");
        activity.findViewById(R.id.renameSwitch).performClick();
        assertTrue(((SwitchCompat) activity.findViewById(R.id.renameSwitch)).isChecked());
        return controller;
    }

    /**
     * File.list gives no defined order, hence the sort. If the folder does not exist, list returns
     * null and Arrays.sort throws.
     */
    private static List<String> sorted(File folder) {
        String[] names = folder.list();
        Arrays.sort(names);
        return Arrays.asList(names);
    }
}
