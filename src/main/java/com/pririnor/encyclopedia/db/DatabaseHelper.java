/*
 * Opens the app's single SQLite database. On first open it creates four tables and the default
 * settings rows; on later opens it upgrades older schemas step by step. getHelper hands out one
 * shared helper. onCreate builds the current schema in one pass, while onUpgrade replays each
 * version step from the stored version onward, and both paths are meant to end with the same
 * tables. Settings rows go through insertSystemSetting, which reuses one ContentValues buffer held
 * by the helper.
 */
package com.pririnor.encyclopedia.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.pririnor.encyclopedia.Constants;
import com.pririnor.encyclopedia.db.tables.MainTable;
import com.pririnor.encyclopedia.db.tables.Notifications;
import com.pririnor.encyclopedia.db.tables.SystemSettings;
import com.pririnor.encyclopedia.db.tables.UserHolidays;

class DatabaseHelper extends SQLiteOpenHelper {

    private Context context;

    private static final String DATABASE_NAME = "HOLIDAYS";
    /**
     * Raising this makes SQLiteOpenHelper call onUpgrade with the stored version on the next open,
     * so each new version needs a matching case there.
     */
    private static final int DATABASE_VERSION = 3;
    private static DatabaseHelper instance;

    /**
     * SHORT_DESCRIPTION is UNIQUE here for new databases; databases upgraded from version 2 get
     * the same rule through the index built in updateFrom2to3.
     */
    private static final String DATABASE_CREATE_MAIN_TABLE =
            "CREATE TABLE " +
                    MainTable.NAME + " (" +
                    MainTable.Fields.ID + " INTEGER PRIMARY KEY AUTOINCREMENT, " +
                    MainTable.Fields.NAME + " TEXT, " +
                    MainTable.Fields.SEARCH + " TEXT, " +
                    MainTable.Fields.SHORT_DESCRIPTION + " TEXT UNIQUE, " +
                    MainTable.Fields.FULL_DESCRIPTION + " TEXT, " +
                    MainTable.Fields.PREVIEW_NAME + " TEXT, " +
                    MainTable.Fields.IMAGE_NAME + " TEXT, " +
                    MainTable.Fields.WIKI_LINK + " TEXT)";

    private static final String CREATE_USER_TABLE =
            "CREATE TABLE " +
                    UserHolidays.NAME + " (" +
                    UserHolidays.Fields.ID + " INTEGER PRIMARY KEY AUTOINCREMENT, " +
                    UserHolidays.Fields.NAME + " TEXT, " +
                    UserHolidays.Fields.SEARCH + " TEXT, " +
                    UserHolidays.Fields.SHORT_DESCRIPTION + " TEXT, " +
                    UserHolidays.Fields.FULL_DESCRIPTION + " TEXT, " +
                    UserHolidays.Fields.PREVIEW_NAME + " TEXT, " +
                    UserHolidays.Fields.IMAGE_NAME + " TEXT, " +
                    UserHolidays.Fields.WIKI_LINK + " TEXT)";

    private static final String DATABASE_CREATE_SYSTEM_SETTINGS_TABLE =
            "CREATE TABLE " +
                    SystemSettings.NAME + "(" +
                    SystemSettings.Fields.ID + " INTEGER PRIMARY KEY AUTOINCREMENT, " +
                    SystemSettings.Fields.ALIAS + " TEXT NOT NULL, " +
                    SystemSettings.Fields.VALUE + " TEXT)";

    private static final String CREATE_NOTIFICATIONS_TABLE =
            "CREATE TABLE " +
                    Notifications.NAME + " (" +
                    Notifications.Fields.ID + " INTEGER PRIMARY KEY AUTOINCREMENT, " +
                    Notifications.Fields.MAIN_HOLIDAY_ID + " TEXT, " +
                    Notifications.Fields.USER_HOLIDAY_ID + " TEXT, " +
                    Notifications.Fields.DATE + " TEXT)";

    /**
     * Applied only on the 2-to-3 upgrade, and it fails if existing MAIN_INFO rows already share a
     * SHORT_DESCRIPTION.
     */
    private static final String ADD_UNIQUENESS_ON_MAIN_TABLE_TEXT_COLUMN =
            "create unique index MAIN_TABLE_TEXT_UNQ on " + MainTable.NAME + "(" + MainTable.Fields.SHORT_DESCRIPTION +
                    ")";

