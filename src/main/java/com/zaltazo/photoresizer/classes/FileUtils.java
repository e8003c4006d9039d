/*
 * Runs file operations either through java.io or, for paths under storage roots that StorageUtils
 * lists, through the Storage Access Framework. For those paths, the SD card or USB root is matched
 * against the app's persisted read-and-write URI grants to get a tree URI. Document URIs are then
 * built from that tree's id plus the path relative to the root. Deleting, opening output streams
 * and creating folders each choose the SAF or File route through useStorageAccessFramework. All
 * content resolver work goes through Globals.mApplicationContext.
 */
package com.zaltazo.photoresizer.classes;

import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.UriPermission;
import android.net.Uri;
import android.os.Build;
import android.provider.DocumentsContract;

import androidx.documentfile.provider.DocumentFile;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

public class FileUtils {

	/**
	 * Returns null when the path has no SD or USB root, when no persisted grant matches that root,
	 * or when no URI can be built.
	 */
	public static Uri getUriForPath(File file)
	{
		String absoluteFilePath = file.getAbsolutePath(); 
		String sdRoot = StorageUtils.getSDCardOrUSBRoot(absoluteFilePath);
		if (sdRoot == null)
			return null;
		
		DocumentFile sdRootDocumentFile = getPersistedDocumentFileWithWritePermission(sdRoot);
		if (sdRootDocumentFile != null)
		{
			Uri baseTreeUri = sdRootDocumentFile.getUri();
			// Drops the root and the separator after it; for example, root "/storage/X" with
			// "/storage/X/DCIM/a.jpg" leaves "DCIM/a.jpg".
			absoluteFilePath = absoluteFilePath.substring(sdRoot.length() + 1);
			
			Uri treeUri = getUriForPath(absoluteFilePath, sdRoot, baseTreeUri, false);
			if (treeUri != null)
			{
				return treeUri;
			}
		}

		return null;
	}

	/**
	 * True only for a path on a root that needs SAF and has no persisted write grant yet, which is
	 * the case where the user has to pick the folder.
	 */
	public static boolean needShowStorageAccessFrameworkPicker(String path)
	{
		if (!useStorageAccessFramework(path))
			return false;
		
		return (FileUtils.getPersistedDocumentFileWithWritePermission(StorageUtils.getSDCardOrUSBRoot(path)) == null);
	}
	
	/**
	 * Below Lollipop the answer is always false. Otherwise it is true when the path starts with
	 * any root that StorageUtils reports, which is a plain string prefix test.
	 */
	public static boolean useStorageAccessFramework(String path)
	{
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP)
			return false;
		
		boolean useSAF = false;
		ArrayList<String> rootsThatNeed = StorageUtils.getRootsThatNeedStorageAccessFramework();
		
		if (rootsThatNeed != null)
		{
			for (String root: rootsThatNeed)
			{
				if (path != null && path.startsWith(root))
				{
					useSAF = true;
					break;
				}
			}
		}
		
