/*
 * Process-wide singleton over the app's SQLite database that also caches holidays in static maps.
 * getSystemHolidays and getUserHolidays read MAIN_INFO and USER_INFO joined with NOTIFICATIONS and
 * fill the two per-type caches keyed by id. initRecordsMap then merges those caches, sorts them by
 * date string and builds the 1-based records map, setting the Holidays singleton's current
 * position along the way. Notification changes rebuild records from the caches, so the getters
 * must have filled the caches first. Settings are string rows in SYSTEM_SETTINGS keyed by ALIAS,
 * read back as string, int or boolean.
 */
package com.pririnor.encyclopedia.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.support.annotation.NonNull;

import com.pririnor.encyclopedia.Constants;
import com.pririnor.encyclopedia.Holidays;
import com.pririnor.encyclopedia.entity.Holiday;
import com.pririnor.encyclopedia.exception.HolidaysRuntimeException;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

/**
 * Encapsulates app's database operations
 */

public class DBAdapter {


    /**
     * Sorted, 1-based view of all holidays; it is replaced with a LinkedHashMap on every rebuild,
     * so iteration follows date order.
     */
    private static Map<Long, Holiday> records = new HashMap<Long, Holiday>();
    /**
     * Per-type caches keyed by database id, filled as a side effect of the getters and of
     * setNotificationEnabled; records is rebuilt from them, not from the database.
     */
    private static Map<Long, Holiday> userHolidaysMap = new HashMap<Long, Holiday>();
    private static Map<Long, Holiday> systemHolidaysMap = new HashMap<Long, Holiday>();
    /**
     * Created by the first getInstance call; the context of that call is kept for the life of the
     * process and contexts passed later are ignored.
     */
    private static DBAdapter instance;
    private final Context context;
    private DatabaseHelper DBHelper;
    private SQLiteDatabase db;


    private Comparator<Holiday> holidayComparator;

    private DBAdapter(Context ctx) {
        this.context = ctx;
        DBHelper = DatabaseHelper.getHelper(context);
        db = DBHelper.getWritableDatabase();

        // Orders holidays by date string with null dates first; non-null dates compare
        // lexicographically, so date order holds only as far as the stored strings sort in that
        // order.
        holidayComparator = new Comparator<Holiday>() {
            @Override
            public int compare(Holiday lhs, Holiday rhs) {
                if (lhs.getDate() == null && rhs.getDate() == null) {
                    return 0;
                } else if (lhs.getDate() == null && rhs.getDate() != null) {
                    return -1;
                } else if (lhs.getDate() != null && rhs.getDate() == null) {
                    return 1;
                } else {
                    return (lhs.getDate().compareTo(rhs.getDate()));
                }
            }
        };
    }

    public static DBAdapter getInstance() {
        return getInstance(Holidays.getInstance());
    }

    public static DBAdapter getInstance(Context context) {
        if (instance == null) {
            instance = new DBAdapter(context);
        }

        return instance;
    }

    /**
     * Both getters refill the caches as a side effect, and the records map is built from those
     * caches, not from the list assembled here.
     */
    public void initAllRecords() {
        List<Holiday> allHolidays = getSystemHolidays();
        allHolidays.addAll(getUserHolidays());
        initRecordsMap();
    }

    /**
     * @return all system holidays fetches from DB
     */
    @NonNull
    public List<Holiday> getSystemHolidays() {
        List<Holiday> holidays = new LinkedList<Holiday>();
        // Positions 0 to 7 are read as MAIN_INFO's columns and position 8 as the first joined
        // NOTIFICATIONS column, whose nonzero value marks the notification as enabled. A holiday
        // with several notification rows appears once per row in the list, while the cache keeps
        // the last one by id.
        Cursor mCursor = db.rawQuery("SELECT * FROM MAIN_INFO main LEFT JOIN NOTIFICATIONS n ON main.ID = n.MAIN_HOLIDAY_ID", null);
        if (mCursor != null) {
            while (mCursor.moveToNext()) {
                Holiday holiday = new Holiday();
                holiday.setId(mCursor.getLong(0));
                holiday.setName(mCursor.getString(1));
                holiday.setDate(mCursor.getString(2));
                holiday.setShortDescription(mCursor.getString(3));
                holiday.setFullDescription(mCursor.getString(4));
                holiday.setPreviewImageName(mCursor.getString(5));
                holiday.setImageName(mCursor.getString(6));
                holiday.setWikiLink(mCursor.getString(7));
                holiday.setNotificationEnabled(mCursor.getLong(8) != 0);

                holidays.add(holiday);
                // This cache is not cleared here, so entries are added or overwritten by id across
                // calls.
                systemHolidaysMap.put(holiday.getId(), holiday);
            }
        }

        mCursor.close();

        return holidays;
    }

