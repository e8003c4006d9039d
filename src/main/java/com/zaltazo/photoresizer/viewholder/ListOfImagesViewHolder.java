/*
 * Keeps the thumbnail, the selection marker image and the size label of one image row, found once
 * when the row view is created, so recycled rows can be rebound directly.
 */
package com.zaltazo.photoresizer.viewholder;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.zaltazo.photoresizer.R;

public class ListOfImagesViewHolder extends RecyclerView.ViewHolder {

    public ImageView mThumbnailImageView, mSelectedImageView;
    public TextView mSizeTextView;

    public ListOfImagesViewHolder(View itemView) {
        super(itemView);
        mThumbnailImageView = itemView.findViewById(R.id.thumbnailImageView);
        mSelectedImageView = itemView.findViewById(R.id.selectedImageView);
        mSizeTextView = itemView.findViewById(R.id.sizeTextView);
    }

}
