/*
 * Lists the rename placeholders as rows of pattern text and description, and passes the tapped one
 * to a listener. The items come from this adapter's own BatchRenameManager, whose constructor
 * builds the list, so the rows are fixed for the adapter's life. The click handler reads the
 * listener field at tap time, so setPickBatchRenameItemListener may be called before or after rows
 * are bound.
 */
package com.zaltazo.photoresizer.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.zaltazo.photoresizer.R;
import com.zaltazo.photoresizer.classes.BatchRenameItem;
import com.zaltazo.photoresizer.classes.BatchRenameManager;
import com.zaltazo.photoresizer.interfaces.PickBatchRenameItemListener;
import com.zaltazo.photoresizer.viewholder.PickBatchRenameItemViewHolder;

public class PickBatchPatternItemAdapter extends RecyclerView.Adapter<PickBatchRenameItemViewHolder> {

    PickBatchRenameItemListener mPickBatchRenameItemListener;
    /**
     * Used here only for getItems; its counter and per-file caches play no part in this adapter.
     */
    BatchRenameManager mBatchRenameManager = new BatchRenameManager();

    public PickBatchPatternItemAdapter() {
    }

    @Override
    public PickBatchRenameItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.pick_batch_rename_item_adapter_item, parent, false);

        return new PickBatchRenameItemViewHolder(v);
    }

    @Override
    public int getItemCount() {
        return mBatchRenameManager.getItems().size();
    }

    @Override
    public void onBindViewHolder(PickBatchRenameItemViewHolder holder, int position) {

        // The bound item is captured by the click handler below, so a tap reports the item shown
        // in that row.
        final BatchRenameItem item = mBatchRenameManager.getItems().get(holder.getAdapterPosition());

        holder.mPatternTextView.setText(item.text);
        holder.mDescriptionTextView.setText(item.description);

        holder.mMainLinearLayout.setOnClickListener(view -> {


            // With no listener set, taps are ignored.
            if (mPickBatchRenameItemListener != null) {
                mPickBatchRenameItemListener.onBatchRenameItemSelected(item);
            }
        });

    }

    public void setPickBatchRenameItemListener(PickBatchRenameItemListener pickBatchRenameItemListener) {
        mPickBatchRenameItemListener = pickBatchRenameItemListener;
    }
}