    /**
     * @return all user holidays fetches from DB
     */
    @NonNull
    public List<Holiday> getUserHolidays() {
        // The user cache is replaced on every call, so deleted user holidays drop out of it,
        // unlike the system cache.
        userHolidaysMap.clear();
        userHolidaysMap = new HashMap<Long, Holiday>();

        List<Holiday> holidays = new LinkedList<Holiday>();
        Cursor mCursor = db.rawQuery("SELECT * FROM USER_INFO u LEFT JOIN NOTIFICATIONS n ON u.ID = n.USER_HOLIDAY_ID", null);
        if (mCursor != null) {
            while (mCursor.moveToNext()) {
                Holiday holiday = new Holiday();
                holiday.setId(mCursor.getLong(0));
                holiday.setName(mCursor.getString(1));
                holiday.setDate(mCursor.getString(2));
                holiday.setShortDescription(mCursor.getString(3));
                holiday.setFullDescription(mCursor.getString(4));
                holiday.setPreviewImageName(mCursor.getString(5));
                holiday.setImageName(mCursor.getString(6));
                holiday.setWikiLink(mCursor.getString(7));
                holiday.setNotificationEnabled(mCursor.getLong(8) != 0);
                holiday.setType(Holiday.TYPE.USER);

                holidays.add(holiday);
                userHolidaysMap.put(holiday.getId(), holiday);
            }
        }

        mCursor.close();

        // Only the user list is sorted; getSystemHolidays returns rows in query order.
        Collections.sort(holidays, holidayComparator);

        return holidays;
    }

    /**
     * @return final map of all holidays (user and app defined)
     */
    public Map<Long, Holiday> getRecordsMap() {
        if (records == null) {
            initAllRecords();
        }
        return records;
    }

    /**
     * Allow to execute arbitrary line on SQL DB
     *
     * @param line is sql line to execute
     */
    public void execSQL(String line) {
        db.execSQL(line);
    }

    /**
     * Get string value of system properties
     *
     * @param propertyAlias name of the property to return
     * @return passed property value or null in case not found
     */
    public String getProperty(String propertyAlias) {

        // Returns null both when no row matches and when the stored value is null, whereas
        // getStringProperty returns an empty string for a missing row.
        Cursor mCursor = db.query(true, "SYSTEM_SETTINGS", new String[]{"VALUE"},
                "ALIAS=?",
                new String[]{propertyAlias}, null, null, null, null);
        String value = null;
        if (mCursor != null && mCursor.moveToNext()) {
            value = mCursor.getString(0);
        }
        mCursor.close();
        return value;
    }

    /**
     * Set property value to DB table
     *
     * @param alias i name of the property
     * @param value is property value to set
     */
    public void setProperty(String alias, String value) {
        ContentValues values = new ContentValues();
        values.put("ALIAS", alias);
        values.put("VALUE", value);

        Cursor mCursor = db.query(true, "SYSTEM_SETTINGS",
                new String[]{"VALUE"},
                "ALIAS=?",
                new String[]{alias}, null, null, null, null);

        // A stored null becomes an empty string so that the existing row is still detected and
        // updated rather than duplicated; dbValue stays null only when no row exists.
        String dbValue = null;
        if (mCursor != null && mCursor.moveToNext()) {
            if (mCursor.getString(0) != null) {
                dbValue = mCursor.getString(0);
            } else {
                dbValue = "";
            }
        }

        if (dbValue == null) {
            db.insert("SYSTEM_SETTINGS", null, values);
        } else {
            db.update("SYSTEM_SETTINGS", values, "ALIAS=?", new String[]{alias});
        }

        mCursor.close();
    }

    /**
     * Set boolean property to DB table
     *
     * @param alias i name of the property
     * @param value is property value to set
     */
    public void setProperty(String alias, boolean value) {
        ContentValues values = new ContentValues();
        values.put("ALIAS", alias);
        // Booleans are stored as the strings true or false, which getBooleanProperty parses back.
        values.put("VALUE", value ? Boolean.TRUE.toString() : Boolean.FALSE.toString());

        Cursor mCursor = db.query(true, "SYSTEM_SETTINGS",
                new String[]{"VALUE"},
                "ALIAS=?",
                new String[]{alias}, null, null, null, null);

        String dbValue = null;
        if (mCursor != null && mCursor.moveToNext()) {
            if (mCursor.getString(0) != null) {
                dbValue = mCursor.getString(0);
            } else {
                dbValue = "";
            }
        }

        if (dbValue == null) {
            db.insert("SYSTEM_SETTINGS", null, values);
        } else {
            db.update("SYSTEM_SETTINGS", values, "ALIAS=?", new String[]{alias});
        }

        mCursor.close();
    }

