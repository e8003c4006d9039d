/*
 * Caches five views of one result row: the thumbnail, the selection marker, and the size, status
 * and resolution labels. They are looked up once in the constructor, so recycled rows are rebound
 * without repeated findViewById calls.
 */
package com.zaltazo.photoresizer.viewholder;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.zaltazo.photoresizer.R;

public class ListOfResultDetailsViewHolder extends RecyclerView.ViewHolder {

    public ImageView mThumbnailImageView, mSelectedImageView;
    public TextView mSizeTextView, mStatusTextView, mResolutionTextView;

    public ListOfResultDetailsViewHolder(View itemView) {
        super(itemView);
        mThumbnailImageView = itemView.findViewById(R.id.thumbnailImageView);
        mSelectedImageView = itemView.findViewById(R.id.selectedImageView);
        mSizeTextView = itemView.findViewById(R.id.sizeTextView);
        mStatusTextView = itemView.findViewById(R.id.statusTextView);
        mResolutionTextView = itemView.findViewById(R.id.resolutionTextView);
    }

}
