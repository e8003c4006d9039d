/*
 * Static helpers for an image resizer, built around two bitmap paths and a metadata reader.
 * Thumbnails go through decodeFile, which samples by powers of two into a pooled bitmap, and then
 * scaleCropAndRotateBitmap, which draws into a pooled square of getSavedThumbsSize(). Full outputs
 * go through getBitmap: it reads the EXIF orientation via getMetadata, lets getWidthAndHeight
 * compute the canvas size and the source and target rectangles in upright coordinates, then
 * decodes, rotates and draws. getMetadata and readMetadata feed metadata-extractor results into a
 * MetadataInformation through parseMetadata. The remaining helpers cover URIs, MediaStore lookups,
 * sharing, storage-access prompts, purchases and unit conversion, using the application context
 * and shared state in Globals.
 */
package com.zaltazo.photoresizer.classes;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.TypedArray;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.media.ExifInterface;
import android.net.Uri;
import android.provider.MediaStore;
import android.provider.OpenableColumns;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.webkit.MimeTypeMap;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.FileProvider;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.adobe.xmp.XMPConst;
import com.adobe.xmp.XMPException;
import com.adobe.xmp.XMPIterator;
import com.adobe.xmp.XMPMeta;
import com.adobe.xmp.properties.XMPPropertyInfo;
import com.bugsnag.android.Bugsnag;
import com.drew.imaging.ImageMetadataReader;
import com.drew.imaging.ImageProcessingException;
import com.drew.metadata.Directory;
import com.drew.metadata.Metadata;
import com.drew.metadata.MetadataException;
import com.drew.metadata.Tag;
import com.drew.metadata.exif.ExifIFD0Directory;
import com.drew.metadata.exif.ExifSubIFDDirectory;
import com.drew.metadata.exif.GpsDirectory;
import com.drew.metadata.exif.makernotes.NikonType2MakernoteDirectory;
import com.drew.metadata.iptc.IptcDirectory;
import com.drew.metadata.xmp.XmpDirectory;
import com.google.gson.internal.bind.util.ISO8601Utils;
import com.zaltazo.photoresizer.R;
import com.zaltazo.photoresizer.ResizerException;
import com.zaltazo.photoresizer.activity.PurchasePremiumActivity;
import com.zaltazo.photoresizer.contentProvider.MyFileProvider;
import com.zaltazo.photoresizer.conversionsettings.ConversionSettings;
import com.zaltazo.photoresizer.conversionsettings.ResizeSettings;
import com.zaltazo.photoresizer.fragment.CustomizableDialogFragment;
import com.zaltazo.photoresizer.iap.InAppPurchase;
import com.zaltazo.photoresizer.interfaces.DialogButtonClickedProcessor;
import com.zaltazo.photoresizer.interfaces.ImageItemForViewer;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.UnknownHostException;
import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.ParsePosition;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import org.w3c.dom.DOMException;

public class CommonFunctions {
    /**
     * Accent colour cached lazily by getAccentColor and shared by every caller for the life of the
     * process; zero means it has not been resolved yet.
     */
    public static int mAccentColor;

