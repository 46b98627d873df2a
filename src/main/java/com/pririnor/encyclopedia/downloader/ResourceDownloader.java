/*
 * Runs a resource download and reports the data version, either blocking or through a callback.
 */
package com.pririnor.encyclopedia.downloader;

public interface ResourceDownloader {

    void execute();

    void execute(final HolidayCallback callback);

    int getVersion();

    void getVersion(final HolidayCallback callback);
}
