package com.zaltazo.photoresizer;

import android.content.ClipData;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Looper;
import android.provider.DocumentsContract;

import com.android.externalstorage.ExternalStorageProvider;
import com.android.vending.billing.PlayStoreBillingStandIn;
import com.zaltazo.photoresizer.classes.Globals;
import com.zaltazo.photoresizer.conversionsettings.ConversionSettings;
import com.zaltazo.photoresizer.activity.MainActivity;
import com.zaltazo.photoresizer.host.StartApp;
import com.zaltazo.photoresizer.services.BatchConvertService;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

import static org.robolectric.Shadows.shadowOf;

/**
 * What the tests share: a fresh process state, the storage stand-in, and images in its folder.
 */
public class TestHost {
    /**
     * Gives the test what a new process has, registers the storage stand-in and returns an empty
     * folder of the stand-in's storage named after the test.
     */
    public static File start(String folderName) {
        Globals.mConversionSettings = new ConversionSettings();
        Globals.mImages.clear();
        Globals.mResults.clear();
        Globals.mErrorMessages.clear();
        Globals.preferencesLoaded = false;
        Globals.isPurchased = false;
        Globals.showPurchaseNotification = false;
        Globals.isFirstTimePurchase = false;
        PlayStoreBillingStandIn.reset();
        StartApp.registerStorage();
        File folder = new File(ExternalStorageProvider.ROOT_FOLDER, folderName);
        delete(folder);
        folder.mkdirs();
        return folder;
    }

    private static void delete(File file) {
        File[] children = file.listFiles();
        if (children != null)
            for (File child : children)
                delete(child);
        file.delete();
    }

    /**
     * Writes a two-coloured image (left half red, right half blue) and returns its document URI.
     */
    public static Uri writeImage(File file, int width, int height, Bitmap.CompressFormat format) throws IOException {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.RED);
        for (int x = width / 2; x < width; x++)
            for (int y = 0; y < height; y++)
                bitmap.setPixel(x, y, Color.BLUE);
        file.getParentFile().mkdirs();
        try (OutputStream outputStream = new FileOutputStream(file)) {
            bitmap.compress(format, 100, outputStream);
        }
        return documentUri(file);
    }

    public static Uri documentUri(File file) {
        return DocumentsContract.buildDocumentUri(ExternalStorageProvider.AUTHORITY, documentId(file));
    }

    /**
     * The tree URI the system folder picker gives for the folder.
     */
    public static Uri treeUri(File folder) {
        folder.mkdirs();
        return DocumentsContract.buildTreeDocumentUri(ExternalStorageProvider.AUTHORITY, documentId(folder));
    }

    private static String documentId(File file) {
        return ExternalStorageProvider.ROOT_ID + ":" + file.getAbsolutePath().substring(ExternalStorageProvider.ROOT_FOLDER.getAbsolutePath().length() + 1);
    }

    public static Bitmap decode(File file) {
        return BitmapFactory.decodeFile(file.getAbsolutePath());
    }

    public static ClipData clipData(Uri... uris) {
        ClipData clipData = ClipData.newRawUri("", uris[0]);
        for (int i = 1; i < uris.length; i++)
            clipData.addItem(new ClipData.Item(uris[i]));
        return clipData;
    }

    /**
     * Starts the main activity with the images shared into the app, as another app shares them.
     */
    public static MainActivity share(Uri... images) {
        Intent share = new Intent(images.length == 1 ? Intent.ACTION_SEND : Intent.ACTION_SEND_MULTIPLE).setType("image/*");
        share.setClipData(clipData(images));
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, share).setup().get();
        idle();
        return activity;
    }

    /**
     * Sets the output folder, clicks the convert button and runs the started conversion; returns
     * the folder.
     */
    public static File convert(MainActivity activity, File output) {
        Globals.mConversionSettings.mFileSettings.setOutputUriString(output == null ? null : treeUri(output).toString());
        activity.findViewById(R.id.floatingActionButton).performClick();
        Robolectric.buildIntentService(BatchConvertService.class, nextStartedService(BatchConvertService.class)).create().handleIntent();
        idle();
        return output;
    }

    /**
     * The next start of the service, passing over the starts of other services.
     */
    public static Intent nextStartedService(Class<?> serviceClass) {
        Intent intent;
        do
            intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        while (intent != null && !intent.getComponent().getClassName().equals(serviceClass.getName()));
        return intent;
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }
}
