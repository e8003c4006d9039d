/*
 * Holds the title label, file-or-folder icon and enclosing relative layout of one picker row, so a
 * RecyclerView adapter can fill and reuse the row without searching its view tree again.
 */
package com.zaltazo.photoresizer.viewholder;

import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.zaltazo.photoresizer.R;

public class FileFolderPickerViewHolder extends RecyclerView.ViewHolder {

    public RelativeLayout mRelativeLayout;
    public TextView mTitleTextView;
    public ImageView mFileFolderImageView;

    /**
     * Each lookup yields null if the inflated row layout lacks that id.
     */
    public FileFolderPickerViewHolder(View itemView) {
        super(itemView);
        mTitleTextView = itemView.findViewById(R.id.titleTextView);
        mFileFolderImageView = itemView.findViewById(R.id.fileFolderImageView);
        mRelativeLayout = itemView.findViewById(R.id.relativeLayout);

    }

}
