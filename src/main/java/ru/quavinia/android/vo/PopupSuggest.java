/*
 * Immutable popup data: the constructor sets every field once, and the class offers only getters.
 */
package ru.quavinia.android.vo;

/**
 * A suggestion popup that the server pushes ("suggest_notification_show"): its analytics context
 * and type, the texts, the image path on the site, how long to wait for the image (ms) and the
 * extra data sent back with the answer.
 */
public class PopupSuggest {

    /**
     * Stored, but no getter exposes it, so only this class can read it.
     */
    private final int id;
    private final String context;
    private final String type;
    private final String title;
    private final String description;
    private final String imagePath;
    /**
     * Primitive, so it can't be null; the class does nothing with it beyond returning it.
     */
    private final long timeout;
    /**
     * Kept as a plain String; nothing here parses it, so it stays in whatever format the sender
     * used.
     */
    private final String data;

    public PopupSuggest(int id, String context, String type, String title, String description,
                        String imagePath, long timeout, String data) {
        this.id = id;
        this.context = context;
        this.type = type;
        this.title = title;
        this.description = description;
        this.imagePath = imagePath;
        this.timeout = timeout;
        this.data = data;
    }

    public String getContext() {
        return context;
    }

    public String getType() {
        return type;
    }

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }

    public String getImagePath() {
        return imagePath;
    }

    public long getTimeout() {
        return timeout;
    }

    public String getData() {
        return data;
    }
}
