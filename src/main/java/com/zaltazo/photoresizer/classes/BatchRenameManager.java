/*
 * Builds a new file name for each converted image from a rename pattern by replacing {#...#}
 * placeholder tokens with values taken from that file. getNewFilename clears the per-file caches.
 * Then, for each known item found in the pattern, it calls replaceOneItem. That method first has
 * loadPrerequisites load only what the item needs (modification time, metadata, image bounds) and
 * then formats the value. The counter is the only state carried from file to file, so numbering
 * continues only while the same instance is reused. Its start and step come from setCounterStart
 * and setCounterInterval.
 */
package com.zaltazo.photoresizer.classes;

import android.graphics.BitmapFactory;
import android.media.ExifInterface;
import android.net.Uri;

import androidx.documentfile.provider.DocumentFile;

import com.zaltazo.photoresizer.R;
import com.zaltazo.photoresizer.conversionsettings.ConversionSettings;

import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

public class BatchRenameManager {

    /**
     * Item ids, stored in BatchRenameItem.id and switched on in loadPrerequisites and
     * replaceOneItem; the order of replacement follows mItems, not these numbers.
     */
    public static final int BATCH_RENAME_ORIGINAL_NAME = 1;
    public static final int BATCH_RENAME_LAST_MODIFIED_YYYYMMDD = 2;
    public static final int BATCH_RENAME_LAST_MODIFIED_TIME_HHMMSS = 3;
    public static final int BATCH_RENAME_COUNTER = 4;
    public static final int BATCH_RENAME_LAST_MODIFIED_YEAR = 5;
    public static final int BATCH_RENAME_LAST_MODIFIED_MONTH = 6;
    public static final int BATCH_RENAME_LAST_MODIFIED_DAY = 7;
    public static final int BATCH_RENAME_LAST_MODIFIED_HOURS = 8;
    public static final int BATCH_RENAME_LAST_MODIFIED_MINUTES = 9;
    public static final int BATCH_RENAME_LAST_MODIFIED_SECONDS = 10;
    public static final int BATCH_RENAME_WIDTH = 11;
    public static final int BATCH_RENAME_HEIGHT = 12;
    public static final int BATCH_RENAME_METADATA_DATE_YYYYMMDD = 13;
    public static final int BATCH_RENAME_METADATA_YEAR = 14;
    public static final int BATCH_RENAME_METADATA_MONTH = 15;
    public static final int BATCH_RENAME_METADATA_DAY = 16;
    public static final int BATCH_RENAME_METADATA_TIME_HHMMSS = 17;
    public static final int BATCH_RENAME_METADATA_HOURS = 18;
    public static final int BATCH_RENAME_METADATA_MINUTES = 19;
    public static final int BATCH_RENAME_METADATA_SECONDS = 20;
    public static final int BATCH_RENAME_METADATA_CAMERA_MAKE = 21;
    public static final int BATCH_RENAME_METADATA_CAMERA_MODEL = 22;
    /**
     * Per-file caches that loadPrerequisites fills on demand and getNewFilename resets. Several
     * placeholders for the same file can then share one metadata read and one modification-time
     * lookup; 0 and null mean not loaded yet.
     */
    MetadataInformation mMetadataInfo;
    long mLastModificationDate;
    int mWidth;
    int mHeight;

    public BatchRenameManager() {
        init();
    }

    /**
     * The supported placeholders, also listed to the user by PickBatchPatternItemAdapter.
     */
    ArrayList<BatchRenameItem> mItems = new ArrayList<>();

