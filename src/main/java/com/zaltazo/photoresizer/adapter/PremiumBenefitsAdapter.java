/*
 * Shows a fixed list of five premium benefit texts, one per row. The constructor fills mItems
 * through init, so the count is ready before the RecyclerView asks for it. onBindViewHolder only
 * sets each row's description text.
 */
package com.zaltazo.photoresizer.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.zaltazo.photoresizer.R;
import com.zaltazo.photoresizer.viewholder.PremiumBenefitsViewHolder;

import java.util.ArrayList;

public class PremiumBenefitsAdapter extends RecyclerView.Adapter<PremiumBenefitsViewHolder> {

    /**
     * Filled once by init and never changed afterwards, so getItemCount always returns five.
     */
    ArrayList<PremiumBenefitsAdapter.PremiumBenefitsItem> mItems = new ArrayList<>();
    Context mContext;

    public PremiumBenefitsAdapter(Context context) {
        mContext = context;
        init();
    }

    @Override
    public PremiumBenefitsViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.premium_benefits_adapter_item, parent, false);

        return new PremiumBenefitsViewHolder(v);
    }

    @Override
    public int getItemCount() {
        return mItems.size();
    }

    @Override
    public void onBindViewHolder(PremiumBenefitsViewHolder holder, int position) {

        // holder.getAdapterPosition() gives the row's current position; with this unchanging list
        // it equals position.
        final PremiumBenefitsAdapter.PremiumBenefitsItem item = mItems.get(holder.getAdapterPosition());
        holder.mDescriptionTextView.setText(item.mDescription);

    }

    private void init() {

        // The labels are plain English strings written here, not looked up from string resources,
        // so they are not translated.
        mItems.add(new PremiumBenefitsAdapter.PremiumBenefitsItem("No ads"));
        mItems.add(new PremiumBenefitsAdapter.PremiumBenefitsItem("Preserve metadata"));
        mItems.add(new PremiumBenefitsAdapter.PremiumBenefitsItem("Batch renaming"));
        mItems.add(new PremiumBenefitsAdapter.PremiumBenefitsItem("Select output folder"));
        mItems.add(new PremiumBenefitsAdapter.PremiumBenefitsItem("You support development of the app"));
    }

    /**
     * Holds the text shown in one row.
     */
    static class PremiumBenefitsItem {
        String mDescription;

        public PremiumBenefitsItem(String description) {
            mDescription = description;
        }
    }
}
