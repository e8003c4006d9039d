/*
 * Shows a horizontally scrolling trail of tappable labels separated by ">" marks, each tied to an
 * object supplied by the caller. mItems and the children of one inner horizontal LinearLayout are
 * kept in step, and mSelectedIndex marks the one label drawn fully opaque. Taps and the
 * previous/next methods move the selection and scroll the chosen label into view. Items after the
 * selection stay until removeAllAfterSelected trims them.
 */
package com.zaltazo.photoresizer.views;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zaltazo.photoresizer.classes.BreadcrumbItem;
import com.zaltazo.photoresizer.classes.CommonFunctions;

import java.util.ArrayList;

public class BreadcrumbLayout extends HorizontalScrollView {

    Context mContext;
    LinearLayout mLinearLayout;
    /**
     * Left margin kept when scrolling to a selected label: the scroll target is the label's left
     * minus this value, so a left of 400 with a spacing of 120 scrolls to x = 280.
     */
    public final int SELECTED_ITEM_SPACING = (int) CommonFunctions.getPixelsFromDip(60);

    /**
     * Each entry's mTextView and mDelimiter are the views placed in mLinearLayout, so editing the
     * list directly leaves the views out of step.
     */
    public ArrayList<BreadcrumbItem> mItems = new ArrayList<>();
    /**
     * -1 means no selection. Removals and clearAll do not adjust it, so it can end up past the end
     * of mItems.
     */
    int mSelectedIndex = -1;
    OnBreadcrumbItemClickListener mOnBreadcrumbItemClickListener = null;

    public BreadcrumbLayout(Context context) {
        super(context);
        mContext = context;
        init();
    }

