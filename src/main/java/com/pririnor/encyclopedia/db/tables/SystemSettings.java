/*
 * Names the key-value SYSTEM_SETTINGS table, where ALIAS is the setting key and VALUE holds its
 * text.
 */
package com.pririnor.encyclopedia.db.tables;

public final class SystemSettings {

    public static final String NAME = "SYSTEM_SETTINGS";

    public static final class Fields extends GenericTable {
        public static final String ALIAS = "ALIAS";
        public static final String VALUE = "VALUE";
    }
}
