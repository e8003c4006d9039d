/*
 * Finds the storage volumes of an Android device and sorts them into internal and removable ones.
 * getStorageList gathers candidates from three sources: this app's external files directories, the
 * primary external storage, and the lines of /proc/mounts (or a given file). It then follows /mnt
 * device-to-mount-point mappings to a fixedPath for each candidate and drops duplicates. Most
 * other lookups read that list. The list, the SD card root and the SD/USB root list are cached in
 * static fields on first use, so changed arguments have no effect until reset() is called. Every
 * path handed back is a fixedPath value, not a raw mount path.
 */
package com.zaltazo.photoresizer.classes;

import android.os.Build;
import android.os.Environment;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.StringTokenizer;

public class StorageUtils
{
	private static final String TAG = "StorageUtils";
	
    /**
     * A StorageInfo represents the details of a storage mount in a device.
     */
    public static class StorageInfo {
        /**
         * The path for this mount. On most devices this may be something like "/mnt/sdcard"
         */
        public final String path;

        /**
         * The sequence number of this removable mount, or -1 if it is not removable.
         */
        public final int number;

        /**
         * Whether or not this mount point is removable. Removable storage is traditionally user-serviceable.
         */
        public final boolean removable;

        /**
         * Whether or not this mount point is read-only.
         */
        public final boolean readonly;
        /**
         * Real path of the mount after following the /mnt mappings from the mounts file.
         * getStorageList sets it for every entry it builds, equal to path when no mapping exists.
         * Callers compare and return this field rather than path.
         */
        public String fixedPath;
        /**
         * True only for entries found on a /dev/block/vold line; getStorageList uses it to drop
         * duplicated vold mounts under /mnt/media_rw.
         */
        public boolean isVold = false;
        /**
         * Set when fixedPath came from at least one mapping lookup rather than being copied from
         * path.
         */
        public boolean isFixed = false;
        /**
         * Last segment of fixedPath, e.g. "1234-ABCD" for "/storage/1234-ABCD"; it stays null when
         * the split yields no parts, as for "/".
         */
        public String lastPartOfFixedPath;

        /**
         * Only code in this package can call this, and in this file only getStorageList does;
         * fixedPath and lastPartOfFixedPath are filled in afterwards, so they start out null.
         */
        StorageInfo(String path, boolean readonly, boolean removable, int number, boolean isVold) {
            this.path = path;
            this.readonly = readonly;
            this.removable = removable;
            this.number = number;
            this.isVold = isVold;
        }
        

        /**
         * Non-removable gives "Internal SD card". Removable mounts numbered 0 and 1 both give "SD
         * card", and only number 2 and up add the number; e.g. number 2, read-only, gives "SD card
         * 2 (Read only)".
         */
        public String getDisplayName()
        {
        	StringBuilder res = new StringBuilder();
            if (!removable) 
            {
                res.append("Internal SD card");
            } 
            else if (number > 1) 
            {
                res.append("SD card " + number);
            } 
            else 
            {
                res.append("SD card");
            }

            if (readonly) 
            {
                res.append(" (Read only)");
            }

            return res.toString();
        }
        
    }

    /**
     * Cached result of getSDAndUSBCardRoots; once set, even to an empty list, it is returned as is
     * until reset() sets it back to null.
     */
    private static ArrayList<String> mSdAndUsbCardRoots;
	/**
	 * Cached result of getSDCardRoot; a null result is not cached, so that case is recomputed on
	 * each call from the cached storage list.
	 */
	private static String mSdCardRoot;
	/**
	 * Cached deduplicated list from getStorageList, shared by every lookup that reads storage.
	 */
	private static List<StorageInfo> mStorageList;
        
    /**
     * Returns the first SD or USB root that equals filePath or is a prefix of it followed by "/",
     * e.g. "/storage/1234-ABCD/DCIM/a.jpg" gives "/storage/1234-ABCD"; null when the path is on
     * none of them, as for internal storage.
     */
    public static String getSDCardOrUSBRoot(String filePath)
    {
    	ArrayList<String> sdAndUsbCardRoots = getRootsThatNeedStorageAccessFramework();
		String root;
    	for (int i = 0; i < sdAndUsbCardRoots.size(); i++)
		{
    		if (isOnRoot(filePath, root = sdAndUsbCardRoots.get(i)))
    		{
    			return root;
    		}
		}
    	return null;
    }
    
