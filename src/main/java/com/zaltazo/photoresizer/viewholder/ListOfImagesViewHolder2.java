/*
 * Holds only the thumbnail image of one row, looked up once so a recycled row can be refilled
 * without another search.
 */
package com.zaltazo.photoresizer.viewholder;

import android.view.View;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.zaltazo.photoresizer.R;

public class ListOfImagesViewHolder2 extends RecyclerView.ViewHolder {

    public ImageView mThumbnailImageView;

    public ListOfImagesViewHolder2(View itemView) {
        super(itemView);
        mThumbnailImageView = itemView.findViewById(R.id.thumbnailImageView);
    }

}
