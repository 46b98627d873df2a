/*
 * Declares two ways to start a data download: one without a callback, and one that notifies a
 * callback afterwards.
 */
package com.pririnor.encyclopedia.downloader.filedownloader;

import com.pririnor.encyclopedia.downloader.HolidayCallback;

public interface FileDownloader {
    void download() throws Exception;

    void download(HolidayCallback holidayCallback) throws Exception;
}
