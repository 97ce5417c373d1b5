/*
 * Server reply to a registration request, mapped by Gson: email, gender and an optional error
 * object, with checks for success and for whether each field is present.
 */
package ru.quavinia.android.model.data;

import android.content.Context;
import android.text.TextUtils;

import com.dating.mylove.R;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import ru.quavinia.android.model.common.Error;

public class RegistrationData {
    @Expose
    @SerializedName(value = "email")
    private String email;
    @Expose
    @SerializedName(value = "error")
    private Error error;
    @Expose
    @SerializedName(value = "gender")
    private String gender;

    public String getEmail() {
        return email;
    }

    public Error getError() {
        return error;
    }

    public String getGender() {
        return gender;
    }

    public boolean isSuccess() {
        return getError() == null;
    }

    /**
     * Returns the same generic error text from resources whatever the error holds; the error's own
     * content is not shown.
     */
    public String getErrorMessage(Context context) {
        String message = context.getString(R.string.error_data_error);
        return message;
    }

    /**
     * A null or empty email counts as absent; hasGender follows the same rule.
     */
    public boolean hasEmail() {
        return !TextUtils.isEmpty(getEmail());
    }

    public boolean hasGender() {
        return !TextUtils.isEmpty(getGender());
    }


}
