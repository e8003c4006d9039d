/*
 * Drives FileFolderPickerActivity over a small folder tree. Breadcrumbs and the list follow row
 * taps, back selects the previous crumb, and the first crumb shows the storage root. The floating
 * button returns the shown folder's path with RESULT_OK and finishes. Opened without
 * "initialPath", it shows only the storage crumb, and back cancels. StorageUtils is first checked
 * to give a path the longer of two card roots that share a prefix.
 */
package com.zaltazo.photoresizer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.view.Menu;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import com.android.externalstorage.ExternalStorageProvider;
import com.zaltazo.photoresizer.activity.FileFolderPickerActivity;
import com.zaltazo.photoresizer.classes.BreadcrumbItem;
import com.zaltazo.photoresizer.classes.StorageUtils;
import com.zaltazo.photoresizer.views.BreadcrumbLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class FolderPickerTest {

    @Test
    public void browsesWithBreadcrumbsAndReturnsTheShownFolder() throws Exception {
        File folder = TestHost.start("picker");
        // Two cards, the first named as the start of the second's name, that are taken out later.
        File mounts = new File(folder, "mounts");
        // Each line gives a device, a mount point, a file system and options; the mount points are
        // /storage/sdcard1 and /storage/sdcard10.
        Files.write(mounts.toPath(), "/dev/block/vold/179:1 /storage/sdcard1 vfat rw 0 0\n/dev/block/vold/179:2 /storage/sdcard10 vfat rw 0 0\n".getBytes());
        // Clears what StorageUtils found earlier, so the list below comes only from this file.
        StorageUtils.reset();
        StorageUtils.getStorageList(mounts.getPath());
        // The path also starts with "/storage/sdcard1", yet the expected root is
        // /storage/sdcard10.
        assertEquals("/storage/sdcard10", StorageUtils.getRootOfPath("/storage/sdcard10/DCIM"));
        useStandInAsDeviceStorage();
        new File(folder, "a/b").mkdirs();
        new File(folder, "a/c").mkdirs();
        Intent intent = new Intent().putExtra("initialPath", new File(folder, "a").getAbsolutePath());
        FileFolderPickerActivity activity = Robolectric.buildActivity(FileFolderPickerActivity.class, intent).setup().get();
        BreadcrumbLayout crumbs = activity.findViewById(R.id.breadcrumbLayout);
        RecyclerView list = activity.findViewById(R.id.mainRecyclerView);
        String storage = activity.getString(R.string.fileFolderPicker_internalStorage);
        // The crumbs show the test folder, "picker", directly under the storage root, and its
        // child "a".
        assertEquals(List.of(storage, "picker", "a"), texts(crumbs));
        assertEquals(List.of("b", "c"), names(list));
        // Runs posted work before the toolbar menu is read.
        TestHost.idle();
        Menu menu = ((Toolbar) activity.findViewById(R.id.toolbarAB)).getMenu();
        // No card is left after the reset in useStandInAsDeviceStorage, so neither storage-switch
        // item shows.
        assertFalse(menu.findItem(R.id.sdCardMenuItem).isVisible() || menu.findItem(R.id.internalStorageMenuItem).isVisible());

        row(list, "b").performClick();
        assertEquals(List.of(storage, "picker", "a", "b"), texts(crumbs));
        // "b" has no subfolders, so its list is empty.
        assertEquals(List.of(), names(list));
        // At the last crumb there is no next one: the call returns false and the selection stays
        // at 3.
        assertFalse(crumbs.setNextItemAsSelected());
        assertEquals(3, crumbs.getSelectedIndex());
        // Back selects crumb 2, "a", and its children are listed again.
        activity.onBackPressed();
        assertEquals(2, crumbs.getSelectedIndex());
        assertEquals(List.of("b", "c"), names(list));

        // The first crumb lists the storage root, which holds the "picker" folder.
        crumbs.mItems.get(0).mTextView.performClick();
        assertTrue(names(list).contains("picker"));
        row(list, "picker").performClick();
        // Tapping "picker" from the root gives the crumbs storage and "picker", replacing the
        // deeper ones.
        assertEquals(List.of(storage, "picker"), texts(crumbs));
        activity.findViewById(R.id.floatingActionButton).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertEquals(folder.getAbsolutePath(), shadowOf(activity).getResultIntent().getStringExtra("path"));
        assertTrue(activity.isFinishing());

        // Without "initialPath" the picker starts at the storage root.
        FileFolderPickerActivity atRoot = Robolectric.setupActivity(FileFolderPickerActivity.class);
        assertEquals(List.of(storage), texts(atRoot.findViewById(R.id.breadcrumbLayout)));
        atRoot.onBackPressed();
        assertEquals(Activity.RESULT_CANCELED, shadowOf(atRoot).getResultCode());
        assertTrue(atRoot.isFinishing());
    }

    private static List<String> names(RecyclerView list) {
        // Lays out a tall area so every row becomes a child; getChildCount counts only rows that
        // were laid out.
        list.measure(0, 0);
        list.layout(0, 0, 1080, 20000);
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++)
            names.add(((TextView) list.getChildAt(i).findViewById(R.id.titleTextView)).getText().toString());
        return names;
    }

    private static View row(RecyclerView list, String name) {
        // The click goes to the row's relativeLayout, the view that takes it.
        return list.getChildAt(names(list).indexOf(name)).findViewById(R.id.relativeLayout);
    }

    /**
     * The device's primary storage is the stand-in's folder, and StorageUtils looks for storage
     * again.
     */
    private static void useStandInAsDeviceStorage() {
        ShadowEnvironment.setExternalStorageDirectory(ExternalStorageProvider.ROOT_FOLDER.toPath());
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        StorageUtils.reset();
    }

    private static List<String> texts(BreadcrumbLayout crumbs) {
        List<String> texts = new ArrayList<>();
        for (BreadcrumbItem item : crumbs.mItems)
            texts.add(item.mTextView.getText().toString());
        return texts;
    }
}