    /**
     * Scratch buffer reused by every insertSystemSetting call; it is cleared at the start of each
     * call so keys from an earlier row are not carried over.
     */
    private ContentValues values = new ContentValues();

    private DatabaseHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
        this.context = context;
    }

    /**
     * Lazily builds one helper per process, and synchronized keeps two threads from creating two
     * instances; later calls return that instance and ignore their context argument.
     */
    public static synchronized DatabaseHelper getHelper(Context context) {
        if (instance == null)
            instance = new DatabaseHelper(context);
        return instance;
    }

    @Override
    public void onCreate(SQLiteDatabase sqLiteDatabase) {
        createDB(sqLiteDatabase);
    }

    /**
     * The settings table must exist before populateDefaultSystemProperties, which inserts into it;
     * the other three tables start empty.
     */
    private void createDB(SQLiteDatabase sqLiteDatabase) {
        sqLiteDatabase.execSQL(DATABASE_CREATE_SYSTEM_SETTINGS_TABLE);
        sqLiteDatabase.execSQL(DATABASE_CREATE_MAIN_TABLE);
        sqLiteDatabase.execSQL(CREATE_USER_TABLE);
        sqLiteDatabase.execSQL(CREATE_NOTIFICATIONS_TABLE);
        populateDefaultSystemProperties(sqLiteDatabase);
    }

    /**
     * Values are stored as text, so true becomes "true" and 0 becomes "0", and readers must parse
     * them back.
     */
    private void populateDefaultSystemProperties(SQLiteDatabase sqLiteDatabase) {
        insertSystemSetting(Constants.SHOW_DRAWER_ON_STARTUP, String.valueOf(true), sqLiteDatabase);
        insertSystemSetting(Constants.IS_FIRST_RUN, String.valueOf(true), sqLiteDatabase);
        insertSystemSetting(Constants.UPDATE_NOTIFICATION_SKIP_VERSION, String.valueOf(0), sqLiteDatabase);
        insertSystemSetting(Constants.NEW_VERSION_REVISION, String.valueOf(0), sqLiteDatabase);
    }

    /**
     * The value is stored through toString(), so a null value throws NullPointerException; writing
     * to the database passed in lets onCreate and onUpgrade insert inside the transaction
     * SQLiteOpenHelper gives them.
     */
    public void insertSystemSetting(String alias, Object value, SQLiteDatabase sqLiteDatabase) {
        values.clear();
        values.put(SystemSettings.Fields.ALIAS, alias);
        values.put(SystemSettings.Fields.VALUE, value.toString());
        sqLiteDatabase.insert(SystemSettings.NAME, null, values);
    }

    @Override
    public void onUpgrade(SQLiteDatabase sqLiteDatabase, int oldVersion, int newVersion) {
        // Upgrades fall through so every step from oldVersion onward is applied
        switch (oldVersion) {
            // Example: a version-1 database opened at version 3 runs updateFrom1to2, then
            // updateFrom2to3, then updateFrom3to4, in that order.
            case 1:
                updateFrom1to2(sqLiteDatabase);

            case 2:
                updateFrom2to3(sqLiteDatabase);

            case 3:
                updateFrom3to4(sqLiteDatabase);

        }
    }

    private void updateFrom3to4(SQLiteDatabase sqLiteDatabase) {
    }

    /**
     * Plain CREATE TABLE, so this step assumes a version-1 database has no settings table yet; the
     * defaults are filled right after.
     */
    private void updateFrom1to2(SQLiteDatabase sqLiteDatabase) {
        sqLiteDatabase.execSQL(DATABASE_CREATE_SYSTEM_SETTINGS_TABLE);
        populateDefaultSystemProperties(sqLiteDatabase);
    }

    /**
     * The user and notification tables are created before the unique index; if the index fails on
     * duplicate rows, the exception aborts the upgrade.
     */
    private void updateFrom2to3(SQLiteDatabase sqLiteDatabase) {
        sqLiteDatabase.execSQL(CREATE_USER_TABLE);
        sqLiteDatabase.execSQL(CREATE_NOTIFICATIONS_TABLE);
        sqLiteDatabase.execSQL(ADD_UNIQUENESS_ON_MAIN_TABLE_TEXT_COLUMN);

    }
}
