/*
 * Callback pair that reports a tap or a long press on a ResultItem, passing that item.
 */
package com.zaltazo.photoresizer.interfaces;

import com.zaltazo.photoresizer.classes.ResultItem;

public interface OnResultItemClickListener {
    void onResultItemClick(ResultItem resultItem);
    void onResultItemLongPressClick(ResultItem resultItem);
}
