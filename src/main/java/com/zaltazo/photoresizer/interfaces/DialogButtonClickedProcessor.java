/*
 * Callback for a dialog button press; no arguments are passed.
 */
package com.zaltazo.photoresizer.interfaces;

public interface DialogButtonClickedProcessor {
    void onButtonClick();
}
