/*
 * Supplies the three tabs of the results screen: general, images and details. getItem and
 * getPageTitle switch on the same positions. Position 1 is images, 2 is details, and any other
 * value, including 0, is general, so each page stays paired with its title. getCount has to match
 * the number of pages these switches provide.
 */
package com.zaltazo.photoresizer.adapter;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import com.zaltazo.photoresizer.R;
import com.zaltazo.photoresizer.classes.CommonFunctions;
import com.zaltazo.photoresizer.fragment.ResultsDetailsFragment;
import com.zaltazo.photoresizer.fragment.ResultsGeneralFragment;
import com.zaltazo.photoresizer.fragment.ResultsImagesFragment;

public class ResultsViewPagerAdapter extends FragmentStatePagerAdapter {

    public ResultsViewPagerAdapter(@NonNull FragmentManager fm) {
        super(fm);
    }

    @NonNull
    @Override
    public Fragment getItem(int position) {
        // Returns a new fragment on each call; the pager keeps, saves and restores the instances
        // itself.
        switch(position){
            case 1:
                return new ResultsImagesFragment();
            case 2:
                return new ResultsDetailsFragment();
            default:
                return new ResultsGeneralFragment();
        }
    }

    @Override
    public int getCount() {
        // Three pages, positions 0 to 2.
        return 3;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        switch(position){
            case 1:
                return CommonFunctions.getString(R.string.resultsActivity_images);
            case 2:
                return CommonFunctions.getString(R.string.resultsActivity_details);
            default:
                return CommonFunctions.getString(R.string.resultsActivity_general);
        }
    }
}
