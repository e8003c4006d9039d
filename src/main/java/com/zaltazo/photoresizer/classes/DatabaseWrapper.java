/*
 * Saves and loads image conversion project settings in a SQLite "Project" table, one column per
 * ConversionSettings field, with booleans stored as the integers 1 and 0. The connection is opened
 * lazily through DatabaseCreator with the application context from Globals, and write-ahead
 * logging is turned on; a failed open leaves the handle null. saveProjectSettings turns the
 * settings into a row, and when saving with loadOnStart it first fetches the current load-on-start
 * project and updates that row instead of inserting a new one. getProjectSettingsToLoadOnStart
 * runs the query, and fillSettingsFromDB turns the first result row back into a new
 * ConversionSettings.
 */
package com.zaltazo.photoresizer.classes;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.zaltazo.photoresizer.conversionsettings.ConversionSettings;

public class DatabaseWrapper {
	/**
	 * Null means no open connection; isDatabaseConnectionOK tries again to open it each time it
	 * finds null.
	 */
	private SQLiteDatabase mDatabase = null;
	
	private String mDatabasePath;
	
	
	public DatabaseWrapper(String databasePath) {
		mDatabasePath = databasePath;
		
		// Tries to connect at once, but construction still succeeds when opening fails, because
		// reconnect catches every exception.
		isDatabaseConnectionOK();
	}
	
	/**
	 * Opens the database if it is not open yet and reports whether a usable handle now exists, so
	 * that readers can return early instead of using a null handle.
	 */
	private boolean isDatabaseConnectionOK() {
		if (mDatabase == null) {
			reconnect(Globals.mApplicationContext);
		}
		if (mDatabase != null)
			return true;
		else
			return false;
	}
	
	private void reconnect(Context context)
	{
		// Keeps an existing connection rather than opening a second one.
		if (mDatabase != null)
			return;
		
		try {
			mDatabase = new DatabaseCreator(context, mDatabasePath).getWritableDatabase();
			
			// Write-ahead logging lets reads go on while a write is in progress.
			mDatabase.enableWriteAheadLogging();
		}
		catch (Exception e)
		{
			e.printStackTrace();
			// A failure in either step leaves the handle null, so the next connection check opens
			// it again.
			mDatabase = null;
		}
	}
	
	/**
	 * Always inserts a new row when loadOnStart is false. When it is true, an existing
	 * LoadOnStart=1 row is overwritten with these values, so saves from this path never add a
	 * second load-on-start project.
	 */
	public void saveProjectSettings(ConversionSettings conversionSettings, String projectName, boolean loadOnStart)
	{
		ContentValues contentValues = new ContentValues();
		contentValues.put("Name", projectName);
		contentValues.put("LoadOnStart", loadOnStart ? 1 : 0);
		// The output location is stored as its URI string; fillSettingsFromDB restores it only
		// when it begins with "content".
		contentValues.put("OutputPath", conversionSettings.mFileSettings.getOutputUriString());
		contentValues.put("PreserveMetadata", conversionSettings.mFileSettings.mPreserveMetadata ? 1 : 0);
		contentValues.put("OutputFormat", conversionSettings.mFileSettings.mOutputFormat);
		contentValues.put("Quality", conversionSettings.mFileSettings.mImageQuality);
		
		contentValues.put("DoResize", conversionSettings.mResizeSettings.mDoResize ? 1 : 0);
		contentValues.put("ResizeMode", conversionSettings.mResizeSettings.mResizeMode);
		contentValues.put("PredefinedSize", conversionSettings.mResizeSettings.mPredefinedSize);
		contentValues.put("Width", conversionSettings.mResizeSettings.mWidth);
		contentValues.put("Height", conversionSettings.mResizeSettings.mHeight);
		contentValues.put("PreserveAspectRatio", conversionSettings.mResizeSettings.mPreserveAspectRatio ? 1 : 0);
		contentValues.put("UseCropping", conversionSettings.mResizeSettings.mUseCropping ? 1 : 0);
		contentValues.put("UseFilling", conversionSettings.mResizeSettings.mUseFilling ? 1 : 0);
		contentValues.put("DoNotResizeSmallerImages", conversionSettings.mResizeSettings.mDoNotResizeIfImageIsSmaller ? 1 : 0);
		contentValues.put("ResizePercentage", conversionSettings.mResizeSettings.mResizePercentage);
		contentValues.put("ResizeSide", conversionSettings.mResizeSettings.mPredefinedSide);
		contentValues.put("OneSideSize", conversionSettings.mResizeSettings.mOneSideSize);

		contentValues.put("DoRename", conversionSettings.mRenameSettings.mDoRename ? 1 : 0);
		contentValues.put("RenamePattern", conversionSettings.mRenameSettings.mRenamePattern);
		contentValues.put("CounterStart", conversionSettings.mRenameSettings.mCounterStart);
		contentValues.put("CounterInterval", conversionSettings.mRenameSettings.mCounterInterval);
		
		ConversionSettings projectToUpdate = null;
		// Only the load-on-start project is looked up, so every other save adds a new row even if
		// the name repeats.
		if (loadOnStart)
			projectToUpdate = getProjectSettingsToLoadOnStart();
		
		if (projectToUpdate == null)
		{
			mDatabase.insert("Project", null, contentValues);
		}
		else
		{
			// The where clause is built from the integer id; for example, mId 3 gives "_ID=3".
			mDatabase.update("Project", contentValues, "_ID=" + projectToUpdate.mId, null);
		}
	}
	
