/*
 * Plain holder of one image's metadata, with no logic of its own. Primitive fields (isoEquivalent,
 * flashInfo, rating) read 0 when nothing was set, unlike the boxed and reference fields.
 */
package com.zaltazo.photoresizer.classes;

import android.media.ExifInterface;

import java.util.ArrayList;
import java.util.Date;

/**
 * Metadata of one image as filled by CommonFunctions.parseMetadata; fields stay null (or empty)
 * when the image does not carry them.
 */
public class MetadataInformation {
    // EXIF orientation, ExifInterface.ORIENTATION_NORMAL until read
    public int orientation = ExifInterface.ORIENTATION_NORMAL;

    public Date dateOriginal;
    public Date dateDigitized;
    public Date datePhotoTaken;

    public String cameraMake;
    public String cameraModel;
    public String lens;
    public String exposureTimeStr;
    public String shutterSpeedStr;
    /**
     * Boxed, so that a value that was never read stays distinguishable from a real 0.
     */
    public Double fNumber;
    public String fNumberStr;
    public Double focalLength;
    public String focalLengthStr;
    public int isoEquivalent;
    public String exposureBiasStr;
    public String exposureMode;
    public String meteringModeStr;
    public String whiteBalance;
    public String whiteBalanceMode;
    public int flashInfo;
    public String flash;
    public String colorSpace;
    public String sceneType;

    public String caption;
    public int rating;
    public ArrayList<String> tags = new ArrayList<>();
    public ArrayList<String> title = new ArrayList<>();
    public ArrayList<String> description = new ArrayList<>();

    /**
     * Boxed Floats, so 0 stays a real coordinate and an image without position data is told apart
     * by null.
     */
    public Float latitude;
    public Float longitude;
    public Float altitude;

    /**
     * Starts empty and is never null, so callers can iterate it without a check.
     */
    public ArrayList<ExifField> listOfExifFields = new ArrayList<>();
}
