/*
 * Defines and opens the SQLite database that holds saved conversion projects, one row per project
 * in the Project table. SQLiteOpenHelper calls onCreate when the database does not exist yet, and
 * onUpgrade when its stored version is below DATABASE_VERSION. onCreate therefore builds the full
 * current layout, while onUpgrade adds only what older databases lack. The column name constants
 * give other code one spelling for each column.
 */
package com.zaltazo.photoresizer.classes;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DatabaseCreator extends SQLiteOpenHelper {

    public static String DB_NAME = "BatchConvert.db";

    /**
     * Existing databases are upgraded only through onUpgrade and new ones are built only by
     * onCreate. Raising this number therefore needs a matching step in onUpgrade as well as the
     * new columns in onCreate.
     */
    public static final int DATABASE_VERSION = 2;
    public static final String TABLE_NAME_PROJECT = "Project";
    public static final String TABLE_PROJECT_COLUMN_ID = "_ID";
    public static final String TABLE_PROJECT_COLUMN_NAME = "Name";
    /**
     * Yes/no options such as this one are declared INTEGER in onCreate, since SQLite has no
     * boolean type.
     */
    public static final String TABLE_PROJECT_COLUMN_LOAD_ON_START = "LoadOnStart";
    public static final String TABLE_PROJECT_COLUMN_OUTPUT_PATH = "OutputPath";
    public static final String TABLE_PROJECT_COLUMN_PRESERVE_METADATA = "PreserveMetadata";
    public static final String TABLE_PROJECT_COLUMN_OUTPUT_FORMAT = "OutputFormat";
    public static final String TABLE_PROJECT_COLUMN_IMAGE_QUALITY = "Quality";
    public static final String TABLE_PROJECT_COLUMN_DO_RESIZE = "DoResize";
    public static final String TABLE_PROJECT_COLUMN_DO_RENAME = "DoRename";
    public static final String TABLE_PROJECT_COLUMN_RESIZE_MODE = "ResizeMode";
    public static final String TABLE_PROJECT_COLUMN_PREDEFINED_SIZE = "PredefinedSize";
    public static final String TABLE_PROJECT_COLUMN_WIDTH = "Width";
    public static final String TABLE_PROJECT_COLUMN_HEIGHT = "Height";
    public static final String TABLE_PROJECT_COLUMN_PRESERVE_ASPECT_RATIO = "PreserveAspectRatio";
    public static final String TABLE_PROJECT_COLUMN_USE_CROPPING = "UseCropping";
    public static final String TABLE_PROJECT_COLUMN_USE_FILLING = "UseFilling";
    public static final String TABLE_PROJECT_COLUMN_RESIZE_PERCENTAGE = "ResizePercentage";
    public static final String TABLE_PROJECT_COLUMN_PREDEFINED_SIDE = "ResizeSide";
    public static final String TABLE_PROJECT_COLUMN_ONE_SIDE_SIZE = "OneSideSize";
    public static final String TABLE_PROJECT_COLUMN_RENAME_PATTERN = "RenamePattern";
    public static final String TABLE_PROJECT_COLUMN_RENAME_COUNTER_START = "CounterStart";
    public static final String TABLE_PROJECT_COLUMN_RENAME_COUNTER_INTERVAL = "CounterInterval";
    public static final String TABLE_PROJECT_COLUMN_DO_NOT_RESIZE_SMALLER_IMAGES = "DoNotResizeSmallerImages";

    public DatabaseCreator(Context context, String fullPath) {

        // A null fullPath opens the default path from Globals.getFullDBPath with the application
        // context; any other value opens that file instead.
        super(context, (fullPath == null) ? Globals.getFullDBPath(Globals.mApplicationContext) : fullPath, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // Builds one CREATE TABLE statement in which every column entry except the last ends with
        // a comma; a column added at the end has to carry that comma over.
        StringBuilder sb = new StringBuilder();
        sb.append("CREATE TABLE ").append(TABLE_NAME_PROJECT).append(" (");
        // AUTOINCREMENT stops SQLite from reusing the ids of deleted projects.
        sb.append(TABLE_PROJECT_COLUMN_ID).append(" INTEGER" + " PRIMARY KEY" + " AUTOINCREMENT,");
        sb.append(TABLE_PROJECT_COLUMN_NAME).append(" TEXT,");
        sb.append(TABLE_PROJECT_COLUMN_LOAD_ON_START).append(" INTEGER,");
        sb.append(TABLE_PROJECT_COLUMN_OUTPUT_PATH).append(" TEXT,");
        sb.append(TABLE_PROJECT_COLUMN_PRESERVE_METADATA).append(" INTEGER,");
        sb.append(TABLE_PROJECT_COLUMN_OUTPUT_FORMAT).append(" INTEGER,");
        sb.append(TABLE_PROJECT_COLUMN_IMAGE_QUALITY).append(" INTEGER,");
        sb.append(TABLE_PROJECT_COLUMN_DO_RESIZE).append(" INTEGER,");
        sb.append(TABLE_PROJECT_COLUMN_RESIZE_MODE).append(" INTEGER,");
        sb.append(TABLE_PROJECT_COLUMN_PREDEFINED_SIZE).append(" INTEGER,");
        sb.append(TABLE_PROJECT_COLUMN_WIDTH).append(" INTEGER,");
        sb.append(TABLE_PROJECT_COLUMN_HEIGHT).append(" INTEGER,");
        sb.append(TABLE_PROJECT_COLUMN_PRESERVE_ASPECT_RATIO).append(" INTEGER,");
        sb.append(TABLE_PROJECT_COLUMN_USE_CROPPING).append(" INTEGER,");
        sb.append(TABLE_PROJECT_COLUMN_USE_FILLING).append(" INTEGER,");
        sb.append(TABLE_PROJECT_COLUMN_DO_NOT_RESIZE_SMALLER_IMAGES).append(" INTEGER,");
        sb.append(TABLE_PROJECT_COLUMN_RESIZE_PERCENTAGE).append(" INTEGER,");
        sb.append(TABLE_PROJECT_COLUMN_PREDEFINED_SIDE).append(" INTEGER,");
        sb.append(TABLE_PROJECT_COLUMN_ONE_SIDE_SIZE).append(" INTEGER,");
        sb.append(TABLE_PROJECT_COLUMN_DO_RENAME).append(" INTEGER,");
        sb.append(TABLE_PROJECT_COLUMN_RENAME_PATTERN).append(" TEXT,");
        sb.append(TABLE_PROJECT_COLUMN_RENAME_COUNTER_START).append(" INTEGER,");
        sb.append(TABLE_PROJECT_COLUMN_RENAME_COUNTER_INTERVAL).append(" INTEGER");

        sb.append(" )");

        db.execSQL(sb.toString());
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Databases at version 1 lack the four rename columns. The range check runs this step for
        // any jump from 1 or below to 2 or above, such as 1 to 3, while a move from 2 to 3 skips
        // it. Rows that already exist get NULL in the added columns.
        if (newVersion >= 2 && oldVersion <= 1) {
            db.execSQL("ALTER TABLE " + TABLE_NAME_PROJECT + " ADD COLUMN " + TABLE_PROJECT_COLUMN_DO_RENAME + " INTEGER");
            db.execSQL("ALTER TABLE " + TABLE_NAME_PROJECT + " ADD COLUMN " + TABLE_PROJECT_COLUMN_RENAME_PATTERN + " TEXT");
            db.execSQL("ALTER TABLE " + TABLE_NAME_PROJECT + " ADD COLUMN " + TABLE_PROJECT_COLUMN_RENAME_COUNTER_START + " TEXT");
            db.execSQL("ALTER TABLE " + TABLE_NAME_PROJECT + " ADD COLUMN " + TABLE_PROJECT_COLUMN_RENAME_COUNTER_INTERVAL + " TEXT");
        }
    }

}
