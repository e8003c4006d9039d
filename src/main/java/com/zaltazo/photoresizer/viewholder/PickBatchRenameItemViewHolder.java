/*
 * Caches the pattern label, its description and the enclosing linear layout for one row of rename
 * patterns. They are resolved once per inflated row, so a recycled holder can be refilled without
 * another view-tree search.
 */
package com.zaltazo.photoresizer.viewholder;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.zaltazo.photoresizer.R;

public class PickBatchRenameItemViewHolder extends RecyclerView.ViewHolder {

    public TextView mPatternTextView;
    public TextView mDescriptionTextView;
    public LinearLayout mMainLinearLayout;

    public PickBatchRenameItemViewHolder(View itemView) {
        super(itemView);
        mPatternTextView = itemView.findViewById(R.id.patternTextView);
        mDescriptionTextView = itemView.findViewById(R.id.descriptionTextView);
        mMainLinearLayout = itemView.findViewById(R.id.mainLinearLayout);
    }
}
