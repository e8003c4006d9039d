/*
 * Callback pair that reports a tap or a long press on an ImageItem.
 */
package com.zaltazo.photoresizer.interfaces;

import com.zaltazo.photoresizer.classes.ImageItem;

public interface OnImageItemClickListener {
    void onImageItemClick(ImageItem imageItem);
    void onImageItemLongPressClick(ImageItem imageItem);
}
