/*
 * Immutable record of one A/B test entry: its name, group number, date and whether it is active.
 * All four values are fixed by the constructor, and the boxed ones may be null.
 */
package ru.quavinia.android.vo;

import java.util.Date;

public class AbTest {

    private String name;
    private Integer group;
    private Date date;
    private Boolean active;

    public AbTest(String name, Integer group, Date date, Boolean active) {
        this.name = name;
        this.group = group;
        this.date = date;
        this.active = active;
    }

    public Date getDate() {
        return date;
    }

    public String getName() {
        return name;
    }

    public Integer getGroup() {
        return group;
    }

    public Boolean getActive() {
        return active;
    }
}