    /**
     * The list order is the order in which getNewFilename replaces tokens. Each token is wrapped
     * in {# and #}, so "{#date#}" is not a substring of "{#metadata:date#}" and a short name never
     * matches inside a longer one.
     */
    void init() {

        mItems.add(new BatchRenameItem(BATCH_RENAME_ORIGINAL_NAME, "name", CommonFunctions.getString(R.string.batchRenameItem_name)));
        mItems.add(new BatchRenameItem(BATCH_RENAME_LAST_MODIFIED_YYYYMMDD, "date", CommonFunctions.getString(R.string.batchRenameItem_dateYYYYMMDD)));
        mItems.add(new BatchRenameItem(BATCH_RENAME_LAST_MODIFIED_TIME_HHMMSS, "time", CommonFunctions.getString(R.string.batchRenameItem_timeHHMMSS)));
        mItems.add(new BatchRenameItem(BATCH_RENAME_LAST_MODIFIED_YEAR, "year", CommonFunctions.getString(R.string.batchRenameItem_year)));
        mItems.add(new BatchRenameItem(BATCH_RENAME_LAST_MODIFIED_MONTH, "month", CommonFunctions.getString(R.string.batchRenameItem_month)));
        mItems.add(new BatchRenameItem(BATCH_RENAME_LAST_MODIFIED_DAY, "day", CommonFunctions.getString(R.string.batchRenameItem_day)));
        mItems.add(new BatchRenameItem(BATCH_RENAME_LAST_MODIFIED_HOURS, "hours", CommonFunctions.getString(R.string.batchRenameItem_hours)));
        mItems.add(new BatchRenameItem(BATCH_RENAME_LAST_MODIFIED_MINUTES, "minutes", CommonFunctions.getString(R.string.batchRenameItem_minutes)));
        mItems.add(new BatchRenameItem(BATCH_RENAME_LAST_MODIFIED_SECONDS, "seconds", CommonFunctions.getString(R.string.batchRenameItem_seconds)));

        mItems.add(new BatchRenameItem(BATCH_RENAME_METADATA_DATE_YYYYMMDD, "metadata:date", CommonFunctions.getString(R.string.batchRenameItem_metadataDate)));
        mItems.add(new BatchRenameItem(BATCH_RENAME_METADATA_YEAR, "metadata:year", CommonFunctions.getString(R.string.batchRenameItem_metadataYear)));
        mItems.add(new BatchRenameItem(BATCH_RENAME_METADATA_MONTH, "metadata:month", CommonFunctions.getString(R.string.batchRenameItem_metadataMonth)));
        mItems.add(new BatchRenameItem(BATCH_RENAME_METADATA_DAY, "metadata:day", CommonFunctions.getString(R.string.batchRenameItem_metadataDay)));
        mItems.add(new BatchRenameItem(BATCH_RENAME_METADATA_TIME_HHMMSS, "metadata:time", CommonFunctions.getString(R.string.batchRenameItem_metadataTime)));
        mItems.add(new BatchRenameItem(BATCH_RENAME_METADATA_HOURS, "metadata:hours", CommonFunctions.getString(R.string.batchRenameItem_metadataHours)));
        mItems.add(new BatchRenameItem(BATCH_RENAME_METADATA_MINUTES, "metadata:minutes", CommonFunctions.getString(R.string.batchRenameItem_metadataMinutes)));
        mItems.add(new BatchRenameItem(BATCH_RENAME_METADATA_SECONDS, "metadata:seconds", CommonFunctions.getString(R.string.batchRenameItem_metadataSeconds)));

        mItems.add(new BatchRenameItem(BATCH_RENAME_WIDTH, "width", CommonFunctions.getString(R.string.batchRenameItem_width)));
        mItems.add(new BatchRenameItem(BATCH_RENAME_HEIGHT, "height", CommonFunctions.getString(R.string.batchRenameItem_height)));

        mItems.add(new BatchRenameItem(BATCH_RENAME_COUNTER, "counter", CommonFunctions.getString(R.string.batchRenameItem_counter)));

        mItems.add(new BatchRenameItem(BATCH_RENAME_METADATA_CAMERA_MAKE, "metadata:cameraMaker", CommonFunctions.getString(R.string.batchRenameItem_metadataCameraMaker)));
        mItems.add(new BatchRenameItem(BATCH_RENAME_METADATA_CAMERA_MODEL, "metadata:cameraModel", CommonFunctions.getString(R.string.batchRenameItem_metadataCameraModel)));
    }

    /**
     * Next counter value and step. replaceOneItem hands out mCounterStart and then adds
     * mCounterInterval: with start 5 and interval 5, successive files get 5, 10, 15.
     * getNewFilename does not reset these.
     */
    int mCounterStart = 1;
    int mCounterInterval = 1;

