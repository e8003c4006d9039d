/*
 * Shows the images in the conversion output folder as a grid and lets the user open one in
 * ViewImageActivity or select several and share them. onCreate loads any start-up project settings
 * into Globals, scans the output folder once into mItems, and then builds the grid. Thumbnails
 * loaded elsewhere are announced by a local "com.jag.bitmapLoaded" broadcast. The receiver
 * registered in onResume and removed in onPause turns each broadcast into a cell refresh. A long
 * press starts an action mode whose title counts the selected items. Selection lives in each
 * ImageItem's mSelected flag, and ending the mode clears every flag.
 */
package com.zaltazo.photoresizer.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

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
import com.zaltazo.photoresizer.contentProvider.MyFileProvider;
import com.zaltazo.photoresizer.conversionsettings.ConversionSettings;
import com.zaltazo.photoresizer.interfaces.OnImageItemClickListener;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;

public class ListOfImagesInFolderActivity extends BaseActivity {

    RecyclerView mRecyclerView;
    ListOfImagesAdapter mAdapter;
    /**
     * List handed to the adapter. The mSelected flags on its items drive the action mode title,
     * the sharing step and the end-of-mode reset.
     */
    ArrayList<ImageItem> mItems = new ArrayList<>();
    TextView mNoFilesTextView;
    BroadcastReceiver mBroadcastReceiver;
    public ActionMode.Callback mImageMultiSelectActionModeCallback;
    public ActionMode mActionMode = null;

    @Override
    public int getContentViewId() {
        return R.layout.activity_list_of_images_in_folder;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
           return  true;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // A stored project marked for loading on start replaces the global conversion settings
        // before the output folder is read, so the grid shows that project's output.
        ConversionSettings projectForStart = Globals.mDatabaseWrapper.getProjectSettingsToLoadOnStart();
        if (projectForStart!=null){
            Globals.mConversionSettings=projectForStart;
        }
        // If no path comes back, setupData returns without filling mItems and setupViews shows the
        // empty-state text.
        String resizeFilesLocation = CommonFunctions.getPathFromUri(Globals.mConversionSettings.mFileSettings.getOutputUri());
        setupData(resizeFilesLocation);
        setupViews();
    }

    @Override
    public void onResume() {
        super.onResume();
        registerBroadcastReceivers();
    }
    @Override
    public void onPause() {
        super.onPause();
        // A new receiver is created in every onResume, so this removal pairs each registration
        // with one unregister. Any failure is only logged.
        try {
              LocalBroadcastManager.getInstance(this).unregisterReceiver(mBroadcastReceiver);
        }
        catch (Exception e){e.printStackTrace();}
    }


