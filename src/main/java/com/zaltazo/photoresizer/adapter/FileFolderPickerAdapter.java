/*
 * Backs a directory browser list: init reads one directory's entries, sorts them and refreshes the
 * list, and it also records that directory as mCurrentPath. Tapping a folder row calls init on
 * that folder and then tells the listener. goUp runs init on the parent of mCurrentPath, so the
 * stored path and the rows change together. Plain file rows get no click handler and no highlight
 * unless mMayPickFile is set. The ripple background resource is resolved from the theme on first
 * use and then reused.
 */
package com.zaltazo.photoresizer.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.zaltazo.photoresizer.R;
import com.zaltazo.photoresizer.viewholder.FileFolderPickerViewHolder;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class FileFolderPickerAdapter extends RecyclerView.Adapter<FileFolderPickerViewHolder> {

    /**
     * Used only to resolve the theme attribute for row backgrounds.
     */
    private Context mContext;
    private ArrayList<FileFolderItem> mItems = new ArrayList<>();
    private Drawable mFolderDrawable;
    private Drawable mFileDrawable;
    /**
     * Absolute path last passed to init; it stays null until init runs, so goUp needs init to have
     * been called first.
     */
    private String mCurrentPath;
    /**
     * When false, plain files get neither a click listener nor a ripple background.
     */
    private boolean mMayPickFile = false;
    /**
     * Cached theme resource id, where 0 means not yet resolved.
     */
    int mSelectableItemBackgroundId = 0;
    OnFileFolderPickerListener mOnFileFolderPickerListener = null;

    class FileFolderItem {
        File mFile;

        public FileFolderItem(File file) {
            mFile = file;
        }
    }

    public interface OnFileFolderPickerListener {
        /**
         * Called after the adapter has already reloaded itself with the tapped folder's contents.
         */
        void onFolderChanged(File file);
    }

    public FileFolderPickerAdapter(Context context) {
        mContext = context;
    }

    @Override
    public FileFolderPickerViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.file_folder_picker_adapter_item, parent, false);
        return new FileFolderPickerViewHolder(v);
    }

    @Override
    public void onBindViewHolder(FileFolderPickerViewHolder holder, int position) {
        final FileFolderItem item = mItems.get(holder.getAdapterPosition());

        if (item.mFile.isDirectory()) {
            holder.mFileFolderImageView.setImageDrawable(mFolderDrawable);
        } else {
            holder.mFileFolderImageView.setImageDrawable(mFileDrawable);
        }
        holder.mTitleTextView.setText(item.mFile.getName());
        // Clearing both the listener and the background matters because a recycled holder may
        // still carry a folder row's handler and ripple.
        if (item.mFile.isDirectory() == false && mMayPickFile == false) {
            holder.mRelativeLayout.setOnClickListener(null);
            holder.mRelativeLayout.setBackground(null);
        } else {
            holder.mRelativeLayout.setBackgroundResource(getSelectableItemBackgroundId());
            holder.mRelativeLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Even when file rows are clickable, only directories are entered.
                    if (item.mFile.isDirectory() == false) {
                        return;
                    }

                    // Reloading before notifying means the listener already sees the new path
                    // through getCurrentPath.
                    init(item.mFile.getAbsolutePath());
                    if (mOnFileFolderPickerListener != null) {
                        mOnFileFolderPickerListener.onFolderChanged(item.mFile);
                    }
                }
            });
        }
    }

    @Override
    public int getItemCount() {
        return mItems.size();
    }

    public void setFolderDrawable(Drawable folderDrawable) {
        mFolderDrawable = folderDrawable;
    }

    public void setFileDrawable(Drawable fileDrawable) {
        mFileDrawable = fileDrawable;
    }

    /**
     * Stores path as current even when reading it fails, then replaces the rows with its entries.
     */
    public void init(String path) {
        mCurrentPath = path;
        try {
            mItems.clear();
            File dir = new File(path);
            // listFiles returns null when path is not a readable directory; the loop then throws,
            // and the catch leaves mItems empty so no rows show. No filter is passed, so hidden
            // entries are listed too.
            File[] fileArray = dir.listFiles();
            for (File file : fileArray) {
                FileFolderItem item = new FileFolderItem(file);
                mItems.add(item);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        sortItems();

        notifyDataSetChanged();
    }

    // Folders first, then everything by name
    private void sortItems() {
        // Example: "b.jpg", "Docs" (dir), "a.png" and "Camera" (dir) sort to Camera, Docs, a.png,
        // b.jpg; String.compareTo is case-sensitive, so "Zoo" lands before "apple" within a group.
        Collections.sort(mItems, new Comparator<FileFolderItem>() {
            @Override
            public int compare(FileFolderItem  one, FileFolderItem  other) {
                if(one.mFile.isDirectory() == true && other.mFile.isDirectory() == false) {
                    return -1;
                } else if(other.mFile.isDirectory() == true && one.mFile.isDirectory() == false) {
                    return 1;
                } else {
                    return one.mFile.getName().compareTo(other.mFile.getName());
                }
            }
        });
    }

    /**
     * At a root such as "/", getParent returns null and nothing happens; "/storage/emulated/0"
     * reloads "/storage/emulated". Unlike a folder tap, this path does not call the listener.
     */
    public void goUp() {
        File file = new File(mCurrentPath);
        String parentPath = file.getParent();
        if (parentPath == null) {
            return;
        }
        init(parentPath);
    }

    /**
     * With resolveRefs true, outValue.resourceId holds the drawable resource behind
     * android:selectableItemBackground in the context's theme.
     */
    int getSelectableItemBackgroundId() {
        if(mSelectableItemBackgroundId == 0) {
            TypedValue outValue = new TypedValue();
            mContext.getTheme().resolveAttribute(android.R.attr.selectableItemBackground, outValue, true);
            mSelectableItemBackgroundId = outValue.resourceId;
        }
        return mSelectableItemBackgroundId;
    }

    public void setOnFileFolderPickerListener(OnFileFolderPickerListener l) {
        mOnFileFolderPickerListener = l;
    }

    public String getCurrentPath() {
        return mCurrentPath;
    }
}
