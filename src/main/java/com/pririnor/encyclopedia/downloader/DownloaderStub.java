/*
 * Shared ResourceDownloader whose execute() hands the work to the Dropbox downloader through the
 * factory, while version queries return fixed values: 0 when blocking and 100 through the
 * callback, passed on the caller's thread as an Integer.
 */
package com.pririnor.encyclopedia.downloader;

public class DownloaderStub implements ResourceDownloader {

    private static ResourceDownloader instance;

    DownloaderStub() {
    }

    public static ResourceDownloader getInstance() {
        if (instance == null)
            instance = new DownloaderStub();
        return instance;
    }

    @Override
    public void execute() {
        ResourceDownloaderFactory.getDownloader(ResourceDownloaderFactory.TYPE.DROPBOX).execute();
    }

    @Override
    public void execute(HolidayCallback callback) {

    }

    @Override
    public int getVersion() {
        return 0;
    }

    @Override
    public void getVersion(HolidayCallback callback) {
        callback.callbackMethod(100);
    }
}
