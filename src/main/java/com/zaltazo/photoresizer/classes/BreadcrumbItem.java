/*
 * Pairs a breadcrumb label and its object with the label and delimiter views set later.
 */
package com.zaltazo.photoresizer.classes;

import android.widget.TextView;

public class BreadcrumbItem {
    public String mText;
    public Object mObject;
    public TextView mTextView;
    public TextView mDelimiter;

    public BreadcrumbItem(String text, Object object){
        mText = text;
        mObject = object;
    }
}
