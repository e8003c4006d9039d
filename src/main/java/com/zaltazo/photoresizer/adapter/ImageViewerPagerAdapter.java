/*
 * Supplies one ImageViewerFragment per item to a swipeable pager, creating each fragment from its
 * ImageItemForViewer only when the pager asks for that page.
 */
package com.zaltazo.photoresizer.adapter;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import com.zaltazo.photoresizer.fragment.ImageViewerFragment;
import com.zaltazo.photoresizer.interfaces.ImageItemForViewer;

import java.util.ArrayList;

public class ImageViewerPagerAdapter extends FragmentStatePagerAdapter {

    ArrayList<ImageItemForViewer> mItems = new ArrayList<>();

    public ImageViewerPagerAdapter(FragmentManager fm) {
        super(fm);
    }

    @Override
    public Fragment getItem(int position) {
        return ImageViewerFragment.newInstance(mItems.get(position));
    }

    @Override
    public int getCount() {
        return mItems.size();
    }

    /**
     * Replaces the adapter's list with the given items but sends no change notification, so the
     * caller must call notifyDataSetChanged for an attached pager to update.
     */
    public void setItems(ArrayList<ImageItemForViewer> items) {
        mItems.clear();
        mItems.addAll(items);
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // Every page reports the same fixed title.
        return "Image viewer";
    }
}
