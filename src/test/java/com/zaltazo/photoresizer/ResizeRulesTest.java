/*
 * Converts real images under each resize rule and checks the output size and sample pixel colours.
 * The rules covered are percentage, pixels stretched or not enlarged, smart crop, smart fill, one
 * side, and resize turned off. image() writes an L-shaped red and blue picture and returns its
 * document URI, and TestHost.share hands the images to MainActivity. setPixels or the spinners
 * choose a rule, and convert() runs it into "out" and returns Globals.mResults. assertImage then
 * checks status 0, the size, and colours at given points with a tolerance of 40.
 */
package com.zaltazo.photoresizer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.media.ExifInterface;
import android.net.Uri;
import android.widget.EditText;
import android.widget.Spinner;

import androidx.appcompat.widget.SwitchCompat;

import com.zaltazo.photoresizer.activity.MainActivity;
import com.zaltazo.photoresizer.classes.Globals;
import com.zaltazo.photoresizer.classes.ResultItem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.List;

/**
 * The resize rules on real images. Each image is an "L": red in its left and top quarters, blue
 * elsewhere, so where a quarter ends in the output shows which part of the image was drawn where.
 */
@RunWith(RobolectricTestRunner.class)
public class ResizeRulesTest {
    /**
     * NONE is fully transparent; assertImage compares only its alpha, since the colour channels of
     * a transparent pixel carry nothing.
     */
    private static final int RED = Color.RED, BLUE = Color.BLUE, NONE = Color.TRANSPARENT;

    @Test
    public void percentageScalesBothSidesAndATurnedPhotoComesOutUpright() throws Exception {
        File folder = TestHost.start("resizePercentage");
        File turned = new File(folder, "in/turned.jpg");
        Uri turnedUri = image(turned, 400, 300, Bitmap.CompressFormat.JPEG);
        ExifInterface exif = new ExifInterface(turned.getAbsolutePath());
        // Orientation "6" is rotate-90-clockwise, so the output must be turned to portrait.
        exif.setAttribute(ExifInterface.TAG_ORIENTATION, "6");
        exif.saveAttributes();
        MainActivity activity = TestHost.share(image(new File(folder, "in/landscape.png"), 400, 300, Bitmap.CompressFormat.PNG), turnedUri);
        ((Spinner) activity.findViewById(R.id.resizeModeSpinner)).setSelection(0);
        ((EditText) activity.findViewById(R.id.percentageEditText)).setText("50");

        List<ResultItem> results = convert(activity, folder);
        // 400x300 at 50% is 200x150, with red where x<50 or y<37; (20,100) and (100,20) fall in
        // the red quarters and (100,100) does not.
        assertImage(results.get(0), 200, 150, 20, 100, RED, 100, 20, RED, 100, 100, BLUE);
        // Turned 90 degrees clockwise: the left quarter is now on top, the top quarter on the right.
        assertImage(results.get(1), 150, 200, 75, 20, RED, 140, 150, RED, 60, 150, BLUE);
    }

    @Test
    public void pixelsWithoutAspectRatioStretchButLeaveSmallerImagesAlone() throws Exception {
        File folder = TestHost.start("resizePixels");
        MainActivity activity = TestHost.share(image(new File(folder, "in/landscape.png"), 400, 300, Bitmap.CompressFormat.PNG),
                image(new File(folder, "in/small.png"), 100, 80, Bitmap.CompressFormat.PNG));
        setPixels(activity, false, false);

        List<ResultItem> results = convert(activity, folder);
        // 400x300 stretched to 200x200 halves x but shrinks y by two thirds, so the red quarters
        // end at x 50 and y 50.
        assertImage(results.get(0), 200, 200, 40, 150, RED, 60, 150, BLUE, 150, 40, RED);
        ResultItem small = results.get(1);
        // The 100x80 image is below 200x200 and is not enlarged. It gets status 1, no result path
        // and no output file, which is why "out" holds a single file.
        assertEquals(1, small.mStatusCode);
        assertEquals(activity.getString(R.string.result_status_notEnlarged), small.getStatusDescription());
        assertNull(small.mResultPath);
        assertEquals(1, new File(folder, "out").list().length);
    }

    @Test
    public void cropCutsTheMiddleAndFillCentresTheImageBetweenTransparentBands() throws Exception {
        File folder = TestHost.start("resizeCropFill");
        MainActivity activity = TestHost.share(image(new File(folder, "in/landscape.png"), 400, 300, Bitmap.CompressFormat.PNG),
                image(new File(folder, "in/portrait.png"), 300, 400, Bitmap.CompressFormat.PNG));
        setPixels(activity, true, false);
        List<ResultItem> results = convert(activity, folder);
        // Landscape: x 50 to 350 is kept, so the red quarter ends at 33 (a stretch would end it at 50).
        assertImage(results.get(0), 200, 200, 25, 150, RED, 42, 150, BLUE, 150, 45, RED);
        // Portrait: y 50 to 350 is kept, so the red quarter ends at 33.
        assertImage(results.get(1), 200, 200, 150, 25, RED, 150, 42, BLUE, 45, 150, RED);

        setPixels(activity, false, true);
        results = convert(activity, folder);
        // Landscape drawn 200x150 from y 25; portrait 150x200 from x 25.
        assertImage(results.get(0), 200, 200, 100, 10, NONE, 100, 190, NONE, 20, 150, RED, 150, 50, RED, 60, 150, BLUE);
        // In the 150x200 image drawn at x 25 to 175, the left quarter covers x 25 to 62 and the
        // top quarter y<50, with transparent bands at the sides.
        assertImage(results.get(1), 200, 200, 10, 100, NONE, 190, 100, NONE, 50, 150, RED, 150, 40, RED, 80, 150, BLUE);
    }