    /**
     * Get collection of arrays with actual data for widget
     *
     * @return array with 10 items of holiday
     */
    public String[][] getWidgetData() {
        // Rows beyond the number of matching holidays stay null in both columns.
        String[][] data = new String[Constants.WIDGET_ELEMENTS_SIZE][2];

        SimpleDateFormat sdf = new SimpleDateFormat(Constants.DATE_FORMATTER_PATTERN);
        SimpleDateFormat sdfDate = new SimpleDateFormat("dd MMM");

        String currentDatePattern = sdf.format(Calendar.getInstance().getTime());

        // Selects holidays whose SEARCH_FILED string is not before today's date in the same
        // pattern; the comparison is on strings and no ordering is requested, so rows arrive in
        // the database's order.
        Cursor mCursor = db.query("MAIN_INFO", new String[]{"SHORT_DESCRIPTION", "SEARCH_FILED"}, "SEARCH_FILED >=?",
                new String[]{currentDatePattern}, null, null, null);

        if (mCursor != null) {
            for (int i = 0; i < Constants.WIDGET_ELEMENTS_SIZE; i++) {
                if (mCursor.moveToNext()) {
                    String line = mCursor.getString(0);
                    // Drops the text before the first newline, keeping the newline itself, then
                    // removes every LINE_SEPARATOR occurrence from the rest.
                    line = line.substring(line.indexOf("\n"), line.length()).replace(Constants.LINE_SEPARATOR, "");

                    data[i][0] = line;
                    try {
                        // The stored date is parsed with the app's pattern and reformatted as day
                        // and short month; an unparsable value is reported and shown as no Date.
                        data[i][1] = sdfDate.format(sdf.parse(mCursor.getString(1)));
                    } catch (ParseException e) {
                        Holidays.getInstance().sendEmail(e);
                        data[i][1] = "no Date";
                    }
                }
            }
        }

        mCursor.close();
        return data;
    }


    public String getStringProperty(String propertyName) {
        Cursor cursor = db.query("SYSTEM_SETTINGS",
                new String[]{"VALUE"},
                "ALIAS=?",
                new String[]{propertyName},
                null,
                null,
                null);

        // Gives an empty string when no row matches; a row holding a null value returns null.
        String value = "";
        if (cursor.moveToFirst()) {
            value = cursor.getString(0);
        }
        cursor.close();

        return value;
    }


    public int getIntProperty(String propertyName) {
        String value = getStringProperty(propertyName);

        // Missing, empty, null and non-numeric values all yield 0; for null, parseInt throws
        // NumberFormatException, which is ignored like any other parse failure.
        int result = 0;
        if (!"".equals(value)) {
            try {
                result = Integer.parseInt(value);
            } catch (NumberFormatException e) {
                //ignore
            }
        }

        return result;
    }

    public boolean getBooleanProperty(String propertyName) {
        String value = getStringProperty(propertyName);
        // parseBoolean is true only for true in any letter case; null, empty and any other text
        // give false.
        return Boolean.parseBoolean(value);
    }

    public Integer getDataVersion() {
        return getIntProperty(Constants.DATA_VERSION);
    }

    public boolean isProcessingErrorOccurred() {
        return getBooleanProperty(Constants.PROPERTY_IS_PROCESSING_ERROR_OCCURRED);
    }

    public void setProcessingError(Boolean isError) {
        setProperty(Constants.PROPERTY_IS_PROCESSING_ERROR_OCCURRED, isError.toString());
    }

    /**
     * Insert or update data to appropriate table (depending on holiday type)
     *
     * @param holiday will be saved
     */
    public void insertOrUpdate(Holiday holiday) {
        ContentValues values = createContentValues(holiday);
        String tableName;
        if (holiday.isUserHoliday()) {
            tableName = "USER_INFO";
        } else {
            tableName = "MAIN_INFO";
        }

        // Existence is decided by SHORT_DESCRIPTION, not id, and the update changes every row with
        // that description in the chosen table.
        if (isHolidayExists(holiday)) {
            db.update(tableName, values, "SHORT_DESCRIPTION=?", new String[]{holiday.getShortDescription()});
        } else {
            db.insert(tableName, null, values);
        }
    }

