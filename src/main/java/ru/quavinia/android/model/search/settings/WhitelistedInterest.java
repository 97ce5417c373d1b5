/*
 * Models a whitelisted interest that can be built three ways: by Gson from the SerializedName
 * keys, by hand from an org.json object, or back from an Android Parcel. The Parcel constructor
 * and writeToParcel form a pair, and the read order must mirror the write order field for field.
 * Nested interests and subinterests are lists of the same type, so parceling recurses through
 * them.
 */
package ru.quavinia.android.model.search.settings;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class WhitelistedInterest implements Parcelable {

  public static final Creator<WhitelistedInterest> CREATOR = new Creator<WhitelistedInterest>() {
    @Override
    public WhitelistedInterest createFromParcel(Parcel in) {
      return new WhitelistedInterest(in);
    }

    @Override
    public WhitelistedInterest[] newArray(int size) {
      return new WhitelistedInterest[size];
    }
  };
  @SerializedName("interests")
  @Expose
  private ArrayList<WhitelistedInterest> interests;
  @SerializedName("interest_type")
  @Expose
  private String interestType;
  @SerializedName("interest_name")
  @Expose
  private String interestName;
  @SerializedName("id")
  @Expose
  private int id;
  @SerializedName("subinterests")
  @Expose
  private ArrayList<WhitelistedInterest> subinterests;

  /**
   * Reads only whitelist_id and interest, keys that differ from the Gson names id and
   * interest_name. Every other field stays null, and id stays 0 when whitelist_id is absent or
   * null.
   */
  public WhitelistedInterest(JSONObject jsonObject) {
    try {

            if (jsonObject.has("whitelist_id") && !jsonObject.isNull("whitelist_id")) {
                id = jsonObject.getInt("whitelist_id");
            }
            if (jsonObject.has("interest") && !jsonObject.isNull("interest")) {
                interestName = jsonObject.getString("interest");

            }
    } catch (JSONException e) {
      // If getInt fails, for example on a non-numeric whitelist_id, the exception is printed and
      // interestName is never read. The constructor returns a partly filled object instead of
      // throwing.
      e.printStackTrace();
    }
  }


  public WhitelistedInterest(Parcel in) {
      // Both lists are read with this class's loader so their elements are rebuilt as
      // WhitelistedInterest objects. The order of reads matches writeToParcel.
      interests = in.readArrayList(WhitelistedInterest.class.getClassLoader());
      interestType = in.readString();
      interestName = in.readString();
      id = in.readInt();
      subinterests = in.readArrayList(WhitelistedInterest.class.getClassLoader());
  }

  public WhitelistedInterest(ArrayList<WhitelistedInterest> interests, String interestType, String interestName, int id, ArrayList<WhitelistedInterest> subinterests) {
    this.interests = interests;
    this.interestType = interestType;
    this.interestName = interestName;
    this.id = id;
    this.subinterests = subinterests;
  }

  public int getId() {
    return id;
  }

  public String getInterestType() {
    return interestType;
  }

  public ArrayList<WhitelistedInterest> getInterests() {
    return interests;
  }

  public String getInterestName() {
    return interestName;
  }

  @Override
  public int describeContents() {
        return 0;
    }

  public ArrayList<WhitelistedInterest> getSubinterests() {
    return subinterests;
  }

  @Override
  public String toString() {
        return interestName;
    }

  @Override
  public void writeToParcel(Parcel parcel, int i) {
    parcel.writeList(interests);
    parcel.writeString(interestType);
    parcel.writeString(interestName);
    parcel.writeInt(id);
    parcel.writeList(subinterests);
  }
}
