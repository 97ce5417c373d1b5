/*
 * Gson reads a menu item's title, url, place, icon and bundle strings, plus an optional nested
 * webview block. The nested WebViewData has its own bundle and a Position that keeps its four
 * edges as strings, not numbers. Unlike the outer item, the position and its edges have setters,
 * so code can replace or adjust them after parsing.
 */
package ru.quavinia.android.vo;

import com.google.gson.annotations.SerializedName;

/**
 * An item of the chat menu (a contest or page), opened in a web view placed by its position.
 */
public class MenuChatData {
    @SerializedName("title")
    private String title;
    @SerializedName("url")
    private String url;
    @SerializedName("place")
    private String place;
    @SerializedName("icon")
    private String icon;
    @SerializedName("webview")
    private WebViewData webView;
    /**
     * The item's own bundle; WebViewData reads a separate bundle from its own "bundle" key.
     */
    @SerializedName("bundle")
    private String bundle;

    public String getTitle() {
        return title;
    }

    public String getUrl() {
        return url;
    }

    public String getPlace() {
        return place;
    }

    public String getIcon() {
        return icon;
    }

    /**
     * Null when the item has no "webview" object in its JSON.
     */
    public WebViewData getWebView() {
        return webView;
    }

    public String getBundle() {
        return bundle;
    }

    public static class WebViewData {
        @SerializedName("position")
        private Position position;
        @SerializedName("bundle")
        private String bundle;

        public Position getPosition() {
            return position;
        }

        /**
         * Replaces the whole position object; passing null drops it.
         */
        public void setPosition(Position position) {
            this.position = position;
        }

        public String getBundle() {
            return bundle;
        }

        /**
         * No parsing happens here: each edge keeps whatever string the JSON gave, and an edge
         * missing from it stays null.
         */
        public static class Position {
            @SerializedName("left")
            private String left;
            @SerializedName("top")
            private String top;
            @SerializedName("right")
            private String right;
            @SerializedName("bottom")
            private String bottom;

            public String getLeft() {
                return left;
            }

            public void setLeft(String left) {
                this.left = left;
            }

            public String getTop() {
                return top;
            }

            public void setTop(String top) {
                this.top = top;
            }

            public String getRight() {
                return right;
            }

            public void setRight(String right) {
                this.right = right;
            }

            public String getBottom() {
                return bottom;
            }

            public void setBottom(String bottom) {
                this.bottom = bottom;
            }
        }
    }
}
