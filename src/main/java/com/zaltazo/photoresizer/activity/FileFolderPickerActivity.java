/*
 * Lets the user browse folders and hands one folder path back to the calling activity. onCreate
 * builds a breadcrumb trail from the optional "initialPath" extra, records a storage root in
 * mRootFolder, and points FileFolderPickerAdapter at the starting folder. After that, the adapter
 * reports each folder it enters through onFolderChanged, which appends a crumb. Crumb clicks, back
 * presses and the two storage menu items keep the adapter listing and the trail in step. The
 * floating button returns the adapter's current path under "path" with RESULT_OK, and backing out
 * past the first crumb returns RESULT_CANCELED.
 */
package com.zaltazo.photoresizer.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.zaltazo.photoresizer.R;
import com.zaltazo.photoresizer.adapter.FileFolderPickerAdapter;
import com.zaltazo.photoresizer.classes.BreadcrumbItem;
import com.zaltazo.photoresizer.classes.CommonFunctions;
import com.zaltazo.photoresizer.classes.StorageUtils;
import com.zaltazo.photoresizer.classes.SvgIconManager;
import com.zaltazo.photoresizer.views.BreadcrumbLayout;

import java.io.File;
import java.util.ArrayList;

public class FileFolderPickerActivity extends BaseActivity implements BreadcrumbLayout.OnBreadcrumbItemClickListener, FileFolderPickerAdapter.OnFileFolderPickerListener {

    RecyclerView mRecyclerView;
    FileFolderPickerAdapter mAdapter;
    BreadcrumbLayout mBreadcrumbLayout;
    /**
     * Folder that is listed when a crumb carrying no File (a root crumb) is clicked. onCreate sets
     * it, and the storage menu items replace it.
     */
    String mRootFolder=null;
    private FloatingActionButton mFloatingActionButton;
    private Toolbar mToolbar;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
          // May be null, in which case the picker starts at the internal storage root.
          String initialPath = intent.getStringExtra("initialPath");

        FrameLayout breadcrumbFrameLayout = findViewById(R.id.breadcrumbFrameLayout);

        mFloatingActionButton = findViewById(R.id.floatingActionButton);
        BitmapDrawable svgCheckBold = SvgIconManager.getSvgIcon(this, R.raw.svg_check_bold, Color.WHITE);
        mFloatingActionButton.setImageDrawable(svgCheckBold);