    @Test
    public void oneSideSetsTheChosenSideAndKeepsTheRatio() throws Exception {
        File folder = TestHost.start("resizeOneSide");
        MainActivity activity = TestHost.share(image(new File(folder, "in/landscape.png"), 400, 300, Bitmap.CompressFormat.PNG),
                image(new File(folder, "in/portrait.png"), 300, 400, Bitmap.CompressFormat.PNG));
        ((Spinner) activity.findViewById(R.id.resizeModeSpinner)).setSelection(2);
        ((EditText) activity.findViewById(R.id.oneSideSizeEditText)).setText("100");
        // Width, height, long side, short side: landscape and portrait width and height.
        int[][] expected = {{100, 75, 100, 133}, {133, 100, 75, 100}, {100, 75, 75, 100}, {133, 100, 100, 133}};
        // The side spinner order is width, height, long side, short side. For example, setting the
        // width of the 300x400 portrait to 100 gives 400*100/300 = 133.33, which appears as 133.
        for (int side = 0; side < 4; side++) {
            ((Spinner) activity.findViewById(R.id.predefinedSideSpinner)).setSelection(side);
            List<ResultItem> results = convert(activity, folder);
            for (int i = 0; i < 2; i++) {
                Bitmap output = TestHost.decode(new File(results.get(i).mResultPath));
                assertEquals(expected[side][2 * i], output.getWidth());
                assertEquals(expected[side][2 * i + 1], output.getHeight());
            }
        }
    }

    @Test
    public void resizeSwitchOffKeepsTheOriginalSize() throws Exception {
        File folder = TestHost.start("resizeOff");
        MainActivity activity = TestHost.share(image(new File(folder, "in/photo.jpg"), 400, 300, Bitmap.CompressFormat.JPEG));
        MainActivityTest.setPixels(activity, "200", "200");
        ((SwitchCompat) activity.findViewById(R.id.resizeSwitch)).setChecked(false);

        // With the resize switch off, the 200x200 limit set just above is ignored and the 400x300
        // L comes back unchanged: red at x<100 or y<75.
        assertImage(convert(activity, folder).get(0), 400, 300, 50, 200, RED, 200, 50, RED, 200, 200, BLUE);
    }

    /**
     * Writes an "L" image and returns its document URI.
     */
    private static Uri image(File file, int width, int height, Bitmap.CompressFormat format) throws IOException {
        // ARGB_8888 keeps an alpha channel; the quarters use integer division, so for a height of
        // 300 the top quarter ends at 75.
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        for (int x = 0; x < width; x++)
            for (int y = 0; y < height; y++)
                bitmap.setPixel(x, y, x < width / 4 || y < height / 4 ? RED : BLUE);
        // The "in" folder may not exist yet, and FileOutputStream does not create parent folders.
        file.getParentFile().mkdirs();
        try (OutputStream outputStream = new FileOutputStream(file)) {
            // Quality 100 still loses detail in JPEG, which is why assertImage allows a difference
            // of 40 per channel.
            bitmap.compress(format, 100, outputStream);
        }
        return TestHost.documentUri(file);
    }

    /**
     * Converts into the folder "out" as the convert button does and returns the results.
     */
    private static List<ResultItem> convert(MainActivity activity, File folder) {
        TestHost.convert(activity, new File(folder, "out"));
        // Results are read from Globals after TestHost.convert returns, so the list reflects that
        // conversion.
        return Globals.mResults;
    }

    /**
     * 200x200 pixels, aspect ratio not kept.
     */
    private static void setPixels(MainActivity activity, boolean crop, boolean fill) {
        // Crop and fill are only enabled once the aspect ratio switch is off, so that switch is
        // changed before them.
        MainActivityTest.setPixels(activity, "200", "200");
        ((SwitchCompat) activity.findViewById(R.id.preserveAspectRatioSwitch)).setChecked(false);
        ((SwitchCompat) activity.findViewById(R.id.smartCroppingSwitch)).setChecked(crop);
        ((SwitchCompat) activity.findViewById(R.id.smartFillingSwitch)).setChecked(fill);
    }

    /**
     * Checks the size of the result's output and the colour at each given x, y, colour.
     */
    private static void assertImage(ResultItem result, int width, int height, int... pixels) {
        // Status 0 is required first, because a skipped image (status 1, as for the small image)
        // has no result path to decode.
        assertEquals(0, result.mStatusCode);
        Bitmap output = TestHost.decode(new File(result.mResultPath));
        assertEquals(width, output.getWidth());
        assertEquals(height, output.getHeight());
        // The varargs come in triples of x, y and expected colour; green is never compared, since
        // red and blue alone tell the colours apart.
        for (int i = 0; i < pixels.length; i += 3) {
            int actual = output.getPixel(pixels[i], pixels[i + 1]), expected = pixels[i + 2];
            String where = "pixel " + pixels[i] + "," + pixels[i + 1] + " is " + Integer.toHexString(actual);
            assertTrue(where, Math.abs(Color.alpha(actual) - Color.alpha(expected)) < 40);
            if (Color.alpha(expected) > 0)
                assertTrue(where, Math.abs(Color.red(actual) - Color.red(expected)) < 40 && Math.abs(Color.blue(actual) - Color.blue(expected)) < 40);
        }
    }
}
