/*
 * Full-screen pager over the images in Globals.mImageViewerImages, opened at the index passed in
 * the selectedIndex extra. The pager is built before the index is read. The jump to that page is
 * posted to the main thread's queue, so it runs only after onCreate has returned and stored the
 * index.
 */
package com.zaltazo.photoresizer.activity;

import android.os.Bundle;
import android.os.Handler;

import com.zaltazo.photoresizer.R;
import com.zaltazo.photoresizer.adapter.ImageViewerPagerAdapter;
import com.zaltazo.photoresizer.classes.CommonFunctions;
import com.zaltazo.photoresizer.classes.Globals;
import com.zaltazo.photoresizer.views.MyViewPager;

public class ViewImageActivity extends BaseActivity {
    MyViewPager mViewPager;
    ImageViewerPagerAdapter mMainPageAdapter;
    int mSelectedIndex = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setupViews();

        if (getIntent() != null) {
            mSelectedIndex = getIntent().getIntExtra("selectedIndex", 0);
            // An index of -1, as indexOf yields for a missing item, and a missing extra, which
            // defaults to 0, both open the first page.
            if (mSelectedIndex == -1)
                mSelectedIndex = 0;
        }
    }


    @Override
    public int getContentViewId() {
        return R.layout.activity_view_image;
    }

    private void setupViews() {

        mViewPager = findViewById(R.id.viewPagerView);
        mViewPager.setPageMargin((int) CommonFunctions.getPixelsFromDip(5));


        mMainPageAdapter = new ImageViewerPagerAdapter(getSupportFragmentManager());
        mMainPageAdapter.setItems(Globals.mImageViewerImages);
        mViewPager.setAdapter(mMainPageAdapter);
        mViewPager.setOffscreenPageLimit(3);
        mViewPager.setPagingEnabled(true);


        // posted so the index read in onCreate is applied after setup
        final Handler h = new Handler();
        h.postDelayed(new Runnable() {
            @Override
            public void run() {
                // Passing false jumps straight to the page without a scroll animation.
                mViewPager.setCurrentItem(mSelectedIndex, false);
            }
        }, 0);
    }
}
