/*
 * Checks two things about the preserve-metadata switch. In the paid app, converting a turned JPEG
 * carries its camera make, model and original date into the output. The output's orientation is
 * reset to normal once the pixels are turned upright, and it gets a fresh DateTime from the
 * conversion. Without the premium purchase, clicking the switch undoes itself and opens the
 * purchase screen with the matching message. Both tests call TestHost.start first, then build
 * MainActivity and idle before touching its views.
 */
package com.zaltazo.photoresizer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.media.ExifInterface;

import androidx.appcompat.widget.SwitchCompat;

import com.android.vending.billing.PlayStoreBillingStandIn;
import com.zaltazo.photoresizer.activity.MainActivity;
import com.zaltazo.photoresizer.activity.PurchasePremiumActivity;
import com.zaltazo.photoresizer.classes.CommonFunctions;
import com.zaltazo.photoresizer.classes.Globals;
import com.zaltazo.photoresizer.classes.ImageItem;
import com.zaltazo.photoresizer.classes.MetadataInformation;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
public class PreserveMetadataTest {

    @Test
    public void theOutputKeepsTheCameraAndDateTakenAndGetsTheConversionTime() throws Exception {
        File folder = TestHost.start("PreserveMetadataTest");
        // Ownership has to be in place before the switch is clicked; the second test shows that
        // the click is refused when nothing is owned.
        PlayStoreBillingStandIn.setOwned("photoresizer_premium");
        File input = new File(folder, "in/photo.jpg");
        Globals.mImages.add(new ImageItem(TestHost.writeImage(input, 400, 300, Bitmap.CompressFormat.JPEG)));
        ExifInterface exif = new ExifInterface(input.getAbsolutePath());
        exif.setAttribute(ExifInterface.TAG_MAKE, "Maker");
        exif.setAttribute(ExifInterface.TAG_MODEL, "Model 7");
        exif.setAttribute(ExifInterface.TAG_DATETIME_ORIGINAL, "2019:05:06 07:08:09");
        // Orientation rotate-90 means the stored 400x300 pixels must be turned into a 300x400
        // portrait before the 200x200 pixel limit is applied.
        exif.setAttribute(ExifInterface.TAG_ORIENTATION, Integer.toString(ExifInterface.ORIENTATION_ROTATE_90));
        exif.saveAttributes();

        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        TestHost.idle();
        MainActivityTest.setPixels(activity, "200", "200");
        SwitchCompat preserve = activity.findViewById(R.id.preserveMetadataSwitch);
        preserve.performClick();
        assertTrue(preserve.isChecked());
        // Truncated to whole seconds because EXIF DateTime has one-second resolution. A stamp
        // written in the same second the conversion starts still passes the lower bound, while the
        // upper bound keeps milliseconds.
        long before = System.currentTimeMillis() / 1000 * 1000;
        File output = new File(TestHost.convert(activity, new File(folder, "out")), "photo.jpg");
        long after = System.currentTimeMillis();

        Bitmap result = TestHost.decode(output);
        // With the aspect ratio kept, 300x400 fitted into 200x200 gives 150x200; a 200x150 result
        // would mean the rotation was ignored.
        assertEquals(150, result.getWidth());
        assertEquals(200, result.getHeight());
        // The tolerance of 40 on the channel absorbs JPEG compression drift in both the input and
        // the output.
        assertEquals(255, Color.red(result.getPixel(75, 20)), 40);
        assertEquals(255, Color.blue(result.getPixel(75, 180)), 40);
        MetadataInformation metadata = CommonFunctions.getMetadata(TestHost.documentUri(output));
        assertEquals("Maker", metadata.cameraMake);
        assertEquals("Model 7", metadata.cameraModel);
        assertEquals(new SimpleDateFormat("yyyy:MM:dd HH:mm:ss", Locale.US).parse("2019:05:06 07:08:09"), metadata.dateOriginal);
        // The pixels are already upright, so carrying the rotate-90 tag over would make viewers
        // turn the image a second time.
        assertEquals(ExifInterface.ORIENTATION_NORMAL, metadata.orientation);
        // DateTime is read straight from the file rather than through getMetadata, and parsed with
        // the same EXIF pattern in the default time zone.
        Date dateTime = new SimpleDateFormat("yyyy:MM:dd HH:mm:ss", Locale.US).parse(new ExifInterface(output.getAbsolutePath()).getAttribute(ExifInterface.TAG_DATETIME));
        assertTrue(dateTime.getTime() >= before && dateTime.getTime() <= after);

        // A second run with the same settings, passing null instead of an output folder; only the
        // status code then left on the first result is checked.
        TestHost.convert(activity, null);
        assertEquals(6, Globals.mResults.get(0).mStatusCode);
    }

    @Test
    public void unpaidThePreserveMetadataSwitchGoesBackOffAndThePurchaseScreenOpens() {
        TestHost.start("PreserveMetadataTest");
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        TestHost.idle();
        SwitchCompat preserve = activity.findViewById(R.id.preserveMetadataSwitch);
        preserve.performClick();
        // This test marks nothing as owned, so the click is reverted and the switch stays off.
        assertFalse(preserve.isChecked());
        Intent purchase = shadowOf(activity).getNextStartedActivity();
        assertEquals(PurchasePremiumActivity.class.getName(), purchase.getComponent().getClassName());
        // The purchase screen receives the reason as its firstTimePurchase extra, here the
        // preserve-metadata text.
        assertEquals(activity.getString(R.string.activityPurchasePremium_preserveMetadataOnlyAvailableInPremium), purchase.getStringExtra("firstTimePurchase"));
    }
}
