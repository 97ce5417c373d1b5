/*
 * Gson-read price of a sympathy and the user's money, both boxed and null when absent.
 */
package ru.quavinia.android.vo;

import com.google.gson.annotations.SerializedName;

/**
 * Prices of paid sympathy.
 */
public class PaySympathy {
    @SerializedName("price")
    private Integer price;
    @SerializedName("money")
    private Integer money;

    public Integer getPrice() {
        return price;
    }

    public Integer getMoney() {
        return money;
    }
}