    /**
     * Builds a fresh 1x1 ARGB_8888 bitmap whose only pixel is fully transparent; each call
     * allocates a new bitmap, which the caller then owns.
     */
    public static Bitmap getTransparentPixel() {
        Bitmap result = Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888);
        result.setPixel(0, 0, Color.TRANSPARENT);
        return result;
    }

    /**
     * Decodes a sampled-down bitmap from the uri.
     *
     * @param imageUri           uri of the image to decode
     * @param requestedSize      minimal size of both sides after sampling down
     * @param alreadyDecodedBitmap bitmap returned instead of decoding, if not null
     * @return array of the bitmap, the original width and the original height
     */
    public static Object[] decodeFile(Uri imageUri, int requestedSize, Bitmap alreadyDecodedBitmap) {
        // Slot 0 holds the bitmap, and slots 1 and 2 hold the undecoded width and height as boxed
        // Integers. Slot 0 stays null when both decode attempts fail after the sizes were read.
        Object[] result = new Object[3];
        result[0] = null;
        InputStream inputStream;
        Bitmap tempBitmapForDecoding = null;
        try {
            // Decode image size
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            try {
                inputStream = Globals.mApplicationContext.getContentResolver().openInputStream(imageUri);
            } catch (Exception e) {
                // When the URI cannot even be opened, a 1x1 placeholder with a reported size of
                // 1x1 is returned, so this case gives the caller a usable bitmap rather than a
                // null slot.
                result[0] = Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888);
                result[1] = 1;
                result[2] = 1;
                return result;
            }
            // With inJustDecodeBounds set, only the header is parsed and outWidth and outHeight
            // receive the stored size, with no pixels allocated. A consumed stream cannot be
            // rewound, so it is reopened for the real decode.
            BitmapFactory.decodeStream(inputStream, null, options);
            if (inputStream != null) {
                inputStream.close();
            }
            // Find the correct scale value. It should be the power of 2.
            int width_tmp = options.outWidth;
            int height_tmp = options.outHeight;
            int scale = 1;
            // The original size is recorded before sampling, so slots 1 and 2 report the full
            // image size even though a smaller bitmap is returned.
            result[1] = options.outWidth;
            result[2] = options.outHeight;
            // Halves both sides while each half still reaches requestedSize. For 4000x3000 with
            // requestedSize 300 the steps give 2000x1500, 1000x750 and 500x375; the next half,
            // 250, falls below 300. So scale ends at 8 and the decoded bitmap is about 500x375. An
            // image already smaller than requestedSize keeps scale 1.
            while (true) {
                if (width_tmp / 2 >= requestedSize && height_tmp / 2 >= requestedSize) {
                    width_tmp /= 2;
                    height_tmp /= 2;
                    scale *= 2;
                } else {
                    break;
                }
            }
            // Decode with inSampleSize
            options.inJustDecodeBounds = false;
            options.inSampleSize = scale;

            // A caller that already holds a decoded bitmap gets it back with freshly measured
            // original dimensions, skipping the pixel decode and the pool entirely.
            if (alreadyDecodedBitmap != null) {
                result[0] = alreadyDecodedBitmap;
                return result;
            }

            // inBitmap lets BitmapFactory write into this existing pooled allocation instead of
            // creating a new one. It can only do so when the bitmap is mutable and large enough
            // for the sampled image.
            tempBitmapForDecoding = Globals.getThumbnailsDecodingBitmapPool().getBitmap();
            options.inBitmap = tempBitmapForDecoding;
            options.inPreferredConfig = Globals.THUMBS_BITMAP_CONFIG;
            options.inMutable = true; //can be reused
            try {
                try {
                    inputStream = Globals.mApplicationContext.getContentResolver().openInputStream(imageUri);
                    result[0] = BitmapFactory.decodeStream(inputStream, null, options);
                } finally {
                    if (inputStream != null) {
                        inputStream.close();
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            // If the pooled bitmap could not take the image, it is recycled and the decode runs
            // again with inBitmap cleared, so BitmapFactory allocates a bitmap of the right size.
            // Nulling tempBitmapForDecoding keeps the cleanup below from touching the recycled
            // bitmap.
            if (result[0] == null && tempBitmapForDecoding != null) {
                options.inBitmap = null;
                tempBitmapForDecoding.recycle();
                inputStream = Globals.mApplicationContext.getContentResolver().openInputStream(imageUri);
                tempBitmapForDecoding = null;
                result[0] = BitmapFactory.decodeStream(inputStream, null, options);
                if (inputStream != null) {
                    inputStream.close();
                }
            }
            // When decoding produced a different bitmap from the pooled one, the pooled bitmap is
            // freed with Bitmap.recycle rather than handed back to the pool. When they are the
            // same object, it leaves with the result and the caller owns it.
            if (tempBitmapForDecoding != null) {
                if (result[0] != tempBitmapForDecoding) {
                    tempBitmapForDecoding.recycle();
                }
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (UnknownHostException e) {
            e.printStackTrace();
        } catch (MalformedURLException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Scales and rotates the bitmap to the size of saved thumbnails
     */
    public static Bitmap scaleCropAndRotateBitmap(Bitmap sourceBitmap, int orientation, Paint paint) {
        // Borrows a thumbnail-sized destination from the pool, or a new one, and lets
        // scaleAndRotateBitmap draw into it. If that method allocated its own bitmap instead, the
        // borrowed one goes back to the pool. Pool access is synchronized on the pool object
        // itself, so other code touching the pool must lock that same object.
        Bitmap bitmap = getBitmapFromPoolForScalingAndRotatingOrNewBitmap();
        Bitmap dst = scaleAndRotateBitmap(sourceBitmap, getSavedThumbsSize(), getSavedThumbsSize(), paint, bitmap,
                orientation);
        if (dst != bitmap) {
            if (bitmap != null) {
                synchronized (Globals.getThumbnailsScalingAndRotatingBitmapPool()) {
                    Globals.getThumbnailsScalingAndRotatingBitmapPool().recycle(bitmap);
                }
            }
        }
        return dst;
    }

    /**
     * Asks the scaling pool for a bitmap of getSavedThumbsSize() in both directions, under the
     * pool's lock. When the pool has none, it falls back to a new bitmap of that size in
     * THUMBS_BITMAP_CONFIG.
     */
    private static Bitmap getBitmapFromPoolForScalingAndRotatingOrNewBitmap() {
        Bitmap bitmap;
        synchronized (Globals.getThumbnailsScalingAndRotatingBitmapPool()) {
            bitmap = Globals.getThumbnailsScalingAndRotatingBitmapPool().
                    getBitmap(getSavedThumbsSize(), getSavedThumbsSize());
        }
        if (bitmap == null) {
            bitmap = Bitmap.createBitmap(getSavedThumbsSize(), getSavedThumbsSize(), Globals.THUMBS_BITMAP_CONFIG);
        }
        return bitmap;
    }

    /**
     * Scaling bitmap from memory
     *
     * @param orientation exif orientation
     */
    private static Bitmap scaleAndRotateBitmap(Bitmap source, int dstWidth, int dstHeight, Paint paint, Bitmap destinationBitmapForReuse, int orientation) {
        // Draws source into destinationBitmapForReuse when it has room, or into a new bitmap
        // otherwise. The image is scaled so its longer side matches the destination and is rotated
        // by the EXIF orientation. A null source returns null without touching the reuse bitmap.
        if (source == null) {
            return null;
        }
        // Only the three rotating orientations are honoured; mirrored EXIF values fall to the
        // default branch and are drawn unrotated. ROTATE_270 is expressed as -90, which is the
        // same turn.
        int angle = 0;
        switch (orientation) {
            case ExifInterface.ORIENTATION_ROTATE_90:
                angle = 90;
                break;
            case ExifInterface.ORIENTATION_ROTATE_180:
                angle = 180;
                break;
            case ExifInterface.ORIENTATION_ROTATE_270:
                angle = -90;
                break;
            case ExifInterface.ORIENTATION_NORMAL:
            case ExifInterface.ORIENTATION_UNDEFINED:
            default:
                break;
        }

        int srcWidth = source.getWidth();
        int srcHeight = source.getHeight();
        // Scale so that the longer side fits the destination size.
        float xScale;
        float yScale;

        // A square source takes the else branch and is scaled by its height. Both branches use one
        // factor for both axes, so the aspect ratio is kept.
        if (srcWidth > srcHeight) {
            xScale = (float) dstWidth / srcWidth;
            yScale = xScale;
        } else {
            yScale = (float) dstHeight / srcHeight;
            xScale = yScale;
        }
        // len of new axis (width or height)
        int scaledWidth = Math.max(1, Math.round(srcWidth * xScale));
        int scaledHeight = Math.max(1, Math.round(srcHeight * yScale));


        int dstWidthFinal, dstHeightFinal; // len of new axis (width or height)
        // A quarter turn swaps the output sides, so the 300x200 example ends up as a 200x300
        // bitmap.
        if (angle == -90 || angle == 90) { // swap width and height
            dstWidthFinal = scaledHeight;
            dstHeightFinal = scaledWidth;
        } else {
            dstWidthFinal = scaledWidth;
            dstHeightFinal = scaledHeight;
        }

        Bitmap dest;
        // Reuse compares pixel counts and then reconfigures the bitmap through setWidth and
        // setHeight, which Android permits only while the new size fits the existing allocation.
        // For thumbnail calls both requested sides are equal, and the scaled image fits within
        // that square.
        if (destinationBitmapForReuse != null && (destinationBitmapForReuse.getWidth() * destinationBitmapForReuse.getHeight() >= dstWidth * dstHeight)) {
            destinationBitmapForReuse.setWidth(dstWidthFinal);
            destinationBitmapForReuse.setHeight(dstHeightFinal);
            dest = destinationBitmapForReuse;
        } else {
            dest = Bitmap.createBitmap(dstWidthFinal, dstHeightFinal, Globals.THUMBS_BITMAP_CONFIG);
        }
        Canvas canvas = new Canvas(dest);
        // The matrix scales first, then rotates about the origin, then shifts the result back into
        // view. Rotating 90 degrees sends the scaled 300x200 image to x from -200 to 0, and
        // translating by scaledHeight (200) brings it to 0..200. Rotating -90 sends y to -300..0,
        // fixed by scaledWidth (300). Rotating 180 flips both axes, fixed by the full final size.
        Matrix m = new Matrix();
        m.postScale(xScale, yScale);
        if (angle != 0) {
            m.postRotate(angle);
            if (angle == 90) {
                m.postTranslate(scaledHeight, 0);
            }
            if (angle == -90) {
                m.postTranslate(0, scaledWidth);
            }
            if (angle == 180) {
                m.postTranslate(dstWidthFinal, dstHeightFinal);
            }
        }
        // Bitmap filtering is switched on in the caller's paint for smoother downscaling, and it
        // stays on in that paint object afterwards. A null paint draws without filtering.
        if (paint != null) {
            paint.setFilterBitmap(true);
        }
        canvas.drawBitmap(source, m, paint); // resize and rotate
        return dest;
    }

    /**
     * Read metadata and save it in MetadataInformation object
     *
     * @return the metadata information, or null on error
     */
    public static MetadataInformation getMetadata(Uri uri) {
        // readMetadata logs its own errors rather than throwing, so the object returned here may
        // be only partly filled, or empty when the stream could not be read.
        MetadataInformation metadataInformation = new MetadataInformation();
        try {
            readMetadata(uri, metadataInformation);
            return metadataInformation;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }


    /**
     * Read metadata and save it in MetadataInformation object
     */
    public static Metadata readMetadata(Uri uri, MetadataInformation metadataInformation) {
        // Collects only the summary fields and XMP properties, not every tag of every directory.
        return readMetadata(uri, metadataInformation, false);
    }

    /**
     * Read metadata and save it in MetadataInformation object
     *
     * @param detailedDataNeeded whether all tags are added to the list of exif fields
     */
    public static Metadata readMetadata(Uri uri, MetadataInformation metadataInformation, boolean detailedDataNeeded) {
        // Returns the raw metadata-extractor result as well as filling metadataInformation. It
        // stays null when the stream cannot be opened or parsed. Exceptions and OutOfMemoryError
        // are logged rather than thrown, leaving metadataInformation with whatever parseMetadata
        // reached before the failure.
        InputStream inputStream = null;
        Metadata metadata=null;
        try {
            try {
                inputStream = Globals.mApplicationContext.getContentResolver().openInputStream(uri);
                metadata = ImageMetadataReader.readMetadata(inputStream);
                parseMetadata(metadataInformation, metadata, detailedDataNeeded);
            } finally {
                if (inputStream != null) {
                    inputStream.close();
                }
            }
        } catch (ImageProcessingException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (DOMException e) {
            e.printStackTrace();
        } catch (RuntimeException e) {
            e.printStackTrace();
        } catch (OutOfMemoryError e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return metadata;
    }

    public static void parseMetadata(MetadataInformation metadataInformation, Metadata metadata, boolean detailedDataNeeded) {
        // With detailedDataNeeded, every tag of every directory becomes a name and description
        // pair; a tag whose description fails is skipped silently.
        if (detailedDataNeeded && metadata != null) {
            for (Directory directory : metadata.getDirectories()) {
                for (Tag tag : directory.getTags()) {
                    ExifField exifField = new ExifField();
                    try {
                        exifField.fieldDescription = tag.getTagName();
                        exifField.fieldValue = tag.getDescription();
                        metadataInformation.listOfExifFields.add(exifField);
                    } catch (Exception e) {
                    }
                }
            }
        }


        // XMP properties are appended to the same list whether or not detailedDataNeeded is set,
        // keyed by their property path. A property without a value fails inside the inner try and
        // is skipped.
        try {
            Collection<XmpDirectory> xmpDirectories =
                    metadata.getDirectoriesOfType(XmpDirectory.class);
            for (XmpDirectory directory : xmpDirectories) {
                XMPIterator iterator = directory.getXMPMeta().iterator();
                while (iterator.hasNext()) {
                    XMPPropertyInfo xmpPropertyInfo = (XMPPropertyInfo) iterator.next();
                    ExifField exifField = new ExifField();
                    try {
                        exifField.fieldDescription = xmpPropertyInfo.getPath();
                        exifField.fieldValue = xmpPropertyInfo.getValue().toString();

                        metadataInformation.listOfExifFields.add(exifField);
                    } catch (Exception e) {
                    }
                }
            }
        } catch (XMPException e) {
            e.printStackTrace();
        }


        // Dates that carry no zone of their own are interpreted in the device's default time zone.
        TimeZone timeZone = TimeZone.getDefault();
        Directory directoryExif = metadata.getFirstDirectoryOfType(ExifSubIFDDirectory.class);
        Directory directoryExif0 = metadata.getFirstDirectoryOfType(ExifIFD0Directory.class);
        GpsDirectory directoryGps = metadata.getFirstDirectoryOfType(GpsDirectory.class);
        IptcDirectory directoryIptc = metadata.getFirstDirectoryOfType(IptcDirectory.class);
        NikonType2MakernoteDirectory directoryNikonType2MakernoteDirectory = metadata.getFirstDirectoryOfType(NikonType2MakernoteDirectory.class);
        Collection<XmpDirectory> xmpDirectories =
                metadata.getDirectoriesOfType(XmpDirectory.class);

        // When several XMP directories exist, the last one supplies the single-valued fields
        // below. The cast relies on getDirectoriesOfType returning a List.
        XmpDirectory directoryXmp = null;
        if (xmpDirectories != null && xmpDirectories.size() > 0) {
            List<XmpDirectory> listXmpDirectories = (List<XmpDirectory>) xmpDirectories;
            directoryXmp = listXmpDirectories.get(listXmpDirectories.size() - 1);
        }

        // Each field below sits in its own try, so one malformed tag leaves only that field unset.
        // XMP tag 3 takes priority over the EXIF exposure time.
        try {
            if (directoryXmp != null && directoryXmp.containsTag(3)) {
                metadataInformation.exposureTimeStr = directoryXmp.getString(3);
            } else if (directoryExif != null && directoryExif.containsTag(ExifSubIFDDirectory.TAG_EXPOSURE_TIME)) {
                directoryExif.getDescription(ExifSubIFDDirectory.TAG_EXPOSURE_TIME);
                double exposureTimeDouble = directoryExif.getDouble(ExifSubIFDDirectory.TAG_EXPOSURE_TIME);
                // Exposures under a second become a reciprocal with a truncated denominator, so
                // 0.5 gives 1/2. Longer exposures print as a whole number when they are whole (2.0
                // gives 2) and as a decimal otherwise (2.5 gives 2.5).
                if (exposureTimeDouble < 1) {
                    double shutterValue = 1 / exposureTimeDouble;
                    metadataInformation.exposureTimeStr = "1/" + ((int) shutterValue);
                } else {
                    long value = (long) exposureTimeDouble;
                    double longToDouble = (double) value;
                    try {
                        metadataInformation.exposureTimeStr = exposureTimeDouble == longToDouble ? String.format("%d", value) : String.format("%s", exposureTimeDouble);
                    } catch (Exception e) {
                    }
                }
            }
        } catch (Exception e) {
        }
        try {
            // Shutter speed follows the same priority: XMP tag 4 first, then the EXIF string as
            // stored.
            if (directoryXmp != null && directoryXmp.containsTag(4)) {
                metadataInformation.shutterSpeedStr = directoryXmp.getString(4);
            } else if (directoryExif != null && directoryExif.containsTag(ExifSubIFDDirectory.TAG_SHUTTER_SPEED)) {
                metadataInformation.shutterSpeedStr = directoryExif.getString(ExifSubIFDDirectory.TAG_SHUTTER_SPEED);
            }
        } catch (Exception e) {
        }

        // The lens comes from XMP tag 7, then from the EXIF lens model. Only when both leave it
        // null is the Nikon makernote description used.
        try {
            if (directoryXmp != null && directoryXmp.containsTag(7)) {
                metadataInformation.lens = directoryXmp.getString(7);
            } else if (directoryExif != null && directoryExif.containsTag(ExifSubIFDDirectory.TAG_LENS_MODEL)) {
                metadataInformation.lens = directoryExif.getString(ExifSubIFDDirectory.TAG_LENS_MODEL);
            }

            if (metadataInformation.lens == null && directoryNikonType2MakernoteDirectory != null && directoryNikonType2MakernoteDirectory.containsTag(NikonType2MakernoteDirectory.TAG_LENS)) {
                metadataInformation.lens = directoryNikonType2MakernoteDirectory.getDescription(NikonType2MakernoteDirectory.TAG_LENS);
            }
        } catch (Exception e) {
        }

        // Unlike the fields above, this read has no try of its own, so any exception from it ends
        // parseMetadata and is logged by readMetadata.
        if (directoryIptc != null && directoryIptc.containsTag(IptcDirectory.TAG_CAPTION)) {
            metadataInformation.caption = directoryIptc.getString(IptcDirectory.TAG_CAPTION);
        }

        // Rating, f-number and titles are read only from XMP here. The rating's float is
        // truncated, so 4.0 gives 4.
        if (directoryXmp != null) {
            try {
                if (directoryXmp.containsTag(4097)) {
                    metadataInformation.rating = (int) directoryXmp.getFloat(4097);
                }
            } catch (MetadataException e) {
                e.printStackTrace();
            }

            // Subject keywords are gathered from every XMP directory, not just the last. XMP
            // arrays are indexed from 1, names are XML-unescaped, and a name already in tags is
            // not added again, so duplicates across directories collapse.
            if (xmpDirectories != null) {
                for (XmpDirectory xmpDirectory : xmpDirectories) {
                    XMPMeta xmp = xmpDirectory.getXMPMeta();
                    if (xmp != null) {
                        try {
                            int count = xmp.countArrayItems(XMPConst.NS_DC, "dc:subject");
                            for (int i = 1; i <= count; i++) {
                                String name = EscapeXml.unescapeXML(xmp.getArrayItem(XMPConst.NS_DC, "dc:subject", i).toString());
                                if (metadataInformation.tags.indexOf(name) == -1) {
                                    metadataInformation.tags.add(name);
                                }
                            }
                        } catch (XMPException e) {
                        }
                    }
                }
            }

            XMPMeta xmp = directoryXmp.getXMPMeta();
            try {
                // The f-number and its text come from XMP tag 5; if the tag is missing, the getter
                // throws and both fields stay unset.
                metadataInformation.fNumber = directoryXmp.getDouble(5);
                metadataInformation.fNumberStr = directoryXmp.getString(5);
            } catch (Exception e1) {
            }

            try {
                // Focal length takes its number from XMP tag 10 but its display text from EXIF. If
                // the XMP value is missing, the throw skips both, and the EXIF fallback further
                // down fills them.
                metadataInformation.focalLength = directoryXmp.getDouble(10);
                if (directoryExif != null) {
                    metadataInformation.focalLengthStr = directoryExif.getString(ExifSubIFDDirectory.TAG_FOCAL_LENGTH);
                }
            } catch (Exception e) {
            }

            // Titles and descriptions are added item by item in array order; unlike subjects,
            // duplicates are kept.
            try {
                int count = xmp.countArrayItems(XMPConst.NS_DC, "dc:title");
                for (int i = 1; i <= count; i++) {
                    String title = xmp.getArrayItem(XMPConst.NS_DC, "dc:title", i).toString();
                    metadataInformation.title.add(title);
                }
            } catch (Exception e) {
            }

            try {
                int count = xmp.countArrayItems(XMPConst.NS_DC, "dc:description");
                for (int i = 1; i <= count; i++) {
                    String description = xmp.getArrayItem(XMPConst.NS_DC, "dc:description", i).toString();
                    metadataInformation.description.add(description);
                }
            } catch (Exception e) {
            }
        }

        if (directoryExif != null) {
            try {
                // The typed date getter is tried first. Only when it yields null is the raw string
                // reparsed as ISO 8601 after slashes become dashes. A ParseException is logged and
                // leaves the field null.
                metadataInformation.dateOriginal = directoryExif.getDate(ExifSubIFDDirectory.TAG_DATETIME_ORIGINAL, timeZone);
                if (metadataInformation.dateOriginal == null) {
                    String dateOriginalStr = directoryExif.getString(ExifSubIFDDirectory.TAG_DATETIME_ORIGINAL);
                    if (dateOriginalStr != null && !dateOriginalStr.equals("")) {
                        try {
                            metadataInformation.dateOriginal = ISO8601Utils.parse(dateOriginalStr.replace("/", "-"), new ParsePosition(0));
                        } catch (ParseException e) {
                            e.printStackTrace();
                        }
                    }
                }

                // dateDigitized goes through the same two-step fallback as dateOriginal.
                if (metadataInformation.dateDigitized == null) {
                    metadataInformation.dateDigitized = directoryExif.getDate(ExifSubIFDDirectory.TAG_DATETIME_DIGITIZED, timeZone);
                }
                if (metadataInformation.dateDigitized == null) {
                    String dateDigitizedStr = directoryExif.getString(ExifSubIFDDirectory.TAG_DATETIME_DIGITIZED);
                    if (dateDigitizedStr != null && !dateDigitizedStr.equals("")) {
                        try {
                            metadataInformation.dateDigitized = ISO8601Utils.parse(dateDigitizedStr.replace("/", "-"), new ParsePosition(0));
                        } catch (ParseException e) {
                            e.printStackTrace();
                        }
                    }
                }
            } catch (Exception e) {
            }

            // datePhotoTaken prefers the original capture date, then the digitized date; the IFD0
            // timestamp further down is the last resort.
            if (metadataInformation.dateOriginal != null) {
                metadataInformation.datePhotoTaken = metadataInformation.dateOriginal;
            } else if (metadataInformation.dateDigitized != null) {
                metadataInformation.datePhotoTaken = metadataInformation.dateDigitized;
            }

            try {
                // White balance gets a description only when its numeric value is non-zero; a zero
                // value leaves the field null.
                if (directoryExif.containsTag(ExifSubIFDDirectory.TAG_WHITE_BALANCE) && directoryExif.getInt(ExifSubIFDDirectory.TAG_WHITE_BALANCE) != 0) {
                    metadataInformation.whiteBalance = directoryExif.getDescription(ExifSubIFDDirectory.TAG_WHITE_BALANCE);
                }
            } catch (Exception e) {
            }
            if (directoryExif.containsTag(ExifSubIFDDirectory.TAG_WHITE_BALANCE_MODE)) {
                metadataInformation.whiteBalanceMode = directoryExif.getDescription(ExifSubIFDDirectory.TAG_WHITE_BALANCE_MODE);
            }
            try {
                metadataInformation.exposureBiasStr = directoryExif.getString(ExifSubIFDDirectory.TAG_EXPOSURE_BIAS);
            } catch (Exception e) {
            }
            try {
                if (directoryExif.containsTag(ExifSubIFDDirectory.TAG_EXPOSURE_MODE)) {
                    metadataInformation.exposureMode = directoryExif.getDescription(ExifSubIFDDirectory.TAG_EXPOSURE_MODE);
                }
            } catch (Exception e) {
            }
            try {
                if (directoryExif.containsTag(ExifSubIFDDirectory.TAG_METERING_MODE)) {
                    metadataInformation.meteringModeStr = directoryExif.getDescription(ExifSubIFDDirectory.TAG_METERING_MODE);
                }
            } catch (Exception e) {
            }

            try {
                // flashInfo keeps the raw flash bit field as an int, while flash further down
                // holds its text description.
                metadataInformation.flashInfo = directoryExif.getInt(ExifSubIFDDirectory.TAG_FLASH);
            } catch (Exception e) {
            }


            try {
                if (directoryExif.containsTag(ExifSubIFDDirectory.TAG_ISO_EQUIVALENT)) {
                    metadataInformation.isoEquivalent = directoryExif.getInt(ExifSubIFDDirectory.TAG_ISO_EQUIVALENT);
                }
            } catch (Exception e) {
            }
            try {
                // The EXIF focal length is used only when XMP gave none, and it then sets both the
                // number and the text.
                if (metadataInformation.focalLength == null) {
                    metadataInformation.focalLength = directoryExif.getDouble(ExifSubIFDDirectory.TAG_FOCAL_LENGTH);
                    metadataInformation.focalLengthStr = directoryExif.getString(ExifSubIFDDirectory.TAG_FOCAL_LENGTH);
                }
            } catch (Exception e) {
            }
            if (directoryExif.containsTag(ExifSubIFDDirectory.TAG_FLASH)) {
                metadataInformation.flash = directoryExif.getDescription(ExifSubIFDDirectory.TAG_FLASH);
            }
            if (directoryExif.containsTag(ExifSubIFDDirectory.TAG_COLOR_SPACE)) {
                metadataInformation.colorSpace = directoryExif.getDescription(ExifSubIFDDirectory.TAG_COLOR_SPACE);
            }
            if (directoryExif.containsTag(ExifSubIFDDirectory.TAG_SCENE_TYPE)) {
                metadataInformation.sceneType = directoryExif.getDescription(ExifSubIFDDirectory.TAG_SCENE_TYPE);
            }
        }

        if (directoryExif0 != null) {
            // The IFD0 image description fills description only when XMP supplied none.
            if (metadataInformation.description.size() == 0 && directoryExif0.containsTag(ExifIFD0Directory.TAG_IMAGE_DESCRIPTION)) {
                metadataInformation.description.add(directoryExif0.getString(ExifIFD0Directory.TAG_IMAGE_DESCRIPTION));
            }

            if (metadataInformation.datePhotoTaken == null) {
                metadataInformation.datePhotoTaken = directoryExif0.getDate(ExifIFD0Directory.TAG_DATETIME, timeZone);
            }
            // A missing orientation falls back to ORIENTATION_NORMAL, so such images are drawn
            // unrotated. This branch runs only when an IFD0 directory exists; otherwise
            // orientation keeps whatever MetadataInformation starts with.
            Integer orientation = directoryExif0.getInteger(ExifIFD0Directory.TAG_ORIENTATION);
            if (orientation != null) {
                metadataInformation.orientation = directoryExif0.getInteger(ExifIFD0Directory.TAG_ORIENTATION);
            } else {
                metadataInformation.orientation = ExifInterface.ORIENTATION_NORMAL;
            }
            // Make and model are trimmed of surrounding whitespace; either one stays null when
            // absent.
            metadataInformation.cameraModel = directoryExif0.getString(ExifIFD0Directory.TAG_MODEL);
            if (metadataInformation.cameraModel != null) {
                metadataInformation.cameraModel = metadataInformation.cameraModel.trim();
            }
            metadataInformation.cameraMake = directoryExif0.getString(ExifIFD0Directory.TAG_MAKE);
            if (metadataInformation.cameraMake != null) {
                metadataInformation.cameraMake = metadataInformation.cameraMake.trim();
            }
        }

        // Coordinates are stored only when latitude, longitude and both reference values are
        // present. A failure anywhere leaves all three location fields untouched.
        if (directoryGps != null) {
            try {
                String lat;
                String latRef = null;
                String lon;
                String lonRef = null;
                lat = directoryGps.getString(GpsDirectory.TAG_LATITUDE);
                Float fLat = null;
                Float fLon = null;
                Float fAltitude = 0f;

                if (lat != null) {
                    fLat = convertToDegree(lat);
                    latRef = directoryGps.getString(GpsDirectory.TAG_LATITUDE_REF);
                    // Any reference other than N, or E for longitude, negates the value, so S and
                    // W give negative degrees. An empty reference keeps the sign but still counts
                    // as present for the check below.
                    if (fLat != null && latRef != null && !latRef.equals("") && !latRef.equals("N")) {
                        fLat = 0 - fLat;
                    }
                }
                lon = directoryGps.getString(GpsDirectory.TAG_LONGITUDE);
                if (lon != null) {
                    fLon = convertToDegree(lon);
                    lonRef = directoryGps.getString(GpsDirectory.TAG_LONGITUDE_REF);
                    if (fLon != null && lonRef != null && !lonRef.equals("") && !lonRef.equals("E")) {
                        fLon = 0 - fLon;
                    }
                }

                try {
                    // Altitude reference 1 marks a height below sea level and negates it. An
                    // unreadable altitude becomes 0 instead of blocking the coordinates.
                    fAltitude = directoryGps.getFloat(GpsDirectory.TAG_ALTITUDE);
                    if (fAltitude != null) {
                        Integer altitudeRef = directoryGps.getInteger(GpsDirectory.TAG_ALTITUDE_REF);
                        if (altitudeRef != null && altitudeRef == 1) {
                            fAltitude = 0 - fAltitude;
                        }
                    }
                } catch (Exception e) {
                    fAltitude = 0f;
                }
                if (fLat != null && fLon != null && latRef != null && lonRef != null && fAltitude != null) {
                    metadataInformation.longitude = fLon;
                    metadataInformation.latitude = fLat;
                    metadataInformation.altitude = fAltitude;
                }
            } catch (Exception e) {
            }
        }
    }

    /**
     * Parses three rational parts, separated by a comma or a space and each written as
     * numerator/denominator, into decimal degrees. For example, 51/1 30/1 45/1 gives 51 + 30/60 +
     * 45/3600 = 51.5125. A missing or malformed part returns null. A zero denominator gives
     * infinity or NaN rather than null.
     */
    private static Float convertToDegree(String stringDMS) {
        try {
            String[] DMS = stringDMS.split(",| ", 3);

            String[] stringD = DMS[0].split("/", 2);
            Double d0 = new Double(stringD[0]);
            Double d1 = new Double(stringD[1]);
            Double degrees = d0 / d1;

            String[] stringM = DMS[1].split("/", 2);
            Double m0 = new Double(stringM[0]);
            Double m1 = new Double(stringM[1]);
            Double minutes = m0 / m1;

            String[] stringS = DMS[2].split("/", 2);
            Double s0 = new Double(stringS[0]);
            Double s1 = new Double(stringS[1]);
            Double seconds = s0 / s1;

            return new Float(degrees + (minutes / 60) + (seconds / 3600));
        } catch (Exception e) {
        }
        return null;
    }

    /**
     * Rotates about the origin and lets Bitmap.createBitmap size the result to the rotated bounds,
     * so quarter turns swap width and height. Filtering is on, and the source is not recycled
     * here.
     */
    public static Bitmap rotateBitmap(Bitmap bitmap, float angle) {
        Matrix matrix = new Matrix();
        matrix.postRotate(angle);
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(),
                matrix, true);
    }

    /**
     * Decodes the image and draws it resized according to the conversion settings
     *
     * @throws ResizerException
     */
    public static Bitmap getBitmap(Uri imageUri, ConversionSettings conversionSettings, Context context, ResultItem resultItem) throws ResizerException {

        // size, originalSize and the two rectangles are out-parameters filled by
        // getWidthAndHeight. They are created before the try so the error paths can still report
        // originalSize, which stays 0x0 if the failure came before it was measured.
        Point size = new Point();
        Point originalSize = new Point();
        Rect inputRect = new Rect();
        Rect outputRect = new Rect();
        try {
            // get orientation
            int orientation = ExifInterface.ORIENTATION_NORMAL;
            MetadataInformation metadataInformation = null;
            try {
                metadataInformation = CommonFunctions.getMetadata(imageUri);
                if (metadataInformation != null) {
                    orientation = metadataInformation.orientation;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            getWidthAndHeight(imageUri, conversionSettings, size, originalSize, inputRect, outputRect, orientation, context);
            resultItem.mOriginalResolution.set(originalSize.x, originalSize.y);


            Bitmap finalBitmap;
            try {
                // The output canvas is allocated at its final size in ARGB_8888. An
                // OutOfMemoryError is reported with the attempted dimensions and turned into
                // ResizerException code 9 for the caller.
                finalBitmap = Bitmap.createBitmap(size.x, size.y, Bitmap.Config.ARGB_8888);
            } catch (OutOfMemoryError e) {
                Bugsnag.notify(new Exception("OutOfMemoryError " + size.x + ", " + size.y));
                throw new ResizerException(9);
            }

            // clear bitmap
            finalBitmap.eraseColor(Color.TRANSPARENT);

            // The image is decoded again, now at full resolution without sampling; the stream is
            // closed in finally whether or not decoding succeeds.
            InputStream inputStream = context.getContentResolver().openInputStream(imageUri);

            Bitmap tempDecodingBitmap;
            try {
                tempDecodingBitmap = BitmapFactory.decodeStream(inputStream);
            } finally {
                if (inputStream != null) {
                    inputStream.close();
                }
            }
            // Damaged image data can fail to decode although its header was read.
            if (tempDecodingBitmap == null)
                throw new ResizerException(2);

            Canvas canvas = new Canvas(finalBitmap);

            // The decoded pixels are rotated upright so they match inputRect, which
            // getWidthAndHeight expressed in rotated coordinates. The rotated copy replaces the
            // reference, and the unrotated bitmap is not recycled.
            if (orientation == ExifInterface.ORIENTATION_ROTATE_90) {
                tempDecodingBitmap = rotateBitmap(tempDecodingBitmap, 90);
            } else if (orientation == ExifInterface.ORIENTATION_ROTATE_270) {
                tempDecodingBitmap = rotateBitmap(tempDecodingBitmap, 270);
            } else if (orientation == ExifInterface.ORIENTATION_ROTATE_180) {
                tempDecodingBitmap = rotateBitmap(tempDecodingBitmap, 180);
            }

            // Copies the inputRect region of the upright image into outputRect on the canvas,
            // scaling with a null paint. Areas outside outputRect stay transparent from the
            // earlier erase.
            canvas.drawBitmap(tempDecodingBitmap, inputRect, outputRect, null);

            return finalBitmap;
        } catch (IOException e) {
            resultItem.mOriginalResolution.set(originalSize.x, originalSize.y);
            Globals.mErrorMessages.add(e.getMessage());
            e.printStackTrace();
        } catch (ResizerException e) {
            resultItem.mOriginalResolution.set(originalSize.x, originalSize.y);
            throw e;
        }
        return null;
    }

    /**
     * Reads the image header and fills four out-parameters from the resize settings: size is the
     * output canvas, originalSize the upright image, inputRect the source region, and outputRect
     * the destination region on the canvas. All of them are in upright coordinates, so orientation
     * must be the same EXIF value later used to rotate the pixels.
     */
    private static void getWidthAndHeight(Uri imageUri, ConversionSettings conversionSettings, Point size, Point originalSize, Rect inputRect, Rect outputRect, int orientation, Context context) throws IOException, ResizerException {
        // get width and height
        BitmapFactory.Options options;
        InputStream inputStream = context.getContentResolver().openInputStream(imageUri);
        options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeStream(inputStream, null, options);
        if (inputStream != null) {
            inputStream.close();
        }
        // A stream that is no image leaves the sizes at -1, which must not pass as a small image.
        if (options.outWidth <= 0 || options.outHeight <= 0)
            throw new ResizerException(2);

        // For 90 and 270 degree orientations the stored sides are swapped, so a 4000x3000 image
        // tagged ROTATE_90 is treated as 3000x4000 everywhere below.
        if (orientation == ExifInterface.ORIENTATION_ROTATE_90 || orientation == ExifInterface.ORIENTATION_ROTATE_270) {
            int widthTemp = options.outHeight;
            options.outHeight = options.outWidth;
            options.outWidth = widthTemp;
        }

        originalSize.x = options.outWidth;
        originalSize.y = options.outHeight;

        // By default the whole upright image is the source; only cropping narrows it.
        inputRect.set(0, 0, originalSize.x, originalSize.y);

        // With resizing off the whole image is drawn at its own size and no mode applies.
        if (!conversionSettings.mResizeSettings.mDoResize) {
            size.set(originalSize.x, originalSize.y);
            outputRect.set(inputRect);
            return;
        }

        // In pixel mode, filling or cropping makes the canvas exactly the requested width and
        // height. Without either, the canvas is stretched to that size, or, when the aspect ratio
        // is kept, fitted inside it.
        if (conversionSettings.mResizeSettings.mResizeMode == ResizeSettings.RESIZE_MODE_PIXELS) {
            if (conversionSettings.mResizeSettings.mUseFilling || conversionSettings.mResizeSettings.mUseCropping) {
                size.x = conversionSettings.mResizeSettings.mWidth;
                size.y = conversionSettings.mResizeSettings.mHeight;
                if (conversionSettings.mResizeSettings.mUseCropping) {
                    // Cropping cuts the source, centred, to the target's aspect ratio. For
                    // 4000x3000 into 1000x1000, xScale 0.25 is not above yScale 0.333, so
                    // cropWidth = 1000 / 0.333 = 3000. The source becomes x 500..3500 over the
                    // full height.
                    float xScale = (float) conversionSettings.mResizeSettings.mWidth / options.outWidth;
                    float yScale = (float) conversionSettings.mResizeSettings.mHeight / options.outHeight;
                    if (xScale > yScale) { // bigger side is x
                        int cropHeight = (int) (size.y / xScale);
                        inputRect.top = (options.outHeight - cropHeight) / 2;
                        inputRect.bottom = inputRect.top + cropHeight;
                        inputRect.left = 0;
                        inputRect.right = options.outWidth;

                    } else { // bigger side is y

                        int cropWidth = (int) (size.x / yScale);
                        inputRect.left = (options.outWidth - cropWidth) / 2;
                        inputRect.right = inputRect.left + cropWidth;
                        inputRect.top = 0;
                        inputRect.bottom = options.outHeight;
                    }
                }
            } else if (!conversionSettings.mResizeSettings.mPreserveAspectRatio) {
                size.x = conversionSettings.mResizeSettings.mWidth;
                size.y = conversionSettings.mResizeSettings.mHeight;
            } else {
                // Fitting keeps the side with the smaller scale at its target and scales the other
                // side by the same factor. For 4000x3000 into 1000x1000 the factor is xScale 0.25,
                // giving 1000x750.
                float xScale = (float) conversionSettings.mResizeSettings.mWidth / options.outWidth;
                float yScale = (float) conversionSettings.mResizeSettings.mHeight / options.outHeight;
                if (xScale > yScale) { // bigger side is x
                    size.y = conversionSettings.mResizeSettings.mHeight;
                    size.x = (int) (options.outWidth * yScale);
                } else { // bigger side is y
                    size.x = conversionSettings.mResizeSettings.mWidth;
                    size.y = (int) (options.outHeight * xScale);
                }
            }

            // Applies only in pixel mode, and only when both sides would grow. The original size
            // is kept, and ResizerException code 1 signals it. originalSize is already filled, so
            // getBitmap can still report it.
            if (conversionSettings.mResizeSettings.mDoNotResizeIfImageIsSmaller) {
                if (originalSize.x < size.x && originalSize.y < size.y) {
                    size.set(originalSize.x, originalSize.y);
                    throw new ResizerException(1);
                }
            }
        } else if (conversionSettings.mResizeSettings.mResizeMode == ResizeSettings.RESIZE_MODE_PERCENTAGE) {
            // The percentage is read from the global settings object, not from the
            // conversionSettings argument, and the result is truncated: 4000x3000 at 25 gives
            // 1000x750.
            size.x = (int) ((originalSize.x * Globals.mConversionSettings.mResizeSettings.mResizePercentage) / 100.0F);
            size.y = (int) ((originalSize.y * Globals.mConversionSettings.mResizeSettings.mResizePercentage) / 100.0F);

        } else if (conversionSettings.mResizeSettings.mResizeMode == ResizeSettings.RESIZE_MODE_ONE_SIDE) {
            // The width is fixed when the width is chosen explicitly, or when it is the longer or
            // the shorter side as selected; otherwise the height is fixed. A square image is
            // neither longer nor shorter, so its height is fixed, with the same result. For
            // 4000x3000 with the long side set to 800, the width is fixed and height = 3000 * 0.2
            // = 600.
            boolean tmp_fixWidth = conversionSettings.mResizeSettings.mPredefinedSide == ResizeSettings.ONE_SIDE_WIDTH ||
                    (conversionSettings.mResizeSettings.mPredefinedSide == ResizeSettings.ONE_SIDE_LONG_SIDE && (options.outWidth > options.outHeight)) ||
                    (conversionSettings.mResizeSettings.mPredefinedSide == ResizeSettings.ONE_SIDE_SHORT_SIDE && (options.outWidth < options.outHeight));
            if (tmp_fixWidth) {
                size.x = conversionSettings.mResizeSettings.mOneSideSize;
                size.y = (int) (options.outHeight * ((float) conversionSettings.mResizeSettings.mOneSideSize / options.outWidth));
            } else {
                size.y = conversionSettings.mResizeSettings.mOneSideSize;
                size.x = (int) (options.outWidth * ((float) conversionSettings.mResizeSettings.mOneSideSize / options.outHeight));
            }
        }

        // Without filling, the destination is the whole canvas, so the source region is scaled or
        // stretched to cover it.
        outputRect.set(0, 0, size.x, size.y);

        if (conversionSettings.mResizeSettings.mResizeMode == ResizeSettings.RESIZE_MODE_PIXELS) {
            // Filling places the whole image, centred, inside the requested canvas and leaves
            // transparent bands. For 4000x3000 into 1000x1000, xScale 0.25 is not above yScale, so
            // fillHeight = 3000 * 0.25 = 750. outputRect then spans y 125..875 at full width.
            if (conversionSettings.mResizeSettings.mUseFilling) {
                float xScale = (float) conversionSettings.mResizeSettings.mWidth / options.outWidth;
                float yScale = (float) conversionSettings.mResizeSettings.mHeight / options.outHeight;
                if (xScale > yScale) { // bigger side is x
                    outputRect.top = 0;
                    outputRect.bottom = size.y;

                    int fillWidth = (int) (options.outWidth * yScale);
                    outputRect.left = (size.x - fillWidth) / 2;
                    outputRect.right = outputRect.left + fillWidth;
                } else {
                    int fillHeight = (int) (options.outHeight * xScale);
                    outputRect.top = (size.y - fillHeight) / 2;
                    outputRect.bottom = outputRect.top + fillHeight;

                    outputRect.left = 0;
                    outputRect.right = size.x;
                }
            }
        }
    }

    public static String getString(int aId) {
        // Resolves through the application context, so it works without an activity at hand.
        return Globals.mApplicationContext.getResources().getString(aId);
    }

    /**
     * Returns the text after the last dot, or null when there is no dot. For example, photo.tar.gz
     * gives gz, and a trailing dot gives an empty string.
     */
    public static String getExtension(String aString) {
        String tmp_result = null;
        int tmp_dotIndex = aString.lastIndexOf(".");
        if (tmp_dotIndex != -1) {
            tmp_result = aString.substring(tmp_dotIndex + 1, aString.length());
        }

        return tmp_result;
    }

    public static String getMimeType(Uri uri) {
        if (uri == null) {
            return null;
        }
        // Only the path of the URI is used, so its extension decides the type; a null URI gives
        // null.
        return getMimeType(uri.getPath());
    }

    /**
     * A null path gives an empty string, while an empty path gives null. A path without a dot
     * makes getExtension return null, the call on it throws into the catch, and the result is
     * null. Extensions are lowercased with Locale.US, so JPG and jpg map alike.
     */
    public static String getMimeType(String aPath) {
        if (aPath == null) {
            return "";
        }
        try {
            if (aPath.equals("")) {
                return null;
            }
            String tmp_result = null;
            String tmp_extension = CommonFunctions.getExtension(aPath).toLowerCase(Locale.US);
            if (tmp_extension != null) {
                tmp_result = MimeTypeMap.getSingleton().getMimeTypeFromExtension(tmp_extension);
            }

            return tmp_result;
        } catch (Exception ee) {
        }

        return null;
    }

    /**
     * Returns filename without extension
     */
    public static String getFileWithoutExtension(String imageFilePath) {
        // Strips the last dot and the non-dot characters after it, so a.b.jpg gives a.b. A name
        // without a dot, or one ending in a dot, is returned unchanged.
        return imageFilePath.replaceFirst("[.][^.]+$", "");
    }

    /**
     * Sends a local broadcast with the progress of a long task
     *
     * @param aProgress value of progress
     * @param aMax      value of max progress
     */
    public static void sendUpdateLongTaskServiceProgressBroadcast(int aProgress, int aMax) {
        // Receivers must register for this exact action string and read the progress and max
        // extras; LocalBroadcastManager keeps the broadcast inside the app.
        Intent tmp_Intent = new Intent("com.jag.updateProgress");
        tmp_Intent.putExtra("max", aMax);
        tmp_Intent.putExtra("progress", aProgress);
        LocalBroadcastManager.getInstance(Globals.mApplicationContext).sendBroadcast
                (tmp_Intent);
    }

    /**
     * Returns accent color
     */
    public static int getAccentColor(Context context) {
        // The colour is resolved once from the given context's theme and cached for every later
        // caller, so later theme changes are not seen. An accent that resolves to 0 is looked up
        // again on each call.
        if (mAccentColor == 0) {
            TypedValue colorAttr = new TypedValue();

            int[] attrs = {R.attr.colorAccent};
            TypedArray typedArray = context.obtainStyledAttributes(colorAttr.data, attrs);
            mAccentColor = typedArray.getColor(0, 0);
            typedArray.recycle();
        }
        return mAccentColor;
    }

    public static double log2(long n) {
        // Base-2 logarithm by change of base; getFileSize uses it to pick the unit.
        return Math.log(n) / Math.log(2);
    }

    /**
     * Convert file size to string value - "12.4 MB", "14.5 GB", etc
     */
    public static String getFileSize(long size) {
        // Each unit step is 2^10, so the truncated log2 divided by 10 picks the unit. For 1536,
        // log2 is about 10.58, so part is 1 and 1536 / 1024 = 1.5, giving 1.5 KB; 1023 stays 1023
        // B. At most two decimals are kept. Zero is handled first because its logarithm is
        // negative infinity.
        if (size == 0) {
            return "0 B";
        }
        long logValue = (long) log2(size);
        String[] partStrings = {" B", " KB", " MB", " GB", " TB", " PB", " EB", " ZB", " YB"};
        int part = (int) (logValue / 10);
        double num = size / (Math.pow(2, part * 10));
        DecimalFormat df = new DecimalFormat("#.##");
        return df.format(num) + partStrings[part];
    }

    public static float getPixelsFromDip(float dip) {
        // Converts with the application context's display density; 120 dip at density 2.0 gives
        // 240 pixels.
        return getPixelsFromDip(dip, Globals.mApplicationContext);
    }

    private static float getPixelsFromDip(float dip, Context context) {
        final float scale = context.getResources().getDisplayMetrics().density;
        return dip * scale;
    }

    public static float getDipFromPixels(float pixels) {
        // Inverse of getPixelsFromDip: divides by the same application-wide density.
        final float scale =
                Globals.mApplicationContext.getResources().getDisplayMetrics().density;
        return pixels / scale;
    }

    /**
     * Returns arraylist of Uri from intent
     */
    public static ArrayList<Uri> getUrisFromIntent(Intent intent) {
        // A single data URI wins; only when it is absent are all clip data items collected. An
        // intent with neither yields an empty list, never null.
        ArrayList<Uri> uris = new ArrayList<>();
        if (intent.getData() != null) {
            uris.add(intent.getData());
        } else if (intent.getClipData() != null) {
            ClipData cd = intent.getClipData();
            for (int i = 0; i < cd.getItemCount(); i++) {
                uris.add(cd.getItemAt(i).getUri());
            }
        }
        return uris;
    }

    /**
     * Prefers the MediaStore DATA column as a file path and falls back to the display name, so the
     * result may be a bare name rather than a path. It is null when the query fails or returns no
     * rows.
     */
    public static String getRealPathOrNameFromURI(Uri contentURI, Context context) {
        String result = null;
        Cursor cursor = context.getContentResolver().query(contentURI, null, null, null, null);
        if (cursor == null) {
            result = null;
        } else {
            cursor.moveToFirst();
            if (!cursor.isAfterLast()) {
                int idx = cursor.getColumnIndex(MediaStore.MediaColumns.DATA);
                if (idx != -1) {
                    result = cursor.getString(idx); // file path, if available
                }
                if (result == null) {
                    int tmpIndex = cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME);
                    if (tmpIndex != -1) {
                        result = cursor.getString(tmpIndex); // if name of file can be get
                    }
                }
            }
            cursor.close();
        }
        return result;
    }

    /**
     * function to show how many columns we need to show in grid layout
     */
    public static int getNumColumnsForGrid(Activity activity) {
        DisplayMetrics metrics = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
        // Fits as many 120-dip columns as the display width allows, rounding down. At density 2.0,
        // 1080 pixels gives 1080 / 240 = 4.5, so 4 columns; a display narrower than one column
        // gives 0.
        return (int) Math.floor(metrics.widthPixels / getPixelsFromDip(120));
    }

    /**
     * Returns URI from media store by input path of file
     */
    public static Uri GetMediaStoreURIFromPath(String path, Context context) {
        Uri result = null;
        // Looks the path up in the images table first and only then in the video table, building a
        // content URI from the matching row id. Returns null when neither table contains the path.
        Cursor cursor = context.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, null,
                MediaStore.Images.Media.DATA + "=?",
                new String[]{path}, null);
        if (cursor != null && cursor.getCount() > 0 && cursor.moveToFirst()) {
            int id = cursor.getInt(cursor
                    .getColumnIndex(MediaStore.MediaColumns._ID));
            result = Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "" + id);

        }
        if (cursor != null) {
            cursor.close();
        }
        if (result == null) {
            cursor = context.getContentResolver().query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, null,
                    MediaStore.Video.Media.DATA + "=?",
                    new String[]{path}, null);
            if (cursor != null && cursor.getCount() > 0 && cursor.moveToFirst()) {
                int id = cursor.getInt(cursor
                        .getColumnIndex(MediaStore.MediaColumns._ID));
                result = Uri.withAppendedPath(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, "" + id);

            }
            if (cursor != null) {
                cursor.close();
            }
        }
        return result;
    }

    /**
     * Get a file FileProvider uri.
     *
     * @param path     of the file
     * @param activity activity context
     */
    public static Uri getFileUriFinal(final String path, final Activity activity) {
        // The authority is the package name plus .provider, which has to match a FileProvider
        // declared in the manifest. A file outside the provider's configured roots makes
        // getUriForFile throw IllegalArgumentException, which is logged and returns null.
        if (path == null) {
            return null;
        }
        Uri uri = null;
        try {
            uri = FileProvider.getUriForFile(activity, activity.getPackageName() + ".provider", new File(path));
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
        return uri;
    }

    /**
     * Returns path to the media store image by id
     */
    public static String GetMediaStoreImagePathFromId(long id, Context context) {
        // Reverse of the image half of GetMediaStoreURIFromPath: finds the row by id and returns
        // its DATA path, or null when there is no such row.
        String result = null;
        Cursor cursor = context.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, null,
                MediaStore.Images.Media._ID + "=?",
                new String[]{Long.toString(id)}, null);
        if (cursor != null && cursor.getCount() > 0 && cursor.moveToFirst()) {
            result = cursor.getString(cursor
                    .getColumnIndex(MediaStore.Images.Media.DATA));
        }
        if (cursor != null) {
            cursor.close();
        }
        return result;
    }

    public static void shareOneImage(String aPath, Activity activity) {
        // Wraps the share intent in a chooser titled with the share-using string; the activity
        // both resolves the file URI and starts the chooser.
        activity.startActivity(Intent.createChooser(getOneImageShareIntent(aPath, activity),
                Globals.mApplicationContext.getResources().getString(R.string.general_shareUsing)));
    }


    public static Intent getOneImageShareIntent(String aPath, Activity activity) {
        Intent result;
        result = new Intent(Intent.ACTION_SEND);
        // The MIME type comes from the file extension first; when that gives nothing, it comes
        // from the content resolver for the provider URI. The read and write grants let the
        // receiving app open the shared file.
        String mimeType = CommonFunctions.getMimeType(aPath);
        Uri uri = MyFileProvider.getUriFromPath(aPath, activity);
        if (mimeType == null) {
            mimeType = activity.getContentResolver().getType(uri);
        }
        result.setType(mimeType);
        result.setFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
        result.putExtra(Intent.EXTRA_STREAM, uri);
        return result;
    }

    /**
     * Shows the SAF picker if it is needed for the target path
     *
     * @param activity activity
     */
    public static boolean showStorageAccessFrameworkPickerIfNeededOld(AppCompatActivity activity, String targetPath) {
        // Returns true whenever the target path needs storage access framework permission, even
        // when no activity is available to show the prompt, so the caller can stop its operation.
        // false means no prompt is needed.
        if (FileUtils.needShowStorageAccessFrameworkPicker(targetPath)) {
            if (activity == null) {
                return true;
            }
            showStorageAccessFrameworkPicker(activity);
            return true;
        } else {
            return false;
        }
    }

    public static boolean showStorageAccessFrameworkPickerIfNeeded(AppCompatActivity activity, String targetPath) {
        // Makes the same decision and returns the same value as the method above, using the same
        // picker dialog.
        if (FileUtils.needShowStorageAccessFrameworkPicker(targetPath)) {
            if (activity == null) {
                return true;
            }
            showStorageAccessFrameworkPicker(activity);
            return true;
        } else {
            return false;
        }
    }

    /**
     * Shows an explanation dialog whose OK button launches the document-tree picker with the extra
     * that asks it to show advanced storage. The chosen tree comes back through the activity's
     * onActivityResult under request code 5, which that activity has to handle.
     */
    private static void showStorageAccessFrameworkPicker(final AppCompatActivity aActivity) {
        final CustomizableDialogFragment tmp_dialog = (CustomizableDialogFragment) CustomizableDialogFragment.newInstance(R.string.general_accessToSdcard, R.string.general_accessToSdcardDescription);
        tmp_dialog.addPositiveButton(R.string.general_ok, new DialogButtonClickedProcessor() {
            @Override
            public void onButtonClick() {
                Intent tmp_intent = new Intent(Intent.ACTION_OPEN_DOCUMENT_TREE);
                tmp_intent.putExtra("android.content.extra.SHOW_ADVANCED", true);

                try {
                    aActivity.startActivityForResult(tmp_intent, 5);
                } catch (ActivityNotFoundException e) {
                    CustomizableDialogFragment tmp_dialog = (CustomizableDialogFragment) CustomizableDialogFragment.newInstance(R.string.general_error, R.string.general_unableToOpenSAFActivity);
                    tmp_dialog.addPositiveButton(R.string.general_ok, new DialogButtonClickedProcessor() {
                        @Override
                        public void onButtonClick() {

                        }
                    }, true);
                    tmp_dialog.show(aActivity.getSupportFragmentManager(), "customizable_dialog");
                }

                // This dismiss acts on the outer explanation dialog, because the error dialog's
                // variable is scoped to the catch block; it runs whether or not the picker
                // started.
                tmp_dialog.dismiss();
            }
        });
        tmp_dialog.show(aActivity.getSupportFragmentManager(), "customizable_dialog");
    }

    public static ArrayList<ImageItemForViewer> getImageItemsForViewer(ArrayList<ImageItem> aArrayListImageItems) {
        // Returns a new list holding the same ImageItem objects, typed as ImageItemForViewer; the
        // list is new but the items are shared.
        ArrayList<ImageItemForViewer> result = new ArrayList<ImageItemForViewer>();
        result.addAll(aArrayListImageItems);
        return result;
    }

    /**
     * Returns file path using Uri
     */
    @Nullable
    public static String getRealPathFromURI(Context context, Uri contentUri) {
        // Queries only the DATA column. getColumnIndexOrThrow throws IllegalArgumentException when
        // the provider lacks that column, which ends in null. The cursor is closed in finally on
        // every path.
        Cursor cursor = null;
        try {
            String[] proj = {MediaStore.Images.Media.DATA};
            cursor = context.getContentResolver().query(contentUri, proj, null, null, null);
            if (cursor == null) {
                return null;
            }
            int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
            cursor.moveToFirst();
            if (cursor.isAfterLast()) {
                return null;
            }
            return cursor.getString(column_index);
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return null;
    }

    /**
     * Open play store
     */
    public static void openPlayStore(Activity activity) {
        openPlayStore(activity, activity.getApplicationContext().getPackageName());
    }

    /**
     * Open application in play store
     *
     * @param packageName name of application to open in play store
     */
    public static void openPlayStore(Context context, String packageName) {
        try {
            // Tries the store app's market scheme first and falls back to the web listing when no
            // app handles that scheme.
            context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName)));
        } catch (ActivityNotFoundException anfe) {
            context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + packageName)));
        }
    }

    public static void openPurchasePremiumActivity(Activity activity) {
        openPurchasePremiumActivity(activity, null);
    }

    public static void openPurchasePremiumActivity(Activity activity, @Nullable Integer aFirstTimePurchaseMessageId) {
        Intent intent = new Intent(activity, PurchasePremiumActivity.class);
        // The optional message id is resolved to text here, so the activity receives a string
        // extra named firstTimePurchase.
        if (aFirstTimePurchaseMessageId != null) {
            intent.putExtra("firstTimePurchase", getString(aFirstTimePurchaseMessageId));
        }
        activity.startActivity(intent);
    }

    public static void loadPreferences() {
        // Loads the purchase flag from the private preferences file once per process, with the
        // current Globals value as the default; later calls return without reading again.
        if (!Globals.preferencesLoaded) {
            SharedPreferences sharedPreferences = Globals.mApplicationContext.getSharedPreferences("preferences", Context.MODE_PRIVATE);
            Globals.isPurchased = sharedPreferences.getBoolean("isPurchased", Globals.isPurchased);
        }
        Globals.preferencesLoaded = true;
    }

    public static void showThankYouDialog(final AppCompatActivity activity) {
        CustomizableDialogFragment dialog = (CustomizableDialogFragment) CustomizableDialogFragment.newInstance(getString(R.string.general_thankYou), getString(R.string.general_thankYouForPurchase));
        // The OK button dismisses the dialog through the lambda, which captures the local dialog
        // reference.
        dialog.addPositiveButton(R.string.general_ok, () -> dialog.dismiss());
        dialog.show(activity.getSupportFragmentManager(), "customizable_dialog");
    }

    /**
     * Queries the purchases to check if the app is purchased
     */
    public static void checkAppPurchased(final AppCompatActivity activity) {
        // Creates a billing helper bound to the activity and starts its purchase query; any
        // outcome is handled inside InAppPurchase, since nothing is returned here.
        InAppPurchase inAppPurchase = new InAppPurchase(activity);
        inAppPurchase.queryPurchases();
    }

    /**
     * Get a path from Uri.
     */
    public static String getPathFromUri(Uri uri) {
        // Maps a storage access framework tree URI to a file-system path. Uri.getPath decodes the
        // encoded tree id, so /tree/primary:Pictures/Out becomes /storage/emulated/0/Pictures/Out,
        // and /tree/1234-ABCD:DCIM becomes /storage/1234-ABCD/DCIM. A null URI, or a path without
        // /tree/ or without a colon, gives an empty string.
        if (uri == null) {
            return "";
        }
        String path = uri.getPath();
        String startPath = "/tree/";
        int startPosition = path.indexOf(startPath);
        if (startPosition < 0) {
            return "";
        }
        startPosition += startPath.length();
        path = path.substring(startPosition);

        int colonPosition = path.indexOf(":");
        if (colonPosition < 0) {
            return "";
        }
        String volumeId = path.substring(0, colonPosition);
        path = path.substring(colonPosition + 1);
        if (volumeId.equals("primary")) {
            path = "/storage/emulated/0/" + path;
        } else {
            path = "/storage/" + volumeId + "/" + path;
        }
        return path;
    }

    public static int getSavedThumbsSize() {
        // Edge length in pixels of saved thumbnails. Both the pool lookup and the scaling target
        // use it, so changing it also changes the size of pooled bitmaps.
        return 300;
    }
}
