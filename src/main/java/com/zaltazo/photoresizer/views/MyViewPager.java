/*
 * Extends ViewPager with two switches, both off by default: swipe paging, and setting the pager's
 * height to its tallest child. While paging is off, touches are neither intercepted nor consumed,
 * so they reach the page content. Each page selection requests a new layout, so the wrapped height
 * follows the attached pages.
 */
package com.zaltazo.photoresizer.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import androidx.viewpager.widget.ViewPager;

public class MyViewPager extends ViewPager {
    private boolean mIsPagingEnabled = false;
    private boolean mWrapToBiggestChild = false;

    public MyViewPager(Context context) {
        super(context);
        initPageChangeListener();
    }

    public MyViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        initPageChangeListener();
    }

    private void initPageChangeListener() {
        addOnPageChangeListener(new SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // Forces onMeasure to run again; this matters only when wrapping to the tallest
                // child.
                requestLayout();
            }
        });
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (!mWrapToBiggestChild) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        } else {
            // Size the pager to the tallest child
            int maxChildHeight = 0;
            for (int i = 0; i < getChildCount(); i++) {
                View child = getChildAt(i);
                // An unspecified height lets each attached child report its natural height instead
                // of being limited by the pager's own spec.
                child.measure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
                int childHeight = child.getMeasuredHeight();
                if (childHeight > maxChildHeight) {
                    maxChildHeight = childHeight;
                }
            }
            // Children of 300 and 480 give an exact 480; if every child measures 0, the caller's
            // original spec is kept.
            if (maxChildHeight != 0) {
                heightMeasureSpec = MeasureSpec.makeMeasureSpec(maxChildHeight, MeasureSpec.EXACTLY);
            }
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        try {
            if (mIsPagingEnabled) {
                return super.onInterceptTouchEvent(ev);
            } else if (mIsPagingEnabled) {
                return super.onInterceptTouchEvent(ev);
            } else {
                return false;
            }
        } catch (IllegalArgumentException e) {
            return false;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (mIsPagingEnabled) {
            return super.onTouchEvent(ev);
        }
        return mIsPagingEnabled && super.onTouchEvent(ev);
    }

    public void setPagingEnabled(boolean enabled) {
        mIsPagingEnabled = enabled;
    }

    public void setWrapToBiggestChild(boolean wrap) {
        mWrapToBiggestChild = wrap;
    }

}
