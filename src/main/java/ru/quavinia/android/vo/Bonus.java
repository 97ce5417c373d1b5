/*
 * Bonus entry with a name, amount, date, description, link and a Gson-mapped weight, all set once
 * by the constructor. Equality is value-based over five of the six fields. A shared EMPTY instance
 * serves as a blank value that compares equal to any bonus with the same field values.
 */
package ru.quavinia.android.vo;

import android.net.Uri;

import androidx.core.util.ObjectsCompat;

import com.google.gson.annotations.SerializedName;

import java.util.Date;

public class Bonus {

    /**
     * Blank instance: empty name, amount 1, and every other field null.
     */
    public final static Bonus EMPTY = new Bonus("", 1, null, null, null, null);

    private String name;
    private Integer amount;
    private Date date;
    private String description;
    private Uri link;
    @SerializedName("weight")
    private String weight;

    public Bonus(String name, Integer amount, Date date, String description, Uri link, String weight) {
        this.name = name;
        this.amount = amount;
        this.date = date;
        this.description = description;
        this.link = link;
        this.weight = weight;
    }

    public String getName() {
        return name;
    }

    public Integer getAmount() {
        return amount;
    }

    public Date getDate() {
        return date;
    }

    public Uri getLink() {
        return link;
    }

    public String getDescription() {
        return description;
    }

    /**
     * Returns true for the same instance; null or non-Bonus objects are unequal.
     */
    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }

        if(obj == null) {
            return false;
        }

        if (!(obj instanceof Bonus)) {
            return false;
        }

        Bonus secondBonus = (Bonus) obj;

        // Null-safe comparison of name, amount, description, link and weight; date is not
        // compared, so two bonuses differing only in date are equal.
        return      ObjectsCompat.equals(name, secondBonus.name) &&
                ObjectsCompat.equals(amount, secondBonus.amount) &&
                ObjectsCompat.equals(description, secondBonus.description) &&
                ObjectsCompat.equals(link, secondBonus.link) &&
                        ObjectsCompat.equals(weight, secondBonus.weight);
    }

    public String getWeight() {
        return weight;
    }
}
