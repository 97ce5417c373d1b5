package ru.quavinia.android.vo;

import java.util.Date;

/**
 * Contract for objects whose date can be read and replaced.
 */
public interface Expired {
    Date getDate();

    void setDate(Date date);
}
