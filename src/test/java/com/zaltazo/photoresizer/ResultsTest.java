package com.zaltazo.photoresizer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.tabs.TabLayout;
import com.zaltazo.photoresizer.activity.MainActivity;
import com.zaltazo.photoresizer.activity.ResultsActivity;
import com.zaltazo.photoresizer.activity.ViewImageActivity;
import com.zaltazo.photoresizer.classes.Globals;
import com.zaltazo.photoresizer.fragment.ResultsDetailsFragment;
import com.zaltazo.photoresizer.fragment.ResultsImagesFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.time.Duration;
import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class ResultsTest {

    @Test
    public void resultsSumUpTheBatchSelectAndShareOnlyConvertedImages() throws Exception {
        File folder = TestHost.start("results");
        Uri landscape = TestHost.writeImage(new File(folder, "in/landscape.jpg"), 400, 300, Bitmap.CompressFormat.JPEG);
        File text = new File(folder, "in/notes.jpg");
        try (FileOutputStream outputStream = new FileOutputStream(text)) {
            outputStream.write("not an image".getBytes());
        }
        Uri portrait = TestHost.writeImage(new File(folder, "in/portrait.png"), 300, 400, Bitmap.CompressFormat.PNG);
        File output = new File(folder, "out");
        MainActivity main = TestHost.share(landscape, TestHost.documentUri(text), portrait);
        MainActivityTest.setPixels(main, "200", "200");
        TestHost.convert(main, output);

        ResultsActivity activity = Robolectric.buildActivity(ResultsActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        TestHost.idle();
        TabLayout tabs = activity.findViewById(R.id.tabLayout);
        assertEquals(3, tabs.getTabCount());
        assertEquals("General", tabs.getTabAt(0).getText().toString());
        assertEquals("Images", tabs.getTabAt(1).getText().toString());
        assertEquals("Details", tabs.getTabAt(2).getText().toString());
        assertEquals("Converted: 2\nNot converted: 1", ((TextView) activity.findViewById(R.id.resultsGeneralTextView)).getText().toString());

        RecyclerView images = list(activity, ResultsImagesFragment.class);
        RecyclerView details = list(activity, ResultsDetailsFragment.class);
        assertEquals(3, images.getAdapter().getItemCount());
        assertEquals(3, details.getAdapter().getItemCount());
        assertRow(details, 0, "Done", R.id.resolutionTextView, "400x300 * 200x150 ");
        assertRow(details, 1, "Error", R.id.sizeTextView, "The image could not be decoded");
        assertRow(details, 2, "Done", R.id.resolutionTextView, "300x400 * 150x200 ");

        // A long press selects the failed result, a tap adds the portrait; only the portrait has an output.
        longPress(thumbnail(images, 1));
        assertEquals("1/3", activity.mActionMode.getTitle().toString());
        thumbnail(details, 2).performClick();
        assertEquals("2/3", activity.mActionMode.getTitle().toString());
        activity.mImageMultiSelectActionModeCallback.onActionItemClicked(activity.mActionMode, new RoboMenuItem(R.id.shareImages));
        assertShared(activity, new int[][]{{150, 200}});

        // Tapping the selected ones again deselects them; the last one ends the mode.
        thumbnail(details, 2).performClick();
        assertEquals("1/3", activity.mActionMode.getTitle().toString());
        thumbnail(images, 1).performClick();
        assertNull(activity.mActionMode);

        activity.onOptionsItemSelected(new RoboMenuItem(R.id.shareAllImages));
        assertShared(activity, new int[][]{{200, 150}, {150, 200}});

        thumbnail(images, 2).performClick();
        Intent viewer = shadowOf(activity).getNextStartedActivity();
        assertEquals(ViewImageActivity.class.getName(), viewer.getComponent().getClassName());
        assertEquals(2, viewer.getIntExtra("selectedIndex", -1));
        assertEquals(3, Globals.mImageViewerImages.size());

        longPress(thumbnail(details, 0));
        assertEquals("1/3", activity.mActionMode.getTitle().toString());
    }

    private static RecyclerView list(ResultsActivity activity, Class<? extends Fragment> fragmentClass) {
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments())
            if (fragment.getClass() == fragmentClass)
                return fragment.getView().findViewById(R.id.mainRecyclerView);
        throw new AssertionError(fragmentClass.getSimpleName() + " not shown");
    }

    private static View thumbnail(RecyclerView list, int position) {
        TestHost.idle();
        return list.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.thumbnailImageView);
    }

    /**
     * A finger held on the view past the long-press timeout, then lifted.
     */
    static void longPress(View view) {
        long down = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, 1, 1, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ViewConfiguration.getLongPressTimeout() + ViewConfiguration.getTapTimeout()));
        view.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, 1, 1, 0));
        TestHost.idle();
    }

    private static void assertRow(RecyclerView details, int position, String status, int textViewId, String text) {
        View row = details.findViewHolderForAdapterPosition(position).itemView;
        assertEquals(status, ((TextView) row.findViewById(R.id.statusTextView)).getText().toString());
        assertEquals(text, ((TextView) row.findViewById(textViewId)).getText().toString());
    }

    /**
     * The chooser wraps a multiple send whose streams, read as the receiving app would, are images
     * of the given sizes.
     */
    private static void assertShared(ResultsActivity activity, int[][] sizes) throws Exception {
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND_MULTIPLE, send.getAction());
        ArrayList<Uri> uris = send.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
        assertEquals(sizes.length, uris.size());
        for (int i = 0; i < sizes.length; i++) {
            assertEquals("com.jag.photo.resize.contentProvider.MyFileProvider", uris.get(i).getAuthority());
            try (InputStream inputStream = activity.getContentResolver().openInputStream(uris.get(i))) {
                Bitmap bitmap = BitmapFactory.decodeStream(inputStream);
                assertEquals(sizes[i][0], bitmap.getWidth());
                assertEquals(sizes[i][1], bitmap.getHeight());
            }
        }
    }
}
