/*
 * Project checked exception; it extends Throwable rather than Exception, so a catch (Exception)
 * block does not catch it and callers must name it or Throwable.
 */
package com.pririnor.encyclopedia.exception;

/**
 * Custom project checked exception.
 */
public class HolidaysException extends Throwable {
    public HolidaysException() {
        super();
    }

    public HolidaysException(String detailMessage) {
        super(detailMessage);
    }

    public HolidaysException(String detailMessage, Throwable throwable) {
        super(detailMessage, throwable);
    }

    public HolidaysException(Throwable throwable) {
        super(throwable);
    }
}
