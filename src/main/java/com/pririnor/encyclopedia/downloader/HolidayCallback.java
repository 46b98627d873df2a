/*
 * Callback whose arguments vary by caller: none, a version String, or an Integer.
 */
package com.pririnor.encyclopedia.downloader;

public interface HolidayCallback {
    void callbackMethod(Object... args);
}
