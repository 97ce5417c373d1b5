/*
 * Feedback category read from JSON keys such as category_id and flags, plus an expire date that
 * the constructor leaves null. The Expired methods getDate and setDate read and write that same
 * expire field, so setExpire and setDate do the same thing.
 */
package ru.quavinia.android.vo;

import com.google.gson.annotations.SerializedName;

import java.util.Date;
import java.util.List;

/**
 * A feedback category, kept until it expires.
 */
public class FeedbackCategory implements Expired {
    @SerializedName("category_id")
    private Long categoryId;
    @SerializedName("name")
    private String name;
    @SerializedName("form")
    private String form;
    @SerializedName("text")
    private String text;
    @SerializedName("order")
    private Integer order;
    @SerializedName("flags")
    private List<String> flags;
    @SerializedName("service")
    private String service;
    /**
     * Has no SerializedName and stays null until setExpire or setDate is called.
     */
    private Date expire;

    /**
     * The boxed types allow categoryId and order to be null, so callers that unbox them must check
     * first.
     */
    public FeedbackCategory(Long categoryId, String name, String form, String text, Integer order, List<String> flags, String service) {
        this.categoryId = categoryId;
        this.name = name;
        this.form = form;
        this.text = text;
        this.order = order;
        this.flags = flags;
        this.service = service;
    }

    public Long getCategoryId() {
        return categoryId;
    }

    public String getName() {
        return name;
    }

    public String getForm() {
        return form;
    }

    public String getText() {
        return text;
    }

    public Integer getOrder() {
        return order;
    }

    public List<String> getFlags() {
        return flags;
    }

    public String getService() {
        return service;
    }

    public Date getExpire() {
        return expire;
    }

    public void setExpire(Date expire) {
        this.expire = expire;
    }

    @Override
    public Date getDate() {
        return expire;
    }

    @Override
    public void setDate(Date date) {
        this.expire = date;
    }
}
