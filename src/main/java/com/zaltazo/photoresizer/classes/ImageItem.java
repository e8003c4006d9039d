package com.zaltazo.photoresizer.classes;

import android.net.Uri;

import com.zaltazo.photoresizer.interfaces.ImageItemForViewer;

import java.io.File;

/**
 * One image in a list, picked through a content uri or found as a file; mUri is set in both
 * cases and its string is the thumbnail key.
 */
public class ImageItem implements Comparable<ImageItem>, ImageItemForViewer {
    public Uri mUri;
    // Only set for items made from a file
    public File mFile;
    public boolean mSelected;

    public ImageItem(Uri uri) {
        mUri = uri;
    }

    public ImageItem(File file) {
        mFile = file;
        mUri = Uri.fromFile(file);
    }

    /**
     * The uri as a string, the form used as thumbnail key and sent in the "com.jag.bitmapLoaded"
     * broadcast.
     */
    public String getUri() {
        return mUri.toString();
    }

    @Override
    public String getUriForImageViewer() {
        return getUri();
    }

    // Files sort by name ignoring case; items without a file by their uri string.
    @Override
    public int compareTo(ImageItem other) {
        // Names are compared only when both items have a file. Equal names, e.g. "a.jpg" and
        // "A.JPG", fall back to uri order, so two items compare equal only when their uris are
        // equal.
        if (mFile != null && other.mFile != null) {
            int result = mFile.getName().compareToIgnoreCase(other.mFile.getName());
            if (result != 0)
                return result;
        }
        return getUri().compareTo(other.getUri());
    }
}
