/*
 * Holds the single description label of one benefits row, looked up once when the row view is
 * created so recycled rows reuse it.
 */
package com.zaltazo.photoresizer.viewholder;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.zaltazo.photoresizer.R;

public class PremiumBenefitsViewHolder extends RecyclerView.ViewHolder {

    public TextView mDescriptionTextView;

    public PremiumBenefitsViewHolder(View itemView) {
        super(itemView);
        mDescriptionTextView = itemView.findViewById(R.id.descriptionTextView);
    }

}
