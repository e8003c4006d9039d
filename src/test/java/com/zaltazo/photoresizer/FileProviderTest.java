/*
 * Checks MyFileProvider. getUriFromPath gives a content Uri ending in /item/ and a number; the
 * same path gives the same Uri and another path a different one. Through the resolver, that Uri
 * yields the file's path, name, size, type and bytes. An id never handed out gives a null type, a
 * row with a null name, and FileNotFoundException on open.
 */
package com.zaltazo.photoresizer;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.ContentResolver;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;

import com.zaltazo.photoresizer.contentProvider.MyFileProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class FileProviderTest {

    @Test
    public void servesTheFileOfAnItemUri() throws Exception {
        File folder = TestHost.start("provider");
        File file = new File(folder, "shared.png");
        TestHost.writeImage(file, 40, 30, Bitmap.CompressFormat.PNG);
        Activity activity = Robolectric.setupActivity(Activity.class);
        Uri uri = MyFileProvider.getUriFromPath(file.getAbsolutePath(), activity);
        // The dots are escaped, so the authority must match literally and the id must be digits
        // only.
        assertTrue(uri.toString().matches("content://com\\.jag\\.photo\\.resize\\.contentProvider\\.MyFileProvider/item/\\d+"));
        assertEquals(uri, MyFileProvider.getUriFromPath(file.getAbsolutePath(), activity));
        assertNotEquals(uri, MyFileProvider.getUriFromPath(new File(folder, "other.jpg").getAbsolutePath(), activity));

        ContentResolver resolver = activity.getContentResolver();
        // Asked in this order, so cursor columns 0, 1 and 2 are path, name and size.
        String[] columns = {MediaStore.Images.Media.DATA, MediaStore.Images.Media.DISPLAY_NAME, MediaStore.Images.Media.SIZE};
        try (Cursor cursor = resolver.query(uri, columns, null, null, null)) {
            cursor.moveToFirst();
            assertEquals(file.getAbsolutePath(), cursor.getString(0));
            assertEquals("shared.png", cursor.getString(1));
            assertEquals(file.length(), cursor.getLong(2));
        }
        // The file written is a PNG, so its type is image/png.
        assertEquals("image/png", resolver.getType(uri));
        try (InputStream inputStream = resolver.openInputStream(uri)) {
            assertArrayEquals(Files.readAllBytes(file.toPath()), inputStream.readAllBytes());
        }

        // Integer.MAX_VALUE serves as an id that no path was given above.
        Uri unknown = MyFileProvider.getUriFromId(Integer.MAX_VALUE);
        assertNull(resolver.getType(unknown));
        // A query for the unknown id still returns a cursor, and its DISPLAY_NAME is null.
        try (Cursor cursor = resolver.query(unknown, null, null, null, null)) {
            cursor.moveToFirst();
            assertNull(cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.DISPLAY_NAME)));
        }
        assertThrows(FileNotFoundException.class, () -> resolver.openInputStream(unknown));
    }
}
