/*
 * Gson-mapped event payload carrying user fields, of which callers read only login and sys_name
 * through the getters.
 */
package ru.quavinia.android.comet.vo;

import com.google.gson.annotations.SerializedName;

public class CometMessage {
    @SerializedName("login")
    private String login;
    @SerializedName("name")
    private String name;
    @SerializedName("sys_name")
    private String sysName;
    @SerializedName("sex")
    private String sex;
    @SerializedName("age")
    private Integer age;
    @SerializedName("state")
    String state;

    public String getLogin() { return login; }

    public String getSysName() { return sysName; }
}
