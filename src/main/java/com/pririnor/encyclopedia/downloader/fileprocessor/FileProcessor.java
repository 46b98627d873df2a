/*
 * Single-step contract for loading data files, with failure reported as HolidaysException.
 */
package com.pririnor.encyclopedia.downloader.fileprocessor;

import com.pririnor.encyclopedia.exception.HolidaysException;

public interface FileProcessor {
    void process() throws HolidaysException;
}