        // Confirms the folder the adapter is currently listing, not a tapped entry, and returns it
        // to the caller under the "path" extra.
        mFloatingActionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                String currentPath = mAdapter.getCurrentPath();
                intent.putExtra("path", currentPath);
                setResult(Activity.RESULT_OK, intent);
                finish();
            }
        });

         mBreadcrumbLayout = findViewById(R.id.breadcrumbLayout);
        mBreadcrumbLayout.setOnBreadcrumbItemClickListener(this);
        // Default root crumb with a null item. When an initial path is given,
        // setBreadcrumbsForFolder clears it and rebuilds the trail, so it only survives when the
        // extra is absent.
        mBreadcrumbLayout.addBreadcrumbItem(new BreadcrumbItem(CommonFunctions.getString(R.string.fileFolderPicker_internalStorage), null));

        mBreadcrumbLayout.setLastItemAsSelected();
        setBreadcrumbsForFolder(initialPath);
        // A null initial path falls back to the internal storage root, matching the default crumb
        // added above; otherwise the root crumb leads to the storage root of the initial path.
        mRootFolder = initialPath==null? StorageUtils.getInternalStorageRoot(): StorageUtils.getRootOfPath(initialPath);

        mAdapter = new FileFolderPickerAdapter(this);
        // The adapter is created after the breadcrumbs, so its first listing is the folder the
        // crumbs end at.
        mAdapter.init(initialPath==null? mRootFolder: initialPath);
        mAdapter.setOnFileFolderPickerListener(this);

        BitmapDrawable folderDrawable = SvgIconManager.getSvgIcon(this, R.raw.svg_folder, 0x88000000);
        mAdapter.setFolderDrawable(folderDrawable);

        BitmapDrawable fileDrawable = SvgIconManager.getSvgIcon(this, R.raw.svg_file, 0x88000000);
        mAdapter.setFileDrawable(fileDrawable);

        mRecyclerView = findViewById(R.id.mainRecyclerView);
           // A single-column grid lays the entries out as a plain list.
           GridLayoutManager layoutManager = new GridLayoutManager(this, 1);
        mRecyclerView.setLayoutManager(layoutManager);

        mRecyclerView.setHasFixedSize(true);
        mRecyclerView.setAdapter(mAdapter);
        mToolbar = findViewById(R.id.toolbarAB);
        setSupportActionBar(mToolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
        }
        mToolbar.setTitle(R.string.fileFolderPicker_titlePickFolder);
    }
    @Override
    public int getContentViewId() {
        return R.layout.activity_file_folder_picker;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.file_folder_picker_menu, menu);
              setToolbarIcons(menu);
            // Must run after inflation so that the storage items exist to be hidden.
            hideShowSDCardMenuItem(menu);
            return super.onCreateOptionsMenu(menu);
    }

    void setToolbarIcons(Menu menu){
        MenuItem sdCard = menu.findItem(R.id.sdCardMenuItem);
        if (sdCard!=null) {
            BitmapDrawable svgCard = SvgIconManager.getSvgIcon(this, R.raw.svg_sd);
            sdCard.setIcon(svgCard);
        }
        MenuItem internalStorage = menu.findItem(R.id.internalStorageMenuItem);
        if (internalStorage!=null) {
            BitmapDrawable svgInternalStorage = SvgIconManager.getSvgIcon(this, R.raw.svg_storage);
            internalStorage.setIcon(svgInternalStorage);
        }

    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection

        if (super.onOptionsItemSelected(item))
            return true;
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                return true;
            // Switching storage resets the trail to one root crumb with a null item, so a later
            // click on that crumb reopens the new mRootFolder.
            case R.id.internalStorageMenuItem:
                mRootFolder = StorageUtils.getInternalStorageRoot();
                mAdapter.init(mRootFolder);
                mBreadcrumbLayout.clearAll();
                mBreadcrumbLayout.addBreadcrumbItem(new BreadcrumbItem(CommonFunctions.getString(R.string.fileFolderPicker_internalStorage), null));
                mBreadcrumbLayout.setLastItemAsSelected();
                return true;
            case R.id.sdCardMenuItem:
                // Only the first SD or USB root is used. When none is found, the current listing
                // and trail are left untouched and a toast is shown. Visibility of this item is
                // decided by getSDCardRoot in hideShowSDCardMenuItem, while the click uses this
                // other lookup.
                ArrayList<String> externalStorageRoots = StorageUtils.getSDAndUSBCardRoots(null);
                if (externalStorageRoots!=null && externalStorageRoots.size()>0) {
                    mRootFolder = externalStorageRoots.get(0);
                    mAdapter.init(mRootFolder);
                    mBreadcrumbLayout.clearAll();
                    mBreadcrumbLayout.addBreadcrumbItem(new BreadcrumbItem(CommonFunctions.getString(R.string.fileFolderPicker_sdCard), null));
                    mBreadcrumbLayout.setLastItemAsSelected();
                }
                else {
                    Toast.makeText(this, R.string.fileFolderPicker_sdCardNotFound, Toast.LENGTH_LONG).show();
                }
                return true;
        }
        return false;
    }

    @Override
    public void onBackPressed() {
        // Each back press moves the crumb selection one step left and has the adapter go up one
        // level to match. When there is no earlier crumb, the picker closes with RESULT_CANCELED
        // and no path.
        if (mBreadcrumbLayout.setPreviousItemAsSelected())
            mAdapter.goUp();
        else {
            setResult(Activity.RESULT_CANCELED);
            finish();
        }
    }

    @Override
    public void onBreadcrumbItemClicked(Object item) {
        // Root crumbs carry null and every other crumb carries the File created in onFolderChanged
        // or setBreadcrumbsForFolder, so the cast holds for crumbs added here.
        if (item==null)
            mAdapter.init(mRootFolder);
        else{
            File file = (File) item;
            mAdapter.init(file.getAbsolutePath());
        }


    }

    @Override
    public void onFirstBreadcrumbReClicked(Object item) {

    }

    @Override
    public void onFolderChanged(File folder) {
        // Entering a folder after selecting a middle crumb first drops the crumbs to its right, so
        // the trail always describes a single path. Posting the scroll defers it until the new
        // crumb has been laid out, so the view scrolls to the newest crumb.
        mBreadcrumbLayout.removeAllAfterSelected();
        mBreadcrumbLayout.addBreadcrumbItem(new BreadcrumbItem(folder.getName(), folder));
        mBreadcrumbLayout.setLastItemAsSelected();
        mBreadcrumbLayout.post (new Runnable() {
            @Override
            public void run() {
                mBreadcrumbLayout.arrowScroll(View.FOCUS_RIGHT);
            }
        });
    }


    /**
     * Walks up from initialPath through getParentFile, collecting crumbs child-first until it
     * reaches a path in getStoragePathsAsStringArray. That path becomes a root crumb with a null
     * item, labelled internal storage or SD card. The crumbs are then added in reverse, so the
     * root ends up leftmost. Example: "/storage/emulated/0/DCIM/Camera" with "/storage/emulated/0"
     * listed as the internal root gives [Internal storage, DCIM, Camera]. If no ancestor matches,
     * the walk ends at the filesystem root without a storage crumb.
     */
    public void setBreadcrumbsForFolder(String initialPath){
        if (initialPath==null)
            return;
        mBreadcrumbLayout.clearAll();
        ArrayList<String> storagePaths = StorageUtils.getStoragePathsAsStringArray();
        ArrayList<BreadcrumbItem> breadcrumbItems = new ArrayList<>();
        File folder = new File(initialPath);
        while (true){
            if (storagePaths.contains(folder.getAbsolutePath())){
                String text;
                if (StorageUtils.isPathInternalStorageRoot(folder.getAbsolutePath()))
                    text = CommonFunctions.getString(R.string.fileFolderPicker_internalStorage);
                else
                    text = CommonFunctions.getString(R.string.fileFolderPicker_sdCard);
                BreadcrumbItem breadcrumbItem = new BreadcrumbItem(text, null);
                breadcrumbItems.add(breadcrumbItem);
                break;
            }

            else {
                String name = folder.getName();
                breadcrumbItems.add(new BreadcrumbItem(name, folder));
            }
            folder=folder.getParentFile();
            if (folder==null)
                break;
        }
        for (int i =breadcrumbItems.size()-1;i>=0;i--){
            BreadcrumbItem breadcrumbItem = breadcrumbItems.get(i);
            mBreadcrumbLayout.addBreadcrumbItem(breadcrumbItem);
        }

        mBreadcrumbLayout.setLastItemAsSelected();

    }

    /**
     * When getSDCardRoot returns null, both storage-switch items are hidden. Otherwise their
     * visibility stays as the menu resource defines it.
     */
    void hideShowSDCardMenuItem(Menu menu){
        if (StorageUtils.getSDCardRoot()==null) {
            MenuItem sdCard = menu.findItem(R.id.sdCardMenuItem);
            if (sdCard!=null) {
                sdCard.setVisible(false);
            }

            MenuItem internalStorage = menu.findItem(R.id.internalStorageMenuItem);
            if (internalStorage!=null) {
                internalStorage.setVisible(false);
            }

        }
    }

}