    public void setCounterStart(int counterStart) {
        mCounterStart = counterStart;
    }

    public void setCounterInterval(int counterInterval) {
        mCounterInterval = counterInterval;
    }

    /**
     * Takes the pattern from conversionSettings.mRenameSettings.mRenamePattern and appends the
     * extension of oldFullName. Every occurrence of a token gets the same single value, so
     * "{#counter#}-{#counter#}" with the counter at 7 becomes "7-7" and advances the counter once.
     * Text that is not a known token is kept as written.
     */
    public String getNewFilename(String oldFullName, Uri originalUri, DocumentFile documentFile, ConversionSettings conversionSettings) {

        String pattern = conversionSettings.mRenameSettings.mRenamePattern;

        // Clears what the previous file left behind, so its date, metadata and size are not reused
        // for this one.
        mLastModificationDate = 0;
        mMetadataInfo = null;

        mWidth = 0;
        mHeight = 0;

        String extension = CommonFunctions.getExtension(oldFullName);

        for (BatchRenameItem bri : mItems) {

            // Skipping absent tokens limits loadPrerequisites to the reads this pattern needs, and
            // leaves the counter unchanged when the pattern has no counter.
            if (!pattern.contains(bri.text)) {
                continue;
            }

            final String replace = replaceOneItem(bri, originalUri, documentFile);

            // Missing data and failures come back as an empty string, which removes the token from
            // the name.
            if (replace != null) {
                pattern = pattern.replace(bri.text, replace);
            }
        }

        // The extension comes from the old name, never from the pattern, and is joined with a dot.
        return pattern + "." + extension;
    }

    /**
     * Fills the cache that one item needs before replaceOneItem formats it. The modification time
     * is fetched only while mLastModificationDate is 0, and metadata is read only while
     * mMetadataInfo is null. Counter and original name need nothing loaded.
     */
    public void loadPrerequisites(BatchRenameItem item, Uri originalUri, DocumentFile documentFile) {
        switch (item.id) {
            case BatchRenameManager.BATCH_RENAME_LAST_MODIFIED_HOURS:
            case BatchRenameManager.BATCH_RENAME_LAST_MODIFIED_TIME_HHMMSS:
            case BatchRenameManager.BATCH_RENAME_LAST_MODIFIED_YYYYMMDD:
            case BatchRenameManager.BATCH_RENAME_LAST_MODIFIED_YEAR:
            case BatchRenameManager.BATCH_RENAME_LAST_MODIFIED_MONTH:
            case BatchRenameManager.BATCH_RENAME_LAST_MODIFIED_DAY:
            case BatchRenameManager.BATCH_RENAME_LAST_MODIFIED_MINUTES:
            case BatchRenameManager.BATCH_RENAME_LAST_MODIFIED_SECONDS:
                if (mLastModificationDate == 0) {
                    mLastModificationDate = documentFile.lastModified();
                }

                break;
            case BatchRenameManager.BATCH_RENAME_COUNTER:
                break;
            case BatchRenameManager.BATCH_RENAME_ORIGINAL_NAME:
                break;
            case BatchRenameManager.BATCH_RENAME_WIDTH:
            case BatchRenameManager.BATCH_RENAME_HEIGHT: {

                // Width and height depend on the orientation stored in the metadata, so the
                // metadata is loaded here as well and then shared with the metadata items.
                if (mMetadataInfo == null) {
                    mMetadataInfo = new MetadataInformation();
                    CommonFunctions.readMetadata(originalUri, mMetadataInfo);
                }

                // inJustDecodeBounds makes BitmapFactory read only the dimensions into outWidth
                // and outHeight without allocating pixels.
                BitmapFactory.Options options = new BitmapFactory.Options();
                options.inJustDecodeBounds = true;

                try {
                    // Errors while opening or decoding are ignored, so the name uses whatever
                    // dimensions the options hold instead of failing.
                    InputStream is = Globals.mApplicationContext.getContentResolver().openInputStream(originalUri);
                    BitmapFactory.decodeStream(is, null, options);
                    is.close();
                } catch (Exception e) {
                    // ignore
                }

                // Sizes are given as the image is displayed: a 4000x3000 image tagged ROTATE_90
                // ends up with width 3000 and height 4000 after the swap below.
                mWidth = options.outWidth;
                mHeight = options.outHeight;
                // EXIF orientations 6 and 8 are rotated by 90 degrees
                if (mMetadataInfo != null && (mMetadataInfo.orientation == ExifInterface.ORIENTATION_ROTATE_90 || mMetadataInfo.orientation == ExifInterface.ORIENTATION_ROTATE_270)) {
                    int tmp = mWidth;
                    mWidth = mHeight;
                    mHeight = tmp;
                }
            }
            break;
            case BatchRenameManager.BATCH_RENAME_METADATA_DATE_YYYYMMDD:
            case BatchRenameManager.BATCH_RENAME_METADATA_YEAR:
            case BatchRenameManager.BATCH_RENAME_METADATA_MONTH:
            case BatchRenameManager.BATCH_RENAME_METADATA_DAY:
            case BatchRenameManager.BATCH_RENAME_METADATA_TIME_HHMMSS:
            case BatchRenameManager.BATCH_RENAME_METADATA_HOURS:
            case BatchRenameManager.BATCH_RENAME_METADATA_MINUTES:
            case BatchRenameManager.BATCH_RENAME_METADATA_SECONDS:
            case BatchRenameManager.BATCH_RENAME_METADATA_CAMERA_MAKE:
            case BatchRenameManager.BATCH_RENAME_METADATA_CAMERA_MODEL:
                // Every metadata item shares this one CommonFunctions.readMetadata call, which
                // receives the new MetadataInformation to fill.
                if (mMetadataInfo == null) {
                    mMetadataInfo = new MetadataInformation();
                    CommonFunctions.readMetadata(originalUri, mMetadataInfo);
                }

                break;

        }
    }

