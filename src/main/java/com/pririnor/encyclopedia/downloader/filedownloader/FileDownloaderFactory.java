/*
 * Returns a FileDownloader for a format type; ZIP is the only type, and it yields a ZipDownloader.
 */
package com.pririnor.encyclopedia.downloader.filedownloader;

import com.pririnor.encyclopedia.Holidays;

public class FileDownloaderFactory {
    public static FileDownloader getDownloader(TYPE type) {
        FileDownloader fileDownloader = null;
        switch (type) {

            case ZIP:
                fileDownloader = new ZipDownloader();
                break;

            // Reached only by a constant without a case above; it emails the error, and the caller
            // then gets null rather than an exception.
            default:
                String errorMessage = "Can't obtain a file downloader for the type " + type;
                Holidays.getInstance().sendEmail(errorMessage);
        }

        return fileDownloader;
    }

    public enum TYPE {
        ZIP;
    }
}
