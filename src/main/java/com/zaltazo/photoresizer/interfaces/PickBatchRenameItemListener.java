/*
 * Callback that receives the BatchRenameItem that was selected.
 */
package com.zaltazo.photoresizer.interfaces;

import com.zaltazo.photoresizer.classes.BatchRenameItem;

public interface PickBatchRenameItemListener {
    public void onBatchRenameItemSelected(BatchRenameItem batchRenameItem);
}
