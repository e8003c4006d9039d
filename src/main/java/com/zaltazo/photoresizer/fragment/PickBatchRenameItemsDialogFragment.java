/*
 * Shows a dialog with a one-column list of batch rename pattern items. Tapping an item passes it
 * to the registered listener and closes the dialog. The fragment is retained across configuration
 * changes, so the recreated caller must set the listener again. While no listener is set, taps are
 * ignored and the dialog stays open.
 */
package com.zaltazo.photoresizer.fragment;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;

import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.zaltazo.photoresizer.R;
import com.zaltazo.photoresizer.adapter.PickBatchPatternItemAdapter;
import com.zaltazo.photoresizer.interfaces.PickBatchRenameItemListener;

public class PickBatchRenameItemsDialogFragment extends DialogFragment {
    /**
     * Set from outside through the setter and read only when an item is tapped; it may be null,
     * for example just after a configuration change.
     */
    PickBatchRenameItemListener mPickBatchRenameItemListener;
    /**
     * Root of the inflated dialog content, kept as a field after onCreateDialog builds it.
     */
    View mLayout;

    /*
    ------ public methods ------
     */

    public static DialogFragment newInstance(){
        return new PickBatchRenameItemsDialogFragment();
    }

    @Override
    public void onCreate(Bundle savedInstance) {
        super.onCreate(savedInstance);
        // Retained so the dialog stays open over a configuration change; the recreated caller
        // then sets its own listener.
        setRetainInstance(true);
    }

    // keep the retained dialog from being dismissed when its view is destroyed
    @Override
    public void onDestroyView()
    {
        if (getDialog() != null && getRetainInstance())
            getDialog().setDismissMessage(null);
        super.onDestroyView();
    }

    /*
    ------ override methods ------
    */

    @Override
    public Dialog onCreateDialog(Bundle savedInstance) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this.getActivity());
        LayoutInflater inflater = this.getActivity().getLayoutInflater();
        // The root is null because AlertDialog.Builder.setView supplies the parent later.
        mLayout = inflater.inflate(R.layout.pick_batch_rename_item_dialog, null);

        RecyclerView mainRecyclerView =  mLayout.findViewById(R.id.mainRecyclerView);
        // A span count of 1 makes the grid behave as a plain vertical list.
        mainRecyclerView.setLayoutManager(new GridLayoutManager(getActivity(), 1));

        PickBatchPatternItemAdapter pickBatchPatternItemAdapter = new PickBatchPatternItemAdapter();

        // The dialog is dismissed only after the item is forwarded, and only when a listener
        // exists, so a tap is never silently lost by closing the dialog.
        pickBatchPatternItemAdapter.setPickBatchRenameItemListener(item -> {
            if(mPickBatchRenameItemListener != null){
                mPickBatchRenameItemListener.onBatchRenameItemSelected(item);
                dismiss();
            }
        });

        mainRecyclerView.setAdapter(pickBatchPatternItemAdapter);

        builder.setView(mLayout);

        return builder.create();
    }

    /*
    ------ listener ------
    */

    public void setPickBatchRenameItemListener(PickBatchRenameItemListener pickBatchRenameItemListener){
        // Must be called after newInstance and again after a retained instance is found following
        // recreation.
        mPickBatchRenameItemListener = pickBatchRenameItemListener;
    }
}
