package com.zaltazo.photoresizer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.zaltazo.photoresizer.activity.MainActivity;
import com.zaltazo.photoresizer.classes.CommonFunctions;
import com.zaltazo.photoresizer.services.ThumbnailGeneratorService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.IntentServiceController;

import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;

@RunWith(RobolectricTestRunner.class)
public class ThumbnailsTest {

    @Test
    public void theServiceMakesTheThumbnailAndTheStripShowsItWithItsSizes() throws Exception {
        File folder = TestHost.start("thumbs");
        File image = new File(folder, "photo.jpg");
        Uri uri = TestHost.writeImage(image, 400, 300, Bitmap.CompressFormat.JPEG);
        MainActivity activity = TestHost.share(uri);
        assertNull(thumbnail(cell(activity)));

        List<String> loaded = new ArrayList<>();
        LocalBroadcastManager.getInstance(activity).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                loaded.add(intent.getStringExtra("uri"));
            }
        }, new IntentFilter("com.jag.bitmapLoaded"));
        Intent started = TestHost.nextStartedService(ThumbnailGeneratorService.class);
        IntentServiceController<ThumbnailGeneratorService> service = Robolectric.buildIntentService(ThumbnailGeneratorService.class, started).create().handleIntent();
        TestHost.idle();
        assertEquals(List.of(uri.toString()), loaded);
        Field executor = ThumbnailGeneratorService.class.getDeclaredField("mExecutor");
        executor.setAccessible(true);
        assertTrue(((ExecutorService) executor.get(service.destroy().get())).isShutdown());
        ((ViewPager) activity.findViewById(R.id.viewPagerView)).setCurrentItem(2);
        TestHost.idle();

        View cell = cell(activity);
        Bitmap thumbnail = thumbnail(cell);
        assertEquals(300, thumbnail.getWidth());
        assertEquals(225, thumbnail.getHeight());
        int left = thumbnail.getPixel(30, 112), right = thumbnail.getPixel(270, 112);
        assertTrue(Color.red(left) > 200 && Color.blue(left) < 60 && Color.blue(right) > 200 && Color.red(right) < 60);
        assertEquals("400x300\n(" + CommonFunctions.getFileSize(image.length()) + ")",
                ((TextView) cell.findViewById(R.id.sizeTextView)).getText().toString());
    }

    private static Bitmap thumbnail(View cell) {
        return ((BitmapDrawable) ((ImageView) cell.findViewById(R.id.thumbnailImageView)).getDrawable()).getBitmap();
    }

    /**
     * The first cell of the File tab's strip of selected images.
     */
    private static View cell(MainActivity activity) {
        RecyclerView strip = activity.findViewById(R.id.mainRecyclerView);
        strip.measure(0, 0);
        strip.layout(0, 0, 1080, 500);
        return strip.getChildAt(0);
    }
}
