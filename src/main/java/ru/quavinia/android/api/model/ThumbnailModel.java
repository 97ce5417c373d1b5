/*
 * Holder whose four fields are set only by the constructor; the class has no setters.
 */
package ru.quavinia.android.api.model;

/**
 * A thumbnail of a media file as the web app gets it: its content URL, size and mime type.
 */
public class ThumbnailModel {

    private String url;
    private int width;
    private int height;
    private String mimeType;

    public ThumbnailModel(String url, int width, int height, String mimeType) {
        this.url = url;
        this.width = width;
        this.height = height;
        this.mimeType = mimeType;
    }

    public String getUrl() {
        return url;
    }

    /**
     * Width and height come back exactly as given to the constructor; nothing here checks them, so
     * zero or negative values pass through.
     */
    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }
}