    public static ArrayList<String> getRootsThatNeedStorageAccessFramework()
    {
    	return getSDAndUSBCardRoots(null);
    }
    
    /**
     * @return null if the device has no SD card
     */
	public static String getSDCardRoot() 
	{
		return getSDCardRoot(null);
	}
    
    public static ArrayList<String> getSDAndUSBCardRoots(final String mountFile) 
    {
    	return getSDAndUSBCardRoots(mountFile, true);
    }
    
    /**
     * Builds removable roots in two passes: first those whose fixedPath is a prefix of one of this
     * app's external files dirs, then the other removable entries, each fixedPath once. For
     * example, removable /storage/A and /storage/B with only /storage/B/Android/data/... listed
     * come out as [/storage/B, /storage/A].
     */
    public static ArrayList<String> getSDAndUSBCardRoots(final String mountFile, final boolean includeReturnValueOfGetExternalFilesDirs) 
    {
        if (mSdAndUsbCardRoots != null)
        {
        	return mSdAndUsbCardRoots;
        }
        
    	// The cache field is assigned before the list is filled, so the early return below also
    	// caches an empty list.
    	mSdAndUsbCardRoots = new ArrayList<String>();
    	List<StorageInfo> storageList = getStorageList(mountFile, includeReturnValueOfGetExternalFilesDirs);
    	// One volume or none is taken to be internal storage only, giving no roots.
    	if (storageList.size() <= 1)
	{
    		return mSdAndUsbCardRoots;
    	}
    	
    	// Check if Context#getExternalFilesDirs can be used
    	if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.KITKAT)
    	{
    		File[] externalFilesDirs = Globals.mApplicationContext.getExternalFilesDirs(null);
    		for(StorageInfo storageInfo : storageList)
			{
    			if (storageInfo.removable)
				{
					// The contains check keeps a root from being added again when several external
					// files dirs lie under it.
					for (int i = 0; i < externalFilesDirs.length; i++) 
					{
						if (externalFilesDirs[i] != null && externalFilesDirs[i].getAbsolutePath().startsWith(storageInfo.fixedPath) && !mSdAndUsbCardRoots.contains(storageInfo.fixedPath))
							mSdAndUsbCardRoots.add(storageInfo.fixedPath);
					}
				}
			}
    	}
    	
    	// The second pass appends removable entries the app has no files dir on, keeping the
    	// first-pass roots in front.
    	for(StorageInfo storageInfo : storageList)
		{
			if (storageInfo.removable && !mSdAndUsbCardRoots.contains(storageInfo.fixedPath))
				mSdAndUsbCardRoots.add(storageInfo.fixedPath);
		}
    	
