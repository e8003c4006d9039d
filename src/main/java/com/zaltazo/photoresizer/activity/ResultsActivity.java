/*
 * Shows resize results in tabbed pages and lets the user open one in the image viewer, share all
 * results, or share a chosen subset. Results live in Globals.mResults, which the fragments also
 * use; the fragments report taps back through OnResultItemClickListener. Selection is stored on
 * each ResultItem, so after any change every page fragment is told to refresh. A long press starts
 * a multi-select action mode, later clicks toggle items, and ending the mode clears all
 * selections. RESULT_OK is set at creation, so the caller receives it however the screen is left.
 */
package com.zaltazo.photoresizer.activity;

import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import androidx.appcompat.view.ActionMode;

import com.google.android.material.tabs.TabLayout;
import com.zaltazo.photoresizer.R;
import com.zaltazo.photoresizer.adapter.ResultsViewPagerAdapter;
import com.zaltazo.photoresizer.classes.CommonFunctions;
import com.zaltazo.photoresizer.classes.Globals;
import com.zaltazo.photoresizer.classes.ResultItem;
import com.zaltazo.photoresizer.classes.SvgIconManager;
import com.zaltazo.photoresizer.contentProvider.MyFileProvider;
import com.zaltazo.photoresizer.fragment.BaseResultsFragment;
import com.zaltazo.photoresizer.interfaces.OnResultItemClickListener;
import com.zaltazo.photoresizer.views.MyViewPager;

import java.util.ArrayList;

public class ResultsActivity extends BaseActivity implements OnResultItemClickListener {
    TabLayout mTabLayout;



    MyViewPager mViewPager;
    ResultsViewPagerAdapter mMainPageAdapter;

