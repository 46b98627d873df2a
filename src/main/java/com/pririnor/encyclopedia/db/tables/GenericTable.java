/*
 * Base for each table's Fields class, giving every table the same ID column name.
 */
package com.pririnor.encyclopedia.db.tables;

public class GenericTable {
    public static final String ID = "ID";
}
