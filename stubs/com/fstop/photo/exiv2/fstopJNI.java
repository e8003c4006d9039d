/*
 * Stand-in for the native exiv2 library (libexiv2-jni), which can't be had here. It copies only
 * the EXIF tags that android.media.ExifInterface knows, with ExifInterface itself, so it works on
 * the JPEG, PNG and WEBP files that ExifInterface can save.
 */
package com.fstop.photo.exiv2;

import android.media.ExifInterface;
import android.util.Log;

import java.io.IOException;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.Arrays;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.Set;

public class fstopJNI {
    private static final String TAG = "fstopJNI";

    /**
     * Tags not copied: those describing the source's pixels and file layout, which the converted
     * image has of its own, and the XMP packet; orientation is written as normal instead.
     */
    private static final Set<String> NOT_COPIED = new HashSet<>(Arrays.asList(
            "TAG_IMAGE_WIDTH", "TAG_IMAGE_LENGTH", "TAG_PIXEL_X_DIMENSION", "TAG_PIXEL_Y_DIMENSION",
            "TAG_ORIENTATION", "TAG_BITS_PER_SAMPLE", "TAG_COMPRESSION", "TAG_PHOTOMETRIC_INTERPRETATION",
            "TAG_SAMPLES_PER_PIXEL", "TAG_PLANAR_CONFIGURATION", "TAG_STRIP_OFFSETS", "TAG_ROWS_PER_STRIP",
            "TAG_STRIP_BYTE_COUNTS", "TAG_JPEG_INTERCHANGE_FORMAT", "TAG_JPEG_INTERCHANGE_FORMAT_LENGTH",
            "TAG_NEW_SUBFILE_TYPE", "TAG_SUBFILE_TYPE", "TAG_THUMBNAIL_IMAGE_LENGTH", "TAG_THUMBNAIL_IMAGE_WIDTH",
            "TAG_THUMBNAIL_ORIENTATION", "TAG_DEFAULT_CROP_SIZE", "TAG_DNG_VERSION", "TAG_ORF_THUMBNAIL_IMAGE",
            "TAG_ORF_PREVIEW_IMAGE_START", "TAG_ORF_PREVIEW_IMAGE_LENGTH", "TAG_ORF_ASPECT_FRAME",
            "TAG_RW2_SENSOR_BOTTOM_BORDER", "TAG_RW2_SENSOR_LEFT_BORDER", "TAG_RW2_SENSOR_RIGHT_BORDER",
            "TAG_RW2_SENSOR_TOP_BORDER", "TAG_RW2_JPG_FROM_RAW", "TAG_XMP"));

    /**
     * Copies the EXIF of the source file onto the destination file, sets its orientation to
     * normal (the converted image is already upright) and, when asked, its DateTime.
     */
    public static void copyMetadataFromOneImageToAnother(String sourcePath, String destinationPath, JniMetadataToSave metadataToSave) throws IOException {
        ExifInterface source = new ExifInterface(sourcePath);
        ExifInterface destination = new ExifInterface(destinationPath);

        for (String tag : getCopiedTags()) {
            String value = source.getAttribute(tag);
            if (value == null)
                continue;
            try {
                destination.setAttribute(tag, value);
            } catch (RuntimeException e) {
                Log.w(TAG, "Tag " + tag + " not copied", e);
            }
        }
        destination.setAttribute(ExifInterface.TAG_ORIENTATION, Integer.toString(ExifInterface.ORIENTATION_NORMAL));

        if (metadataToSave != null && metadataToSave.saveImageDateTime) {
            String exifDateTime = toExifDateTime(metadataToSave.imageDateTime);
            if (exifDateTime != null)
                destination.setAttribute(ExifInterface.TAG_DATETIME, exifDateTime);
        }

        destination.saveAttributes();
    }

    /** The values of ExifInterface's public TAG_ constants, less NOT_COPIED. */
    private static Set<String> getCopiedTags() {
        Set<String> tags = new LinkedHashSet<>();
        for (Field field : ExifInterface.class.getFields()) {
            if (!field.getName().startsWith("TAG_") || field.getType() != String.class
                    || !Modifier.isStatic(field.getModifiers()) || NOT_COPIED.contains(field.getName()))
                continue;
            try {
                tags.add((String) field.get(null));
            } catch (IllegalAccessException e) {
                Log.w(TAG, "Tag " + field.getName() + " not readable", e);
            }
        }
        return tags;
    }

    /** BatchConvertService's "yyyy-MM-dd HH:mm:ss" in EXIF's own form, "yyyy:MM:dd HH:mm:ss". */
    private static String toExifDateTime(String dateTime) {
        return dateTime == null ? null : dateTime.replace('-', ':');
    }
}
