/*
 * Maps a format type to the processor that loads files of that format, passing along the database
 * adapter and the version that the processor records. An unknown type is reported by email and
 * raised as HolidaysException, so this method never returns null.
 */
package com.pririnor.encyclopedia.downloader.fileprocessor;

import com.pririnor.encyclopedia.Holidays;
import com.pririnor.encyclopedia.db.DBAdapter;
import com.pririnor.encyclopedia.exception.HolidaysException;

public class ProcessorFactory {
    public static FileProcessor getProcessor(TYPE type, DBAdapter dbAdapter, int version) throws HolidaysException {
        FileProcessor fileProcessor = null;
        switch (type) {
            case XML:
                fileProcessor = new XmlProcessor(dbAdapter, version);
                break;
            case SQL:
                fileProcessor = new SQLProcessor(dbAdapter, version);
                break;
            // Reached only by a constant without a case above.
            default:
                String errorMessage = "Can't obtain a processor for the type " + type;
                Holidays.getInstance().sendEmail(errorMessage);
                throw new HolidaysException(errorMessage);
        }

        return fileProcessor;
    }

    public enum TYPE {
        XML, SQL;
    }
}
