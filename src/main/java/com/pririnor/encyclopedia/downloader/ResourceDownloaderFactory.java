/*
 * Hands out the shared downloader for a TYPE: DROPBOX and STUB map to their singletons, and any
 * other constant is emailed and falls back to the Dropbox downloader.
 */
package com.pririnor.encyclopedia.downloader;

import com.pririnor.encyclopedia.Holidays;

public class ResourceDownloaderFactory {

    /**
     * A null type throws NullPointerException at the switch before any branch runs.
     */
    public static ResourceDownloader getDownloader(TYPE type) {
        ResourceDownloader resourceDownloader = null;
        switch (type) {
            case DROPBOX:
                resourceDownloader = DropboxResourceDownloader.getInstance();
                break;
            case STUB:
                resourceDownloader = DownloaderStub.getInstance();
                break;
            default:
                Holidays.getInstance().sendEmail("Can't obtain downloader for the type " + type +
                        "So, just return the DROPBOX one by default");
                resourceDownloader = DropboxResourceDownloader.getInstance();
                break;
        }

        return resourceDownloader;
    }


    public static enum TYPE {
        DROPBOX, STUB
    }
}
