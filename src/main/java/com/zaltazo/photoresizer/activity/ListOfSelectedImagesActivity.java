/*
 * Shows the images the user has chosen as a grid, lets them add more through the system document
 * picker, and lets them remove some through a long-press multi-select mode. The activity edits its
 * own copy, mImages, taken from Globals.mImages in onCreate and written back only in
 * onBackPressed, so the shared list changes only when the user leaves with Back. Clicks reach the
 * activity through the adapter's listener: a long press opens the action mode, later clicks toggle
 * selection, and ending the mode clears every selection. While the activity is resumed, a local
 * broadcast receiver refreshes the grid each time a bitmap finishes loading.
 */
package com.zaltazo.photoresizer.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import androidx.appcompat.view.ActionMode;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.zaltazo.photoresizer.R;
import com.zaltazo.photoresizer.adapter.ListOfImagesAdapter;
import com.zaltazo.photoresizer.classes.CommonFunctions;
import com.zaltazo.photoresizer.classes.Globals;
import com.zaltazo.photoresizer.classes.ImageItem;
import com.zaltazo.photoresizer.classes.SpacesItemDecoration;
import com.zaltazo.photoresizer.interfaces.OnImageItemClickListener;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;

public class ListOfSelectedImagesActivity extends BaseActivity {
    /**
     * Working copy of the selected images. The adapter is given this same list, and the selection
     * flag is stored on each ImageItem.
     */
    ArrayList<ImageItem> mImages=new ArrayList<>();
    ListOfImagesAdapter mAdapter;
    BroadcastReceiver mBroadcastReceiver;
    /**
     * Built lazily by prepareActionModes on the first long press, then reused for every later
     * action mode.
     */
    public ActionMode.Callback mImageMultiSelectActionModeCallback=null;
    /**
     * Non-null only while the multi-select mode is showing. processImageClick uses it to tell a
     * toggle click from a plain click, and onDestroyActionMode resets it.
     */
    public ActionMode mActionMode=null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setupData();
        setupRecyclerView();


    }

    @Override
    public void onResume() {
        super.onResume();
        registerBroadcastReceivers();
    }
    @Override
    public void onPause() {
        super.onPause();
        try {
            LocalBroadcastManager
                    .getInstance(this)
                    .unregisterReceiver(mBroadcastReceiver);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    public int getContentViewId() {
        return R.layout.activity_list_of_selected_images;
    }

    private void setupData() {
        // Clearing first makes the copy match Globals.mImages exactly, with no leftovers if the
        // method runs again.
        mImages.clear();
        mImages.addAll(Globals.mImages);
    }

    private void setupRecyclerView() {
        RecyclerView recyclerView=findViewById(R.id.mainRecyclerView);
        mAdapter=new ListOfImagesAdapter(this);
        mAdapter.setItems(mImages);
        mAdapter.setOnImageItemClickListener(new OnImageItemClickListener() {
            @Override
            public void onImageItemClick(ImageItem item) {
                processImageClick(item);
            }
            @Override
            public void onImageItemLongPressClick(ImageItem item) {
                // The mode is started before the item is marked, so setActionModeTitle, which does
                // nothing without a mode, can show the count, e.g. 1/5 for a first long press
                // among five images.
                switchToMultiSelect();
                item.mSelected=true;
                mAdapter.notifyDataSetChanged();
                setActionModeTitle();
            }
        });



        int imagesInRow=CommonFunctions.getNumColumnsForGrid(this);
        recyclerView.setLayoutManager(new GridLayoutManager(this,imagesInRow));
        recyclerView.setHasFixedSize(true);
        recyclerView.setAdapter(mAdapter);
        recyclerView.addItemDecoration(new SpacesItemDecoration(30));
    }




    /**
     * A new receiver object is created on every resume and stored in mBroadcastReceiver, so
     * onPause unregisters the one currently registered.
     */
    private void registerBroadcastReceivers() {
        IntentFilter intentFilter=new IntentFilter("com.jag.bitmapLoaded");


        mBroadcastReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if (intent!=null && intent.getAction()!=null) {
                    switch (intent.getAction()) {
                        case "com.jag.bitmapLoaded":{
                            mAdapter.notifyDataSetChanged();
                            break;
                        }
                    }
                }
            }
        };

        LocalBroadcastManager
                .getInstance(this)
                .registerReceiver(mBroadcastReceiver, intentFilter);

    }

    private void prepareActionModes()
    {
        mImageMultiSelectActionModeCallback=new ActionMode.Callback() {
            @Override
            public boolean onCreateActionMode(ActionMode mode, Menu menu) {
                mode.getMenuInflater().inflate(R.menu.list_of_selected_images_context_menu, menu);

                setActionModeBackgroundColor();
                return true;
            }

            @Override
            public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
                // Returning false tells the mode its menu was not changed, so the menu inflated in
                // onCreateActionMode stays as it is.
                return false;
            }

            @Override
            public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
                // Menu taps in the action mode go through onContextItemSelected, so removal is
                // handled in one place.
                onContextItemSelected(item);

                return false;
            }

            @Override
            public void onDestroyActionMode(ActionMode mode) {

                // However the mode ends (back, the done button or cancelActionModeIfNeeded), no
                // image is left selected afterwards.
                setSelectionForAllItems(false);


                mAdapter.notifyDataSetChanged();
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


    private void processImageClick(ImageItem item)
    {
        // Outside multi-select a single click does nothing. Inside it the click flips the item,
        // and if that leaves no selected image the mode is finished.
        if (mActionMode!=null) {
            item.mSelected = !item.mSelected;
            mAdapter.notifyDataSetChanged();
            cancelActionModeIfNeeded();

            setActionModeTitle();
        }

    }
    private void cancelActionModeIfNeeded() {
        if (getNumberOfSelectedImages() == 0) {
            if (mActionMode != null)
                mActionMode.finish();
        }
    }

    /**
     * Counts items whose mSelected is set by scanning the whole list, and returns 0 for an empty
     * list.
     */
    int getNumberOfSelectedImages()
    {
        int counter=0;
        for (ImageItem item: mImages)
        {
            if (item.mSelected)
                counter++;
        }
        return counter;
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.list_of_selected_images_menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // true is returned for every item, including ones other than addMoreImages, so all are
        // reported as handled.
        if (id == R.id.addMoreImages) {
            pickImages();
        }
        return true;
    }

    private void pickImages()
    {

        // ACTION_OPEN_DOCUMENT with EXTRA_ALLOW_MULTIPLE lets the user pick several images, and
        // the read and write grant flags pair with the persistable permission taken in
        // addUrisToImages. Request code 1 is the value onActivityResult checks.
        Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT);
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        intent.setType("image/*");
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);

        intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true);
        startActivityForResult(intent, 1);


    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent resultData) {
        super.onActivityResult(requestCode, resultCode, resultData);

        // A cancelled pick or another request code leaves the list unchanged.
        if (requestCode == 1 && resultCode == RESULT_OK) {
            if (resultData != null) {
                ArrayList<Uri> uris=CommonFunctions.getUrisFromIntent(resultData);
                addUrisToImages(uris);
                mAdapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * Appends picked URIs that are not already in the list, comparing by URI string. For example,
     * with a and b shown and a, c picked, only c is appended, giving a, b, c.
     */
    void addUrisToImages(ArrayList<Uri> uris)
    {
        HashSet<String> currentUris=new HashSet<>();
        for (ImageItem item :mImages)
        {
            currentUris.add(item.mUri.toString());
        }


        for (Uri uri:uris) {
            // Persistable read and write permission is taken for every returned URI, including
            // ones then skipped as already present, so access is kept after the app restarts.
            Globals.mApplicationContext.getContentResolver().takePersistableUriPermission(uri,
                    Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);

            if (currentUris.contains(uri.toString()))
                continue;

            ImageItem item=new ImageItem(uri);
            mImages.add(item);

        }

        // Hands the adapter the same list again after appending.
        mAdapter.setItems(mImages);
    }

    @Override
    public void onBackPressed() {
        // Copies the edited list back into Globals.mImages before finishing, so the caller sees
        // additions and removals together with RESULT_OK.
        setResult(RESULT_OK);

        Globals.mImages.clear();
        Globals.mImages.addAll(mImages);

        finish();
    }

    @Override
    public boolean onContextItemSelected(MenuItem item)
    {

        int id=item.getItemId();

        if ( id == R.id.removeImages) {
            removeSelectedImages();
        }

        return true;

    }

    public void removeSelectedImages() {
        // Removing through the iterator avoids the ConcurrentModificationException that a for-each
        // loop would throw when deleting.
        Iterator<ImageItem> i = mImages.iterator();
        while (i.hasNext()) {
            ImageItem item=i.next();
            if (item.mSelected) {
                i.remove();
            }
        }



        mAdapter.setItems(mImages);

        // Every selected item has just been removed, so the count is 0 and any open mode is
        // finished here.
        cancelActionModeIfNeeded();


        mAdapter.notifyDataSetChanged();
    }

    private void setActionModeTitle()
    {
        if (mActionMode==null)
            return;
        // The title shows selected over total, e.g. 2/7 when two of seven images are selected.
        mActionMode.setTitle(getNumberOfSelectedImages()+"/"+mImages.size());
    }

    void setSelectionForAllItems(boolean selected)
    {
        for (ImageItem item: mImages)
            item.mSelected=selected;
    }
}
