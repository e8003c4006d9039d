/*
 * Tests MainActivity's File tab. Each output format spinner position yields files of that type,
 * and a low JPEG quality gives a smaller file. The quality field and seek bar track each other and
 * are hidden for PNG and WebP. Picking an output folder persists a write permission for the tree,
 * shows its path and stores it in the conversion settings.
 */
package com.zaltazo.photoresizer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.view.View;
import android.widget.EditText;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;

import com.zaltazo.photoresizer.activity.MainActivity;
import com.zaltazo.photoresizer.classes.Globals;
import com.zaltazo.photoresizer.classes.ImageItem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class FileTabTest {

    @Test
    public void eachOutputFormatGivesFilesOfItsTypeAndLowerQualityASmallerJpeg() throws Exception {
        File folder = TestHost.start("FileTabTest");
        Globals.mImages.add(new ImageItem(TestHost.writeImage(new File(folder, "in/a.jpg"), 400, 300, Bitmap.CompressFormat.JPEG)));
        Globals.mImages.add(new ImageItem(TestHost.writeImage(new File(folder, "in/b.png"), 400, 300, Bitmap.CompressFormat.PNG)));
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        TestHost.idle();
        MainActivityTest.setPixels(activity, "200", "200");
        // One row per spinner position: 0 keeps each input's type, while 1, 2 and 3 give JPEG, PNG
        // and WebP, as the names show.
        String[][] expected = {{"a.jpg", "b.png"}, {"a.jpg", "b.jpg"}, {"a.png", "b.png"}, {"a.webp", "b.webp"}};
        for (int format = 0; format < 4; format++) {
            ((Spinner) activity.findViewById(R.id.outputFileFormatSpinner)).setSelection(format);
            ((EditText) activity.findViewById(R.id.imageQualityEditText)).setText(format == 1 ? "10" : "95");
            // Each format writes to its own folder, so no run overwrites another's files.
            File output = TestHost.convert(activity, new File(folder, "out" + format));
            for (String name : expected[format]) {
                BitmapFactory.Options options = new BitmapFactory.Options();
                // decodeFile fills outMimeType from the file's content, so the encoding is
                // checked, not just the name.
                assertEquals(200, BitmapFactory.decodeFile(new File(output, name).getAbsolutePath(), options).getWidth());
                // Names are one letter and a dot, so substring(2) is the extension; "jpg" maps to
                // the MIME subtype "jpeg".
                String extension = name.substring(2);
                assertEquals("image/" + (extension.equals("jpg") ? "jpeg" : extension), options.outMimeType);
            }
        }
        assertTrue(new File(folder, "out1/a.jpg").length() < new File(folder, "out0/a.jpg").length());
    }

    @Test
    public void qualityFieldAndSeekBarFollowEachOtherAndHideForPngAndWebp() {
        TestHost.start("FileTabTest");
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        TestHost.idle();
        EditText field = activity.findViewById(R.id.imageQualityEditText);
        SeekBar seekBar = activity.findViewById(R.id.imageQualitySeekBar);
        field.setText("55");
        assertEquals(55, seekBar.getProgress());
        // 150 is past the seek bar's range and leaves it at 100.
        field.setText("150");
        assertEquals(100, seekBar.getProgress());
        SeekBar.OnSeekBarChangeListener listener = shadowOf(seekBar).getOnSeekBarChangeListener();
        // The tracking calls surround setProgress as a user drag would, and the field then shows
        // "30".
        listener.onStartTrackingTouch(seekBar);
        seekBar.setProgress(30);
        listener.onStopTrackingTouch(seekBar);
        assertEquals("30", field.getText().toString());

        Spinner spinner = activity.findViewById(R.id.outputFileFormatSpinner);
        // Indexed by spinner position: the two JPEG-capable positions show quality, while PNG (2)
        // and WebP (3) hide it.
        int[] visibilities = {View.VISIBLE, View.VISIBLE, View.GONE, View.GONE};
        // The order 2, 1, 3, 0 switches between hidden and shown on every step, so each change is
        // seen.
        for (int format : new int[]{2, 1, 3, 0}) {
            spinner.setSelection(format);
            // Runs posted work before the visibility is read.
            TestHost.idle();
            assertEquals(visibilities[format], activity.findViewById(R.id.imageQualityRelativeLayout).getVisibility());
        }
    }

    @Test
    public void pickingTheOutputFolderPersistsItsPermissionAndShowsIt() {
        File folder = TestHost.start("FileTabTest");
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        TestHost.idle();
        TextView location = activity.findViewById(R.id.outputLocationTextView);
        // With no folder chosen yet, the label shows the not-set text in red.
        assertEquals(activity.getString(R.string.fileSettings_outputPathNotSet), location.getText().toString());
        assertEquals(Color.RED, location.getCurrentTextColor());

        activity.findViewById(R.id.selectOutputFolderButton).performClick();
        Intent request = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_OPEN_DOCUMENT_TREE, request.getAction());
        Uri tree = TestHost.treeUri(new File(folder, "picked"));
        // The reply grants read, write and persistable flags, so the activity can take a persisted
        // permission for the tree.
        shadowOf(activity).receiveResult(request, Activity.RESULT_OK, new Intent().setData(tree).addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION
                | Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_PERSISTABLE_URI_PERMISSION));

        assertEquals(tree, activity.getContentResolver().getPersistedUriPermissions().get(0).getUri());
        assertTrue(activity.getContentResolver().getPersistedUriPermissions().get(0).isWritePermission());
        // The label shows the tree's path, and the settings keep the full Uri string.
        assertEquals(tree.getPath(), location.getText().toString());
        assertEquals(tree.toString(), Globals.mConversionSettings.mFileSettings.getOutputUriString());
    }
}
