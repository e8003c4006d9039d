/*
 * Starts the app with the last-used project settings and saved preferences loaded into Globals,
 * and takes shared images into Globals.mImages when launched by a share intent. Three tab
 * fragments sit in a pager. The convert button has every tab store its settings, saves them as a
 * project, starts BatchConvertService with the image uris and shows a progress dialog. Local
 * broadcasts reach this screen only between onResume and onPause. They move the dialog forward
 * and, on the finish action, open ResultsActivity; BatchConvertService.mNeedToOpenResults catches
 * a finish that came while the screen was paused.
 */
package com.zaltazo.photoresizer.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.tabs.TabLayout;
import com.zaltazo.photoresizer.R;
import com.zaltazo.photoresizer.classes.CommonFunctions;
import com.zaltazo.photoresizer.classes.Globals;
import com.zaltazo.photoresizer.classes.ImageItem;
import com.zaltazo.photoresizer.classes.SvgIconManager;
import com.zaltazo.photoresizer.conversionsettings.ConversionSettings;
import com.zaltazo.photoresizer.fragment.BaseFragment;
import com.zaltazo.photoresizer.fragment.CommonProgressDialogFragment;
import com.zaltazo.photoresizer.fragment.FileFragment;
import com.zaltazo.photoresizer.fragment.RenameFragment;
import com.zaltazo.photoresizer.fragment.ResizeFragment;
import com.zaltazo.photoresizer.services.BatchConvertService;

import java.util.ArrayList;

/**
 * The launcher: the Resize, Rename and File tabs, and the convert button that starts
 * BatchConvertService and opens the results when it has finished.
 */
public class MainActivity extends BaseActivity {
    /**
     * Project name under which convert() saves the settings each time a batch starts, and so the
     * project that holds the settings of the last batch.
     */
    public static final String PROJECT_NAME = "Last used";

    ViewPager mViewPager;
    /**
     * Created together with the activity; the index order matches mTitles and is the order
     * convert() checks, and onOptionsItemSelected relies on index 2 holding the FileFragment.
     */
    BaseFragment[] mFragments = {new ResizeFragment(), new RenameFragment(), new FileFragment()};
    int[] mTitles = {R.string.mainActivity_resize, R.string.mainActivity_rename, R.string.mainActivity_file};
    CommonProgressDialogFragment mProgressDialog;
    BroadcastReceiver mBroadcastReceiver;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The saved project has to be in place before the tabs read it.
        ConversionSettings conversionSettings = Globals.mDatabaseWrapper.getProjectSettingsToLoadOnStart();
        // When the database has no project to load, the settings already in Globals stay, which on
        // a fresh process are a new ConversionSettings.
        if (conversionSettings != null)
            Globals.mConversionSettings = conversionSettings;
        CommonFunctions.loadPreferences();

        // BaseActivity.onCreate sets the content view (inside the drawer), so the findViewById
        // calls below only work after it.
        super.onCreate(savedInstanceState);
        CommonFunctions.checkAppPurchased(this);

        String action = getIntent().getAction();
        // Only share intents replace the picked images; a plain launcher start keeps whatever
        // Globals.mImages already holds.
        if (Intent.ACTION_SEND.equals(action) || Intent.ACTION_SEND_MULTIPLE.equals(action)) {
            Globals.mImages.clear();
            for (Uri uri : CommonFunctions.getUrisFromIntent(getIntent()))
                Globals.mImages.add(new ImageItem(uri));
        }

        mViewPager = findViewById(R.id.viewPagerView);
        // A limit equal to the tab count keeps all three pages alive, so every fragment has its
        // views when convert() calls fillSettings on it.
        mViewPager.setOffscreenPageLimit(mFragments.length);
        mViewPager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                return mFragments[position];
            }

            // After a rotation the pager hands back the tab that the system restored; that one is
            // shown, so it is the one whose settings are read.
            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                return mFragments[position] = (BaseFragment) super.instantiateItem(container, position);
            }

            @Override
            public int getCount() {
                return mFragments.length;
            }

            @Override
            public CharSequence getPageTitle(int position) {
                return getString(mTitles[position]);
            }
        });
        ((TabLayout) findViewById(R.id.tabLayout)).setupWithViewPager(mViewPager);

        FloatingActionButton convertButton = findViewById(R.id.floatingActionButton);
        convertButton.setImageDrawable(SvgIconManager.getSvgIcon(this, R.raw.svg_arrow_right2, Color.WHITE));
        convertButton.setOnClickListener(v -> convert());
    }

    @Override
    public int getContentViewId() {
        return R.layout.activity_main;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // A new receiver is registered on each resume and removed on each pause, so only
        // broadcasts sent while this screen is in front reach it.
        IntentFilter filter = new IntentFilter("com.jag.updateProgress");
        filter.addAction("com.jag.batchConvertFinished");
        mBroadcastReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // The finish action is checked first; any other matching action is treated as a
                // progress update.
                if ("com.jag.batchConvertFinished".equals(intent.getAction()))
                    openResults();
                else if (mProgressDialog != null) {
                    // Missing extras read as 0, so a broadcast without them resets the dialog to 0
                    // of 0.
                    mProgressDialog.setMaxProgress(intent.getIntExtra("max", 0));
                    mProgressDialog.setProgress(intent.getIntExtra("progress", 0));
                }
            }
        };
        LocalBroadcastManager.getInstance(this).registerReceiver(mBroadcastReceiver, filter);

        // The batch finished while this screen was away.
        if (BatchConvertService.mNeedToOpenResults)
            openResults();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Pairs with the registration in onResume; broadcasts sent while paused are lost, which is
        // why onResume also checks the service flag.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mBroadcastReceiver);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.main_menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.selectImages) {
            ((FileFragment) mFragments[2]).openListOfSelectedImagesActivity();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Every tab stores its settings; the first that refuses keeps the user on its tab.
     */
    void convert() {
        // For example, if the Rename tab (index 1) returns false, the pager switches to it and
        // nothing is saved or started, even though the Resize tab has already stored its settings.
        for (int i = 0; i < mFragments.length; i++) {
            if (!mFragments[i].fillSettings()) {
                mViewPager.setCurrentItem(i);
                return;
            }
        }
        // Saved only after every tab has accepted, so the saved project never holds half-filled
        // settings.
        Globals.mDatabaseWrapper.saveProjectSettings(Globals.mConversionSettings, PROJECT_NAME, true);

        // The uris travel as strings in a string list extra named "uris", in the order of
        // Globals.mImages.
        ArrayList<String> uris = new ArrayList<>();
        for (ImageItem imageItem : Globals.mImages)
            uris.add(imageItem.mUri.toString());
        Intent intent = new Intent(this, BatchConvertService.class);
        intent.putStringArrayListExtra("uris", uris);
        startService(intent);

        // The dialog's maximum is the number of images and it starts at 0; the broadcasts then
        // update both values.
        mProgressDialog = (CommonProgressDialogFragment) CommonProgressDialogFragment.newInstance(R.string.mainActivity_converting, true, uris.size(), 0);
        mProgressDialog.show(getFragmentManager(), "progress_dialog");
    }

    void openResults() {
        // Cleared first, so a later onResume does not open the results a second time.
        BatchConvertService.mNeedToOpenResults = false;
        if (mProgressDialog != null) {
            // Allowing state loss lets the dialog be dismissed even when the activity state has
            // already been saved, without throwing.
            mProgressDialog.dismissAllowingStateLoss();
            mProgressDialog = null;
        }
        startActivity(new Intent(this, ResultsActivity.class));
    }
}
