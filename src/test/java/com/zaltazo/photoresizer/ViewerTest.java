package com.zaltazo.photoresizer;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.graphics.Bitmap;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.zaltazo.photoresizer.activity.ViewImageActivity;
import com.zaltazo.photoresizer.classes.Globals;
import com.zaltazo.photoresizer.classes.ImageItem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class ViewerTest {

    @Test
    public void opensAtTheSelectedImageWithOnePagePerImage() throws Exception {
        File folder = TestHost.start("viewer");
        Globals.mImageViewerImages.clear();
        for (int i = 0; i < 3; i++)
            Globals.mImageViewerImages.add(new ImageItem(TestHost.writeImage(new File(folder, i + ".png"), 40, 30, Bitmap.CompressFormat.PNG)));

        ViewPager pager = open(2);
        assertEquals(3, pager.getAdapter().getCount());
        assertEquals(2, pager.getCurrentItem());
        for (int i = 0; i < 3; i++) {
            Fragment page = (Fragment) pager.getAdapter().instantiateItem(pager, i);
            assertEquals(Globals.mImageViewerImages.get(i).getUriForImageViewer(), page.getArguments().getString("uri"));
        }
        // -1 is what the opener sends for an item it could not find.
        assertEquals(0, open(-1).getCurrentItem());
    }

    private static ViewPager open(int selectedIndex) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ViewImageActivity.class).putExtra("selectedIndex", selectedIndex);
        ViewImageActivity activity = Robolectric.buildActivity(ViewImageActivity.class, intent).setup().get();
        TestHost.idle();
        return activity.findViewById(R.id.viewPagerView);
    }
}
