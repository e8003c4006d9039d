/*
 * Holds the icon, title, description and outer linear layout of one list row. The outer layout is
 * kept alongside the content views, so the whole row, not only its contents, is reachable from the
 * holder.
 */
package com.zaltazo.photoresizer.viewholder;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.zaltazo.photoresizer.R;

public class OtherAppsViewHolder extends RecyclerView.ViewHolder {

    public LinearLayout mMainLayout;
    public ImageView mImageView;
    public TextView mTitleTextView, mDescriptionTextView;

    public OtherAppsViewHolder(View itemView) {
        super(itemView);
        mImageView = itemView.findViewById(R.id.imageView);
        mTitleTextView = itemView.findViewById(R.id.titleTextView);
        mDescriptionTextView = itemView.findViewById(R.id.descriptionTextView);
        mMainLayout = itemView.findViewById(R.id.mainLayout);
    }

}
