/*
 * Stand-in for the metadata options of the native exiv2 library (libexiv2-jni), which can't be
 * had here. fstopJNI, its stand-in too, reads these fields.
 */
package com.fstop.photo.exiv2;

public class JniMetadataToSave {
    /** Whether imageDateTime is written as the image's DateTime. */
    public boolean saveImageDateTime;
    /** Date and time as "yyyy-MM-dd HH:mm:ss" (EXIF's own "yyyy:MM:dd HH:mm:ss" is taken too). */
    public String imageDateTime;
}