	/**
	 * Returns the settings of the first row with LoadOnStart=1, or null when there is no
	 * connection or no such row.
	 */
	public ConversionSettings getProjectSettingsToLoadOnStart()
	{
		if (!isDatabaseConnectionOK())
			return null;
		
		Cursor cursor = mDatabase.rawQuery("select * from Project where LoadOnStart=1", null);

		ConversionSettings conversionSettings = fillSettingsFromDB(cursor);
		
		// The values have already been copied into plain fields, so the cursor can be closed
		// before returning.
		cursor.close();
		
		return conversionSettings;
	}
	
	/**
	 * Moves to the first row, finds each column by name, and copies that one row into a new
	 * ConversionSettings; any further rows are ignored and an empty cursor gives null.
	 */
	private ConversionSettings fillSettingsFromDB(Cursor cursor)
	{
		// On an empty cursor this finds no row, so the isAfterLast check below is true and null is
		// returned.
		cursor.moveToFirst();
		
		int idColIdx = cursor.getColumnIndex("_ID");
		int nameColIdx = cursor.getColumnIndex("Name");
		int loadOnStartColIdx = cursor.getColumnIndex("LoadOnStart");
		int outputPathColIdx = cursor.getColumnIndex("OutputPath");
		int outputFormatIdx = cursor.getColumnIndex("OutputFormat");
		int preserveMetadataIdx = cursor.getColumnIndex("PreserveMetadata");
		int qualityColIdx = cursor.getColumnIndex("Quality");
		
		int doResizeColIdx = cursor.getColumnIndex("DoResize");
		int resizeModeColIdx = cursor.getColumnIndex("ResizeMode");
		int predefinedSizeColIdx = cursor.getColumnIndex("PredefinedSize");
		int widthColIdx = cursor.getColumnIndex("Width");
		int heightColIdx = cursor.getColumnIndex("Height");
		int preserveAspectRatioColIdx = cursor.getColumnIndex("PreserveAspectRatio");
		int useCroppingColIdx = cursor.getColumnIndex("UseCropping");
		int useFillingColIdx = cursor.getColumnIndex("UseFilling");
		int doNotResizeSmallerImagesColIdx = cursor.getColumnIndex("DoNotResizeSmallerImages");
		int resizePercentageColIdx = cursor.getColumnIndex("ResizePercentage");
		int resizeSideColIdx = cursor.getColumnIndex("ResizeSide");
		int oneSideSizeColIdx = cursor.getColumnIndex("OneSideSize");

		int doRenameColIdx = cursor.getColumnIndex("DoRename");
		int renamePatternColIdx = cursor.getColumnIndex("RenamePattern");
		int counterStartColIdx = cursor.getColumnIndex("CounterStart");
		int counterIntervalColIdx = cursor.getColumnIndex("CounterInterval");
		
		if (!cursor.isAfterLast())
		{
			ConversionSettings conversionSettings = new ConversionSettings();
			conversionSettings.mId = cursor.getInt(idColIdx);
			conversionSettings.mName = cursor.getString(nameColIdx);
			conversionSettings.mLoadOnStart = cursor.getInt(loadOnStartColIdx) == 1;
			
			
			// A NULL path column clears the output path through setOutputPath instead of
			// setOutputUriString.
			if (cursor.isNull(outputPathColIdx)) {
				conversionSettings.mFileSettings.setOutputPath(null);
			} else {
				String outputPath = cursor.getString(outputPathColIdx);
				
				// Only strings that begin with "content" are restored as the output URI; any other
				// stored value, such as a plain file path, becomes null.
				if (outputPath != null && outputPath.startsWith("content"))
					conversionSettings.mFileSettings.setOutputUriString(cursor.getString(outputPathColIdx));
				else
					conversionSettings.mFileSettings.setOutputUriString(null);
			}
			
			conversionSettings.mFileSettings.mOutputFormat = cursor.getInt(outputFormatIdx);
			conversionSettings.mFileSettings.mImageQuality = cursor.getInt(qualityColIdx);
			conversionSettings.mFileSettings.mPreserveMetadata = cursor.getInt(preserveMetadataIdx) == 1;
			
			conversionSettings.mResizeSettings.mDoResize = cursor.getInt(doResizeColIdx) == 1;
			conversionSettings.mResizeSettings.mResizeMode = cursor.getInt(resizeModeColIdx);
			conversionSettings.mResizeSettings.mPredefinedSize = cursor.getInt(predefinedSizeColIdx);
			conversionSettings.mResizeSettings.mWidth = cursor.getInt(widthColIdx);
			conversionSettings.mResizeSettings.mHeight = cursor.getInt(heightColIdx);
			conversionSettings.mResizeSettings.mPreserveAspectRatio = cursor.getInt(preserveAspectRatioColIdx) == 1;
			conversionSettings.mResizeSettings.mUseCropping = cursor.getInt(useCroppingColIdx) == 1;
			conversionSettings.mResizeSettings.mUseFilling = cursor.getInt(useFillingColIdx) == 1;
			conversionSettings.mResizeSettings.mDoNotResizeIfImageIsSmaller = cursor.getInt(doNotResizeSmallerImagesColIdx) == 1;
			conversionSettings.mResizeSettings.mResizePercentage = cursor.getInt(resizePercentageColIdx);
			conversionSettings.mResizeSettings.mPredefinedSide = cursor.getInt(resizeSideColIdx);
			conversionSettings.mResizeSettings.mOneSideSize = cursor.getInt(oneSideSizeColIdx);

			conversionSettings.mRenameSettings.mDoRename = cursor.getInt(doRenameColIdx) == 1;
			// A NULL pattern leaves the field with whatever value the new ConversionSettings
			// started with.
			if (!cursor.isNull(renamePatternColIdx)) {
				conversionSettings.mRenameSettings.mRenamePattern = cursor.getString(renamePatternColIdx);
			}
			conversionSettings.mRenameSettings.mCounterStart = cursor.getInt(counterStartColIdx);
			// A counter value of zero or less falls back to 1; for example, a stored 0 starts
			// numbering at 1.
			if (conversionSettings.mRenameSettings.mCounterStart <= 0)
				conversionSettings.mRenameSettings.mCounterStart = 1;
			conversionSettings.mRenameSettings.mCounterInterval = cursor.getInt(counterIntervalColIdx);
			// The interval gets the same rule, so a stored -2 becomes a step of 1.
			if (conversionSettings.mRenameSettings.mCounterInterval <= 0)
				conversionSettings.mRenameSettings.mCounterInterval = 1;
				
			return conversionSettings;
		}
		
		return null;
	}

}
