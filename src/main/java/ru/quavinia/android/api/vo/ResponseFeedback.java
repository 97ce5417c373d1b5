/*
 * Holds the feedback categories from the categories key; Gson sets the field by reflection, and
 * the getter returns whatever was parsed.
 */
package ru.quavinia.android.api.vo;

import com.google.gson.annotations.SerializedName;

import java.util.List;

import org.jetbrains.annotations.NotNull;

import ru.quavinia.android.vo.FeedbackCategory;

public final class ResponseFeedback {
    @SerializedName("categories")
    @NotNull
    private List<FeedbackCategory> categories;

    @NotNull
    public final List<FeedbackCategory> getCategories() {
        return this.categories;
    }

}
