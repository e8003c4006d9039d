/*
 * Runs batch image conversion on the IntentService worker thread. The "uris" string list from the
 * start intent is decoded item by item with the global conversion settings. Each bitmap is
 * compressed into a new file in the output tree, and each item's outcome is recorded as a
 * ResultItem status code. When every item is done, the results replace Globals.mResults, the
 * written paths go to the media scanner, and a local broadcast announces the finish. With metadata
 * preservation on, each bitmap first goes to a temp file, receives the original's metadata through
 * the exiv2 JNI, and is then copied to the output.
 */
package com.zaltazo.photoresizer.services;

import android.app.IntentService;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Bundle;

import androidx.documentfile.provider.DocumentFile;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.fstop.photo.exiv2.JniMetadataToSave;
import com.fstop.photo.exiv2.fstopJNI;
import com.zaltazo.photoresizer.ResizerException;
import com.zaltazo.photoresizer.classes.BatchRenameManager;
import com.zaltazo.photoresizer.classes.CommonFunctions;
import com.zaltazo.photoresizer.classes.FileUtils;
import com.zaltazo.photoresizer.classes.Globals;
import com.zaltazo.photoresizer.classes.ResultItem;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class BatchConvertService extends IntentService {
    /**
     * Set true only after a start intent with extras is accepted, and false again after the finish
     * broadcast; it is static so other components can poll it.
     */
    public static boolean mIsRunning;
    /**
     * Cleared at the start of every handled intent and set only after a full run, so an intent
     * with no extras leaves it false.
     */
    public static boolean mNeedToOpenResults;
    /**
     * Sent through LocalBroadcastManager, so only receivers registered with the local manager get
     * it; the one instance is reused for every run.
     */
    Intent sendIntent = new Intent("com.jag.batchConvertFinished");
    public BatchConvertService() {
        super("BatchConvertService");
    }


    @Override
    protected void onHandleIntent(Intent intent) {
        mNeedToOpenResults=false;
        if (intent == null) return;
        Bundle extras = intent.getExtras();
        if (extras == null) return;

        mIsRunning = true;
        ArrayList<String> uris = extras.getStringArrayList("uris");

        // convert runs synchronously on the worker thread, so the broadcast below is sent only
        // after every item has been handled.
        convert(uris);


        //inform that conversion is finished
        LocalBroadcastManager.getInstance(Globals.mApplicationContext).sendBroadcast(sendIntent);
        mIsRunning = false;

        mNeedToOpenResults=true;
    }

    private void convert(ArrayList<String> uris) {
        ArrayList<ResultItem> results = new ArrayList<>();

        // Error messages are cleared even when uris is null, but in that case Globals.mResults
        // keeps the previous run's results.
        Globals.mErrorMessages.clear();

        if (uris == null)
            return;

        int numItems = uris.size();
        int itemsProcessed = 0;

        // One manager serves the whole batch, configured with the counter start and interval from
        // the rename settings.
        BatchRenameManager batchRenameManager = new BatchRenameManager();
        batchRenameManager.setCounterStart(Globals.mConversionSettings.mRenameSettings.mCounterStart);
        batchRenameManager.setCounterInterval(Globals.mConversionSettings.mRenameSettings.mCounterInterval);

        for (String inputUri : uris) {
            ResultItem resultItem = convertOneItem(Uri.parse(inputUri), batchRenameManager);
            results.add(resultItem);

            itemsProcessed++;
            // Progress is reported after each item; for example, three uris give (1,3), (2,3),
            // (3,3).
            CommonFunctions.sendUpdateLongTaskServiceProgressBroadcast(itemsProcessed, numItems);
        }

        // Results are published only after the loop, not item by item.
        Globals.mResults.clear();
        Globals.mResults.addAll(results);

        ArrayList<String> resultsToScan = new ArrayList<>();
        // mResultPath is set only once an output file has been created in the output tree, so
        // items that failed before that point are not scanned.
        for (ResultItem resultItem : results)
            if (resultItem.mResultPath != null)
                resultsToScan.add(resultItem.mResultPath);
        notifyMediaScanner(resultsToScan);
    }

    /**
     * Returns a ResultItem whose mStatusCode records the first failure: 10 when renaming is on and
     * the input has no name, 2 when decoding yields no bitmap, 9 on OutOfMemoryError, 7 on
     * IllegalArgumentException, 8 on SecurityException, 3 for other errors, or the code a
     * ResizerException carries (getOutputStream throws 4 and 6).
     */
    private ResultItem convertOneItem(Uri uri, BatchRenameManager batchRenameManager) {
        Bitmap bitmap;
        String itemFileName=null;

        ResultItem resultItem = new ResultItem();

        resultItem.mOriginalUri = uri;

        // When fromSingleUri returns null here, itemFileName stays null and getOutputStream falls
        // back to the input's own name.
        if (Globals.mConversionSettings.mRenameSettings.mDoRename) {
            DocumentFile documentFile = DocumentFile.fromSingleUri(this, uri);
            if (documentFile != null) {
                String inputFilename = documentFile.getName();
                if (inputFilename == null) {
                    resultItem.mStatusCode = 10;
                    return resultItem;
                } else
                    itemFileName = batchRenameManager.getNewFilename(inputFilename, uri, documentFile, Globals.mConversionSettings);
            }
        }

        try {
            bitmap = CommonFunctions.getBitmap(uri, Globals.mConversionSettings, this, resultItem);

            // The specific catches come before the general Exception catch, which maps anything
            // else from decoding to status 3.
            if (bitmap == null) {
                resultItem.mStatusCode = 2;
                return resultItem;
            }
        } catch (OutOfMemoryError oome) {
            resultItem.mStatusCode = 9;
            return resultItem;
        } catch (ResizerException ie) {
            resultItem.mStatusCode = ie.mStatusCode;
            return resultItem;
        } catch (IllegalArgumentException ex) {
            resultItem.mStatusCode = 7;
            return resultItem;
        } catch (SecurityException se) {
            resultItem.mStatusCode = 8;
            return resultItem;
        } catch (Exception e) {
            resultItem.mStatusCode = 3;
            return resultItem;
        }

        try {
            // The recorded resolution is that of the bitmap returned by getBitmap, the one that
            // gets compressed.
            resultItem.mResultResolution.set(bitmap.getWidth(), bitmap.getHeight());

            // The format is chosen per input uri; getOutputStream makes the same choice to pick
            // the output mime type.
            Bitmap.CompressFormat compressFormat = Globals.mConversionSettings.mFileSettings.getCompressFormat(uri);

            OutputStream outputStream = null;
            String metadataTempPath = null;

            //if "preserve metadata" checked then instead of saving bitmap directly to the outputUri
            //we save it to the temp location.
            if (Globals.mConversionSettings.mFileSettings.mPreserveMetadata) {
                // The temp file gives the native metadata copy a plain file path to work on.
                metadataTempPath = Globals.getFilenameInTempLocation();
                FileUtils.mkdirs(new File(Globals.getTempFolder()));
                outputStream = new FileOutputStream(metadataTempPath);
            } else {
                outputStream = getOutputStream(uri, resultItem, itemFileName);
            }
            // mImageQuality is the 0 to 100 quality hint of Bitmap.compress; lossless formats such
            // as PNG ignore it.
            bitmap.compress(
                    compressFormat,
                    Globals.mConversionSettings.mFileSettings.mImageQuality,
                    outputStream);

            outputStream.close();

            if (Globals.mConversionSettings.mFileSettings.mPreserveMetadata) {
                try {
                    //metadata is preserved, so the bitmap was stored in a temp file;
                    // now copy the original metadata into it and write it to the resulting file.
                    copyMetadata(metadataTempPath, uri);
                } catch (Exception ex) {
                    // A failed metadata copy is only logged, and the temp bitmap is still copied
                    // to the output without the original metadata.
                    ex.printStackTrace();
                }

                //getting output stream again; its failures are the item's status
                outputStream = getOutputStream(uri, resultItem, itemFileName);
                FileUtils.copyFile(metadataTempPath, outputStream);
                outputStream.close();
            }
        }
        catch (ResizerException ie) {
            // A ResizerException from getOutputStream, with code 4 or 6, lands here.
            resultItem.mStatusCode = ie.mStatusCode;
        } catch (Exception e) {
            // Any other failure, such as an IOException while writing or closing, becomes status 3
            // and keeps the exception message.
            resultItem.mStatusCode = 3;
            resultItem.mErrorMessage=e.getMessage();
        }

        return resultItem;
    }

    /**
     * Creates a new file in the output tree, named after itemFileName or the input's own name when
     * that is null, and opens it for writing. The result fields are cleared first so a failure
     * leaves no stale path behind. Status 4 means there is no input DocumentFile or no name, and 6
     * means the output file could not be created or opened.
     */
    private OutputStream getOutputStream(Uri inputUri, ResultItem resultItem, String itemFileName) throws ResizerException {
        resultItem.mResultUri = null;
        resultItem.mResultPath = null;
        DocumentFile inputFile = DocumentFile.fromSingleUri(this, inputUri);
        OutputStream os = null;
        Bitmap.CompressFormat compressFormat = Globals.mConversionSettings.mFileSettings.getCompressFormat(inputUri);

        if (inputFile == null)
            throw new ResizerException(4);

        String inputFilename;
        if (itemFileName == null) {
            inputFilename = inputFile.getName();
        }else
            inputFilename = itemFileName;
        if (inputFilename != null) {
            String filename = CommonFunctions.getFileWithoutExtension(inputFilename);
            Uri outputTreeUri = Globals.mConversionSettings.mFileSettings.getOutputUri();
            try {
                // No output folder, or a file that cannot be created in it, is status 6 too.
                DocumentFile outputDocumentFile = DocumentFile.fromTreeUri(this, outputTreeUri);
                // The provider sets the final display name from the name and mime type, so
                // mResultPath below is built from getName() and not from filename.
                outputDocumentFile = outputDocumentFile.createFile(
                        Globals.mConversionSettings.mFileSettings.getMimeType(compressFormat),
                        filename);

                resultItem.mResultUri = outputDocumentFile.getUri();
                resultItem.mResultPath = CommonFunctions.getPathFromUri(outputTreeUri) + "/" + outputDocumentFile.getName();
                os = getContentResolver().openOutputStream(outputDocumentFile.getUri());
                // openOutputStream can return null; throwing here sends that case to the same
                // status 6.
                if (os == null)
                    throw new Exception();
            } catch (Exception e) {
                throw new ResizerException(6);
            }
        } else
            throw new ResizerException(4);

        return os;
    }

    /**
     * Copies the paths into an array for MediaScannerConnection.scanFile, with null mime types,
     * which are then inferred from the extension, and no completion callback; any exception is
     * only logged.
     */
    void notifyMediaScanner(ArrayList<String> paths) {
        try {
            int counter = 0;
            String fullPaths[] = new String[paths.size()];
            for (String path : paths) {
                fullPaths[counter] = path;
                counter++;
            }

            MediaScannerConnection.scanFile(Globals.mApplicationContext,
                    fullPaths,
                    null,
                    null);
        }
        catch (Exception ex) {ex.printStackTrace();}
    }

    String performRename(String resultPath) {
        return resultPath;
    }


    /**
     * Copies the original's bytes to a temp file so the native call can read them by path, then
     * has exiv2 copy their metadata onto saveMetadataToThisFilePath with the image date/time
     * replaced by the current time.
     */
    public void copyMetadata(String saveMetadataToThisFilePath, Uri getMetadataFromThisUri) throws IOException {
        {
            // System.loadLibrary does nothing once the library is loaded, so this per-item call
            // loads it only on first use.
            System.loadLibrary("exiv2-jni");
        }

        //First we need to copy additional meta from the original file
        String originalCopyPath = Globals.getFilenameInTempLocation();
        //copy original file to separate temp file
        InputStream is = Globals.mApplicationContext.getContentResolver().openInputStream(getMetadataFromThisUri);
        // openInputStream can return null, hence the null check before closing it.
        OutputStream os = new FileOutputStream(originalCopyPath);
        try {
            FileUtils.copyFile(is, os);
        } finally {
            if (is != null)
                is.close();
            os.close();
        }

        //the image date/time is set to the current time
        String currentTimeString = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());


        // The time string is built with the device's default locale and time zone, in the pattern
        // yyyy-MM-dd HH:mm:ss.
        JniMetadataToSave jniMetadataToSave = new JniMetadataToSave();
        jniMetadataToSave.saveImageDateTime = true;
        jniMetadataToSave.imageDateTime = currentTimeString;

        fstopJNI.copyMetadataFromOneImageToAnother(originalCopyPath,
                saveMetadataToThisFilePath,
                jniMetadataToSave);
    }
}