    /**
     * Update data to appropriate table (depending on holiday type)
     *
     * @param holiday will be saved
     */
    public int update(Holiday holiday) {
        ContentValues values = createContentValues(holiday);
        String tableName;
        if (holiday.isUserHoliday()) {
            tableName = "USER_INFO";
        } else {
            tableName = "MAIN_INFO";
        }

        // Unlike insertOrUpdate, this matches by id and returns the number of rows changed, which
        // is 0 when the id is absent.
        return db.update(tableName, values, "ID=?", new String[]{holiday.getId().toString()});
    }

    /**
     * Check if holiday already exists in table
     *
     * @param holiday will be checked for existence
     * @return true if there already exists such holiday data
     */
    private boolean isHolidayExists(Holiday holiday) {
        String tableName;
        if (holiday.isUserHoliday()) {
            tableName = "USER_INFO";
        } else {
            tableName = "MAIN_INFO";
        }
        Cursor cursor = db.query(tableName,
                new String[]{"ID"},
                "SHORT_DESCRIPTION=?",
                new String[]{holiday.getShortDescription()},
                null,
                null,
                null);

        boolean exists = cursor.moveToFirst();
        cursor.close();
        return exists;
    }

    /**
     * Inserts user holidays to DB
     *
     * @param holiday is holiday to be saved
     */
    public void insertUserHoliday(Holiday holiday) {
        // Inserts without checking, so the same holiday can be stored twice.
        ContentValues values = createContentValues(holiday);

        db.insert("USER_INFO", null, values);
    }

    @NonNull
    private ContentValues createContentValues(Holiday holiday) {
        // ID, type and the notification flag are not written; notification state lives in
        // NOTIFICATIONS.
        ContentValues values = new ContentValues();
        values.put("SHORT_DESCRIPTION", holiday.getShortDescription());
        values.put("FULL_DESCRIPTION", holiday.getFullDescription());
        values.put("SEARCH_FILED", holiday.getDate());
        values.put("IMAGE_NAME", holiday.getImageName());
        values.put("NAME", holiday.getName());
        values.put("PREVIEW_NAME", holiday.getPreviewImageName());
        values.put("WIKI_LINK", holiday.getWikiLink());
        return values;
    }

    /**
     * Builds records from user holidays only, so system holidays are absent from the map until the
     * next full rebuild.
     */
    public void initUserRecords() {
        List<Holiday> allHolidays = new LinkedList<Holiday>();
        allHolidays.addAll(getUserHolidays());

        initRecordsMap(allHolidays);
    }

    private void initRecordsMap() {
        List<Holiday> allHolidays = new LinkedList<Holiday>();
        allHolidays.addAll(systemHolidaysMap.values());
        allHolidays.addAll(userHolidaysMap.values());

        initRecordsMap(allHolidays);
    }

    /**
     * Build map of holidays with keys from passed list
     *
     * @param allHolidays list of holidays to put in map
     */
    private void initRecordsMap(List<Holiday> allHolidays) {
        // Keys and indexes are 1-based while the position is 0-based: with three sorted holidays
        // where the second is the first not before today, the keys are 1, 2 and 3 and the position
        // becomes 1.
        Collections.sort(allHolidays, holidayComparator);

        String currentDate = Holidays.getInstance().getCurrentDatePatternedString();

        records.clear();
        records = new LinkedHashMap<Long, Holiday>();

        for (int i = 0; i < allHolidays.size(); i++) {
            Holiday holiday = allHolidays.get(i);
            holiday.setIndex(i + 1);
            records.put((long) (i + 1), holiday);

            // The position is set only while it is still null, so a position already held by the
            // singleton survives the rebuild; resetPosition computes a fresh one.
            if (Holidays.getInstance().getPosition() == null && currentDate.compareTo(holiday.getDate()) <= 0) {
                Holidays.getInstance().setPosition(i);
            }
        }

        // When every holiday is before today, the last one is chosen; an empty map gives -1.
        if (Holidays.getInstance().getPosition() == null) {
            Holidays.getInstance().setPosition(getRecordsMap().size() - 1);
        }
    }

    /**
     * Resets current position to first holiday after current day
     */
    public void resetPosition() {
        Holidays.getInstance().setPosition(null);
        String currentDate = Holidays.getInstance().getCurrentDatePatternedString();
        resetPosition(currentDate);
    }

