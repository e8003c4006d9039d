/*
 * Holds what the batch conversion produced for one image, and turns its status code into a short
 * text, a colour and a longer description. Sizes are not stored: each getter asks the content
 * resolver for the uri again, on every call. The image viewer is given the result uri, or the
 * original one when no result was written.
 */
package com.zaltazo.photoresizer.classes;

import android.content.ContentResolver;
import android.content.res.AssetFileDescriptor;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.Point;
import android.net.Uri;
import android.provider.OpenableColumns;

import com.zaltazo.photoresizer.R;
import com.zaltazo.photoresizer.interfaces.ImageItemForViewer;

/**
 * Outcome of converting one image. mStatusCode is 0 when the image was resized; other codes are
 * set by BatchConvertService (see getStatusDescription).
 */
public class ResultItem implements ImageItemForViewer {
    public Uri mOriginalUri;
    public Uri mResultUri;
    public String mResultPath;
    public int mStatusCode = 0;
    public String mErrorMessage;
    public Point mOriginalResolution = new Point();
    public Point mResultResolution = new Point();
    public boolean mSelected;

    public String getStatusText() {
        // Three-way split: 0 is done, 1 is not resized, and every other code, unknown ones
        // included, reads as an error.
        if (mStatusCode == 0)
            return CommonFunctions.getString(R.string.result_statusText_done);
        if (mStatusCode == 1)
            return CommonFunctions.getString(R.string.result_statusText_notResized);
        return CommonFunctions.getString(R.string.result_statusText_error);
    }

    public int getStatusTextColor() {
        // Same split as getStatusText, so the text and its colour always agree.
        if (mStatusCode == 0)
            return Color.rgb(0x4C, 0xAF, 0x50);
        if (mStatusCode == 1)
            return Color.rgb(0xFF, 0x98, 0x00);
        return Color.rgb(0xF4, 0x43, 0x36);
    }

    public String getStatusDescription() {
        int id;
        // Code 5 has no case, so it shares the unknown text with negative codes and codes above
        // 10.
        switch (mStatusCode) {
            case 0: id = R.string.result_status_done; break;
            case 1: id = R.string.result_status_notEnlarged; break;
            case 2: id = R.string.result_status_cannotDecode; break;
            case 3: id = R.string.result_status_error; break;
            case 4: id = R.string.result_status_noInputFileName; break;
            case 6: id = R.string.result_status_cannotCreateOutput; break;
            case 7: id = R.string.result_status_invalidImage; break;
            case 8: id = R.string.result_status_noPermission; break;
            case 9: id = R.string.result_status_outOfMemory; break;
            case 10: id = R.string.result_status_cannotRename; break;
            default: id = R.string.result_status_unknown; break;
        }
        String result = CommonFunctions.getString(id);
        // A general error keeps the exception text, when there is one.
        if (mStatusCode == 3 && mErrorMessage != null && !mErrorMessage.equals(""))
            result = result + ": " + mErrorMessage;
        return result;
    }

    public long getOriginalSize() {
        // Reads the size anew on each call; 0 when the uri is null or the size cannot be read.
        return getFileSize(mOriginalUri);
    }

    public long getResultSize() {
        return getFileSize(mResultUri);
    }

    @Override
    public String getUriForImageViewer() {
        // Returns null only when neither uri is set.
        Uri uri = mResultUri != null ? mResultUri : mOriginalUri;
        return uri == null ? null : uri.toString();
    }

    /**
     * Size in bytes as reported by the provider, else the length of the opened file, else 0.
     */
    private static long getFileSize(Uri uri) {
        if (uri == null)
            return 0;
        ContentResolver contentResolver = Globals.mApplicationContext.getContentResolver();
        // First asks the provider for its size column; a missing row or a null value falls through
        // to opening the file.
        try (Cursor cursor = contentResolver.query(uri, new String[]{OpenableColumns.SIZE}, null, null, null)) {
            if (cursor != null && cursor.moveToFirst() && !cursor.isNull(0))
                return cursor.getLong(0);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // A negative length means the size is unknown, so that case falls through to 0 as well;
        // failures in both steps are only logged.
        try (AssetFileDescriptor afd = contentResolver.openAssetFileDescriptor(uri, "r")) {
            if (afd != null && afd.getLength() >= 0)
                return afd.getLength();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return 0;
    }
}
