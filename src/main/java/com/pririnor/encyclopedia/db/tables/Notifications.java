/*
 * Names the NOTIFICATIONS table and its columns; each row links a main or user holiday ID to a
 * DATE, all stored as text.
 */
package com.pririnor.encyclopedia.db.tables;

public final class Notifications {

    public static final String NAME = "NOTIFICATIONS";

    public static final class Fields extends GenericTable {
        public static final String MAIN_HOLIDAY_ID = "MAIN_HOLIDAY_ID";
        public static final String USER_HOLIDAY_ID = "USER_HOLIDAY_ID";
        public static final String DATE = "DATE";
    }
}
