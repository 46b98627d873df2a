/*
 * Holds the app-wide settings that other code reads: download locations, local storage paths,
 * preference key names, the data version and text templates. The storage paths are built from the
 * application instance when this class is first loaded, so that instance must already exist by
 * then.
 */
package com.pririnor.encyclopedia;

public class Constants {

    /**
     * Base download location; the "holidays.url" system property overrides the built-in default,
     * and the preview and resources locations below are built from it.
     */
    public static final String HOLIDAYS_URL_FOLDER_NAME = System.getProperty("holidays.url", "https://files.example/holidays/");

    public static final String PICTURES_PREVIEW_URL_FOLDER_NAME = HOLIDAYS_URL_FOLDER_NAME + "preview/";
    public static final String PICTURES_FULL_URL_FOLDER_NAME = HOLIDAYS_URL_FOLDER_NAME;
    public static final String RESOURCES_URL_FOLDER_NAME = HOLIDAYS_URL_FOLDER_NAME + "resources/";
    public static final String EXPORT_FILE_NAME = "holidays.zip";
    public static final String RESOURCE_FILE_NAME = "resource.archive";
    /**
     * These three paths are computed during static initialisation; if Holidays.getInstance() still
     * returns null then, class loading fails with a NullPointerException.
     */
    public static final String DATA_FOLDER = Holidays.getInstance().getFilesDir().getAbsolutePath() + "/dataFolder/";
    public static final String INTERNAL_RESOURCE_FOLDER_PATH = Holidays.getInstance().getFilesDir().getAbsolutePath() + "/resources/";
    public static final String ARCHIVE_DATA_FILE = Holidays.getInstance().getFilesDir().getAbsolutePath() + "/" + RESOURCE_FILE_NAME;

    public static final int WIDGET_ELEMENTS_SIZE = 10;

    public static final Long INITIAL_DATA_VERSION = 22L;

    /**
     * Key names used to store values in shared preferences.
     */
    public static final String PROPERTY_IS_ERROR_OCCURRED_WHILE_DOWNLOADING = "is_error_occurred_last_time";
    public static final String PROPERTY_IS_PROCESSING_ERROR_OCCURRED = "processed_error";
    public static final String IS_FIRST_RUN = "application_first_run";
    public static final String DATA_VERSION = "data_version";
    public static final String UPDATE_NOTIFICATION_SKIP_VERSION = "skip_version";
    public static final String NEW_VERSION_IS_AVAILABLE = "new_version_available";
    public static final String NEW_VERSION_REVISION = "new_version_rev";
    /**
     * Month and day only, so 7 March formats as "03.07".
     */
    public static final String DATE_FORMATTER_PATTERN = "MM.dd";
    public static final String SHOW_DRAWER_ON_STARTUP = "show_drawer_on_startup";

    public static final String LINE_SEPARATOR = System.getProperty("line.separator");


    public static final String NEW_LINE_IN_RAW_FILES_STRING_TEMPLATE = "${new_line}";

}