    /**
     * Resets current position to first holiday after current day
     *
     * @param date is current patterned date from which position must be calculated
     */
    public void resetPosition(String date) {
        Holidays.getInstance().setPosition(null);
        // records iterates in sorted order, so the first holiday not before the given date wins;
        // its key minus 1 is the 0-based position.
        for (Map.Entry<Long, Holiday> entry : records.entrySet()) {
            Holiday holiday = entry.getValue();
            if (date.compareTo(holiday.getDate()) <= 0) {
                Holidays.getInstance().setPosition(entry.getKey().intValue() - 1);
                return;
            }
        }
        if (Holidays.getInstance().getPosition() == null) {
            Holidays.getInstance().setPosition(getRecordsMap().size() - 1);
        }
    }

    /**
     * Delete user holiday together with its notification data
     *
     * @param holiday to be removed
     */
    public void deleteUserHoliday(Holiday holiday) {
        // Notification rows are removed first so none keep pointing at the deleted holiday id.
        db.delete("NOTIFICATIONS", "USER_HOLIDAY_ID=?", new String[]{holiday.getId().toString()});
        db.delete("USER_INFO", "ID = ?", new String[]{holiday.getId().toString()});
    }

    /**
     * Delete all user holidays data from Database
     */
    public void clearUserData() {
        db.execSQL("DELETE FROM USER_INFO");
        // Notifications of system holidays, which have a null USER_HOLIDAY_ID, are kept.
        db.delete("NOTIFICATIONS", "USER_HOLIDAY_ID IS NOT NULL", null);
    }

    /**
     * These calls follow SQLiteDatabase rules: endTransaction commits only if
     * setTransactionSuccessful was called after beginTransaction, and otherwise rolls back, so
     * every begin needs a matching end.
     */
    public void beginTransaction() {
        db.beginTransaction();
    }

    public void setTransactionSuccessful() {
        db.setTransactionSuccessful();
    }

    public void endTransaction() {
        db.endTransaction();
    }

    public Map<String, List<String>> getNotificationsData() {
        return getNotificationsData(null);
    }

    /**
     * Get notifications data from DB
     *
     * @param datePattern date to filter notifications by, or null for all
     * @return map of holiday dates to short descriptions of notified holidays
     */
    public Map<String, List<String>> getNotificationsData(String datePattern) {
        Map<String, List<String>> notificationsData = new HashMap<String, List<String>>();

        // A null pattern drops the WHERE clause and returns all notifications.
        Cursor mCursor = db.query(false, "NOTIFICATIONS",
                new String[]{"USER_HOLIDAY_ID", "MAIN_HOLIDAY_ID"},
                datePattern == null ? null : "DATE=?",
                datePattern == null ? null : new String[]{datePattern},
                null, null, null, null);

        if (mCursor != null) {
            while (mCursor.moveToNext()) {
                Holiday holiday;
                // A nonzero user id marks a user holiday; otherwise the row is taken as a system
                // holiday. The holiday is reloaded from its table, and a missing one makes
                // getHoliday throw HolidaysRuntimeException.
                if (mCursor.getLong(0) != 0) {
                    holiday = getHoliday(mCursor.getLong(0), Holiday.TYPE.USER);
                } else {
                    holiday = getHoliday(mCursor.getLong(1), Holiday.TYPE.SYSTEM);
                }
                String date = holiday.getDate();
                String text = holiday.getShortDescription();

                // Short descriptions are grouped under their holiday's date; the resulting map has
                // no defined order.
                if (notificationsData.get(date) != null) {
                    notificationsData.get(date).add(text);
                } else {
                    List<String> list = new LinkedList<String>();
                    list.add(text);
                    notificationsData.put(date, list);
                }

            }
        }

        mCursor.close();
        return notificationsData;
    }

    /**
     * Store info about notified holiday in notifications table
     *
     * @param holiday for which set notification flag
     */
    public void setNotificationEnabled(Holiday holiday) {
        ContentValues values = new ContentValues();
        // The flag is set on the passed object and that object is put in its cache, so the rebuilt
        // records carry it; the inserted row stores the holiday's current date.
        holiday.setNotificationEnabled(true);
        values.put("DATE", holiday.getDate());
        if (holiday.isUserHoliday()) {
            values.put("USER_HOLIDAY_ID", holiday.getId());
            userHolidaysMap.put(holiday.getId(), holiday);
        } else {
            values.put("MAIN_HOLIDAY_ID", holiday.getId());
            systemHolidaysMap.put(holiday.getId(), holiday);
        }
        db.insert("NOTIFICATIONS", null, values);

        initRecordsMap();
    }

