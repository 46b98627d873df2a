/*
 * Loads data by running each line of each file in the data folder as a single SQL statement, after
 * turning the raw-file newline placeholder back into a real line separator. The data version
 * property is written only after every file runs without error. Any failure is logged and rethrown
 * as HolidaysException.
 */
package com.pririnor.encyclopedia.downloader.fileprocessor;

import android.util.Log;

import com.pririnor.encyclopedia.Constants;
import com.pririnor.encyclopedia.db.DBAdapter;
import com.pririnor.encyclopedia.exception.HolidaysException;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

public class SQLProcessor implements FileProcessor {

    private DBAdapter dbAdapter;
    private int version;

    SQLProcessor(DBAdapter dbAdapter, int version) {
        this.dbAdapter = dbAdapter;
        this.version = version;
    }

    @Override
    public void process() throws HolidaysException {
        BufferedReader reader = null;
        InputStream is = null;
        try {
            // listFiles gives no guaranteed order, so statements in one file must not rely on
            // another file having run first.
            for (File file : new File(Constants.DATA_FOLDER).listFiles()) {
                is = new FileInputStream(file);
                reader = new BufferedReader(new InputStreamReader(is));

                String strLine;
                while ((strLine = reader.readLine()) != null) {
                    // Each line must hold one whole statement; line breaks inside a statement's
                    // text are carried by the placeholder.
                    strLine = strLine.replace(Constants.NEW_LINE_IN_RAW_FILES_STRING_TEMPLATE, Constants.LINE_SEPARATOR);
                    dbAdapter.execSQL(strLine);
                }

                // Each reader is closed here as its file finishes; if an exception is thrown, the
                // finally block closes only the last reader and stream.
                reader.close();
            }
            // Stored as a string, and reached only when every statement in every file has run.
            dbAdapter.setProperty(Constants.DATA_VERSION, "" + version);
        } catch (Exception e) {
            Log.e(DBAdapter.class.getName(), e.getMessage(), e);
            throw new HolidaysException();
        } finally {
            if (reader != null)
                try {
                    reader.close();
                } catch (IOException e) {
                }
            if (is != null)
                try {
                    is.close();
                } catch (IOException e) {
                }
        }
    }
}
