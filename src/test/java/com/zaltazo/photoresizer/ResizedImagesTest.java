/*
 * Opens the list of images in the output folder from MainActivity's navigation drawer. The list
 * shows only files named as JPEG, PNG or WebP, in any letter case. A long press starts a
 * multi-select action mode whose share item sends the selection through a chooser, as single or
 * multiple content URIs. With nothing selected, a tap opens ViewImageActivity. An empty folder
 * shows the no-files text instead of the list.
 */
package com.zaltazo.photoresizer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.navigation.NavigationView;
import com.zaltazo.photoresizer.activity.ListOfImagesInFolderActivity;
import com.zaltazo.photoresizer.activity.MainActivity;
import com.zaltazo.photoresizer.activity.ViewImageActivity;
import com.zaltazo.photoresizer.classes.Globals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;

import java.io.File;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ResizedImagesTest {

    @Test
    public void listsTheOutputImagesOpensAndSharesThem() throws Exception {
        File folder = TestHost.start("resized");
        File output = new File(folder, "out");
        // Every listed file holds JPEG data whatever its extension, and its width is 10 times its
        // position plus one, so a decoded width identifies which file was shared.
        String[] names = {"a.JPG", "b.jpeg", "c.png", "d.WebP"};
        for (int i = 0; i < names.length; i++)
            TestHost.writeImage(new File(output, names[i]), 10 * (i + 1), 10, Bitmap.CompressFormat.JPEG);
        // e.gif holds PNG data yet is excluded, and folder.png is a folder, so the list is
        // filtered by file name and leaves folders out.
        TestHost.writeImage(new File(output, "e.gif"), 10, 10, Bitmap.CompressFormat.PNG);
        new File(output, "notes.txt").createNewFile();
        new File(output, "folder.png").mkdirs();

        ListOfImagesInFolderActivity activity = open(output);
        RecyclerView list = activity.findViewById(R.id.mainRecyclerView);
        assertEquals(View.VISIBLE, list.getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.noFilesTextView).getVisibility());
        // Four of the seven entries remain, in name order a to d, matching the positions used
        // below.
        assertEquals(4, list.getAdapter().getItemCount());

        ResultsTest.longPress(thumbnail(list, 3));
        // The title counts selected items over all items; d.WebP at position 3 is the only one
        // selected.
        assertEquals("1/4", activity.mActionMode.getTitle().toString());
        activity.mImageMultiSelectActionModeCallback.onActionItemClicked(activity.mActionMode, new RoboMenuItem(R.id.shareImages));
        Intent send = shared(activity, Intent.ACTION_SEND);
        // Width 40 confirms the single shared URI is d.WebP.
        assertEquals(Collections.singletonList(40), widths(activity, Collections.singletonList(send.getParcelableExtra(Intent.EXTRA_STREAM))));
        // While the action mode is active, a tap toggles selection instead of opening the viewer.
        thumbnail(list, 0).performClick();
        activity.mImageMultiSelectActionModeCallback.onActionItemClicked(activity.mActionMode, new RoboMenuItem(R.id.shareImages));
        send = shared(activity, Intent.ACTION_SEND_MULTIPLE);
        // The multiple send lists a (10) before d (40), in list order, not in the order they were
        // selected.
        assertEquals(List.of(10, 40), widths(activity, send.getParcelableArrayListExtra(Intent.EXTRA_STREAM)));
        // Deselecting both ends the selection, and a tap opens the viewer again.
        thumbnail(list, 0).performClick();
        thumbnail(list, 3).performClick();
        assertNull(activity.mActionMode);
        thumbnail(list, 1).performClick();
        Intent viewer = shadowOf(activity).getNextStartedActivity();
        assertEquals(ViewImageActivity.class.getName(), viewer.getComponent().getClassName());
        // The viewer gets the tapped position, and Globals.mImageViewerImages holds the images in
        // list order with file URIs.
        assertEquals(1, viewer.getIntExtra("selectedIndex", -1));
        assertEquals(Uri.fromFile(new File(output, "b.jpeg")).toString(), Globals.mImageViewerImages.get(1).getUriForImageViewer());

        activity = open(new File(folder, "empty"));
        assertEquals(View.GONE, activity.findViewById(R.id.mainRecyclerView).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.noFilesTextView).getVisibility());
    }

    /**
     * Opens the screen from the navigation drawer of the main screen, with the folder as output.
     */
    private static ListOfImagesInFolderActivity open(File output) {
        // The output folder is taken from the settings when the screen opens, so it must be set
        // before the drawer item is used.
        Globals.mConversionSettings.mFileSettings.setOutputUriString(TestHost.treeUri(output).toString());
        MainActivity main = Robolectric.setupActivity(MainActivity.class);
        ((NavigationView) main.findViewById(R.id.navigationView)).getMenu().performIdentifierAction(R.id.navigationImagesInOutputFolder, 0);
        // The list activity is built from the intent MainActivity actually started, so any extras
        // it put in are kept.
        ListOfImagesInFolderActivity activity = Robolectric.buildActivity(ListOfImagesInFolderActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        TestHost.idle();
        return activity;
    }

    private static View thumbnail(RecyclerView list, int position) {
        // Idling first lets pending work finish and the adapter bind, so the view holder exists at
        // that position.
        TestHost.idle();
        return list.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.thumbnailImageView);
    }

    /**
     * The send intent inside the chooser the activity started.
     */
    private static Intent shared(ListOfImagesInFolderActivity activity, String action) {
        // The activity wraps the send intent in a chooser, found under EXTRA_INTENT.
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(action, send.getAction());
        return send;
    }

    /**
     * Widths of the images behind the URIs, read as the receiving app would.
     */
    private static List<Integer> widths(ListOfImagesInFolderActivity activity, List<Uri> uris) throws Exception {
        List<Integer> widths = new ArrayList<>();
        for (Uri uri : uris) {
            // Shared URIs must be content URIs from the app's file provider rather than file URIs,
            // so another app can open them.
            assertEquals("com.jag.photo.resize.contentProvider.MyFileProvider", uri.getAuthority());
            try (InputStream inputStream = activity.getContentResolver().openInputStream(uri)) {
                widths.add(BitmapFactory.decodeStream(inputStream).getWidth());
            }
        }
        return widths;
    }
}