    /**
     * Removes appropriate notifications for passed holiday
     *
     * @param holiday for which notifications must be removed
     */
    public void removeNotification(Holiday holiday) {
        if (holiday.isUserHoliday()) {
            db.delete("NOTIFICATIONS", "USER_HOLIDAY_ID = ?", new String[]{holiday.getId().toString()});
        } else {
            db.delete("NOTIFICATIONS", "MAIN_HOLIDAY_ID = ?", new String[]{holiday.getId().toString()});
        }
        holiday.setNotificationEnabled(false);

        initRecordsMap();
    }

    /**
     * Removes appropriate notifications for passed date
     *
     * @param patternDate for which notifications must be removed
     */
    public void removeNotification(String patternDate) {
        // Deletes the notifications of both holiday types that share this date.
        db.delete("NOTIFICATIONS", "DATE = ?", new String[]{patternDate});
        initRecordsMap();
    }

    /**
     * Indicates if new app version is available
     *
     * @return true if new app version available
     */
    public boolean isNewVersionAvailable() {
        return getBooleanProperty(Constants.NEW_VERSION_IS_AVAILABLE);
    }

    /**
     * Get holiday object from appropriate DB table
     *
     * @param id   of holiday to fetch
     * @param type of holiday
     * @return holiday from appropriate DB table
     */
    private Holiday getHoliday(long id, Holiday.TYPE type) {

        // Only the eight main columns are read; the returned holiday's notification flag is left
        // at its default and its type is taken from the argument.
        Cursor mCursor = db.query(true, type == Holiday.TYPE.USER ? "USER_INFO" : "MAIN_INFO",
                new String[]{"ID", "NAME", "SEARCH_FILED", "SHORT_DESCRIPTION", "FULL_DESCRIPTION",
                        "PREVIEW_NAME", "IMAGE_NAME", "WIKI_LINK"},
                "ID=?",
                new String[]{String.valueOf(id)}, null, null, null, null);

        // No matching row closes the cursor and throws HolidaysRuntimeException instead of
        // returning null.
        if (mCursor != null && mCursor.moveToNext()) {
            Holiday holiday = new Holiday();
            holiday.setId(mCursor.getLong(0));
            holiday.setName(mCursor.getString(1));
            holiday.setDate(mCursor.getString(2));
            holiday.setShortDescription(mCursor.getString(3));
            holiday.setFullDescription(mCursor.getString(4));
            holiday.setPreviewImageName(mCursor.getString(5));
            holiday.setImageName(mCursor.getString(6));
            holiday.setWikiLink(mCursor.getString(7));
            holiday.setType(type);
            mCursor.close();

            return holiday;

        } else {
            mCursor.close();
            throw new HolidaysRuntimeException();
        }
    }

    /**
     * Update holiday date in notifications table
     *
     * @param holiday for which date update is needed
     */
    public void updateHolidayNotificationsDate(Holiday holiday) {
        ContentValues values = new ContentValues();
        // Keeps NOTIFICATIONS.DATE in step with the holiday, because the date-filtered
        // getNotificationsData and removeNotification(String) both match on this column.
        values.put("DATE", holiday.getDate());
        db.update("NOTIFICATIONS", values,
                (holiday.isUserHoliday() ? "USER_HOLIDAY_ID" : "MAIN_HOLIDAY_ID") + "=?",
                new String[]{holiday.getId().toString()});
    }

    /**
     * Get holidays data size (no matter which type)
     *
     * @return data objects size
     */
    public int getDataSize() {
        int systemHolidaysSize = 0;
        int userHolidaysSize = 0;

        // Counts rows in both tables directly, independent of the caches.
        Cursor systemHolidaysCursor = db.rawQuery("select count(*) from MAIN_INFO", null);
        if (systemHolidaysCursor != null && systemHolidaysCursor.moveToNext()) {
            systemHolidaysSize = systemHolidaysCursor.getInt(0);
        }
        systemHolidaysCursor.close();

        Cursor userHolidaysCursor = db.rawQuery("select count(*) from USER_INFO", null);
        if (userHolidaysCursor != null && userHolidaysCursor.moveToNext()) {
            userHolidaysSize = userHolidaysCursor.getInt(0);
        }
        userHolidaysCursor.close();

        return systemHolidaysSize + userHolidaysSize;
    }
}
