/*
 * Serves files through content URIs of the form item/<id> or msitem/<id> by giving each file path
 * a small integer id, kept in a static in-process map. getUriFromPath prefers a MediaStore URI for
 * a path and otherwise returns an item URI from that map. getLocalIdFromUri turns incoming URIs
 * back into a local id, and an msitem id is first resolved to a path through MediaStore. query
 * then builds a one-row cursor from that id's path, getType reports its MIME type, and openFile
 * opens it. Writes are not supported: delete, update and insert change nothing.
 */
package com.zaltazo.photoresizer.contentProvider;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;

import com.zaltazo.photoresizer.classes.CommonFunctions;
import com.zaltazo.photoresizer.classes.Globals;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class MyFileProvider extends ContentProvider {
    // The authority is the symbolic name for the provider class
    public static final String AUTHORITY = "com.jag.photo.resize.contentProvider.MyFileProvider";


    // Codes returned by the UriMatcher for incoming requests
    private static final int INTERNAL_DATABASE = 1;
    private static final int MEDIA_STORE_DATABASE = 2;



    public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY);



    /**
     * Maps each path to its id; ids are unique, so a reverse lookup finds at most one path.
     */
    static ConcurrentHashMap<String,Integer> mListOfIds = new ConcurrentHashMap<String, Integer>();
    /**
     * Last id handed out, changed only inside synchronized getId, so the first path gets 1 and id
     * 0 is never assigned.
     */
    static int mCurrentMaxId = 0;



    /*
     * Matches local item URIs and media store item URIs
     */
    private static final UriMatcher mUriMatcher;
    static {

        mUriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
        mUriMatcher.addURI(AUTHORITY, "item/#", INTERNAL_DATABASE);
        mUriMatcher.addURI(AUTHORITY, "msitem/#", MEDIA_STORE_DATABASE);
    }


    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public String getType(Uri uri) {
        int wId = getLocalIdFromUri(uri);
        String wFilePath = null;
        // Linear scan over every registered path, so the cost grows with the number of paths.
        for ( Map.Entry<String, Integer> entry : mListOfIds.entrySet()) {
            if (wId == entry.getValue())
            {
                wFilePath = entry.getKey();
            }
        }
        if (wFilePath == null)
        {
            return null;
        }
        return CommonFunctions.getMimeType(wFilePath);
    }

    private Object getValue(String aColumn, String aDataPath, int aId)
    {
        if (aColumn == null)
        {
            return  null;
        }
        if (aColumn.equals("") )
        {
            return null;
        }
        // _ID is answered even when the id has no path.
        if (aColumn.equals(MediaStore.Images.Media._ID))
        {
            return  aId;
        }
        // An id this process does not know has no path, so its other columns are null.
        if (aDataPath == null)
        {
            return null;
        }


        if (aColumn.equals(MediaStore.Images.Media.DATA))
        {
            return  aDataPath;
        }

        if (aColumn.equals(MediaStore.Images.Media.MIME_TYPE))
        {
            return CommonFunctions.getMimeType(aDataPath);
        }
        if (aColumn.equals(MediaStore.Images.Media.SIZE))
        {
            // File.length returns 0 for a missing file.
            return new File(aDataPath).length();
        }
        if (aColumn.equals(MediaStore.Images.Media.DISPLAY_NAME))
        {
            return new File(aDataPath).getName();
        }

        return null;
    }

    private void addRow(MatrixCursor aOut, String[] aProjection, int aId)
    {
        Object wRow[] = new Object[aProjection.length];
        int wIndex = 0;
        String wFilePath = getPathFromId(aId);
        for (String wColumn:  aProjection)
        {
            // Values follow the projection order, so column i of the cursor holds wRow[i].
            wRow[wIndex] =  getValue(wColumn,wFilePath, aId);
            wIndex = wIndex + 1;
        }
        aOut.addRow(wRow);
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public boolean onCreate() {
        return false;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection,
                      String[] selectionArgs) {
        return 0;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection,
                        String[] selectionArgs, String sortOrder) {

        int wId = getLocalIdFromUri(uri);
        // DATE_TAKEN is in this default list, but getValue has no case for it, so that column is
        // always null.
        if (projection == null)
        {
            projection = new String[] {MediaStore.Images.Media._ID, MediaStore.Images.Media.DATA, MediaStore.Images.Media.MIME_TYPE,
                    MediaStore.Images.Media.DATE_TAKEN, MediaStore.Images.Media.DISPLAY_NAME};
        }
        MatrixCursor wCursor = new MatrixCursor(projection);
        // The cursor always has exactly one row, even for an unknown id; selection, its arguments
        // and sortOrder are not used.
        addRow(wCursor,projection,wId);
        return  wCursor;

    }


    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode)
            throws FileNotFoundException, SecurityException {
        // openFileHelper queries this provider for the _data column, which getValue fills with the
        // path, and opens that file.
        return super.openFileHelper(uri,mode);
    }


    public static Uri getUriFromPath(String aFilePath, Activity aContext)
    {
        return getUriFromPath(aFilePath, aContext,false);
    }
    public static Uri getUriFromPath(String aFilePath, Activity aContext, boolean useMediaStore)
    {
        // Calling getId first registers the path, so the path has an id whichever URI is returned.
        Integer wId = getId(aFilePath);
        Uri wUri = null;
        try
        {
            // A failing MediaStore lookup is logged, and the method falls through to the provider
            // URI.
            wUri = CommonFunctions.GetMediaStoreURIFromPath(aFilePath, aContext);
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }
        if (wUri == null)
        {
            wUri = getUriFromId(wId);
        }
        if (wUri == null)
        {
            File file = new File(aFilePath);
            if(file.exists())
            {
                wUri = CommonFunctions.getFileUriFinal(aFilePath,aContext);
            }
            else
            {
                wUri = Uri.parse(aFilePath);
            }
        }
        if (wUri == null)
        {
            wUri  = Uri.fromFile(new File(aFilePath));
        }

        return wUri;
    }

    public static Uri getUriFromId(int aId)
    {
        // For example, id 5 gives CONTENT_URI followed by /item/5.
        return Uri.parse(CONTENT_URI + "/item/" + aId);
    }

    public static Uri getUriFromMediaStoreId(int aId)
    {
        return Uri.parse(CONTENT_URI + "/msitem/" + aId);
    }

    private int getLocalIdFromUri(Uri aUri)
    {

        int wId = 0;
        try
        {
            // parseId reads the last path segment as a number; a URI without one ends here with id
            // 0, which has no path.
            wId = (int) ContentUris.parseId(aUri);
        }
        catch (Exception ex)
        {
            return 0;
        }
        // An msitem id belongs to MediaStore, so it is mapped to its file path and then to this
        // provider's id for that path, which registers the path if it is new.
        if (mUriMatcher.match(aUri) == MEDIA_STORE_DATABASE)
        {
            String wOriginalPath = CommonFunctions.GetMediaStoreImagePathFromId(wId, Globals.mApplicationContext);
            wId = getId(wOriginalPath);
        }
        return wId;
    }

    /**
     * Synchronized, so concurrent calls cannot give one id twice or lose a path.
     */
    private static synchronized Integer getId(String aFilePath)
    {
        // Example: registering paths a and then b gives 1 and 2, and asking for a again returns 1.
        if (mListOfIds.containsKey(aFilePath))
        {
            return mListOfIds.get(aFilePath);
        }
        else
        {
            mCurrentMaxId = mCurrentMaxId + 1;
            mListOfIds.put(aFilePath, mCurrentMaxId);
            return mCurrentMaxId;
        }
    }

    public static String getPathFromId(int aId)
    {
        // Returns null for an id never handed out, such as 0.
        for ( Map.Entry<String, Integer> entry : mListOfIds.entrySet()) {
            if (aId == entry.getValue())
            {
                return entry.getKey();
            }
        }
        return null;
    }



}
