package ru.quavinia.android.vo;

import com.google.gson.annotations.SerializedName;

/**
 * Package-private base for the sympathy user types. It holds the profile fields shared by their
 * JSON responses, with setters so instances can also be filled in code.
 */
abstract class User {

    @SerializedName("login")
    private String login;
    @SerializedName("name")
    private String name;
    @SerializedName("city")
    private String city;
    @SerializedName("sex")
    private String sex;
    /**
     * Primitive int, so a missing age parses as 0.
     */
    @SerializedName("age")
    private int age;

    public int getAge() {
        return age;
    }

    public String getCity() {
        return city;
    }

    public String getLogin() {
        return login;
    }

    public String getName() {
        return name;
    }

    public String getSex() {
        return sex;
    }

    @Override
    public boolean equals(Object o) {
        if (o == null)
            return false;

        // Any SympathyUser argument is equal when its login matches, and the argument's login must
        // not be null; other types fall back to Object identity.
        if (o instanceof SympathyUser)
            return ((SympathyUser) o).getLogin().equals(getLogin());

        return super.equals(o);
    }

    public void setAge(int age) {
        this.age = age;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public void setLogin(String login) {
        this.login = login;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setSex(String sex) {
        this.sex = sex;
    }
}
