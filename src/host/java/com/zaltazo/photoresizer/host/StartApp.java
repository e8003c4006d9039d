package com.zaltazo.photoresizer.host;

import android.Manifest;
import android.content.Intent;
import android.content.pm.ProviderInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import com.android.externalstorage.ExternalStorageProvider;
import com.zaltazo.photoresizer.activity.MainActivity;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * The host's start: runs the app in Robolectric as Android would start it (the storage stand-in
 * registered, the launcher activity launched) and writes a picture of its screen to
 * target/screens/main.png. `mvn -q test-compile exec:exec@start` runs it.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {
    /**
     * Runs the test class under JUnit without Maven's test phase. Each failure's trace goes to
     * stderr, and the exit code is 1 if anything failed.
     */
    public static void main(String[] args) {
        Result result = JUnitCore.runClasses(StartApp.class);
        for (Failure failure : result.getFailures())
            System.err.println(failure.getTrace());
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    /**
     * Registers the stand-in for the device's external storage provider, as the system has it.
     */
    public static void registerStorage() {
        ProviderInfo info = new ProviderInfo();
        info.authority = ExternalStorageProvider.AUTHORITY;
        info.exported = true;
        info.grantUriPermissions = true;
        info.readPermission = Manifest.permission.MANAGE_DOCUMENTS;
        info.writePermission = Manifest.permission.MANAGE_DOCUMENTS;
        // create(info) registers the provider under AUTHORITY, so content resolver calls in the
        // app reach it with these permissions.
        Robolectric.buildContentProvider(ExternalStorageProvider.class).create(info);
    }

    @Test
    public void start() throws IOException {
        registerStorage();
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        // setup() takes the activity through create, start, resume and visible, so the decor view
        // is laid out before it is drawn.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, launch).setup().get();

        View screen = activity.getWindow().getDecorView();
        // createBitmap throws when the width or height is 0, which is what an unlaid-out decor
        // view would report.
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        File file = new File("target/screens/main.png");
        // The folder is created first because FileOutputStream throws when target/screens is
        // missing. The path is relative to the working directory.
        file.getParentFile().mkdirs();
        try (OutputStream outputStream = new FileOutputStream(file)) {
            // PNG is lossless, so the quality value has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, outputStream);
        }
        System.out.println("Main screen drawn to " + file.getAbsolutePath());
    }
}
