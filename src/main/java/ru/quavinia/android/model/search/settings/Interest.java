/*
 * Holds one interest entry that Gson fills from its SerializedName keys: an id, a type, a display
 * name and an optional nested list of the same type. The constructor sets only the first three, so
 * subinterests stays null.
 */
package ru.quavinia.android.model.search.settings;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class Interest {
    @SerializedName("interest_id")
    @Expose
    private String interestId;
    @SerializedName("interest_type")
    @Expose
    private String interestType;
    @SerializedName("interest")
    @Expose
    private String interestName;

    @SerializedName("subinterests")
    @Expose
    private ArrayList<Interest> subinterests;


    public Interest(String interestType, String interestName, String interestId) {
        this.interestType = interestType;
        this.interestName = interestName;
        this.interestId = interestId;
    }

    public String getInterestId() {
        return interestId;
    }

    public String getInterestType() {
        return interestType;
    }

    /**
     * Returns only the name, so any text rendering shows the name, or null if it was never set.
     */
    @Override
    public String toString() {
        return interestName;
    }
}
