/*
 * Profile summary for a user: name, uid, login, age, sex, online flag, states, city and two avatar
 * sizes, with phone details in a nested PhoneInfo. The avatars become Uri objects through the
 * UriDeserializer registered in createRetrofit. Only name, uid, sex, states and phone info have
 * getters here.
 */
package ru.quavinia.android.api.vo;

import android.net.Uri;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class UserInfo {

    @SerializedName("name")
    String name;
    @SerializedName("uid")
    String uid;
    @SerializedName("phone_info")
    PhoneInfo phoneInfo;
    @SerializedName("login")
    String login;
    @SerializedName("age")
    Integer age;
    @SerializedName("sex")
    String sex;
    @SerializedName("is_online")
    Boolean online;
    @SerializedName("states")
    List<String> states;
    @SerializedName("city")
    String city;
    @SerializedName("city_id")
    Long cityId;
    @SerializedName("avatar_180")
    Uri avatar180;
    @SerializedName("avatar_100")
    Uri avatar100;


    public String getName() {
        return name;
    }

    public PhoneInfo getPhoneInfo() {
        return phoneInfo;
    }

    public String getSex() {
        return sex;
    }

    public List<String> getStates() {
        return states;
    }

    public String getUid() {
        return uid;
    }
}
