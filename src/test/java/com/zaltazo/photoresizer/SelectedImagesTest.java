package com.zaltazo.photoresizer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;

import androidx.recyclerview.widget.RecyclerView;

import com.zaltazo.photoresizer.activity.ListOfSelectedImagesActivity;
import com.zaltazo.photoresizer.activity.MainActivity;
import com.zaltazo.photoresizer.classes.Globals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class SelectedImagesTest {

    @Test
    public void pickedAndRemovedImagesReachTheMainScreenOnlyOnBack() throws Exception {
        File folder = TestHost.start("selected");
        Uri[] uris = new Uri[3];
        for (int i = 0; i < 3; i++)
            uris[i] = TestHost.writeImage(new File(folder, i + ".jpg"), 40, 30, Bitmap.CompressFormat.JPEG);
        MainActivity main = TestHost.share(uris[0]);

        shadowOf(main).clickMenuItem(R.id.selectImages);
        Intent listIntent = shadowOf(main).getNextStartedActivityForResult().intent;
        ListOfSelectedImagesActivity list = Robolectric.buildActivity(ListOfSelectedImagesActivity.class, listIntent).setup().get();
        // The picker answers with the image already in the list and two new ones.
        pick(list, uris[0], uris[1], uris[2]);
        RecyclerView images = list.findViewById(R.id.mainRecyclerView);
        assertEquals(3, images.getAdapter().getItemCount());

        ResultsTest.longPress(thumbnail(images, 0));
        assertEquals("1/3", list.mActionMode.getTitle().toString());
        thumbnail(images, 1).performClick();
        assertEquals("2/3", list.mActionMode.getTitle().toString());
        // A long press in the mode adds to the selection.
        ResultsTest.longPress(thumbnail(images, 2));
        assertEquals("3/3", list.mActionMode.getTitle().toString());
        thumbnail(images, 2).performClick();
        thumbnail(images, 1).performClick();
        assertEquals("1/3", list.mActionMode.getTitle().toString());
        list.mImageMultiSelectActionModeCallback.onActionItemClicked(list.mActionMode, new RoboMenuItem(R.id.removeImages));
        assertNull(list.mActionMode);
        assertEquals(2, images.getAdapter().getItemCount());
        assertEquals(1, Globals.mImages.size());

        list.onBackPressed();
        assertEquals(Activity.RESULT_OK, shadowOf(list).getResultCode());
        assertEquals(uris[1], Globals.mImages.get(0).mUri);
        assertEquals(uris[2], Globals.mImages.get(1).mUri);
        shadowOf(main).receiveResult(listIntent, Activity.RESULT_OK, null);
        TestHost.idle();
        RecyclerView strip = main.findViewById(R.id.mainRecyclerView);
        assertEquals(2, strip.getAdapter().getItemCount());

        // Leaving without back discards what was picked.
        shadowOf(main).clickMenuItem(R.id.selectImages);
        list = Robolectric.buildActivity(ListOfSelectedImagesActivity.class, shadowOf(main).getNextStartedActivityForResult().intent).setup().get();
        pick(list, uris[0]);
        list.finish();
        assertEquals(Activity.RESULT_CANCELED, shadowOf(list).getResultCode());
        assertEquals(2, Globals.mImages.size());
    }

    private static void pick(ListOfSelectedImagesActivity list, Uri... uris) {
        shadowOf(list).clickMenuItem(R.id.addMoreImages);
        Intent picker = shadowOf(list).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_OPEN_DOCUMENT, picker.getAction());
        Intent answer = new Intent();
        answer.setClipData(TestHost.clipData(uris));
        shadowOf(list).receiveResult(picker, Activity.RESULT_OK, answer);
        TestHost.idle();
    }

    private static android.view.View thumbnail(RecyclerView list, int position) {
        TestHost.idle();
        return list.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.thumbnailImageView);
    }
}