    private void setupData(String folderPath){
        if (folderPath==null)
            return;
         mItems.clear();
        File folder = new File(folderPath);
        // listFiles returns null when the path is not a readable directory, which leaves the list
        // empty.
        File[] files = folder.listFiles();
        if (files==null)
            return;
        for (File file:files){
            if (file.isDirectory())
                continue;

            // Keeps only files whose extension is jpg, jpeg, png or webp, compared
            // case-insensitively. For example, "IMG.JPG" passes and "notes.txt" is skipped; files
            // without an extension are skipped too.
            String extension = CommonFunctions.getExtension(file.getName());
            if (extension==null || extension.equals(""))
                continue;
            extension = extension.toLowerCase();
            if (!(extension.equals("jpg") || extension.equals("jpeg") || extension.equals("png") || extension.equals("webp")))
                continue;
            ImageItem imageItem = new ImageItem(file);
            mItems.add(imageItem);
        }
        // Order comes from ImageItem's own natural ordering.
        Collections.sort(mItems);
    }
    private void setupViews() {
         mRecyclerView = findViewById(R.id.mainRecyclerView);
        mNoFilesTextView = findViewById(R.id.noFilesTextView);
         // Empty and non-empty states are chosen once here and are not revisited while the
         // activity lives.
         if (mItems==null || mItems.size()==0){
            mRecyclerView.setVisibility(View.GONE);
            mNoFilesTextView.setVisibility(View.VISIBLE);
        }
        else{
            mRecyclerView.setVisibility(View.VISIBLE);
            mNoFilesTextView.setVisibility(View.GONE);
        }
        mAdapter = new ListOfImagesAdapter(this);
        mAdapter.setItems(mItems);
        mAdapter.setOnImageItemClickListener(new OnImageItemClickListener() {
            @Override
            public void onImageItemClick(ImageItem imageItem) {
                processImageClick(imageItem);
            }

            @Override
            public void onImageItemLongPressClick(ImageItem imageItem) {
                // Starts the action mode or reuses the running one, then selects the pressed
                // image. Unlike a tap, a long press never deselects.
                switchToMultiSelect();
                imageItem.mSelected=true;
                mAdapter.notifyDataSetChanged();
                setActionModeTitle();
            }
        });
        int numColumnsForGrid = CommonFunctions.getNumColumnsForGrid(this);
        GridLayoutManager layoutManager = new GridLayoutManager(this, numColumnsForGrid);
         mRecyclerView.setLayoutManager(layoutManager);

        mRecyclerView.setHasFixedSize(true);
        mRecyclerView.setAdapter(mAdapter);
        SpacesItemDecoration spacesItemDecoration = new SpacesItemDecoration(30);
        mRecyclerView.addItemDecoration(spacesItemDecoration);

    }
    private void registerBroadcastReceivers() {
        // The action string must match the one the thumbnail loader broadcasts, and the receiver's
        // switch checks the same string.
        IntentFilter intentFilter = new IntentFilter("com.jag.bitmapLoaded");
        mBroadcastReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if (intent==null || intent.getAction()==null)
                    return;
                String action = intent.getAction();
                switch (action) {
                    case "com.jag.bitmapLoaded":
                        String uri = intent.getStringExtra("uri");
                        // When the uri matches an item, only that cell is redrawn. An unknown uri
                        // (-1) refreshes the whole grid.
                        int itemIndexFromUri = getItemIndexFromUri(uri);
                        if (itemIndexFromUri == -1)
                            mAdapter.notifyDataSetChanged();
                        else {
                            mAdapter.notifyItemChanged(itemIndexFromUri);
                        }
                        break;
                }
            }
        };
        LocalBroadcastManager.getInstance(this).registerReceiver(mBroadcastReceiver,  intentFilter);


    }

    private void prepareActionModes(){
        mImageMultiSelectActionModeCallback = new ActionMode.Callback() {

            // Called when the action mode is created
            @Override
            public boolean onCreateActionMode(ActionMode mode, Menu menu) {
                // Inflate a menu resource providing context menu items
                MenuInflater inflater = mode.getMenuInflater();
                inflater.inflate(R.menu.list_of_images_in_folder_actionmode_menu, menu);
                setActionModeBackgroundColor();
                return true;
            }

            // Called each time the action mode is shown. Always called after onCreateActionMode, but
            // may be called multiple times if the mode is invalidated.
            @Override
            public boolean onPrepareActionMode(ActionMode mode, Menu menu) {

                // False tells the framework the menu was not changed.
                return false;
            }

            // Called when the user selects a contextual menu item
            @Override
            public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
                // Clicks are routed through onContextItemSelected. The mode is not finished here,
                // so it stays open after sharing.
                onContextItemSelected(item);
                return false;
            }

            // Called when the user exits the action mode
            @Override
            public void onDestroyActionMode(ActionMode mode) {
                // However the mode ends (back, the done button, or cancelActionModeIfNeeded),
                // every selection is cleared and mActionMode is reset, so the next tap opens the
                // viewer instead of toggling.
                setSelectionForAllItems(false);
                mAdapter.notifyDataSetChanged();
                mActionMode = null;
            }
        };

    }
    private void switchToMultiSelect(){
        // The callback is built lazily on the first long press and reused afterwards.
        if (mImageMultiSelectActionModeCallback ==null)
            prepareActionModes();
        // A mode already running keeps its selection.
        if (mActionMode == null)
            mActionMode = startSupportActionMode(mImageMultiSelectActionModeCallback);
    }

    private void processImageClick(ImageItem imageItem) {
        if (mActionMode!=null){
            // In selection mode a tap toggles the image. Deselecting the last one finishes the
            // mode, whose onDestroyActionMode nulls mActionMode, so the title update that follows
            // does nothing.
            imageItem.mSelected = !imageItem.mSelected;
            mAdapter.notifyDataSetChanged();
            cancelActionModeIfNeeded();
            setActionModeTitle();
        }
        else {
            // The viewer reads its images from Globals.mImageViewerImages, so the whole list is
            // copied there and only the tapped item's position travels in the intent.
            Globals.mImageViewerImages.clear();
            Globals.mImageViewerImages.addAll(mItems);
            int selectedIndex = mItems.indexOf(imageItem);
            Intent intent = new Intent(this, ViewImageActivity.class);
            intent.putExtra("selectedIndex", selectedIndex);
            startActivity(intent);
        }
    }

    private void cancelActionModeIfNeeded(){
        int numberOfSelectedImages = getNumberOfSelectedImages();
        if (numberOfSelectedImages==0 &&  mActionMode!=null){
            mActionMode.finish();
        }
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        int itemId = item.getItemId();
        if (itemId == R.id.shareImages) {
            shareImages();
        }
        return true;
    }

    int getNumberOfSelectedImages() {
        int nbr = 0;

        for (ImageItem imageItem:mItems){
            if (imageItem.mSelected){
                nbr++;
            }
        }
        return nbr;
    }

    private void setActionModeTitle(){
        if (mActionMode==null)
            return;

         // Shows selected over total, e.g. 3 of 12 images gives "3/12".
         mActionMode.setTitle(getNumberOfSelectedImages() + "/" + mItems.size());
    }

    void setSelectionForAllItems(boolean selected){
        for (ImageItem imageItem:mItems) {
            imageItem.mSelected=selected;
        }
    }

    private void shareImages(){
        ArrayList<String> imagePaths = new ArrayList<>();
        for (ImageItem imageItem:mItems){
            if (imageItem.mSelected){
                imagePaths.add(imageItem.mFile.getAbsolutePath());
            }
        }
        shareImages(imagePaths);
    }

    /**
     * An empty list does nothing. One path goes through CommonFunctions.shareOneImage, and several
     * are sent as one ACTION_SEND_MULTIPLE of MyFileProvider content URIs. The intent's MIME type
     * is that of the last path in the loop, so a mixed jpg and png selection is labelled by the
     * final file. Any exception is logged and reported with a toast.
     */
    private void shareImages(ArrayList<String> images){
        try {
            if (images.size() == 0) {
                return;
            } else if (images.size() == 1) {
                CommonFunctions.shareOneImage(images.get(0), this);
            } else {
                String mimeType = null;
                Intent intent = new Intent(Intent.ACTION_SEND_MULTIPLE);
                ArrayList<Uri> imageUris = new ArrayList<>();
                for (String imagePath : images) {
                    Uri uri = MyFileProvider.getUriFromPath(imagePath, this);
                    imageUris.add(uri);
                    mimeType = CommonFunctions.getMimeType(imagePath);
                }
                intent.setType(mimeType);
                intent.putExtra(Intent.EXTRA_STREAM, imageUris);
                startActivity(Intent.createChooser(intent, getResources().getString(R.string.general_shareUsing)));
            }
        }
        catch (Exception e){
            e.printStackTrace();
            Toast.makeText(this, R.string.listOfImagesInFolder_errorSharing, Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Linear search that returns the first position whose getUri() equals the broadcast string, or
     * -1 when nothing matches or there is no list.
     */
    public int getItemIndexFromUri(String uri) {
        if (mItems==null)
            return -1;
        int i =0;
        for (ImageItem imageItem:mItems){
            if (imageItem.getUri().equals(uri)){
                return i;
            }
            i++;
        }
        return -1;
    }


}
