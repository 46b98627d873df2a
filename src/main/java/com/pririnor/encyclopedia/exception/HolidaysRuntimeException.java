/*
 * Unchecked project exception: it extends RuntimeException, so methods may throw it without
 * declaring it, and each constructor passes message and cause straight to the superclass.
 */
package com.pririnor.encyclopedia.exception;

/**
 * Custom Holidays RuntimeException.
 */
public class HolidaysRuntimeException extends RuntimeException {
    public HolidaysRuntimeException() {
        super();
    }

    public HolidaysRuntimeException(String detailMessage) {
        super(detailMessage);
    }

    public HolidaysRuntimeException(String detailMessage, Throwable throwable) {
        super(detailMessage, throwable);
    }

    public HolidaysRuntimeException(Throwable throwable) {
        super(throwable);
    }
}