    public ActionMode.Callback mImageMultiSelectActionModeCallback=null;
    public ActionMode mActionMode=null;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setupViews();
        setTitle(R.string.resultsActivity_results);
        setResult(RESULT_OK);

    }


    @Override
    public int getContentViewId() {
        return R.layout.activity_results;
    }

    public void setupViews()
    {



        mTabLayout = findViewById(R.id.tabLayout);
        mViewPager = findViewById(R.id.viewPagerView);



        mMainPageAdapter = new ResultsViewPagerAdapter(getSupportFragmentManager());
        mViewPager.setAdapter(mMainPageAdapter);
        // Keeps up to four pages on each side of the current one attached instead of destroying
        // them when the user swipes away.
        mViewPager.setOffscreenPageLimit(4);
        mViewPager.setPagingEnabled(true);

        // Tab titles and tab count come from the pager's adapter, and selecting a tab moves the
        // pager.
        mTabLayout.setupWithViewPager(mViewPager);

    }




    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.results_menu, menu);
        createActionIcons(menu);
        return true;
    }


    /**
     * Reached from onActionItemClicked in the action mode, where sharing covers only selected
     * results, unlike the toolbar's share-all. Returns true for every item.
     */
    @Override
    public boolean onContextItemSelected(MenuItem item) {


        switch (item.getItemId()) {
            case R.id.shareImages:
                shareImages(true);
                break;
            default:
                break;

        }

        return true;

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {
            case R.id.shareAllImages:
                shareImages(false);
                break;
            default:
                break;

        }

        return true;

    }

    @Override
    public void onResultItemClick(ResultItem resultItem) {
        processImageClick(resultItem);
    }

    @Override
    public void onResultItemLongPressClick(ResultItem resultItem) {
        switchToMultiSelect();
        // The mode is started first and the item selected second, so setActionModeTitle finds a
        // mode and shows e.g. 1/3.
        resultItem.mSelected=true;
        notifyAllFragmentAboutChanges();
        setActionModeTitle();
    }
    private void prepareActionModes()
    {
        mImageMultiSelectActionModeCallback=new ActionMode.Callback() {
            @Override
            public boolean onCreateActionMode(ActionMode mode, Menu menu) {
                mode.getMenuInflater().inflate(R.menu.results_context_menu, menu);
                createActionIcons(menu);
                setActionModeBackgroundColor();
                return true;
            }

            @Override
            public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
                return false;
            }

            @Override
            public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
                onContextItemSelected(item);

                return false;
            }

            @Override
            public void onDestroyActionMode(ActionMode mode) {
                // Clears selection across all of Globals.mResults, not just the visible page, then
                // refreshes every page.
                setSelectionForAllItems(false);
                notifyAllFragmentAboutChanges();
                mActionMode=null;
            }
        };
    }

    private void switchToMultiSelect()
    {
        if (mImageMultiSelectActionModeCallback==null)
            prepareActionModes();

        // A mode already running keeps its selection.
        if (mActionMode == null)
            mActionMode=startSupportActionMode(mImageMultiSelectActionModeCallback);

    }

    /**
     * instantiateItem is used to get the fragment for every position, including pages not on
     * screen. Each one is cast to BaseResultsFragment, so every page must be one.
     */
    private void notifyAllFragmentAboutChanges() {
        for (int i=0;i<mMainPageAdapter.getCount();i++) {
            BaseResultsFragment fragment = (BaseResultsFragment)mMainPageAdapter.instantiateItem(mViewPager, i);

            fragment.notifyDataChanged();
        }

    }

    /**
     * Builds one ACTION_SEND_MULTIPLE intent. Results without a result URI are skipped, and the
     * shared URIs are built from each result's file path via MyFileProvider. The MIME type is that
     * of the last included result, and stays null when none is included.
     */
    private void shareImages(boolean onlySelected)
    {
        Intent shareIntent = new Intent();
        shareIntent.setAction(Intent.ACTION_SEND_MULTIPLE);

        ArrayList<Uri> imageUris=new ArrayList<>();

        String type=null;
        for (ResultItem item:Globals.mResults)
        {
            if (!onlySelected || item.mSelected) {
                if (item.mResultUri != null) {
                    imageUris.add(MyFileProvider.getUriFromPath(item.mResultPath,this));

                    type=CommonFunctions.getMimeType(item.mResultUri);
                }
            }
        }


        shareIntent.setType(type);
        shareIntent.putExtra(Intent.EXTRA_STREAM, imageUris);
        startActivity(Intent.createChooser(shareIntent, "Share"));
    }
    /**
     * In multi-select a click flips the item and may end the mode when nothing stays selected.
     * Otherwise the viewer list is replaced with all results and opened at this item.
     */
    private void processImageClick(ResultItem resultItem) {
        if (mActionMode!=null) {
            resultItem.mSelected = !resultItem.mSelected;
            notifyAllFragmentAboutChanges();
            cancelActionModeIfNeeded();
            setActionModeTitle();
        }
        else
        {
            Globals.mImageViewerImages.clear();
            Globals.mImageViewerImages.addAll(Globals.mResults);


            Intent intent=new Intent(this,ViewImageActivity.class);
            // open the viewer at the clicked result
            intent.putExtra("selectedIndex", Globals.mResults.indexOf(resultItem));
            startActivity(intent);


        }

    }

    private void cancelActionModeIfNeeded() {
        if (getNumberOfSelectedImages() == 0) {
            if (mActionMode != null)
                mActionMode.finish();
        }
    }

    int getNumberOfSelectedImages()
    {
        int counter=0;
        for (ResultItem item: Globals.mResults)
        {
            if (item.mSelected)
                counter++;
        }
        return counter;
    }

    void setSelectionForAllItems(boolean selected)
    {
        for (ResultItem item: Globals.mResults)
            item.mSelected=selected;
    }

    private void setActionModeTitle()
    {
        if (mActionMode==null)
            return;
        // For example, 2/6 when two of six results are selected.
        mActionMode.setTitle(getNumberOfSelectedImages()+"/"+Globals.mResults.size());
    }

    /**
     * Called for both the options menu and the action mode menu. Either item may be absent from a
     * given menu, so each lookup is null-checked, and both items get the same white share icon.
     */
    private void createActionIcons(Menu menu) {

        MenuItem item = menu.findItem(R.id.shareAllImages);
        if (item != null) {
            item.setIcon(SvgIconManager.getSvgIcon(this, R.raw.svg_share, Color.WHITE));
        }

        item = menu.findItem(R.id.shareImages);
        if (item != null) {
            item.setIcon(SvgIconManager.getSvgIcon(this, R.raw.svg_share, Color.WHITE));
        }
    }

}
