/*
 * Converts five queued images, three of them unreadable, and checks the progress broadcasts, the
 * files written and each item's status. The text file named as a JPEG, the deleted file and the
 * PNG with broken data all fail. The inputs go into Globals.mImages before MainActivity is set up,
 * and Globals.mResults is read at the same index as each input. A second convert with no output
 * folder then marks both readable items as failing to create output.
 */
package com.zaltazo.photoresizer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.net.Uri;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.zaltazo.photoresizer.activity.MainActivity;
import com.zaltazo.photoresizer.classes.Globals;
import com.zaltazo.photoresizer.classes.ImageItem;
import com.zaltazo.photoresizer.classes.ResultItem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ConvertErrorsTest {

    @Test
    public void failedItemsGetTheirStatusWhileTheOthersConvert() throws Exception {
        File folder = TestHost.start("ConvertErrorsTest");
        File text = new File(folder, "in/text.jpg");
        File gone = new File(folder, "in/gone.jpg");
        File damaged = new File(folder, "in/damaged.png");
        Uri[] inputs = {TestHost.writeImage(new File(folder, "in/a.jpg"), 400, 300, Bitmap.CompressFormat.JPEG),
                TestHost.writeImage(text, 10, 10, Bitmap.CompressFormat.JPEG),
                TestHost.writeImage(gone, 400, 300, Bitmap.CompressFormat.JPEG),
                TestHost.writeImage(new File(folder, "in/b.png"), 400, 300, Bitmap.CompressFormat.PNG),
                TestHost.writeImage(damaged, 400, 300, Bitmap.CompressFormat.PNG)};
        // Replaces the 10x10 JPEG just written with plain text, so the name says JPEG but the
        // content is no image.
        Files.write(text.toPath(), "not an image".getBytes());
        // The header stays readable, the image data after it is broken.
        byte[] png = Files.readAllBytes(damaged.toPath());
        // ISO_8859_1 maps each byte to one char, so indexOf gives the byte offset of the "IDAT"
        // tag. Four more bytes reach the chunk data, and two more skip its first two bytes.
        int data = new String(png, StandardCharsets.ISO_8859_1).indexOf("IDAT") + 6;
        png[data] ^= 0x5A;
        png[data + 1] ^= 0x33;
        Files.write(damaged.toPath(), png);
        // Deleted after writing, so its Uri stays in inputs but nothing is there at convert time.
        gone.delete();
        for (Uri input : inputs)
            Globals.mImages.add(new ImageItem(input));
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        TestHost.idle();
        MainActivityTest.setPixels(activity, "200", "200");
        List<String> progress = new ArrayList<>();
        // Registered after setup and setPixels, so only broadcasts from the convert below are
        // collected.
        LocalBroadcastManager.getInstance(activity).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                progress.add(intent.getIntExtra("progress", 0) + "/" + intent.getIntExtra("max", 0));
            }
        }, new IntentFilter("com.jag.updateProgress"));

        File output = TestHost.convert(activity, new File(folder, "out"));
        // One broadcast per item, failed ones included, counting up to the total of five.
        assertEquals(Arrays.asList("1/5", "2/5", "3/5", "4/5", "5/5"), progress);
        // Only a.jpg and b.png are written; failed items leave no file.
        assertEquals(2, output.list().length);
        assertEquals(200, TestHost.decode(new File(output, "a.jpg")).getWidth());
        assertEquals(200, TestHost.decode(new File(output, "b.png")).getWidth());
        // Status code 0 goes with the done texts, and code 2 with cannot-decode for each of the
        // three broken inputs.
        assertStatus(Globals.mResults.get(0), 0, R.string.result_statusText_done, R.string.result_status_done);
        assertStatus(Globals.mResults.get(1), 2, R.string.result_statusText_error, R.string.result_status_cannotDecode);
        assertStatus(Globals.mResults.get(2), 2, R.string.result_statusText_error, R.string.result_status_cannotDecode);
        assertStatus(Globals.mResults.get(3), 0, R.string.result_statusText_done, R.string.result_status_done);
        assertStatus(Globals.mResults.get(4), 2, R.string.result_statusText_error, R.string.result_status_cannotDecode);

        // The same items converted with a null output folder: both readable images now get code 6,
        // and item 3 loses its result Uri.
        TestHost.convert(activity, null);
        assertStatus(Globals.mResults.get(0), 6, R.string.result_statusText_error, R.string.result_status_cannotCreateOutput);
        assertStatus(Globals.mResults.get(3), 6, R.string.result_statusText_error, R.string.result_status_cannotCreateOutput);
        assertNull(Globals.mResults.get(3).mResultUri);
    }

    /**
     * Compares the code and the texts ResultItem returns against the string resources resolved
     * through the application context.
     */
    private static void assertStatus(ResultItem item, int code, int textId, int descriptionId) {
        assertEquals(code, item.mStatusCode);
        assertEquals(Globals.mApplicationContext.getString(textId), item.getStatusText());
        assertEquals(Globals.mApplicationContext.getString(descriptionId), item.getStatusDescription());
    }
}