		return useSAF;
	}

	public static DocumentFile getPersistedDocumentFileWithWritePermission(String path)
	{
		Uri uri = getPersistedUriWithWritePermission(path);
		
		if (uri != null)
			return DocumentFile.fromTreeUri(Globals.mApplicationContext, uri);
		else
			return null;
	}
	
	/**
	 * Returns the first persisted grant with both read and write access whose tree document has
	 * the same name as the last segment of the path. Only that name is compared, so the path
	 * "/storage/X" matches any granted tree named "X".
	 */
	public static Uri getPersistedUriWithWritePermission(String path)
	{
		List<UriPermission> persistedPermissions = Globals.mApplicationContext.getContentResolver().getPersistedUriPermissions();
		
		File pathFile = new File(path);
		
		for (UriPermission permission: persistedPermissions)
		{
			if (permission.getPersistedTime() == Long.MIN_VALUE)
				continue;	// skip permissions that were not persisted
			
			if (permission.isWritePermission() && permission.isReadPermission())
			{
				// An IllegalArgumentException while checking a grant makes the loop skip that
				// grant and go on to the next one.
				try {
					if (uriAndFileEquals(Globals.mApplicationContext, permission.getUri(), pathFile))
						return permission.getUri();
				}
				catch (IllegalArgumentException e)
				{
					
				}
			}
		}
		
		return null;
	}
	
	/**
	 * True when some persisted read-and-write grant's URI string starts with the given URI's
	 * string. Null always gives false.
	 */
	public static boolean havePermissionForUri(Uri uri)
	{
		if (uri == null)
			return false;
		
		boolean havePermission = false;
		
		List<UriPermission> persistedPermissions = Globals.mApplicationContext.getContentResolver().getPersistedUriPermissions();
		
		for (UriPermission permission: persistedPermissions)
		{
			if (permission.getPersistedTime() == Long.MIN_VALUE)
				continue;	// skip permissions that were not persisted
			
			if (permission.isWritePermission() && permission.isReadPermission())
			{
				
				try {
					if (permission.getUri().toString().startsWith(uri.toString()))
					{
						havePermission = true;
						break;
					}
				}
				catch (IllegalArgumentException e)
				{
					
				}
			}
		}
		
		return havePermission;
	}

	/**
	 * Gives up every persisted grant, both read and write. After this,
	 * needShowStorageAccessFrameworkPicker returns true for any SAF root.
	 */
	public static void releasePersistedUriPermissions()
	{
		ContentResolver contentResolver = Globals.mApplicationContext.getContentResolver();

		List<UriPermission> persistedPermissions = contentResolver.getPersistedUriPermissions();
		for (UriPermission permission: persistedPermissions)
		{
			contentResolver.releasePersistableUriPermission(permission.getUri(), Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
		} 
	}
	
	// compares the name of the tree document with the name of the file
	public static boolean uriAndFileEquals(Context context, Uri treeUri, File file)
	{
		DocumentFile uriDocumentFile = DocumentFile.fromTreeUri(context, treeUri);
		
		if (file.getName().equals(uriDocumentFile.getName()))
			return true;
		else
			return false;
	}
	
	/**
	 * Returns everything before the last separator, or "" if there is none; for example,
	 * "DCIM/a.jpg" gives "DCIM" and "a.jpg" gives "".
	 */
	private static String substringBeforeLast(final String text, final String separator) {
		final int pos = text.lastIndexOf(separator);
		if (pos == -1) {
		    return "";
		}
		return text.substring(0, pos);
	}
	
	/**
	 * Builds a document URI as treeDocumentId + path on the external storage provider; with
	 * parentFolder set, the last segment is dropped to give the parent folder URI.
	 */
	public static Uri getUriForPath(String path, String sdCardRoot, Uri folderUri, boolean parentFolder)
	{
		// The path is relative to the root with no leading slash. A file directly under the root
		// gets "" as its parent path, which gives the tree's own document id.
		if (parentFolder)
			path = substringBeforeLast(path, "/");

		String rootId = DocumentsContract.getTreeDocumentId(folderUri); 

		String STORAGE_AUTHORITY = "com.android.externalstorage.documents";
		// The authority is fixed to the external storage provider, so only trees from that
		// provider produce a matching document URI.
		return DocumentsContract.buildDocumentUriUsingTree(DocumentsContract.buildTreeDocumentUri(STORAGE_AUTHORITY, rootId), rootId + path);
	}
	

	public static boolean deleteFilePreKitKat(File file)
	{
		return file.delete();
	}
	
	
	/**
	 * On SAF paths this returns false when the root has no grant. A file that does not exist, or a
	 * FileNotFoundException, counts as deleted, while an IllegalArgumentException leaves the
	 * result false. Other paths use File.delete.
	 */
	public static boolean deleteFile(File file) throws IOException
	{
		boolean wasDeleted = false;
		
		if (useStorageAccessFramework(file.getAbsolutePath()))
		{
			String sdCardRoot = StorageUtils.getSDCardOrUSBRoot(file.getAbsolutePath());
			DocumentFile sdCardDocumentFile = FileUtils.getPersistedDocumentFileWithWritePermission(sdCardRoot);
			if (sdCardDocumentFile == null)
				return false;
	
			Uri fileTreeUri = getUriForPath(file);
			if (fileTreeUri != null)
			{
				try {
					if (file.exists())
						wasDeleted = DocumentsContract.deleteDocument(Globals.mApplicationContext.getContentResolver(), fileTreeUri);
					else
						wasDeleted = true;
				} catch (FileNotFoundException e)
				{
					wasDeleted = true;
				} catch (IllegalArgumentException e)
				{
					
				}
			}
		}
		else 
		{
			wasDeleted = FileUtils.deleteFilePreKitKat(file);
		}
		
		file.lastModified();
		return wasDeleted;
	}
	
	/**
	 * Picks the SAF or FileOutputStream route for the path and returns null on failure after
	 * printing the stack trace.
	 */
	public static OutputStream getOutputStream(File file)
	{
		if (useStorageAccessFramework(file.getAbsolutePath()))
		{
			try {
				return getSAFOutputStream(file);
			} catch (IOException e) {
				e.printStackTrace();
			}
			return null;
		}
		else
		{
			try {
				return new FileOutputStream(file);
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			}
			return null;
		}
	}
    
	//file doesn't have to exist
    public static OutputStream getSAFOutputStream(File file) throws IOException
	{
		// Returns null when the root has no grant, when the parent URI cannot be built, or when an
		// existing file cannot be deleted. An existing file is deleted first, and the stream is
		// then opened on a newly created document.
		String sdCardRoot = StorageUtils.getSDCardOrUSBRoot(file.getAbsolutePath());
		DocumentFile sdCardDocumentFile = getPersistedDocumentFileWithWritePermission(sdCardRoot);
		if (sdCardDocumentFile == null)
			return null;
	
		String filePath = file.getAbsolutePath().substring(sdCardRoot.length() + 1);
		Uri parentFolderUri = getUriForPath(filePath, sdCardRoot, sdCardDocumentFile.getUri(), true);
		if (parentFolderUri == null)
			return null;
		
		if (file.exists())
		{
			Uri fileTreeUri = getUriForPath(filePath, sdCardRoot, sdCardDocumentFile.getUri(), false);
			DocumentFile uriDocumentFile = DocumentFile.fromSingleUri(Globals.mApplicationContext, fileTreeUri);

			long uriLength = uriDocumentFile.length();
			if (uriDocumentFile.exists())
			{
				if (!deleteFile(file))
					return null;	// we couldn't delete it
				
			}
		}	
		
		String[] pathSegments = filePath.split("/");
		// For example, "DCIM/a.jpg" gives the document name "a.jpg".
		String fileName = pathSegments[pathSegments.length-1];		// getting rid of the path leaves us with the filename only
		

		Uri contentUri = DocumentsContract.createDocument(Globals.mApplicationContext.getContentResolver(),
				parentFolderUri,
				"application/octet-stream", fileName);
		
		if (contentUri == null)
			return null;
		
		
		OutputStream outputStream = null;
		
		try {
			outputStream = Globals.mApplicationContext.getContentResolver().openOutputStream(contentUri);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			return null;
		}

		return outputStream;
	}
    
    /**
     * Creates missing ancestors first by calling itself on the parent, then creates each level
     * with mkdirPostLollipop. An existing path succeeds only if it is a directory. For example,
     * with only "/r" existing, "/r/a/b" first creates "a" and then "b".
     */
    public static boolean mkdirsPostLollipop(String folderPath)
    {
    	if (folderPath.equals(""))
    		return false;
    	
    	File file = new File(folderPath);
    	if (file.exists())
    		return file.isDirectory();
    	
    	File parentDirFile = file.getParentFile();
    	if (parentDirFile == null)
    		return false;	// parent path is root or it can't find the parent directory. Terminate here, something's wrong
    	
    	//recursive part
    	if (parentDirFile.exists())
	    	return mkdirPostLollipop(folderPath);
    	else if (mkdirsPostLollipop(parentDirFile.getAbsolutePath()))
    		return mkdirPostLollipop(folderPath);
    	else
    		return false;
    }
    

	/**
	 * SAF roots go through the recursive document route; every other path uses File.mkdirs.
	 */
	public static boolean mkdirs(File file) {
		if (useStorageAccessFramework(file.getAbsolutePath())) {
			return mkdirsPostLollipop(file.getAbsolutePath());
		}
		else
			return file.mkdirs();
	}
    
    //this creates a single empty directory
    public static boolean mkdirPostLollipop(String folderPath)
	{
		// The parent folder must already exist, because only the last segment is created. It
		// returns false when there is no grant, no parent URI, a null result or a
		// FileNotFoundException.
		String sdCardRoot = StorageUtils.getSDCardOrUSBRoot(folderPath);
		DocumentFile sdCardDocumentFile = getPersistedDocumentFileWithWritePermission(sdCardRoot);
		if (sdCardDocumentFile == null)
			return false;
		
	    String filePath = folderPath.substring(sdCardRoot.length() + 1);
		Uri parentFolderUri = getUriForPath(filePath, sdCardRoot, sdCardDocumentFile.getUri(), true);
		if (parentFolderUri == null)
			return false;
		
		String[] pathSegments = filePath.split("/");
		String folderName = pathSegments[pathSegments.length-1];		// getting rid of the path leaves us with the folder name only
		
		try {
			Uri uri = DocumentsContract.createDocument(Globals.mApplicationContext.getContentResolver(),
					parentFolderUri,
					"vnd.android.document/directory", folderName);
			if (uri != null)
				return true;
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			return false;
		}
		return false;
	}
	

	/**
	 * Copies through a 50000-byte buffer until read returns no more bytes and leaves both streams
	 * open. Any IOException returns false, even though part of the data may already be written.
	 */
	public static boolean copyFile(InputStream in, OutputStream out)
	{
		if (out == null)
			return false;
		
		try {
		    // Transfer bytes from in to out
		    byte[] buf = new byte[50000];
		    int len;
		    while ((len = in.read(buf)) > 0) {
		        out.write(buf, 0, len);
		    }
		    return true;
		} catch (IOException e) {
			return false;
		}
	}
	
	/**
	 * Both the source stream and the given output stream are closed in finally, even after a
	 * failed copy, so the caller must not use out afterwards. A missing source file returns false.
	 */
	public static boolean copyFile(String sourceFilePath, OutputStream out)
	{
		InputStream in = null;
		boolean success;
		try {
			in = new FileInputStream(sourceFilePath);
			success = copyFile(in, out);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			return false;
		} finally {
			try {
				if (in != null)
					in.close();
				if (out != null)
					out.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return success;
	}
}