    /**
     * Returns the text for one placeholder of the current file. It calls loadPrerequisites first,
     * so callers need not. Any exception during loading or formatting yields an empty string, and
     * so does an id with no case.
     */
    public String replaceOneItem(BatchRenameItem item, Uri originalUri, DocumentFile documentFile) {

        try {
            loadPrerequisites(item, originalUri, documentFile);

            switch (item.id) {
                case BatchRenameManager.BATCH_RENAME_LAST_MODIFIED_YYYYMMDD: {
                    Date lastMod = new Date(mLastModificationDate);
                    // Locale.US keeps Latin digits whatever the device language, and the date uses
                    // the device's default time zone. yyyyMMdd is zero-padded to eight digits, so
                    // names sort by date.
                    return new SimpleDateFormat("yyyyMMdd", Locale.US).format(lastMod);
                }
                case BatchRenameManager.BATCH_RENAME_LAST_MODIFIED_TIME_HHMMSS: {
                    Date lastMod = new Date(mLastModificationDate);
                    return new SimpleDateFormat("HHmmss", Locale.US).format(lastMod);
                }
                // Returns the current value and only then moves mCounterStart on, so the next file
                // gets the following number.
                case BatchRenameManager.BATCH_RENAME_COUNTER: {
                    String counterS = Integer.toString(mCounterStart);
                    mCounterStart += mCounterInterval;
                    return counterS;
                }
                case BatchRenameManager.BATCH_RENAME_LAST_MODIFIED_YEAR: {
                    Date lastMod = new Date(mLastModificationDate);
                    return new SimpleDateFormat("yyyy", Locale.US).format(lastMod);
                }
                case BatchRenameManager.BATCH_RENAME_LAST_MODIFIED_MONTH: {
                    Date lastMod = new Date(mLastModificationDate);
                    return new SimpleDateFormat("MM", Locale.US).format(lastMod);
                }
                case BatchRenameManager.BATCH_RENAME_LAST_MODIFIED_DAY: {
                    Date lastMod = new Date(mLastModificationDate);
                    return new SimpleDateFormat("dd", Locale.US).format(lastMod);
                }
                case BatchRenameManager.BATCH_RENAME_LAST_MODIFIED_HOURS: {
                    Date lastMod = new Date(mLastModificationDate);
                    return new SimpleDateFormat("HH", Locale.US).format(lastMod);
                }
                case BatchRenameManager.BATCH_RENAME_LAST_MODIFIED_MINUTES: {
                    Date lastMod = new Date(mLastModificationDate);
                    return new SimpleDateFormat("mm", Locale.US).format(lastMod);
                }
                case BatchRenameManager.BATCH_RENAME_LAST_MODIFIED_SECONDS: {
                    Date lastMod = new Date(mLastModificationDate);
                    return new SimpleDateFormat("ss", Locale.US).format(lastMod);
                }
                // The original name without its extension; getNewFilename adds the extension back
                // once.
                case BatchRenameManager.BATCH_RENAME_ORIGINAL_NAME:
                    return CommonFunctions.getFileWithoutExtension(documentFile.getName());
                case BatchRenameManager.BATCH_RENAME_WIDTH:
                    return Integer.toString(mWidth);
                case BatchRenameManager.BATCH_RENAME_HEIGHT:
                    return Integer.toString(mHeight);
                // mMetadataInfo is set by loadPrerequisites before it reads metadata, so it is not
                // null here. A photo without a capture date gives an empty string, and the token
                // simply disappears.
                case BatchRenameManager.BATCH_RENAME_METADATA_DATE_YYYYMMDD:
                    if (mMetadataInfo.datePhotoTaken == null) {
                        return "";
                    }

                    return new SimpleDateFormat("yyyyMMdd", Locale.US).format(mMetadataInfo.datePhotoTaken);
                case BatchRenameManager.BATCH_RENAME_METADATA_YEAR:
                    if (mMetadataInfo.datePhotoTaken == null) {
                        return "";
                    }

                    return new SimpleDateFormat("yyyy", Locale.US).format(mMetadataInfo.datePhotoTaken);
                case BatchRenameManager.BATCH_RENAME_METADATA_MONTH:
                    if (mMetadataInfo.datePhotoTaken == null) {
                        return "";
                    }

                    return new SimpleDateFormat("MM", Locale.US).format(mMetadataInfo.datePhotoTaken);
                case BatchRenameManager.BATCH_RENAME_METADATA_DAY:
                    if (mMetadataInfo.datePhotoTaken == null) {
                        return "";
                    }

                    return new SimpleDateFormat("dd", Locale.US).format(mMetadataInfo.datePhotoTaken);
                case BatchRenameManager.BATCH_RENAME_METADATA_TIME_HHMMSS:
                    if (mMetadataInfo.datePhotoTaken == null) {
                        return "";
                    }

                    return new SimpleDateFormat("HHmmss", Locale.US).format(mMetadataInfo.datePhotoTaken);
                case BatchRenameManager.BATCH_RENAME_METADATA_HOURS:
                    if (mMetadataInfo.datePhotoTaken == null) {
                        return "";
                    }

                    return new SimpleDateFormat("HH", Locale.US).format(mMetadataInfo.datePhotoTaken);
                case BatchRenameManager.BATCH_RENAME_METADATA_MINUTES:
                    if (mMetadataInfo.datePhotoTaken == null) {
                        return "";
                    }

                    return new SimpleDateFormat("mm", Locale.US).format(mMetadataInfo.datePhotoTaken);
                case BatchRenameManager.BATCH_RENAME_METADATA_SECONDS:
                    if (mMetadataInfo.datePhotoTaken == null) {
                        return "";
                    }

                    return new SimpleDateFormat("ss", Locale.US).format(mMetadataInfo.datePhotoTaken);
                case BatchRenameManager.BATCH_RENAME_METADATA_CAMERA_MAKE:
                    if (mMetadataInfo.cameraMake == null) {
                        return "";
                    }

                    return mMetadataInfo.cameraMake;
                case BatchRenameManager.BATCH_RENAME_METADATA_CAMERA_MODEL:
                    if (mMetadataInfo.cameraModel == null) {
                        return "";
                    }

                    return mMetadataInfo.cameraModel;

            }
        } catch (Exception e) {
            return "";
        }

        // Reached only for an id with no case above.
        return "";
    }

    /**
     * Returns the list itself, which PickBatchPatternItemAdapter uses both for its row count and
     * for binding.
     */
    public ArrayList<BatchRenameItem> getItems() {
        return mItems;
    }
}