        return mSdAndUsbCardRoots;
      }
    
    /* Use this function if you want the path of your dedicated SD card */
    public static String getSDCardRoot(final String mountFile) 
    {
        // Prefers the first removable entry whose fixedPath is a prefix of one of the app's
        // external files dirs, then falls back to the first removable entry in list order.
        if (mSdCardRoot != null)
        {
        	return mSdCardRoot;
        }
        
        List<StorageInfo> storageList = getStorageList(mountFile);
    	
    	// With one volume or none the device is treated as having no SD card.
    	if (storageList.size() <= 1)
    		return null;
    	
    	// Check if Context#getExternalFilesDirs can be used
    	if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.KITKAT)
    	{
    		File[] externalFilesDirs = Globals.mApplicationContext.getExternalFilesDirs(null);
    		for(StorageInfo storageInfo : storageList)
			{
				if (storageInfo.removable)
				{
					for (int i = 0; i < externalFilesDirs.length; i++) 
					{
						if (externalFilesDirs[i] != null && externalFilesDirs[i].getAbsolutePath().startsWith(storageInfo.fixedPath))
						{
							mSdCardRoot = storageInfo.fixedPath;
						    return storageInfo.fixedPath;
						}
					}
				}
			}
    	}
    	
    	for(StorageInfo storageInfo : storageList)
		{
			if (storageInfo.removable)
			{
				mSdCardRoot = storageInfo.fixedPath;
				 return storageInfo.fixedPath;
			}
		}

        return null;
    }
    
    public static String getInternalStorageRoot()
    {
    	return getInternalStorageRoot(null);
    }
    
    /**
     * Entries from the mounts file are always marked removable, so the result can only come from
     * an external files dir or the primary external storage. It is the first non-removable entry's
     * fixedPath, or null when neither source gave one.
     */
    public static String getInternalStorageRoot(final String mountFile)
    {
    	List<StorageInfo> storageList = getStorageList(mountFile);
    	
    	for (StorageInfo storageinfo: storageList)
    	{
    		if (!storageinfo.removable)
    		{
    			return storageinfo.fixedPath;
    		}
    	}
    	return null;
    }

	public static List<StorageInfo> getStorageList() 
	{
		return getStorageList(null);
	}

        public static List<StorageInfo> getStorageList(final String mountFile) 
        {
	    return getStorageList(mountFile, true);
        }

        public static List<StorageInfo> getStorageList(final String mountFile, final boolean useGetExternalFilesDirs) 
        {
                // The result is cached in a static field on the first call; later calls return it
                // whatever mountFile or useGetExternalFilesDirs they pass, until reset() clears it.
                if (mStorageList != null)
                    return mStorageList;
        
            // Maps a device field starting with /mnt to its mount point, e.g.
            // "/mnt/media_rw/1234-ABCD" to "/storage/1234-ABCD", so fixedPath can be resolved
            // later.
            final HashMap<String, String> fixedPathAndPathMap = new HashMap<String, String>();
            
            
            List<StorageInfo> list = new ArrayList<StorageUtils.StorageInfo>();
            // Mount paths already added from any source; later sources skip them so one volume
            // yields one entry.
            final HashSet<String> mounts = new HashSet<String>();
            // Next sequence number for removable entries, counting from 0 in discovery order
            // across all three sources; non-removable entries take -1.
            int curDevNum = 0;
            
            // Check if Context#getExternalFilesDirs can be used
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP && useGetExternalFilesDirs)
            {
            	File[] externalFilesDirs = Globals.mApplicationContext.getExternalFilesDirs(null);
    	    	if (externalFilesDirs != null)
    	    	{
    	    		for (File file : externalFilesDirs) 
    		        {
    		            if (file != null)
    		            {
    		                // Any exception in this block skips that directory and moves on to the
    		                // next.
    		                try 
    		                {
    		                	final String path = file.getAbsolutePath();
    		                        final boolean removable = Environment.isExternalStorageRemovable(file);
    		                        final String state = Environment.getExternalStorageState(file);
    		                        final boolean available = state.equals(android.os.Environment.MEDIA_MOUNTED) || state.equals(android.os.Environment.MEDIA_MOUNTED_READ_ONLY);
    		                        final boolean readonly = state.equals(android.os.Environment.MEDIA_MOUNTED_READ_ONLY);

    		                        if (available)
    		                        {
    		                        	// Strips the app-specific tail to get the volume root,
    		                        	// e.g. "/storage/1234-ABCD/Android/data/pkg/files" gives
    		                        	// "/storage/1234-ABCD". A path starting with /Android/
    		                        	// (index 0) would give an empty root and is skipped. A
    		                        	// path without /Android/ gives -1, so substring throws and
    		                        	// the catch skips it.
    		                        	int index = path.indexOf("/Android/");
    		                        	if (index == 0)
    		                        	{
    		                        		continue;
    		                        	}
    		                        	final String rootPath = path.substring(0, index);
    		                        	if (!mounts.contains(rootPath))
    		                        	{
    		                        		mounts.add(rootPath);
    		                        		list.add(new StorageInfo(rootPath, readonly, removable, removable ? curDevNum++ : -1, false));
    		                        	}
    		                        }
    		                }
    		                catch (Exception e) 
    		                {
    		                        /* Ignore */
    		                }
    		            }
    		        }
    	    	}
            }
            // Primary external storage is added second, through the no-argument Environment calls,
            // unless an external files dir already produced the same root.
            final String rawPath = Environment.getExternalStorageDirectory().getPath();
            {
                    final String path = rawPath;
                    final boolean removable = Environment.isExternalStorageRemovable();
                    final String state = Environment.getExternalStorageState();
                    final boolean available = state.equals(android.os.Environment.MEDIA_MOUNTED) || state.equals(android.os.Environment.MEDIA_MOUNTED_READ_ONLY);
                    final boolean readonly = Environment.getExternalStorageState().equals(android.os.Environment.MEDIA_MOUNTED_READ_ONLY);

                    if (available && !mounts.contains(path))
                    {
                    	mounts.add(path);
                    	list.add(new StorageInfo(path, readonly, removable, removable ? curDevNum++ : -1, false));
                    }
            }

            FileReader fr = null;
            BufferedReader br = null;
            try 
            {
            	// A null mountFile reads the live kernel mount table; a given file lets the same
            	// parsing run on other contents.
            	if (mountFile == null)
            	{
	                fr = new FileReader("/proc/mounts");
            	}
            	else
            	{
            		fr = new FileReader(mountFile);
            	}
                br = new BufferedReader(fr);

                String line;
                while ((line = br.readLine()) != null) 
                {
                	// Fields are device, mount point, file system and options, separated by
                	// whitespace.
                	String[] parts = line.split("\\s+");
                	if (parts.length >= 2)
                	{
                		// Records /mnt devices from every line, not only from the lines handled
                		// below, so the mappings are complete before fixedPath is resolved.
                		if (parts[0].startsWith("/mnt"))
                			fixedPathAndPathMap.put(parts[0], parts[1]);
                	}
                	
                // Only vfat, /mnt or FUSE lines are examined further; other lines contribute at
                // most a mapping.
                if (line.contains("vfat") || line.contains("/mnt") || line.startsWith("/dev/fuse")) 
                {
                    // Tokenizes on single spaces, unlike the whitespace split above.
                    StringTokenizer tokens = new StringTokenizer(line, " ");
                    String unused = tokens.nextToken(); //device
                    String mountPoint = tokens.nextToken(); //mount point
                    // Mount points already found are skipped before the rest of the line is read.
                    if (mounts.contains(mountPoint))
                        {
                    	    continue;
                    }
                    unused = tokens.nextToken(); //file system
                    // Options are comma-separated; a bare "ro" option marks the mount read-only.
                    List<String> flags = Arrays.asList(tokens.nextToken().split(",")); //flags
                    boolean readonly = flags.contains("ro");

                    // Vold-managed block devices count as removable unless the line names one of
                    // the excluded system or primary mounts.
                    if (line.contains("/dev/block/vold")) 
                    {
                        if (!line.contains("/mnt/secure")
                                        && !line.contains("/mnt/asec")
                                        && !line.contains("/mnt/obb")
                                        && !line.contains("/dev/mapper")
                                        && !line.contains("tmpfs")
                                        && !line.contains("/sdcard0")) 
                        {
                            mounts.add(mountPoint);
                            list.add(new StorageInfo(mountPoint, readonly, true, curDevNum++, true));
                        }
                    } 
                    else if (line.startsWith("/dev/fuse")) 
                    {
                        // FUSE mounts count as removable when they are not emulated or primary
                        // storage and either lie under /storage or match one of the listed card
                        // paths.
                        if (!mountPoint.contains("emulated") && !mountPoint.equals("/storage/sdcard0")) 
                        {
                            if (mountPoint.startsWith("/storage")
                            		|| mountPoint.equals("/storage/sdcard1")
                                    || mountPoint.equals("/storage/external_SD")
                                    || mountPoint.equals("/storage/ext_sd")
                                    || mountPoint.equals("/sdcard/ext_sd")
                                    || mountPoint.equals("/storage/extSDCard")
                                    || mountPoint.equals("/storage/sdcard2")
                                    || mountPoint.equals("/sdcard2")
                                    || mountPoint.equals("/sdcard/external_sd")
                                    || mountPoint.equals("/ext_card")
                                    || mountPoint.equals("/mnt/_ExternalSD")
                                    || mountPoint.equals("/mnt/emmc")
                                    || mountPoint.equals("/mnt/extern_sd")
                                    || mountPoint.equals("/mnt/external_sd")
                                    || mountPoint.equals("/mnt/exsdcard")
                                    || mountPoint.equals("/mnt/ext_card")
                                    || mountPoint.equals("/mnt/ext_sd")
                                    || mountPoint.equals("/mnt/extsd")
                                    || mountPoint.equals("/mnt/extSdCard")
                                    || mountPoint.equals("/mnt/sdcard/_ExternalSD")
                                    || mountPoint.equals("/mnt/sdcard/external_sd")
                                    || mountPoint.equals("/mnt/sdcard/ExtStorages")
                                    || mountPoint.equals("/mnt/sdcard/extStorages/SdCard")
                                    || mountPoint.equals("/mnt/sdcard2")
                                    || mountPoint.equals("/storage/sdcard0")
                                    || mountPoint.equals("/storage")
                                    || mountPoint.equals("/sdcard/sd")
                                    || mountPoint.equals("/mnt/sdcard-ext")
                                    || mountPoint.equals("/mnt/sdcard/sd")
                                    || mountPoint.equals("/mnt/sd")
                                    || mountPoint.equals("/mnt/sdcard")
                                    || mountPoint.equals("/mnt/sdcard1")
                                    || mountPoint.equals("/mnt/ext/SdCard")
                                    || mountPoint.equals("/storage/ext/SdCard")
                                    || mountPoint.equals("/HWUserData")
                                    || mountPoint.equals("/Removable/MicroSD")
                                    || mountPoint.equals("/data/sdext2")
                                    || mountPoint.equals("/mnt/external1")
                                    || mountPoint.equals("/mnt/flash")
                                    || mountPoint.equals("/LocalDisk")
                                    || mountPoint.equals("/sdcard/sd")
                                    || mountPoint.equals("/mnt/sdcard/tflash")
                                    || mountPoint.equals("/mnt/nand")
                                    || mountPoint.equals("/mnt/sdcard/removable_sdcard")
                                    || mountPoint.equals("/mnt/sdcard/external_sdcard")
                                    || mountPoint.equals("/mnt/sdcard/sdcard1")
                                    || mountPoint.equals("/mnt/ext_sdcard")
                                    || mountPoint.equals("/Removable/SD")
                                    || mountPoint.equals("/mnt/sdcard/SD_CARD")
                                    || mountPoint.equals("/FAT")
                                    || mountPoint.equals("/storage/extSdCard ")
                                    || mountPoint.equals("/storage/MicroSD"))
                            {
                                mounts.add(mountPoint);
                                list.add(new StorageInfo(mountPoint, readonly, true, curDevNum++, false));
                            }
                        }
                    }
                }
                }
            } 
            catch (FileNotFoundException e) 
            {
                // A missing or unreadable mounts file leaves only the entries found so far.
                e.printStackTrace();
            } 
            catch (IOException e) 
            {
                e.printStackTrace();
            } 
            finally 
            {
                // Closes the BufferedReader first, then the FileReader, ignoring close errors.
                if (br != null)
                {
                    try { br.close(); } catch (IOException e) {}
                }
                if (fr != null)
                {
                    try { fr.close(); } catch (IOException e) {}
                }
            }
         
            // Follow the /mnt mappings from /proc/mounts to find the real path of each mount
            for(StorageInfo storageinfo: list)
            {
            	// Follows the mapping chain until a path has no further mapping. The counter caps
            	// this at 11 lookups, so a cyclic mapping such as A to B and B to A still stops.
            	if (fixedPathAndPathMap.containsKey(storageinfo.path))
            	{
                	int fixNum = 0;
                	final int maxFixes = 10;
                	String fixedPath = storageinfo.path;
                	while (fixedPathAndPathMap.containsKey(fixedPath) && (fixNum <= maxFixes))
	                {
	                	fixedPath = fixedPathAndPathMap.get(fixedPath);
	                    if (fixNum >= maxFixes)
	                    {
	                    	break;
	                    }
	                    fixNum++;
	                }
	                storageinfo.fixedPath = fixedPath; 
	                storageinfo.isFixed = true;
            	}
            	else
            	{
	                storageinfo.fixedPath = storageinfo.path;
            	}
            }
            
            // Last path parts of all entries, used to count how many entries end in the same
            // segment.
            final List<String> lastPartOfFixedPathList = new ArrayList<String>(); 
            final List<StorageInfo> newStorageInfoList = new ArrayList<StorageUtils.StorageInfo>();
            final List<StorageInfo> veryLastPathPartVoldStorageInfoList = new ArrayList<StorageUtils.StorageInfo>();
            
            /*
             * Vold devices under /mnt/media_rw whose last fixed path part is shared with another device
             * are left out of the result; the other devices are kept once per fixed path.
             */
            
            for(StorageInfo si : list)
            {
                // Store the last part of the fixed path so that duplicates can be counted
            	String[] fixedPathParts = si.fixedPath.split("/");
            	if ((fixedPathParts != null) && (fixedPathParts.length > 0))
            	{
				    si.lastPartOfFixedPath = fixedPathParts[fixedPathParts.length-1];
				    lastPartOfFixedPathList.add(si.lastPartOfFixedPath);
            	}
            }
            
            for(StorageInfo si : list)
            {
            	// For example, a vold entry with fixedPath "/mnt/media_rw/1234-ABCD" is dropped
            	// when another entry resolves to "/storage/1234-ABCD", since both end in
            	// "1234-ABCD". If no other entry shares that part it is kept, without the
            	// fixedPath duplicate check.
            	if (si.isVold && si.fixedPath.startsWith("/mnt/media_rw"))
            	{
            		if (Collections.frequency(lastPartOfFixedPathList, si.lastPartOfFixedPath) == 1)
            			newStorageInfoList.add(si);
            		else
            			veryLastPathPartVoldStorageInfoList.add(si);
            	}
            	else
            	{
            		// Other entries are kept in first-seen order, one per fixedPath, so an earlier
            		// source wins over a later one that resolves to the same path.
            		if (!containsFixedPath(newStorageInfoList, si.fixedPath))
            			newStorageInfoList.add(si);
            	}
            }
            mStorageList = newStorageInfoList; 
            return newStorageInfoList;
        }
        
        /**
         * Linear scan comparing fixedPath with equals; entries whose fixedPath is null never
         * match.
         */
        public static boolean containsFixedPath(List<StorageInfo> list, String fixedPath)
        {
        	for(StorageInfo si : list)
        	{
        		if ((si.fixedPath != null) && (si.fixedPath.equals(fixedPath)))
        		{
        			return true;
        		}
        	}
        	return false;
        }
        
    /**
     * True when some external files dir of this app starts with filePath, meaning filePath is a
     * prefix of that dir, as when given a volume root; always false below KitKat.
     */
    public static boolean isListedInGetExternalFilesDirs(String filePath) 
    {
	    	if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.KITKAT)
	    	{
	    		File[] externalFilesDirs = Globals.mApplicationContext.getExternalFilesDirs(null);
	            for (int i = 0; i < externalFilesDirs.length; i++) 
	            {
	                if (externalFilesDirs[i] != null && externalFilesDirs[i].getAbsolutePath().startsWith(filePath))
	                {
	                	return true;
	                }
	            }
	    	}
			return false;
	   }
    
	/**
	 * Exact string match against each fixedPath, so a trailing slash or a subfolder gives false.
	 */
	public static boolean isPathRoot(String path)
	{
		for(StorageInfo storageInfo : getStorageList())
		{
			if (storageInfo.fixedPath.equals(path))
			{
				return true;
			}
		}
		return false;
	}
	
	/**
	 * Clears the cached storage list and roots, so the next lookups see the storage as it is now.
	 */
	public static void reset()
	{
		// All three caches are cleared together, since the roots are derived from the list and
		// would otherwise be stale.
		mSdCardRoot = null;
		mSdAndUsbCardRoots = null;
		mStorageList = null;
	}
	
	/**
	 * The fixedPath of each stored entry, in list order.
	 */
	public static ArrayList<String> getStoragePathsAsStringArray()
	{
		ArrayList<String> storagePaths = new  ArrayList<String>();
		for(StorageInfo storageInfo : getStorageList())
		{
			storagePaths.add(storageInfo.fixedPath);
		}
		return storagePaths;
	}
        
	/**
	 * Compares with the internal root ignoring case; false for null input or when no internal root
	 * is found.
	 */
	public static boolean isPathInternalStorageRoot(String filePath)
	{
		if (filePath == null)
			return false;
		String root = getInternalStorageRoot();
		if (root == null)
			return false;
		return root.toLowerCase().equals(filePath.toLowerCase());
	}

	/**
	 * Case-insensitive string prefix test against the internal root; false for null input or no
	 * internal root.
	 */
	public static boolean isPathOnInternalStorage(String filePath)
	{
		if (filePath == null)
			return false;
		String root = getInternalStorageRoot();
		if (root == null)
			return false;
		return filePath.toLowerCase().startsWith(root.toLowerCase());
	}
       
	/**
	 * First storage root, in list order, that equals filePath or contains it; null when none does.
	 */
	public static String getRootOfPath(String filePath)
	{
		ArrayList<String> rootPaths = getStoragePathsAsStringArray();
		for (int i = 0; i < rootPaths.size(); i++)
		{
			if (isOnRoot(filePath, rootPaths.get(i)))
				return rootPaths.get(i);
		}
		return null;
	}

	// The root itself or a path below it, so /storage/sd1 is not the root of /storage/sd10.
	private static boolean isOnRoot(String filePath, String root)
	{
		return filePath.equals(root) || filePath.startsWith(root + "/");
	}
}
