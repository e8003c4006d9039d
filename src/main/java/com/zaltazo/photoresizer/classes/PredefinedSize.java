package com.zaltazo.photoresizer.classes;

/**
 * One entry of the predefined sizes spinner; mId is what gets saved in the settings.
 */
public class PredefinedSize {
    public int mWidth;
    public int mHeight;
    public int mId;
    private String mText;
    private boolean mIsCustom;

    /**
     * text may be null; the spinner then shows the size.
     */
    public PredefinedSize(int width, int height, String text, boolean isCustom, int id) {
        mWidth = width;
        mHeight = height;
        mText = text;
        mIsCustom = isCustom;
        mId = id;
    }

    public boolean isCustomSize() {
        return mIsCustom;
    }

    // Shown by the spinner; entries without a text show their size, e.g. "640 x 480".
    @Override
    public String toString() {
        if (mText == null)
            return mWidth + " x " + mHeight;
        return mText;
    }
}