    public BreadcrumbLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        init();
    }

    /**
     * A HorizontalScrollView takes a single direct child, so every label and delimiter goes into
     * this one layout.
     */
    public void init() {

        mLinearLayout = new LinearLayout(mContext);
        LinearLayout.LayoutParams linearLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        mLinearLayout.setLayoutParams(linearLayoutParams);
        mLinearLayout.setOrientation(LinearLayout.HORIZONTAL);
        mLinearLayout.setGravity(Gravity.CENTER);

        addView(mLinearLayout);

    }

    /**
     * The item is appended first because addViewForBreadcrumb reads its position to decide whether
     * a delimiter is attached.
     */
    public void addBreadcrumbItem(BreadcrumbItem breadcrumbItem) {

        mItems.add(breadcrumbItem);

        addViewForBreadcrumb(breadcrumbItem);

    }

    /**
     * The delimiter is always created and stored on the item but attached only when the item is
     * not first, so the trail reads "A > B" with no leading mark. indexOf uses equals, so an item
     * equal to an earlier one takes that earlier position.
     */
    public void addViewForBreadcrumb(BreadcrumbItem breadcrumbItem) {

        TextView delimiterTextView = new TextView(mContext);
        delimiterTextView.setGravity(Gravity.CENTER_VERTICAL);
        delimiterTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 17);
        LinearLayout.LayoutParams delimiterParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, (int) CommonFunctions.getPixelsFromDip(48));
        delimiterTextView.setLayoutParams(delimiterParams);
        delimiterTextView.setText(">");
        delimiterTextView.setPadding((int) CommonFunctions.getPixelsFromDip(3), (int) CommonFunctions.getPixelsFromDip(5), (int) CommonFunctions.getPixelsFromDip(3), (int) CommonFunctions.getPixelsFromDip(5));
        breadcrumbItem.mDelimiter = delimiterTextView;
        if (mItems.indexOf(breadcrumbItem) >= 1) {
            mLinearLayout.addView(delimiterTextView);
        }

        TextView breadcrumbTextView = new TextView(mContext);
        breadcrumbTextView.setGravity(Gravity.CENTER_VERTICAL);
        breadcrumbTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 17);
        LinearLayout.LayoutParams textViewParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        int padding = (int) CommonFunctions.getPixelsFromDip(10);
        breadcrumbTextView.setPadding(padding, padding, padding, padding);
        breadcrumbTextView.setLayoutParams(textViewParams);
        breadcrumbTextView.setText(breadcrumbItem.mText);
        breadcrumbItem.mTextView = breadcrumbTextView;
        mLinearLayout.addView(breadcrumbTextView);

        // The position is found at tap time, not captured, so it stays right after earlier items
        // are removed. Taps do nothing while no listener is set. A repeat tap on the selected
        // first label only reports a re-click. Any other tap selects, recolours, notifies and then
        // scrolls.
        breadcrumbTextView.setOnClickListener(v -> {
            if (mOnBreadcrumbItemClickListener != null) {
                int index = mItems.indexOf(breadcrumbItem);
                if (index == mSelectedIndex && index == 0) {
                    mOnBreadcrumbItemClickListener.onFirstBreadcrumbReClicked(breadcrumbItem.mObject);
                } else {
                    mSelectedIndex = index;
                    setColorForSelectedItem();
                    mOnBreadcrumbItemClickListener.onBreadcrumbItemClicked(breadcrumbItem.mObject);
                    smoothScrollTo(breadcrumbItem.mTextView.getLeft() - SELECTED_ITEM_SPACING, 0);
                }
            }

        });

    }

    /**
     * The first item's delimiter was never attached to the layout. mSelectedIndex is left
     * unchanged.
     */
    public void removeLastBreadcrumbItem() {

        if (mItems.size() <= 0) {
            return;
        }

        BreadcrumbItem itemToRemove = mItems.get(mItems.size() - 1);
        mItems.remove(mItems.size() - 1);

        mLinearLayout.removeView(itemToRemove.mTextView);
        mLinearLayout.removeView(itemToRemove.mDelimiter);

    }

    /**
     * Replaces each item's mTextView and mDelimiter with new views, which carry no selection
     * dimming until setColorForSelectedItem runs.
     */
    public void reset() {

        mLinearLayout.removeAllViews();

        for (BreadcrumbItem breadcrumbItem : mItems) {
            addViewForBreadcrumb(breadcrumbItem);
        }

    }

    public void clearAll() {

        mLinearLayout.removeAllViews();
        mItems.clear();

    }

    /**
     * With -1 or an index past the end, every label stays half-transparent.
     */
    public void setColorForSelectedItem() {

        int index = 0;

        for (BreadcrumbItem breadcrumbItem : mItems) {
            breadcrumbItem.mTextView.setTextColor(Color.WHITE);
            breadcrumbItem.mTextView.setAlpha(0.5f);
            if (index == mSelectedIndex) {
                breadcrumbItem.mTextView.setAlpha(1.0f);
            }
            index++;
        }

    }

    public int getSelectedIndex() {
        return mSelectedIndex;
    }

    /**
     * Clamps only from above: 7 with three items becomes 2, while a negative value is kept. This
     * method does not scroll.
     */
    public void setIndexAsSelected(int index) {

        mSelectedIndex = index;

        if (mSelectedIndex > mItems.size() - 1) {
            mSelectedIndex = mItems.size() - 1;
        }

        setColorForSelectedItem();

    }

    public void setLastItemAsSelected() {
        mSelectedIndex = mItems.size() - 1;
        setColorForSelectedItem();
    }

    /**
     * Returns false without change at index 0 or with no selection.
     */
    public boolean setPreviousItemAsSelected() {
        if (mSelectedIndex <= 0) {
            return false;
        }
        mSelectedIndex--;

        setColorForSelectedItem();

        if (mSelectedIndex >= 0 && mSelectedIndex < mItems.size()) {
            smoothScrollTo(mItems.get(mSelectedIndex).mTextView.getLeft() - SELECTED_ITEM_SPACING, 0);
        }

        return true;
    }

    /**
     * Returns false at the last item or on an empty list. From -1 with items present, it selects
     * index 0.
     */
    public boolean setNextItemAsSelected() {
        if (mSelectedIndex >= mItems.size() - 1) {
            return false;
        }

        mSelectedIndex++;

        setColorForSelectedItem();

        if (mSelectedIndex >= 0 && mSelectedIndex < mItems.size()) {
            smoothScrollTo(mItems.get(mSelectedIndex).mTextView.getLeft() - SELECTED_ITEM_SPACING, 0);
        }

        return true;
    }

    /**
     * With four items and index 1 selected, two items are removed and index 1 stays selected. With
     * -1, the loop empties the list.
     */
    public void removeAllAfterSelected() {
        while (mSelectedIndex < mItems.size() - 1) {
            removeLastBreadcrumbItem();
        }
        setLastItemAsSelected();
    }

    public Object getLastBreadcrumbObject() {
        if (mItems.size() <= 0) {
            return null;
        }
        return mItems.get(mItems.size() - 1).mObject;
    }

    /**
     * Reads the neighbour without moving the selection. Returns null when nothing is selected,
     * even if items exist.
     */
    public Object getNextBreadcrumbObject() {
        if (mItems.size() <= 0) {
            return null;
        }
        if (mSelectedIndex == -1) {
            return null;
        }

        int index = mSelectedIndex;
        index++;

        if (index >= mItems.size()) {
            return null;
        }

        return mItems.get(index).mObject;
    }

    public Object getPreviousBreadcrumbObject() {
        if (mItems.size() <= 0) {
            return null;
        }

        int index = mSelectedIndex;

        if (index <= 0) {
            return null;
        }

        index--;

        return mItems.get(index).mObject;
    }

    public Object getCurrentBreadcrumbObject() {

        if (mSelectedIndex >= 0 && mSelectedIndex < mItems.size()) {
            return mItems.get(mSelectedIndex).mObject;
        } else {
            return null;
        }

    }

    public void setOnBreadcrumbItemClickListener(OnBreadcrumbItemClickListener onBreadcrumbItemClickListener) {
        mOnBreadcrumbItemClickListener = onBreadcrumbItemClickListener;
    }

    /**
     * Both callbacks receive the item's mObject. onBreadcrumbItemClicked fires after the selection
     * has already moved.
     */
    public interface OnBreadcrumbItemClickListener {

        public void onBreadcrumbItemClicked(Object object);

        public void onFirstBreadcrumbReClicked(Object object);

    }

}
