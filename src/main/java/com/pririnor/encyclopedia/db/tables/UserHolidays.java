package com.pririnor.encyclopedia.db.tables;

/**
 * Uses the same column names as MainTable, but here SHORT_DESCRIPTION has no uniqueness
 * constraint.
 */
public class UserHolidays {
    public static final String NAME = "USER_INFO";

    public static final class Fields extends GenericTable {
        public static final String NAME = "NAME";
        public static final String SEARCH = "SEARCH_FILED";
        public static final String SHORT_DESCRIPTION = "SHORT_DESCRIPTION";
        public static final String FULL_DESCRIPTION = "FULL_DESCRIPTION";
        public static final String PREVIEW_NAME = "PREVIEW_NAME";//Column for image preview
        public static final String IMAGE_NAME = "IMAGE_NAME";//Column for name of an image
        public static final String WIKI_LINK = "WIKI_LINK";//Column for a link to wikipedia
    }
}
